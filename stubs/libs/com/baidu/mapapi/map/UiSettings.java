// Stand-in for the Baidu map SDK: the map's gesture switch.
package com.baidu.mapapi.map;

public class UiSettings {
    private boolean allGestures = true;

    public void setAllGesturesEnabled(boolean enabled) {
        allGestures = enabled;
    }
}
