// Stand-in for the Baidu location SDK: fixes from the platform GPS provider, once or every scan span.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private Location fix;

    private final LocationListener gps = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            fix = location;
            if (once()) tick.run();
        }
    };

    /** Hands on the newest fix; every scan span, a span without one reports the no-fix type. */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);
            if (fix == null && once()) return;
            BDLocation result = fix != null ? new BDLocation(fix) : new BDLocation(BDLocation.TYPE_NO_FIX);
            fix = null;
            if (once()) stop();
            else handler.postDelayed(this, option.scanSpan);
            for (BDAbstractLocationListener l : listeners) l.onReceiveLocation(result);
        }
    };

    public LocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        stop();
        try {
            // Only the platform GPS provider is asked, so no fix arrives indoors or without the
            // location permission; the Baidu SDK also locates through Wi-Fi and cell networks.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, gps, Looper.getMainLooper());
            fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException | IllegalArgumentException e) {
            fix = null;
        }
        handler.post(tick);
    }

    public void stop() {
        handler.removeCallbacks(tick);
        manager.removeUpdates(gps);
    }

    private boolean once() {
        return option.scanSpan < 1000;
    }
}
