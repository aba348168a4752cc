/*
 * Application base that starts crash reporting in onCreate, after the framework's own setup, with
 * the app key, device id and channel its subclass supplies. The device id and channel are loaded
 * from the subclass on first request and then cached in fields.
 */
package cc.velroro.stat;

import android.app.Application;

/**
 * Application base that starts crash reporting with the key, device id and channel its subclass
 * gives.
 */
public abstract class StatApplicationBase extends Application {

    private String deviceId;
    private String channelName;

    @Override
    public void onCreate() {
        super.onCreate();
        CrashReportHelper.initCrashReport(this, getAppKey(), getStatDeviceId(), getChannelName());
    }

    /**
     * The app key of the statistics and crash report service.
     */
    protected abstract String getAppKey();

    /**
     * The device id reports are filed under.
     */
    protected abstract String loadDeviceId();

    /**
     * The distribution channel.
     */
    protected abstract String loadChannelName();

    /**
     * Named apart from Context.getDeviceId(), the SDK's int virtual-device id.
     */
    public String getStatDeviceId() {
        // A null from loadDeviceId is not cached, so the loader runs again on the next call; the
        // same holds for the channel below.
        if (deviceId == null) {
            deviceId = loadDeviceId();
        }
        return deviceId;
    }

    public String getChannelName() {
        if (channelName == null) {
            channelName = loadChannelName();
        }
        return channelName;
    }
}
