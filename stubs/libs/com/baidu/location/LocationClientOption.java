// Stand-in for the Baidu location SDK: client options; only the scan span drives the stand-in, which gives the GPS provider's coordinates as they are.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy }

    private LocationMode locationMode = LocationMode.Hight_Accuracy;
    private boolean openGps;
    int scanSpan;

    public LocationMode getLocationMode() {
        return locationMode;
    }

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    public boolean isOpenGps() {
        return openGps;
    }

    public void setOpenGps(boolean open) {
        openGps = open;
    }

    /** Below 1000 ms the client locates once. */
    public void setScanSpan(int span) {
        scanSpan = span;
    }

    public void setCoorType(String type) {
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setIsNeedAddress(boolean need) {
    }

    public void setIsNeedLocationDescribe(boolean need) {
    }
}
