package com.velriren.beans;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/** Gson bean of the hospital service's AppointmentByDoctor rows; fields are named as the reply's keys. */
public class AppointmentByDoctor {
    private String AppointmentTime;

    public String getAppointmentTime() {
        return AppointmentTime;
    }

    public static Type getJsonArrayType() {
        return new TypeToken<List<AppointmentByDoctor>>() {
        }.getType();
    }
}
