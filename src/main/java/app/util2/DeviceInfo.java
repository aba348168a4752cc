/*
 * Reads and caches device identifiers in volatile static fields, so each value is looked up once
 * and reused. The device id is read only when ToastUtil.hasPermission allows READ_PHONE_STATE, and
 * it falls back to ANDROID_ID when telephony gives nothing.
 */
package app.util2;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DeviceInfo {
    private static volatile String deviceId;
    private static volatile String macAddress;

    public static String getDeviceId(Context context) {
        // If the permission is missing or the lookup throws, deviceId stays null and the next call
        // tries again.
        if (deviceId == null && ToastUtil.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
            try {
                TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
                if (telephonyManager == null || TextUtils.isEmpty(telephonyManager.getDeviceId())) {
                    String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    deviceId = android_id;
                } else {
                    deviceId = telephonyManager.getDeviceId();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return deviceId;
    }

    public static String getMacAddress(Context context) {

        // The Wi-Fi MAC is read on first call and cached.
        if (macAddress == null) {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            macAddress = info.getMacAddress();
        }
        return macAddress;
    }
}
