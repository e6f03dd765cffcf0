// Stand-in for the Baidu map SDK: how the my-location layer follows and draws the position.
package com.baidu.mapapi.map;

public final class MyLocationConfiguration {
    public enum LocationMode { FOLLOWING }

    final LocationMode mode;
    final boolean enableDirection;
    final BitmapDescriptor marker;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor marker) {
        this.mode = mode;
        this.enableDirection = enableDirection;
        this.marker = marker;
    }
}
