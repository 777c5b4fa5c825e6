/*
 * Builds URL-encoded form bodies for the web service's POST calls. Every argument passes through
 * value first, so a null goes out as an empty field.
 */
package com.velriren.util;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/** Form bodies of the service's POST calls; a missing value goes as an empty field. */
public class RequestBuilder {

    /**
     * Field names are the service's own, spelled as it takes them, DeseaseDesc included. The order
     * of the add calls is the order of the fields in the body.
     */
    public static RequestBody getPaymentSuccess(String patientId, String doctorId, String appDate, String appTime,
                                                String source, String deseaseDesc, String paymentMode, String amount,
                                                String paymentRefNo, String transactionRefNo) {
        return new FormBody.Builder()
                .add("Patient_Id", value(patientId))
                .add("Doctor_Id", value(doctorId))
                .add("AppDate", value(appDate))
                .add("AppTime", value(appTime))
                .add("Source", value(source))
                .add("DeseaseDesc", value(deseaseDesc))
                .add("PaymentMode", value(paymentMode))
                .add("Amount", value(amount))
                .add("PaymentRefNo", value(paymentRefNo))
                .add("TransactionRefNo", value(transactionRefNo))
                .build();
    }

    public static RequestBody ErrorText(String errorText) {
        return new FormBody.Builder().add("ErrorText", value(errorText)).build();
    }

    /**
     * Only null is replaced, by ""; any other string, empty included, passes unchanged.
     */
    private static String value(String value) {
        return value == null ? "" : value;
    }
}
