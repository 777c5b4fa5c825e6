/*
 * Builds an AlertDialog from the values given to the constructor. On Yes, an AsyncTask sends
 * CancelAppointment with the appointment and doctor ids. Utility.JsonSerise1 reads the reply's
 * JSON array into a status and a message. "Success" toasts the message and calls the host back
 * through IntimateTransactionHistory; any other status toasts the message as a failure. No only
 * dismisses the dialog.
 */
package com.velriren.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.velriren.util.ApiCall;
import com.velriren.util.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows one of My Transactions' appointments and asks to cancel it; Yes cancels it on the service
 * and, once cancelled, has the screen reload its lists through callLoadMemeber.
 */
public class CustomDialogCancelAppointment extends DialogFragment {
    private Activity activity;
    private Context context;
    private String doctorId, appId, time;
    private Date date;
    private IntimateTransactionHistory callback;

    /**
     * The framework uses an empty constructor when it re-creates the fragment; an instance built
     * this way has every field null.
     */
    public CustomDialogCancelAppointment() {
    }

    public CustomDialogCancelAppointment(Activity activity, Context context, String doctorId, String appId, Date date,
                                         String time, IntimateTransactionHistory callback) {
        this.activity = activity;
        this.context = context;
        this.doctorId = doctorId;
        this.appId = appId;
        this.date = date;
        this.time = time;
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The pattern ends with E, the abbreviated weekday, so the line reads day, month
        // abbreviation, year and then a day such as "Mon".
        String when = new SimpleDateFormat("dd MMM yyyy, E", Locale.US).format(date);
        return new AlertDialog.Builder(activity)
                .setTitle("Cancel Appointment")
                .setMessage("Appointment " + appId + "\n" + when + "\n" + time + "\n\nDo you want to cancel it?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The task runs after the dialog has closed; its result uses the context
                        // and callback captured at construction.
                        new HttpAsyncTaskCancelAppointment().execute(
                                "https://services.clinic.example/mobileApp/mobileapp.asmx/CancelAppointment?AppID="
                                        + appId + "&Doctor_Id=" + doctorId);
                    }
                })
                .setNegativeButton("No", null)
                .create();
    }

    private class HttpAsyncTaskCancelAppointment extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            return ApiCall.GET(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // When a '[' is present, only the text from the first '[' through the first ']' is
            // parsed; otherwise the whole reply is passed on.
            String json = result.contains("[") ? result.substring(result.indexOf('['), result.indexOf(']') + 1) : result;
            // Index 0 holds the status and index 1 the message, which both branches show.
            String[] statusAndMessage = Utility.JsonSerise1(json);
            // Comparing from the literal side means a null status takes the failure branch instead
            // of throwing.
            if ("Success".equals(statusAndMessage[0])) {
                Toast.makeText(context, statusAndMessage[1], Toast.LENGTH_LONG).show();
                // Only a successful cancel asks the host to reload.
                callback.callLoadMemeber();
            } else {
                Toast.makeText(context, "Unable to cancel the appointment: " + statusAndMessage[1], Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The host screen implements this; callLoadMemeber is its hook to refresh after a cancel.
     */
    public interface IntimateTransactionHistory {
        void callLoadMemeber();
    }
}
