/*
 * Holds one row of the doctor reply, filled by Gson through reflection; each JSON key is matched
 * to the private field of the same name. No code here sets the fields, so a key that is missing
 * from a row reads as null. getJsonArrayType supplies the generic List<TempDoctor> type that Gson
 * needs to parse a whole array.
 */
package com.velriren.beans;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/** Gson bean of the hospital service's TempDoctor rows; fields are named as the reply's keys. */
public class TempDoctor {
    private String DoctorId;
    private String DoctorName;
    private String Department;
    private String Image;
    private String ImageURL;
    private String Day;
    private String StartTime;
    private String EndTime;
    /**
     * Kept as text; SelectAppointmentAdapter passes it on unchanged as the payment amount.
     */
    private String DoctorFee;

    public String getDoctorId() {
        return DoctorId;
    }

    public String getDoctorName() {
        return DoctorName;
    }

    public String getDepartment() {
        return Department;
    }

    public String getImage() {
        return Image;
    }

    public String getImageURL() {
        return ImageURL;
    }

    public String getDay() {
        return Day;
    }

    public String getStartTime() {
        return StartTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public String getDoctorFee() {
        return DoctorFee;
    }

    public static Type getJsonArrayType() {
        return new TypeToken<List<TempDoctor>>() {
        }.getType();
    }
}
