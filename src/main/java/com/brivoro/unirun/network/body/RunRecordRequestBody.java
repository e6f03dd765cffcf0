/*
 * Plain mutable holder for one run record sent as a network request body. It has no constructor
 * logic and no validation, and it does not convert any field. Unset int fields stay 0 and unset
 * String fields stay null, so callers must set each value they need before sending.
 */
package com.brivoro.unirun.network.body;

public class RunRecordRequestBody {

    /**
     * Kept as a single String; this class neither parses nor checks its contents.
     */
    private String trackPoints;
    private int runDistance;
    private int yearSemester;
    private String innerSchool;
    private String vocalStatus;
    private int userId;
    private int distanceTimeStatus;
    private int runTime;

    public int getDistanceTimeStatus() {
        return distanceTimeStatus;
    }

    public void setDistanceTimeStatus(int distanceTimeStatus) {
        this.distanceTimeStatus = distanceTimeStatus;
    }

    public String getInnerSchool() {
        return innerSchool;
    }

    public void setInnerSchool(String innerSchool) {
        this.innerSchool = innerSchool;
    }

    public int getRunDistance() {
        return runDistance;
    }

    public void setRunDistance(int runDistance) {
        this.runDistance = runDistance;
    }

    public int getRunTime() {
        return runTime;
    }

    public void setRunTime(int runTime) {
        this.runTime = runTime;
    }

    public String getTrackPoints() {
        return trackPoints;
    }

    public void setTrackPoints(String trackPoints) {
        this.trackPoints = trackPoints;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getVocalStatus() {
        return vocalStatus;
    }

    public void setVocalStatus(String vocalStatus) {
        this.vocalStatus = vocalStatus;
    }

    public int getYearSemester() {
        return yearSemester;
    }

    public void setYearSemester(int yearSemester) {
        this.yearSemester = yearSemester;
    }
}
