package com.velriren.beans;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Gson bean of the GenerateAppointmentWithPayment reply. A refusal names its reason under
 * "Message" where a booking names its id, so the reason shows where the id would.
 */
public class AppointmentWithPayment {
    @SerializedName(value = "AppointmentID", alternate = "Message")
    private String appointmentId;
    private String PaymentRefNo;
    private String TransactionRefNo;

    public String getAppointmentId() {
        return appointmentId;
    }

    public String getPaymentRefNo() {
        return PaymentRefNo;
    }

    public String getTransactionRefNo() {
        return TransactionRefNo;
    }

    public static Type getJsonArrayType() {
        return new TypeToken<List<AppointmentWithPayment>>() {
        }.getType();
    }
}
