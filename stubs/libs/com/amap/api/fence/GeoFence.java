// Stand-in for the AMap geofence SDK: one round fence.
package com.amap.api.fence;

import com.amap.api.location.DPoint;

public class GeoFence {
    public static final int ADDGEOFENCE_SUCCESS = 0;

    private final DPoint center;
    private final float radius;
    /** 0 until the first fix, then the last event: 1 in, 2 out. */
    int status;

    GeoFence(DPoint center, float radius) {
        this.center = center;
        this.radius = radius;
    }

    public DPoint getCenter() {
        return center;
    }

    public float getRadius() {
        return radius;
    }
}
