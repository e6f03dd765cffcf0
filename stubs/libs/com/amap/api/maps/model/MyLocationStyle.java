// Stand-in for the AMap 3D map SDK: how the my-location dot is drawn.
package com.amap.api.maps.model;

public final class MyLocationStyle {
    boolean showMyLocation;
    int radiusFillColor;
    int strokeColor;

    public MyLocationStyle showMyLocation(boolean show) {
        showMyLocation = show;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        radiusFillColor = color;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        strokeColor = color;
        return this;
    }
}
