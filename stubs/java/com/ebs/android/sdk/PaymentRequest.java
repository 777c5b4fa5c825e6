/*
 * Stand-in for the EBS payment gateway SDK (com.ebs.android.sdk), which is not served. It takes no
 * payment: pay() answers at once, as the gateway answers the app, by starting the app's result
 * activity with the response JSON in the "payment_id" extra. It answers unpaid; only a test's own
 * call to setAnswerStatus may make it answer otherwise.
 */
package com.ebs.android.sdk;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PaymentRequest {
    private static final PaymentRequest instance = new PaymentRequest();
    private static int payments;
    private String paymentId;
    private String paymentResponse;
    private String answerStatus = "Unpaid";

    public static PaymentRequest getInstance() {
        return instance;
    }

    /** For tests only: the status that the next answers carry. */
    public void setAnswerStatus(String status) {
        answerStatus = status;
    }

    /** Starts resultActivity with the gateway's answer for this payment. */
    public void pay(Activity activity, Class<? extends Activity> resultActivity, String merchantRefNo, String amount,
                    String billingName, String billingPhone) {
        JSONObject response = new JSONObject();
        try {
            String[][] fields = {
                    {"PaymentId", String.valueOf(++payments + 10000000)}, {"AccountId", "STANDIN"},
                    {"MerchantRefNo", merchantRefNo}, {"Amount", amount},
                    {"DateCreated", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())},
                    {"Description", "Appointment"}, {"Mode", "TEST"}, {"IsFlagged", "NO"},
                    {"BillingName", billingName}, {"BillingAddress", ""}, {"BillingCity", ""}, {"BillingState", ""},
                    {"BillingPostalCode", ""}, {"BillingCountry", "IND"}, {"BillingPhone", billingPhone},
                    {"BillingEmail", ""}, {"DeliveryName", billingName}, {"DeliveryAddress", ""}, {"DeliveryCity", ""},
                    {"DeliveryState", ""}, {"DeliveryPostalCode", ""}, {"DeliveryCountry", "IND"},
                    {"DeliveryPhone", billingPhone}, {"PaymentStatus", answerStatus}, {"PaymentMode", "Card"},
                    {"SecureHash", ""}, {"ResponseCode", answerStatus.equals("Authorized") ? "0" : "1"}};
            for (String[] field : fields) {
                response.put(field[0], field[1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        activity.startActivity(new Intent(activity, resultActivity).putExtra("payment_id", response.toString()));
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getPaymentResponse() {
        return paymentResponse;
    }

    public void setPaymentResponse(String paymentResponse) {
        this.paymentResponse = paymentResponse;
    }
}
