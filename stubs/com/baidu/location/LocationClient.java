/*
 * Stand-in for the Baidu location SDK's LocationClient (served by no registry). The device is not
 * rebuilt: the location comes from the system property "baidu.location", in the form
 * "latitude,longitude,province,city,district" (none by default). After start(), each
 * requestLocation() hands the listeners, on the main thread, that location, or a TypeNone answer
 * when the property is not set or cannot be read. stop() drops what is still on its way.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    public static final String LOCATION_PROPERTY = "baidu.location";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /**
     * This only sets a flag, so no location arrives until requestLocation, whereas Baidu's client
     * starts locating on start() and keeps calling listeners when a scan span is set.
     */
    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void requestLocation() {
        if (!started) {
            return;
        }
        final BDLocation location = locate();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                List<BDLocationListener> targets;
                synchronized (listeners) {
                    targets = new ArrayList<BDLocationListener>(listeners);
                }
                for (BDLocationListener listener : targets) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    private BDLocation locate() {
        String setting = System.getProperty(LOCATION_PROPERTY);
        String[] parts = setting == null ? new String[0] : setting.split(",", -1);
        if (parts.length == 5) {
            try {
                double latitude = Double.parseDouble(parts[0].trim());
                double longitude = Double.parseDouble(parts[1].trim());
                int type = option.openGps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
                if (!option.isNeedAddress) {
                    return new BDLocation(type, latitude, longitude, null, null, null);
                }
                return new BDLocation(type, latitude, longitude, parts[2].trim(), parts[3].trim(), parts[4].trim());
            } catch (NumberFormatException e) {
                // an unreadable setting gives no location
            }
        }
        return new BDLocation(BDLocation.TypeNone, 0, 0, null, null, null);
    }
}
