// Stand-in for the AMap location SDK: one location result, a GPS fix or an error code.
package com.amap.api.location;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * Unlike the real AMapLocation, this class does not extend android.location.Location and has no
 * address fields.
 */
public class AMapLocation implements Parcelable {
    public static final int LOCATION_SUCCESS = 0;
    static final int LOCATION_TYPE_GPS = 1;
    static final int GPS_ACCURACY_GOOD = 1;
    static final int GPS_ACCURACY_BAD = 0;

    private int errorCode;
    private String errorInfo;
    private String locationDetail;
    private double latitude;
    private double longitude;
    private float accuracy;
    private long time;
    private int locationType;
    private int gpsAccuracyStatus;
    private String description;

    AMapLocation(Location fix) {
        errorInfo = "success";
        // Raw platform GPS coordinates, with no conversion to the GCJ-02 coordinates the real SDK
        // returns inside China.
        latitude = fix.getLatitude();
        longitude = fix.getLongitude();
        accuracy = fix.getAccuracy();
        time = fix.getTime();
        locationType = LOCATION_TYPE_GPS;
        // Derived from whether the fix has an accuracy, not from GPS signal strength as in the
        // real SDK.
        gpsAccuracyStatus = fix.hasAccuracy() ? GPS_ACCURACY_GOOD : GPS_ACCURACY_BAD;
        // No reverse geocoding here: the description is the fix itself.
        description = String.format(Locale.US, "%.6f, %.6f", latitude, longitude);
    }

    AMapLocation(int errorCode, String errorInfo, String locationDetail) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.locationDetail = locationDetail;
    }

    private AMapLocation(Parcel in) {
        errorCode = in.readInt();
        errorInfo = in.readString();
        locationDetail = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        accuracy = in.readFloat();
        time = in.readLong();
        locationType = in.readInt();
        gpsAccuracyStatus = in.readInt();
        description = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(errorCode);
        out.writeString(errorInfo);
        out.writeString(locationDetail);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeFloat(accuracy);
        out.writeLong(time);
        out.writeInt(locationType);
        out.writeInt(gpsAccuracyStatus);
        out.writeString(description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AMapLocation> CREATOR = new Creator<AMapLocation>() {
        @Override
        public AMapLocation createFromParcel(Parcel in) {
            return new AMapLocation(in);
        }

        @Override
        public AMapLocation[] newArray(int size) {
            return new AMapLocation[size];
        }
    };

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getLocationDetail() {
        return locationDetail;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public long getTime() {
        return time;
    }

    public int getLocationType() {
        return locationType;
    }

    public int getGpsAccuracyStatus() {
        return gpsAccuracyStatus;
    }

    public String getDescription() {
        return description;
    }
}
