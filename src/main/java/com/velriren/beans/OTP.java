package com.velriren.beans;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/** Gson bean of the hospital service's OTP rows; fields are named as the reply's keys. */
public class OTP {
    private String OTP;

    public String getOtp() {
        return OTP;
    }

    public static Type getJsonArrayType() {
        return new TypeToken<List<OTP>>() {
        }.getType();
    }
}
