package com.velriren.beans;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/** Gson bean of the hospital service's TimeSlot rows; fields are named as the reply's keys. */
public class TimeSlot {
    private String StartTime;
    private String EndTime;
    private String AvgTime;

    public String getStartTime() {
        return StartTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public String getAvgTime() {
        return AvgTime;
    }

    public static Type getJsonArrayType() {
        return new TypeToken<List<TimeSlot>>() {
        }.getType();
    }
}
