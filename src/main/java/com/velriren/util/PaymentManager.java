package com.velriren.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The booking being paid for, kept in preferences so that it outlives the trip through the payment
 * gateway. A value never stored reads as null.
 */
public class PaymentManager {
    private final SharedPreferences prefs;

    private PaymentManager(Context context) {
        prefs = context.getSharedPreferences("payment", Context.MODE_PRIVATE);
    }

    public static PaymentManager get(Context context) {
        return new PaymentManager(context.getApplicationContext());
    }

    /** Stores a new booking; date in the service's yyyy-MM-dd form, time as "hh:mm a". */
    public void setBooking(String doctorId, String appDate, String appTime, String amount, String patientId,
                           String userPhoneNo, String transactionRefNo) {
        prefs.edit().clear().putString("doctor_id", doctorId).putString("app_date", appDate)
                .putString("app_time", appTime).putString("amount", amount).putString("patient_id", patientId)
                .putString("user_phone_no", userPhoneNo).putString("transaction_ref_no", transactionRefNo).commit();
    }

    public String getDoctorId() {
        return prefs.getString("doctor_id", null);
    }

    public String getAppDate() {
        return prefs.getString("app_date", null);
    }

    public String getAppTime() {
        return prefs.getString("app_time", null);
    }

    public String getAmount() {
        return prefs.getString("amount", null);
    }

    public String getPatientId() {
        return prefs.getString("patient_id", null);
    }

    public String getUserPhoneNo() {
        return prefs.getString("user_phone_no", null);
    }

    public String getTransactionRefNo() {
        return prefs.getString("transaction_ref_no", null);
    }

    public String getDeseaseDesc() {
        return prefs.getString("desease_desc", null);
    }
}
