// Stand-in for the AMap 3D map SDK: a marker on the map, removable.
package com.amap.api.maps.model;

import java.util.List;

public final class Marker {
    final MarkerOptions options;
    private final List<Marker> owner;

    public Marker(MarkerOptions options, List<Marker> owner) {
        this.options = options;
        this.owner = owner;
    }

    public void remove() {
        owner.remove(this);
    }
}
