// Stand-in for the AMap 3D map SDK: a line on the map.
package com.amap.api.maps.model;

public final class Polyline {
    final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }
}
