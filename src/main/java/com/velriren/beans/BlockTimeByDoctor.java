package com.velriren.beans;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/** Gson bean of the hospital service's BlockTimeByDoctor rows; fields are named as the reply's keys. */
public class BlockTimeByDoctor {
    private String BlockDate;
    private String FromTime;
    private String ToTime;

    public String getBlockDate() {
        return BlockDate;
    }

    public String getFromTime() {
        return FromTime;
    }

    public String getToTime() {
        return ToTime;
    }

    public static Type getJsonArrayType() {
        return new TypeToken<List<BlockTimeByDoctor>>() {
        }.getType();
    }
}
