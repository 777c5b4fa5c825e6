/*
 * Shows the outcome of a payment and then books the appointment that the payment covers. The
 * "payment_id" extra carries a JSON payment response, which is parsed into fields, mirrored into
 * the PaymentRequest singleton and the static Constants status and mode, and rendered as a
 * label/value table. Tapping the button, only when the status is "Authorized", gathers the booking
 * details from PaymentManager and posts them through an AsyncTask. On a server reply that is not
 * recognised, the user can retry; the retry first logs the earlier reply to the error log. Missing
 * booking data is reported through a separate fire-and-forget task.
 */
package com.prilano.patient.appointment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.ebs.android.sdk.PaymentRequest;
import com.google.gson.Gson;
import com.prilano.patient.BaseActivity;
import com.prilano.patient.R;
import com.prilano.patient.nav.TransactionHistoryActivity;
import com.velriren.beans.AppointmentWithPayment;
import com.velriren.util.ApiCall;
import com.velriren.util.Constants;
import com.velriren.util.PaymentManager;
import com.velriren.util.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentSuccessActivity extends BaseActivity {

    /**
     * Filled by getJsonReport from the payment response; only six of these values are displayed,
     * and PaymentStatus and PaymentMode are also copied into Constants.
     */
    String payment_id,PaymentId, MerchantRefNo, AccountId, PaymentMode, Amount, DateCreated, Description, Mode, IsFlagged, BillingName,
            BillingAddress, BillingCity, BillingState, BillingPostalCode, BillingCountry, BillingPhone, BillingEmail, DeliveryName,
            DeliveryAddress, DeliveryCity, DeliveryState, DeliveryPostalCode, DeliveryCountry, DeliveryPhone, PaymentStatus,
            SecureHash, ResponseCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of the layout inflation below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_payment_success);

        payment_id=getIntent().getStringExtra("payment_id");

        System.out.println("payment_id "+payment_id);
        // Must run after setContentView because it looks up the table view, and before any click
        // because it sets the Constants.PaymentStatus that the button checks.
        getJsonReport();

        Button btn_payment_success=(Button)findViewById(R.id.btn_payment_success);
        btn_payment_success.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The status is read from the static Constants field set during parsing; if
                // parsing failed it was reset to "", so the click does nothing.
                if(Constants.PaymentStatus.contentEquals("Authorized")){
                    Toast.makeText(getApplicationContext(), "Your Payment Id :"
                            + PaymentRequest.getInstance().getPaymentId(), Toast.LENGTH_SHORT).show();
                    generateAppointmentWithPayment(PaymentSuccessActivity.this, null);

                }

            }
        });


    }

    /**
     * Parses the extra as a JSON object, copies every key into the fields and then builds the
     * table; getString throws when any key is missing, so one absent key aborts everything after
     * it.
     */
    private void getJsonReport() {
        String result = this.payment_id;

        try {
            JSONObject jsonObject = new JSONObject(result);
            // Stored before any field is read, so the raw response is kept in the singleton even
            // when a later key is missing.
            PaymentRequest.getInstance().setPaymentResponse(result);

            PaymentId=jsonObject.getString("PaymentId");
            AccountId=jsonObject.getString("AccountId");
            MerchantRefNo=jsonObject.getString("MerchantRefNo");
            Amount=jsonObject.getString("Amount");
            DateCreated=jsonObject.getString("DateCreated");
            Description=jsonObject.getString("Description");
            Mode=jsonObject.getString("Mode");
            IsFlagged=jsonObject.getString("IsFlagged");
            BillingName=jsonObject.getString("BillingName");
            BillingAddress=jsonObject.getString("BillingAddress");
            BillingCity=jsonObject.getString("BillingCity");
            BillingState=jsonObject.getString("BillingState");
            BillingPostalCode=jsonObject.getString("BillingPostalCode");
            BillingCountry=jsonObject.getString("BillingCountry");
            BillingPhone=jsonObject.getString("BillingPhone");
            BillingEmail=jsonObject.getString("BillingEmail");
            DeliveryName=jsonObject.getString("DeliveryName");
            DeliveryAddress=jsonObject.getString("DeliveryAddress");
            DeliveryCity=jsonObject.getString("DeliveryCity");
            DeliveryState=jsonObject.getString("DeliveryState");
            DeliveryPostalCode=jsonObject.getString("DeliveryPostalCode");
            DeliveryCountry=jsonObject.getString("DeliveryCountry");
            DeliveryPhone=jsonObject.getString("DeliveryPhone");
            PaymentStatus=jsonObject.getString("PaymentStatus");
            PaymentMode=jsonObject.getString("PaymentMode");
            SecureHash=jsonObject.getString("SecureHash");
            ResponseCode=jsonObject.getString("ResponseCode");

            // The booking request later reads this id back from the singleton as its payment
            // reference, so a failed parse leaves that reference unset here.
            PaymentRequest.getInstance().setPaymentId(PaymentId);

            Constants.PaymentStatus=PaymentStatus;
            Constants.PaymentMode=PaymentMode;

            TableLayout parent = (TableLayout) findViewById(R.id.table_payment);//add dynamic table

            // Names and values are two index-aligned lists; the loop runs over the name list, so
            // both must grow together or get(i) on the value list will throw.
            List<String> reportNameList = new ArrayList<>();
            reportNameList.add("Payment Id");
            reportNameList.add("Merchant Ref No");
            reportNameList.add("Amount");
            reportNameList.add("Date");
            reportNameList.add("Payment Status");
            reportNameList.add("Payment Mode");


            List<String> reportValueList = new ArrayList<>();
            reportValueList.add(PaymentId);
            reportValueList.add(MerchantRefNo);
            reportValueList.add(Amount);
            reportValueList.add(DateCreated);
            reportValueList.add(PaymentStatus);
            reportValueList.add(PaymentMode);

            for (int i = 0; i < reportNameList.size(); i++) {

                TableRow row = new TableRow(this);

                TextView textView_reportName = new TextView(this);
                TextView textView_Colon = new TextView(this);
                TextView textView_reportValue = new TextView(this);

                textView_reportName.setText(reportNameList.get(i));
                textView_Colon.setText(":  ");
                textView_reportValue.setText(reportValueList.get(i));
                textView_reportValue.setTypeface(null, Typeface.BOLD);

                row.addView(textView_reportName);
                row.addView(textView_Colon);
                row.addView(textView_reportValue);

                parent.addView(row);
            }


        } catch (JSONException e) {
            // Clearing both shared values makes the "Authorized" checks in this activity fail
            // after a bad response.
            Constants.PaymentStatus = Constants.PaymentMode = "";
            e.printStackTrace();
        }
    }
    /**
     * Posts the booking request; when errorMsg holds a previous server reply, this task is a retry
     * and reports that reply before posting again.
     */
    private class HttpAsyncTaskGenerateAppointmentWithPayment extends AsyncTask<String, Void, String> {
        private final RequestBody requestBody;
        private final String patient_id;
        private final String errorMsg;
        private final String userPhoneNo;

        public HttpAsyncTaskGenerateAppointmentWithPayment(RequestBody body, String patient_id, String userPhoneNo, String errorMsg) {
            this.patient_id = patient_id;
            this.errorMsg = errorMsg;
            this.userPhoneNo = userPhoneNo;
            this.requestBody = body;
        }

        @Override
        protected void onPreExecute() {
            // Start Progress Dialog
            showProgressDialog(PaymentSuccessActivity.this, "Generating appointment, Keep patience!");
        }

        @Override
        protected String doInBackground(String... urls) {

            // A null errorMsg marks the first attempt; a non-null one is the earlier response
            // passed back in from the retry click.
            if (errorMsg == null) {
                return ApiCall.POST(urls[0], requestBody, 60);
            } else {
                // Step:1, Report the previous server response before retrying
                ApiCall.POST("https://errorlog.example/errorlog/index.php/LogError/setErrorLog", RequestBuilder.ErrorText("Phone:" + userPhoneNo + " Patient Id:" + patient_id + "," + urls[0] + "," + errorMsg));
                // Step:2, Make the actual appointment request again
                return ApiCall.POST(urls[0], requestBody, 60);
            }


        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(final String response) {
            // Stays empty when the parsed list has no entries, so the dialog can appear with no
            // text.
            String message = "";
            try {
                // Any of these four markers means the server answered in the expected shape; every
                // other reply, including an error page, goes to the retry branch. A null response
                // throws here and is caught below.
                if (response.contains("AppointmentID") || response.contains("Doctor is not available for this particular time") || response.contains("More than two days future data can't be taken") || response.contains("Back time appointment cannot be taken")) {
                    // Takes the text from the first '[' through the first ']', e.g.
                    // {"d":[{"AppointmentID":7}]} gives [{"AppointmentID":7}]; with no '[' indexOf
                    // returns -1, substring throws and the catch skips the dialog.
                    String jsonDataSubStr = response.substring(response.indexOf('['), response.indexOf(']') + 1);
                    Gson gson = new Gson();
                    List<AppointmentWithPayment> appointmentWithPayments = gson.fromJson(jsonDataSubStr, AppointmentWithPayment.getJsonArrayType());

                    if (appointmentWithPayments.size() > 0) {
                        message = "Your Apointment Id is " + appointmentWithPayments.get(0).getAppointmentId() +
                                "\nPayement Id : " + appointmentWithPayments.get(0).getPaymentRefNo() +
                                "\nTxn No : " + appointmentWithPayments.get(0).getTransactionRefNo();
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(PaymentSuccessActivity.this);
                    builder.setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                // Only a reply containing "AppointmentID" moves on; the
                                // doctor-unavailable and date-rule replies just close the
                                // non-cancelable dialog.
                                public void onClick(DialogInterface dialog, int id) {
                                    // If the appointment was booked, open the transaction history
                                    if (response.contains("AppointmentID")) {
                                        Intent intent = new Intent(PaymentSuccessActivity.this, TransactionHistoryActivity.class);
                                        // CLEAR_TOP removes any activities above an existing
                                        // TransactionHistoryActivity in the task, and finish()
                                        // drops this screen as well.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        finish();
                                        startActivity(intent);
                                    }
                                }
                            });
                    builder.create().show();

                } else {

                    // The retry path is offered only while the shared status is still
                    // "Authorized"; otherwise the user just sees a toast.
                    if (Constants.PaymentStatus.contentEquals("Authorized")) {
                        showBaseServerErrorAlertBox(response).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideBaseServerErrorAlertBox();
                                Log.e("Payment Response", PaymentRequest.getInstance().getPaymentResponse());
                                // Passing the failed response makes the next task log it before
                                // re-posting the same booking.
                                generateAppointmentWithPayment(PaymentSuccessActivity.this, response);
                            }
                        });
                    } else {
                        Toast.makeText(getApplicationContext(), "PaymentStatus UnAuthorized", Toast.LENGTH_LONG).show();
                    }


                }
            } catch (Exception e) {
                System.out.println(e);
            }
            // Hide Progress Dialog
            hideProgressDialog();
        }
    }


    /**
     * Builds the booking body from PaymentManager data and the payment id in the singleton, then
     * either reports what is missing or starts the booking task; apiResp is null on the first
     * attempt.
     */
    private void generateAppointmentWithPayment(Context context, String apiResp) {
        String paymentRefNo = PaymentRequest.getInstance().getPaymentId();
        PaymentManager paymentManager = PaymentManager.get(context);
        String date = paymentManager.getAppDate();
        String patient_id = paymentManager.getPatientId();
        String dr_id = paymentManager.getDoctorId();
        String time = paymentManager.getAppTime();
        String transactionRefNo = paymentManager.getTransactionRefNo();
        String userPhoneNo = paymentManager.getUserPhoneNo();
        RequestBody body = RequestBuilder.getPaymentSuccess(patient_id, dr_id, date, time, "MA",
                paymentManager.getDeseaseDesc(), Constants.PaymentMode, paymentManager.getAmount(), paymentRefNo, transactionRefNo);

        // These values appear only inside the error-log messages below.
        int versionCode = 35;
        String versionName = "4.6";
        String url = "https://services.hospital.example/mobileApp/mobileapp.asmx/GenerateAppointmentWithPayment";
        String errorMsg = null;

        // Checked first, so missing booking data is reported even when the payment reference is
        // also empty.
        if (date == null || patient_id == null || dr_id == null || time == null) {
            // For example, a null time with phone 98xx gives "Reason: plz check …
            // ,AppVersion:4.6,AppVersionCode:35Phone No:98xx ,URL= …".
            errorMsg = "Reason: plz check dr id, app date or time not being null ,AppVersion:" + versionName + ",AppVersionCode:" + String.valueOf(versionCode) + "Phone No:" + userPhoneNo + " ,URL= " + url;
            new ErrorReportingTask(errorMsg).execute();
            showAlert(context, "Sorry we could not get payment refrence details from the payment gateway. In case payment has been deducted " +
                    "please contact Careline team advising your payment details");
        } else if (TextUtils.isEmpty(paymentRefNo)) {
            errorMsg = "Reason: paymentRefNo null ,AppVersion:" + versionName + ",AppVersionCode:" + String.valueOf(versionCode) + "Phone No:" + userPhoneNo + " ,URL= " + url;
            new ErrorReportingTask(errorMsg).execute();
            showAlert(context, "Sorry we could not book your appointment. Please contact Careline team using your transaction Ref. No. " +
                    transactionRefNo);
        } else {
            // The body was built before the checks but is only sent on this branch.
            new HttpAsyncTaskGenerateAppointmentWithPayment(body, patient_id, userPhoneNo, apiResp).execute(url);
        }

    }

    /**
     * Posts one message to the error log in the background; its result is ignored, and the alerts
     * shown by the caller do not wait for it.
     */
    private class ErrorReportingTask extends AsyncTask<Void, Void, String> {
        private final String errorMsg;

        public ErrorReportingTask(String errorMsg) {
            this.errorMsg = errorMsg;
        }

        @Override
        protected String doInBackground(Void... voids) {
            return ApiCall.POST("https://errorlog.example/errorlog/index.php/LogError/setErrorLog", RequestBuilder.ErrorText(errorMsg));
        }
    }

    /**
     * Unlike the booking result dialog, this one is cancelable and only dismisses itself.
     */
    private void showAlert(Context context, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg)
                .setCancelable(true)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
