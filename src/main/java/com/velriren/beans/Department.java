package com.velriren.beans;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/** Gson bean of the hospital service's Department rows; fields are named as the reply's keys. */
public class Department {
    private String Department;

    public String getDepartment() {
        return Department;
    }

    public static Type getJsonArrayType() {
        return new TypeToken<List<Department>>() {
        }.getType();
    }
}
