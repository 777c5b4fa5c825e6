/*
 * Supplies shared helpers for activities that extend it. It styles action-bar titles and text with
 * spans, and shows at most one progress dialog at a time through the progressDialog field. It also
 * builds a custom alert whose OK area is handed back to the caller. Preferences are read and
 * written as strings in the default SharedPreferences, so every caller sees the same values. The
 * remaining methods format the current time or date, check connectivity, and wrap fragment
 * transactions that replace, add, or show and hide fragments.
 */
package com.prilano.patient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velriren.util.L;
import com.velriren.util.TypefaceSpan;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class  BaseActivity extends AppCompatActivity {

    ImageView ActionBack;
    TextView ActionBarHeading;




    /**
     * Non-null only while a dialog created by showProgressDialog is held; hideProgressDialog
     * resets it so the next show builds a new one.
     */
    ProgressDialog progressDialog;

    /**
     * init Alert Dialog builder instance.
     */
    AlertDialog.Builder alertDialog;

    /**
     * Holds the last result of isOnline and is overwritten on every call.
     */
    boolean conn=false;

    /**
     * Holds the most recent dialog from showBaseAlertBox. A later call replaces the reference, so
     * hideBaseServerErrorAlertBox and the cancel button only reach the newest one.
     */
    AlertDialog dialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Styles the whole heading with the CircularStd font, colour #008fc5, bold and 1.1x size, then
     * sets it as the action-bar title beside the launcher icon on a white bar. The spans run from
     * 0 to length, so an empty heading gets zero-length spans and a blank title.
     */
    protected void setHeading(String heading){
        SpannableString s = new SpannableString(heading);
        s.setSpan(new TypefaceSpan(this, "CircularStd-Book.otf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        s.setSpan(new ForegroundColorSpan(Color.parseColor("#008fc5")), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        s.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, s.length(), 0);
        s.setSpan(new RelativeSizeSpan(1.1f), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_launcher);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        getSupportActionBar().setTitle(s);

    }

    /**
     * color is a colour resource id resolved through getResources, not an ARGB value. textStyle is
     * a Typeface style such as Typeface.BOLD. The result also gets the segoeui font and 1.1x size.
     */
    public SpannableString setBoldFont(int color, int textStyle, String text) {

        SpannableString s = new SpannableString(text);
        s.setSpan(new TypefaceSpan(this, "segoeui.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new ForegroundColorSpan(getResources().getColor(color)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new StyleSpan(textStyle), 0, s.length(), 0);
        s.setSpan(new RelativeSizeSpan(1.1f), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    /**
     * show Progress Dialog
     *
     * @param activity whose progress bar has to be set
     * @param message  text in progress bar
     */
    public void showProgressDialog(Activity activity, String message) {
        showProgressDialog(activity, message, Gravity.CENTER);
    }


    /**
     * Displays Dialog to show form API as progress Dialog
     *
     * @param context Context from that progress dialog is called
     * @param message Message that Dialog should show
     */
    public void showProgressDialog(Context context, String message, int iGravity) {
        // A dialog is only built when none is held, so a second call while one is open is ignored,
        // including its new message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
           // getDrawable with a theme argument exists only from Lollipop on, so older devices take
           // the one-argument form.
           int currentapiVersion = Build.VERSION.SDK_INT;
            if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP){
                progressDialog.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.dialog_animation , getApplicationContext().getTheme()));
            } else{
                progressDialog.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.dialog_animation));

            }

            // Only Gravity.BOTTOM moves the window; any other value, including the CENTER passed
            // by the two-argument overload, leaves the default position.
            if (iGravity == Gravity.BOTTOM) {
                progressDialog.getWindow().setGravity(Gravity.BOTTOM);
            }
            progressDialog.show();

        }
    }

    /**
     * hide Progressdialog
     */
    public void hideProgressDialog() {
        // Clearing the field after dismiss is what lets the next showProgressDialog create a fresh
        // dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    public void hideActionBar() {
        getSupportActionBar().hide();
    }

    /**
     * Works like setBoldFont but is fixed to the white colour resource, bold and 1.1x, with no
     * custom font.
     */
    public SpannableString setFont(String heading) {
        SpannableString s = new SpannableString(heading);


        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        s.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, s.length(), 0);
        s.setSpan(new RelativeSizeSpan(1.1f), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return s;
    }


    /**
     * Hides the soft keypad
     */
    public void hideKeybord(Activity mActivity)
    {
        // Closes the keyboard through this activity's input method service, using the window token
        // of the currently focused view.
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }


    public SpannableStringBuilder subScr(final int number) {
        // Only the first character gets the subscript and 0.75x spans. The start works out to
        // length minus length, which is 0, and the end to length minus (length minus 1), which is
        // 1. For 42 the result is "42" with just the 4 lowered and shrunk.
        SpannableStringBuilder sv = new SpannableStringBuilder(String.valueOf(number));
        sv.setSpan(new SubscriptSpan(), sv.length() - (sv.length() - 0), sv.length()
                - (sv.length() - 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sv.setSpan(new RelativeSizeSpan(0.75f), sv.length()
                - (sv.length() - 0), sv.length()
                - (sv.length() - 1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sv;
    }

    /**
     * Reads from this activity's default SharedPreferences; a missing key yields the empty string
     * rather than null.
     */
    public String LoadPref(String key) {

        return LoadPref(BaseActivity.this, key);
    }

    public String LoadPref(Context activity, String key) {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        return pref.getString(key, "");
    }

    public void SavePref(String key, String value) {

        SavePref(BaseActivity.this, key, value);
    }

    /**
     * commit writes synchronously on the calling thread and its boolean result is not checked.
     * Values land in the same default preferences that LoadPref reads.
     */
    public void SavePref(Context activity, String key, String value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        Editor edit = pref.edit();
        edit.putString(key, value);
        edit.commit();
    }

    public String convert(String value) {

        // out stays null if UTF-8 encoding throws, so callers can receive null. Encoding follows
        // form rules, so a space becomes + and & becomes %26.
        String out = null;
        try {
            out = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return out;
    }

    public boolean isOnline() {

        boolean isMobileAvailable = false;
        boolean isWifiAvailable = false;

        ConnectivityManager connectMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getAllNetworkInfo lists every network the system knows, connected or not, so each entry
        // is checked by type name and by connection state.
        NetworkInfo[] networkInfo = connectMan.getAllNetworkInfo();

        for (NetworkInfo netInfo : networkInfo) {

            // Type names are compared case-insensitively, and network types other than WIFI and
            // MOBILE do not count toward the result.
            if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
                if (netInfo.isConnected())
                    isWifiAvailable = true;

            if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                if (netInfo.isConnected())
                    isMobileAvailable = true;

        }
        // Either network being connected is enough. Both flags are logged in each branch and the
        // outcome is kept in conn.
        if (isWifiAvailable || isMobileAvailable) {
            L.m("Log-Wifi" + String.valueOf(isWifiAvailable));
            L.m("Log-Mobile" + String.valueOf(isMobileAvailable));
            conn = true;
        } else {
            L.m("Log-Wifi" + String.valueOf(isWifiAvailable));
            L.m("Log-Mobile" + String.valueOf(isMobileAvailable));
            conn = false;
        }

        return conn;
    }

    public String getSt(int id) {
        return getResources().getString(id);
    }

    /**
     * Opens the system Settings screen; FLAG_ACTIVITY_NEW_TASK starts it as a separate task.
     */
    private void EnableMobileIntent() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.provider.Settings.ACTION_SETTINGS);
        startActivity(intent);

    }

    /**
     * viewTime and getTime12 give the same output: a 12-hour clock with no leading zero, in
     * Asia/Kolkata time. For example, 14:05 there becomes "2:05 PM", with the AM/PM text following
     * the default locale.
     */
    public String viewTime() {
        Calendar cal1 = Calendar.getInstance();
        SimpleDateFormat sdf3 = new SimpleDateFormat("h:mm a");
        sdf3.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        return sdf3.format(cal1.getTime());
    }

    /**
     * Unlike the time helpers, this uses the device's default time zone, so near midnight its date
     * can disagree with the Asia/Kolkata-based time methods.
     */
    public String getDate() {
        Calendar cal1 = Calendar.getInstance();
        SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd");
        return sdf3.format(cal1.getTime());
    }

    public String getTime12() {
        Calendar cal1 = Calendar.getInstance();
        SimpleDateFormat sdf3 = new SimpleDateFormat("h:mm a");
        sdf3.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        return sdf3.format(cal1.getTime());
    }

    /**
     * The 24-hour pattern H:mm:ss has no leading zero on the hour, giving e.g. 9:05:07 and
     * 21:05:07; getTime returns the same string.
     */
    public String getTime24() {
        Calendar cal1 = Calendar.getInstance();
        SimpleDateFormat sdf3 = new SimpleDateFormat("H:mm:ss");
        sdf3.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        return sdf3.format(cal1.getTime());
    }

    public String getTime() {
        Calendar cal1 = Calendar.getInstance();
        SimpleDateFormat sdf3 = new SimpleDateFormat("H:mm:ss");
        sdf3.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        return sdf3.format(cal1.getTime());
    }

    /**
     * Formats the current moment with a caller-supplied SimpleDateFormat pattern in the default
     * zone; an invalid pattern makes the constructor throw IllegalArgumentException.
     * viewFormatDate does the same.
     */
    public String viewDate(String format) {
        Calendar cal1 = Calendar.getInstance();
        SimpleDateFormat sdf3 = new SimpleDateFormat(format);
        return sdf3.format(cal1.getTime());
    }

    /**
     * Produces a day-first, dash-separated date in the default zone.
     */
    public String vDate() {
        Calendar cal1 = Calendar.getInstance();
        SimpleDateFormat sdf3 = new SimpleDateFormat("dd-MM-yyyy");
        return sdf3.format(cal1.getTime());
    }

    public String viewFormatDate(String format) {
        Calendar cal1 = Calendar.getInstance();
        SimpleDateFormat sdf3 = new SimpleDateFormat(format);
        return sdf3.format(cal1.getTime());
    }

    /**
     * Dispaly Alert Message for Large Message or Any Specific.
     *
     * @param Msg message to showed in toast.
     */
    public void showToast(String Msg) {
        Toast toast = Toast.makeText(this, Msg, Toast.LENGTH_SHORT);
        toast.setGravity((Gravity.CENTER), 0, 0);
        toast.show();
    }

    /**
     * Hides the showBaseAlertBox
     */
    public void hideBaseServerErrorAlertBox() {
        // Does nothing if no alert has been shown yet.
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Displays Alertbox with the specific message when server is not reachable
     *
     * @param errorMsg Message to be shown when Server is not reachable
     * @return Layout of the alertbox to perfrorm customisation
     */
    public RelativeLayout showBaseServerErrorAlertBox(final String errorMsg) {
        // Uses the server-timeout title and message, and keeps errorMsg to be revealed when the
        // header is tapped.
        return showBaseAlertBox(getSt(R.string.server_time_out_tag), getSt(R.string.server_time_out_msg), 2, errorMsg);
    }

    /**
     * Displays Alertbox with the specific message when server is not reachable
     *
     * @return RelativeLayout Layout of the alertbox to perfrorm customisation
     */
    public RelativeLayout showBaseServerErrorAlertBox() {
        // Uses the internet-error title with the same timeout message, and puts no detail text
        // behind the header.
        return showBaseAlertBox(getSt(R.string.internet_error_tag), getSt(R.string.server_time_out_msg), 2, null);
    }

    /**
     * Displays Alertbox with the specific message
     *
     * @param title       Title of the Alertbox
     * @param description Description of what is to be shown in the ALertBox
     * @return the layout of the alertbox`
     */
    public RelativeLayout showBaseAlertBox(String title, String description, final int DISPLAY_TYPE, final String errorMsg) {
        // Builds the dialog from alert_dialog_custom. The OK layout is returned unwired so the
        // caller decides what Retry does, while the cancel layout is wired here to dismiss.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.alert_dialog_custom, null);
        builder.setView(dialogView);
        RelativeLayout rel_ok = (RelativeLayout) dialogView.findViewById(R.id.relative_view_ok);
        RelativeLayout filterbtn = (RelativeLayout) dialogView.findViewById(R.id.relative_view_cancel);
        TextView tvOk = (TextView) dialogView.findViewById(R.id.txt_ok);
        TextView tvHeader = (TextView) dialogView.findViewById(R.id.txt_header);
        tvHeader.setText(title);
        final TextView tvDescription = (TextView) dialogView.findViewById(R.id.txt_waiter_name);
        // Tapping the header swaps the description for errorMsg when one was given; with null the
        // tap does nothing.
        tvHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (errorMsg != null) {
                    tvDescription.setText(errorMsg);
                }
            }
        });

        tvDescription.setText(description);
        tvOk.setText("Retry");
        filterbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses through the field rather than a local, so it acts on whatever dialog
                // the field holds at tap time.
                dialog.dismiss();
            }
        });

        // Assigning before show keeps the field pointing at this dialog for the cancel listener
        // and for hideBaseServerErrorAlertBox.
        dialog = builder.create();
        dialog.show();

        return rel_ok;
    }

    /**
     * Every replaceFragment entry shares the back-stack name "tag", so popping by name cannot
     * single one out; setFragment names its entry after the fragment's tag instead.
     */
    protected void replaceFragment(Fragment f, int container, String name) {
        FragmentManager fragmanager = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragmanager.beginTransaction();
        fragTransaction.replace(container, f, name);
        fragTransaction.addToBackStack("tag");
        fragTransaction.commit();
    }

    protected void setFragment(Fragment f, int container, String name) {
        FragmentManager fragmanager = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragmanager.beginTransaction();
        fragTransaction.replace(container, f, name);
        fragTransaction.addToBackStack(name);
        fragTransaction.commit();
    }

    /**
     * android.R.id.content is the activity's root content view, so the fragment is laid over the
     * existing layout rather than replacing it, and back press removes it.
     */
    protected void addFragment(Fragment f, final String tag) {
        addFragment(f, android.R.id.content, tag);
    }

    protected void addFragment(Fragment f, int container, final String tag) {
        FragmentManager fragmanager = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragmanager.beginTransaction();
        fragTransaction.add(container, f, tag);
        fragTransaction.addToBackStack(tag);
        fragTransaction.commit();
    }

    protected void addFragmentWithoutBackstack(Fragment f, final String tag) {
        addFragmentWithoutBackstack(f, android.R.id.content, tag);
    }

    /**
     * Without addToBackStack, back press does not remove this fragment; it stays until another
     * transaction removes it.
     */
    protected void addFragmentWithoutBackstack(Fragment f, int container, final String tag) {
        FragmentManager fragmanager = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragmanager.beginTransaction();
        fragTransaction.add(container, f, tag);
        fragTransaction.commit();
    }

    /**
     * Shows setFragment, adding it under setTag on first use, and hides up to three others in one
     * transaction, so switching tabs keeps each fragment instead of recreating it. Null or
     * not-yet-added fragments are skipped.
     */
    public void setTabFragment(int container, Fragment setFragment, String setTag, Fragment remove1, Fragment remove2, Fragment remove3) {
        final FragmentManager fragmanager = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragmanager.beginTransaction();
        if (setFragment != null) {
            if (setFragment.isAdded())
                fragTransaction.show(setFragment);
            else
                fragTransaction.add(container, setFragment, setTag);
        }
        if (remove1 != null && remove1.isAdded()) {
            fragTransaction.hide(remove1);
        }
        if (remove2 != null && remove2.isAdded()) {
            fragTransaction.hide(remove2);
        }
        if (remove3 != null && remove3.isAdded()) {
            fragTransaction.hide(remove3);
        }
        fragTransaction.commit();
    }
}
