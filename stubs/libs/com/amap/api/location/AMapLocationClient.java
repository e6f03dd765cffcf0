// Stand-in for the AMap location SDK: fixes from the platform GPS provider, delivered once or every interval.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMapLocationClient {
    private static final int ERROR_NO_PERMISSION = 12;
    private static final int ERROR_NO_FIX = 14;

    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> listeners = new CopyOnWriteArrayList<>();
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private Location fix;
    private long startedAt;
    private boolean started;

    private final LocationListener gps = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            fix = location;
            if (option.isOnceLocation()) {
                handler.removeCallbacks(tick);
                tick.run();
            }
        }
    };

    /** Each tick hands on the newest fix, or the no-fix error (in once mode only after the timeout). */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            boolean once = option.isOnceLocation();
            // The http timeout here only bounds how long once mode waits for a first fix; the real
            // SDK uses it for its network requests.
            boolean waiting = fix == null && once && SystemClock.elapsedRealtime() - startedAt < option.getHttpTimeOut();
            if (!waiting) {
                AMapLocation result = fix != null ? new AMapLocation(fix)
                        : new AMapLocation(ERROR_NO_FIX, "no GPS fix", "GPS provider gave no location");
                fix = null;
                if (once) stopLocation();
                deliver(result);
            }
            if (started) handler.postDelayed(this, option.getInterval());
        }
    };

    public AMapLocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public void startLocation() {
        stopLocation();
        started = true;
        startedAt = SystemClock.elapsedRealtime();
        try {
            // Only the platform GPS provider is used, whatever the location mode; the real SDK in
            // high-accuracy mode also uses network positioning.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, gps, Looper.getMainLooper());
            fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            started = false;
            handler.post(() -> deliver(new AMapLocation(ERROR_NO_PERMISSION, "no location permission", e.getMessage())));
            return;
        } catch (IllegalArgumentException e) {
            // No GPS provider on this device: every tick reports no fix.
        }
        handler.post(tick);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(tick);
        manager.removeUpdates(gps);
    }

    public void onDestroy() {
        stopLocation();
        listeners.clear();
    }

    private void deliver(AMapLocation location) {
        for (AMapLocationListener l : listeners) l.onLocationChanged(location);
    }
}
