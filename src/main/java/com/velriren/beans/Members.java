package com.velriren.beans;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/** Gson bean of the hospital service's Members rows; fields are named as the reply's keys. */
public class Members {
    private String Patient_Id;
    private String Title;
    private String PatientName;

    public String getPatientId() {
        return Patient_Id;
    }

    public String getTitle() {
        return Title;
    }

    public String getPatientName() {
        return PatientName;
    }

    public static Type getJsonArrayType() {
        return new TypeToken<List<Members>>() {
        }.getType();
    }
}
