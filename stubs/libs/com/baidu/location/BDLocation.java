// Stand-in for the Baidu location SDK: one location result, a GPS fix or a failure type.
package com.baidu.location;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class BDLocation implements Parcelable {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    static final int TYPE_NO_FIX = 62;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final String locationDescribe;

    /**
     * Every fix becomes a GPS-type result; the real SDK also reports network locations and returns
     * coordinates converted to its configured coordinate type.
     */
    BDLocation(Location fix) {
        locType = TypeGpsLocation;
        latitude = fix.getLatitude();
        longitude = fix.getLongitude();
        // No reverse geocoding here: the description is the fix itself.
        locationDescribe = String.format(Locale.US, "%.6f, %.6f", latitude, longitude);
    }

    BDLocation(int locType) {
        this.locType = locType;
        latitude = 0;
        longitude = 0;
        locationDescribe = null;
    }

    private BDLocation(Parcel in) {
        locType = in.readInt();
        latitude = in.readDouble();
        longitude = in.readDouble();
        locationDescribe = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(locType);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeString(locationDescribe);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BDLocation> CREATOR = new Creator<BDLocation>() {
        @Override
        public BDLocation createFromParcel(Parcel in) {
            return new BDLocation(in);
        }

        @Override
        public BDLocation[] newArray(int size) {
            return new BDLocation[size];
        }
    };

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }
}
