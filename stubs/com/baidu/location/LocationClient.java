// Stand-in for the Baidu location SDK (not served): a device that knows its address from the Java system properties
// syslearning.location.province / .city / .district; start() answers once on the main looper, with those names
// (TypeNetWorkLocation) when all three are set, else with the SDK's failure result (TypeCriteriaException, no names).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) return;
                BDLocation location = read();
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private static BDLocation read() {
        String province = System.getProperty("syslearning.location.province");
        String city = System.getProperty("syslearning.location.city");
        String district = System.getProperty("syslearning.location.district");
        if (province == null || city == null || district == null) {
            return new BDLocation(BDLocation.TypeCriteriaException, null, null, null);
        }
        return new BDLocation(BDLocation.TypeNetWorkLocation, province, city, district);
    }
}
