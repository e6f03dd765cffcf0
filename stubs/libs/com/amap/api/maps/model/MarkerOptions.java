// Stand-in for the AMap 3D map SDK: what a marker shows and where.
package com.amap.api.maps.model;

public final class MarkerOptions {
    LatLng position;
    boolean draggable;
    BitmapDescriptor icon;
    String snippet;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }
}
