package com.velriren.beans;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/** Gson bean of the hospital service's HealthPackage rows; fields are named as the reply's keys. */
public class HealthPackage {
    private String PackageID;
    private String PackageName;
    private String ItemType;
    private String PkgService;

    public String getPackageID() {
        return PackageID;
    }

    public String getPackageName() {
        return PackageName;
    }

    public String getItemType() {
        return ItemType;
    }

    public String getPkgService() {
        return PkgService;
    }

    public static Type getJsonArrayType() {
        return new TypeToken<List<HealthPackage>>() {
        }.getType();
    }
}
