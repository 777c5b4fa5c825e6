/*
 * Shows a one-time-code entry dialog, compares what the user types with the code given at
 * construction, and on an exact match calls the caller's IntimateAddMember callback and closes.
 * Resend builds a GET URL from the URL-encoded mobile number and runs HttpAsyncGenerateOTP. That
 * task shows a progress dialog, fetches on a background thread, then on the main thread parses the
 * reply and replaces the otp field, so later confirms check the new code. The views are looked up
 * in onCreate, so onClick depends on onCreate having run first.
 */
package com.velriren.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilano.patient.R;
import com.velriren.beans.OTP;
import com.velriren.util.ApiCall;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;

public class CustomDialogOTP extends Dialog implements
        View.OnClickListener {

    /**
     * Owner activity for the dialog; it is also the context for every toast and for the progress
     * dialog.
     */
    public Activity c;
    /**
     * Only used to supply the theme when loading the progress drawable on API 21 and above.
     */
    Context mContext;
    public LinearLayout relativeLayoutConfirm,relativeLayoutCancel,relativeLayoutResend;
    public EditText otpEditText;
    /**
     * otp is the expected code; a successful resend overwrites it.
     */
    String otp,mobile;
    private IntimateAddMember mCallback;
    /**
     * Non-null while a progress dialog exists; showProgressDialog and hideProgressDialog both key
     * off it.
     */
    private ProgressDialog progressDialog;

    public CustomDialogOTP(Activity a, Context context, String otp, IntimateAddMember callback, String mobile) {
        super(a);
        this.c = a;
        this.mContext = context;
        this.otp=otp;
        this.mCallback=callback;
        this.mobile=mobile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content, so
        // this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_otp);
        relativeLayoutConfirm = (LinearLayout) findViewById(R.id.relative_view_confirm);
        relativeLayoutCancel = (LinearLayout) findViewById(R.id.relative_view_cancel);
        relativeLayoutResend = (LinearLayout) findViewById(R.id.relative_view_resend);
        otpEditText = (EditText) findViewById(R.id.otp);

        relativeLayoutConfirm.setOnClickListener(this);
        relativeLayoutCancel.setOnClickListener(this);
        relativeLayoutResend.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relative_view_confirm:
                // Empty input gets its own message instead of being reported as a wrong code.
                if(otpEditText.getText().toString().length()==0)
                {
                    Toast toast= Toast.makeText(c, "Enter OTP.", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                else if(otpEditText.getText().toString().contentEquals(otp)) {
                    // The callback runs before dismiss, while the dialog is still attached.
                    mCallback.callAddMember();
                    dismiss();
                }
                else{
                    Toast toast= Toast.makeText(c, "Wrong OTP.", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                break;
            case  R.id.relative_view_resend:
                // Uri.encode escapes reserved characters, e.g. a leading "+" becomes "%2B" so the
                // server does not read it as a space.
                String urlGenerateOTP = "https://services.clinic.example/mobileApp/mobileapp.asmx/GenerateOTP?" + "Phone="+Uri.encode(mobile);

                new HttpAsyncGenerateOTP().execute(urlGenerateOTP);

                break;
            case R.id.relative_view_cancel:

                dismiss();
                break;
            default:
                break;
        }
    }




    /**
     * readLine strips line terminators and the lines are joined with no separator, so "a\nb"
     * becomes "ab".
     */
    static private String convertInputStreamToString(InputStream inputStream) throws IOException {

        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "",result="";
        while((line = bufferedReader.readLine()) != null){
            result+=line;
        }
        // Close the InputStream
        inputStream.close();

        return result;
    }

    /**
     * Builds and shows a dialog only when none exists; if one is already up, the new message and
     * gravity are ignored.
     */
    public void showProgressDialog(Activity activity, String message, int gravity) {
        // Create the progressDialog object first time when it is null
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(true);
            // Not cancelable, so the back key cannot close it while the request runs.
            progressDialog.setCancelable(false);
            // The getDrawable overload that takes a theme exists only from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog.setIndeterminateDrawable(activity.getResources()
                        .getDrawable(R.drawable.dialog_animation, mContext.getTheme()));
            } else {
                progressDialog.setIndeterminateDrawable(activity.getResources()
                        .getDrawable(R.drawable.dialog_animation));
            }
            // Only BOTTOM moves the window; any other value, CENTER included, keeps the default
            // position.
            if (gravity == Gravity.BOTTOM) {
                progressDialog.getWindow().setGravity(Gravity.BOTTOM);
            }
            progressDialog.show();
        }
    }

    /**
     * Clearing the field lets the next showProgressDialog call create a fresh dialog.
     */
    public void hideProgressDialog() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private class HttpAsyncGenerateOTP extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            showProgressDialog(c,"Sending OTP again, Keep patience!", Gravity.CENTER);

        }
        @Override
        protected String doInBackground(String... urls) {

            // Only the first URL is used.
            return ApiCall.GET(urls[0]);

        }
        // onPostExecute stores the newly generated OTP and clears the input field.
        @Override
        protected void onPostExecute(String result) {
            try {
                // If the reply contains "Patient_Id", nothing is parsed and the old otp stays in
                // force; the progress dialog is still hidden below.
                if (!result.contains("Patient_Id")) {
                    JSONParser parser = new JSONParser();

                    // Cuts from the first '[' through the first ']' inclusive, e.g. "x[{...}]y"
                    // gives "[{...}]"; if there is no '[', indexOf returns -1 and substring
                    // throws, which the catch turns into the retry toast.
                    JSONArray array = (JSONArray) parser.parse(result.substring(result.indexOf('['),
                            result.indexOf(']') + 1));
                    Gson gson = new Gson();
                    List<OTP> otpList = gson.fromJson(array.toString(), OTP
                            .getJsonArrayType());
                    // Only the first element is used; an empty list throws and ends up in the
                    // catch.
                    otp=otpList.get(0).getOtp();
                    otpEditText.setText("");
                     }



            } catch (Exception e) {
                System.out.println(e);
                Toast.makeText(c, "OTP not sent, please retry.", Toast.LENGTH_SHORT).show();

            }
            // Runs on both the success and failure paths, so the spinner never stays up.
            hideProgressDialog();
        }

    }
    /**
     * Implemented by the caller; it is invoked only after the typed code matches.
     */
    public interface IntimateAddMember {
        void callAddMember();
    }
}
