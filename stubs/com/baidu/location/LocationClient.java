// Stand-in for Baidu's LocationClient: reports the location set with setLocation once per start, no fix when none is set.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static volatile BDLocation current;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    /** The device's location from now on; null means no fix. */
    public static void setLocation(BDLocation location) {
        current = location;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        final BDLocation l = current;
        // With no location set, no listener is called; Baidu reports a fix carrying an error
        // location type instead.
        if (l == null) {
            return;
        }
        // Coordinates pass through unchanged whatever coorType says, whereas Baidu converts them
        // to the requested coordinate type.
        final BDLocation fix = new BDLocation(option.isNeedAddress ? l.getProvince() : null, option.isNeedAddress ? l.getCity() : null,
                option.isNeedAddress ? l.getCityCode() : null, l.getLatitude(), l.getLongitude(),
                option.isNeedLocationDescribe ? l.getLocationDescribe() : null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    for (BDLocationListener listener : new ArrayList<>(listeners)) {
                        listener.onReceiveLocation(fix);
                    }
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
