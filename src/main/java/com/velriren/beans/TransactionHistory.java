/*
 * Maps one row of the transaction history reply by key name through Gson reflection.
 * getJsonArrayType gives the List<TransactionHistory> type needed to parse the whole array.
 */
package com.velriren.beans;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/** Gson bean of the hospital service's TransactionHistory rows; fields are named as the reply's keys. */
public class TransactionHistory {
    private String AppID;
    private String DoctorId;
    private String DoctorName;
    private String AppDate;
    private String AppTime;
    /**
     * A primitive double, so when the key is missing the value stays at 0.0 instead of null.
     */
    private double Amount;
    private String ReceiptNo;

    public String getAppID() {
        return AppID;
    }

    public String getDoctorId() {
        return DoctorId;
    }

    public String getDoctorName() {
        return DoctorName;
    }

    public String getAppDate() {
        return AppDate;
    }

    public String getAppTime() {
        return AppTime;
    }

    public double getAmount() {
        return Amount;
    }

    public String getReceiptNo() {
        return ReceiptNo;
    }

    public static Type getJsonArrayType() {
        return new TypeToken<List<TransactionHistory>>() {
        }.getType();
    }
}
