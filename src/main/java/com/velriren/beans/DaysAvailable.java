package com.velriren.beans;

/** A weekday the doctor works, with the hours of that day's schedule. */
public class DaysAvailable {
    private final String day;
    private final String startTime;
    private final String endTime;

    public DaysAvailable(String day, String startTime, String endTime) {
        this.day = day;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
