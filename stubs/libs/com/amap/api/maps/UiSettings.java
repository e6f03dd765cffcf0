// Stand-in for the AMap 3D map SDK: the map's gesture and control switches.
package com.amap.api.maps;

public class UiSettings {
    private boolean rotateGestures = true;
    private boolean zoomControls = true;
    private boolean allGestures = true;

    public boolean isRotateGesturesEnabled() {
        return rotateGestures;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControls;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public boolean isAllGesturesEnabled() {
        return allGestures;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        // Only rotation follows; the real SDK switches every gesture type.
        allGestures = enabled;
        rotateGestures = enabled;
    }
}
