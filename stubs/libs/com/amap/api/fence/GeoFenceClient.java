// Stand-in for the AMap geofence SDK: round fences checked against the platform GPS provider's fixes; crossing one sends the pending intent with "event" 1 (in) or 2 (out).
package com.amap.api.fence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.DPoint;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GeoFenceClient {
    private final Context context;
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<GeoFence> fences = new CopyOnWriteArrayList<>();
    private final LocationListener gps = this::onFix;
    private PendingIntent pendingIntent;
    private GeoFenceListener listener;
    /** Bits of the events to send: 1 in, 2 out. */
    private int activateAction = 1;

    public GeoFenceClient(Context context) {
        this.context = context;
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public PendingIntent createPendingIntent(String action) {
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        return pendingIntent;
    }

    public void setGeoFenceListener(GeoFenceListener listener) {
        this.listener = listener;
    }

    public void setActivateAction(int action) {
        activateAction = action;
    }

    /**
     * Always reports ADDGEOFENCE_SUCCESS, even without permission or a GPS provider; the real SDK
     * gives an error code when a fence cannot be added.
     */
    public void addGeoFence(DPoint center, float radius, String customId) {
        GeoFence fence = new GeoFence(center, radius);
        fences.add(fence);
        Location last = null;
        try {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, gps, Looper.getMainLooper());
            last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException | IllegalArgumentException e) {
            // Without permission or a GPS provider the fence is kept but never crossed.
        }
        Location first = last;
        handler.post(() -> {
            if (listener != null) {
                listener.onGeoFenceCreateFinished(Collections.singletonList(fence), GeoFence.ADDGEOFENCE_SUCCESS, customId);
            }
            if (first != null) onFix(first);
        });
    }

    public void removeGeoFence() {
        fences.clear();
        manager.removeUpdates(gps);
    }

    private void onFix(Location fix) {
        for (GeoFence fence : fences) {
            float[] distance = new float[1];
            Location.distanceBetween(fix.getLatitude(), fix.getLongitude(),
                    fence.getCenter().getLatitude(), fence.getCenter().getLongitude(), distance);
            int status = distance[0] <= fence.getRadius() ? 1 : 2;
            if (status == fence.status) continue;
            fence.status = status;
            if ((activateAction & status) != 0 && pendingIntent != null) {
                try {
                    // Only the event goes in the intent; the real SDK also puts the custom ID and
                    // fence data in it and can send a stayed event, never sent here.
                    pendingIntent.send(context, 0, new Intent().putExtra("event", status));
                } catch (PendingIntent.CanceledException e) {
                    pendingIntent = null;
                }
            }
        }
    }
}
