/*
 * Wraps the location SDK's LocationClient for single location requests. The constructor registers
 * a LocationReceiver and applies the options in configureClient. startLocating starts the client
 * and asks for a fix, and each fix reaches the LocationCallback set through setCallback. A counter
 * limits how many times startLocating requests a fix before it stops the client instead;
 * stopLocating resets the counter.
 */
package app.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationHelper {
    /**
     * A null callback means received fixes are dropped.
     */
    private LocationCallback callback;

    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    public interface LocationCallback
    {
        /**
         * 定位时有该方法返回
         */
        void onLocation(BDLocation bdLocation, boolean isSuccess, String province, String city, String district);
    }

    private LocationClient locationClient = null;
    private BDLocationListener locationListener = new LocationReceiver();

    /**
     * Number of startLocating calls that request a fix before the next call stops the client
     * instead.
     */
    private int maxRetries=3;

    private int retryCount=0;

    public LocationHelper(Context ctx) {
        // Uses the application context, so the client holds no reference to a passed Activity.
        locationClient = new LocationClient(ctx.getApplicationContext());
        locationClient.registerLocationListener(locationListener);
        configureClient();
    }

    public class LocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // GPS and network fixes both count as success and pass on the address parts; any other
            // result type reports failure with empty strings.
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                if (callback != null) {
                    final String p = location.getProvince();
                    final String c = location.getCity();
                    final String d = location.getDistrict();
                    callback.onLocation(location,true,p,c,d);

                }
            }
            else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                if (callback != null) {
                    final String p = location.getProvince();
                    final String c = location.getCity();
                    final String d = location.getDistrict();
                    callback.onLocation(location,true,p,c,d);
                }
            }
            else {

                if (callback != null) {
                    callback.onLocation(location,false,"","","");
                }

            }
        }
    }

    private void configureClient() {
        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度

        option.setCoorType("bd09ll");// 设置返回的定位结果坐标系

        option.setScanSpan(0);// 设置发起定位请求的间隔

        option.setIsNeedAddress(true);// 设置是否需要地址信息

        option.setOpenGps(true);// 设置是否使用gps

        option.setLocationNotify(true);// 设置是否当gps有效时输出GPS结果

        option.setIsNeedLocationDescribe(true);// 设置是否需要位置语义化结果，可以在BDLocation

        // .getLocationDescribe里得到

        option.setIsNeedLocationPoiList(true);// 设置是否需要POI结果，可以在BDLocation

        // .getPoiList里得到

        option.setIgnoreKillProcess(false);// 设置是否在stop的时候杀死定位进程

        option.SetIgnoreCacheException(false);// 设置是否收集CRASH信息


        option.setEnableSimulateGps(false);// 设置是否需要过滤GPS仿真结果

        locationClient.setLocOption(option);
    }

    public void startLocating() {
        // For example, three calls each start the client and request a fix, and the fourth call
        // stops it and resets the count to 0, so a fifth call requests again.
        if(retryCount<maxRetries) {
            locationClient.start();
            locationClient.requestLocation();
            retryCount++;
        }
        else {
            stopLocating();
        }
    }

    public void stopLocating() {
        // Resetting here gives the next startLocating a full set of attempts.
        retryCount=0;
        locationClient.stop();
    }
}
