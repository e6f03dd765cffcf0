/*
 * Row object for the TRACK table, handled by TrackDao: each instance holds one position with its
 * time, accuracy and effective flag. All fields but the id are primitives, so each of them is
 * stored in a NOT NULL column.
 */
package com.brivoro.unirun.data;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * One location fix of the current run; effective 1 marks a point counted in the track.
 */
@Entity
public class Track {
    /**
     * Null before insert; TrackDao fills it with the row id SQLite assigns.
     */
    @Id(autoincrement = true)
    private Long id;
    private double latitude;
    private double longitude;
    private long time;
    /**
     * Stored in a REAL column and read back with getFloat, so the value round-trips as a float.
     */
    private float accuracy;
    private int effective;

    /**
     * Argument order follows column indices 0 to 5, as TrackDao.readEntity passes them.
     */
    public Track(Long id, double latitude, double longitude, long time, float accuracy,
            int effective) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
        this.accuracy = accuracy;
        this.effective = effective;
    }

    public Track() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public float getAccuracy() {
        return this.accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public int getEffective() {
        return this.effective;
    }

    public void setEffective(int effective) {
        this.effective = effective;
    }
}
