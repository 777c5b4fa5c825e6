package com.velriren.beans;

/** One appointment slot: start and end ("hh:mm a") and "Available", "Booked" or "Unavailable". */
public class TimeAvailable {
    private final String startTime;
    private final String endTime;
    private final String status;

    public TimeAvailable(String startTime, String endTime, String status) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.status = status;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStatus() {
        return status;
    }
}
