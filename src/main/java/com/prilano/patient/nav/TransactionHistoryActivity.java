/*
 * Shows one family member's appointments, split into today's, past and upcoming tables. On every
 * resume it reads the first stored contact's phone number, fetches the patients linked to it, and
 * fills both a picker list and a map from display label to patient id. If the label already on
 * screen matches a fetched member, that member's appointment history is fetched at once; picking a
 * member in the dialog fetches it as well. Each history entry's date decides which table gets its
 * row. Rows for today or later open a cancel-appointment dialog, which can call back to reload
 * members and so the history.
 */
package com.prilano.patient.nav;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilano.patient.BaseActivity;
import com.prilano.patient.DatabaseHandler;
import com.prilano.patient.MainActivity;
import com.prilano.patient.R;
import com.velriren.beans.Contact;
import com.velriren.beans.Members;
import com.velriren.beans.TransactionHistory;
import com.velriren.dialog.CustomDialogCancelAppointment;
import com.velriren.util.AlertDialogManager;
import com.velriren.util.ApiCall;
import com.velriren.util.ConnectionDetector;
import com.velriren.util.TypefaceSpan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;

/**
 * The two AsyncTask inner classes write this activity's fields in onPostExecute on the main
 * thread, so the member list, picker entries and label map always change together there. The
 * implemented callback lets the cancel-appointment dialog ask for a reload.
 */
public class TransactionHistoryActivity extends BaseActivity
          implements CustomDialogCancelAppointment.IntimateTransactionHistory {
    final Context context = this;
    ProgressDialog dialog;
    /**
     * Picker entries. Index 0 is always the placeholder, so until a member load succeeds the
     * picker shows only that one line. Each member load replaces the whole array rather than
     * editing it in place.
     */
    String[] listContent = {"SELECT MEMBER"};
    ListView dialog_ListView;
    LinearLayout membersParent;
    TextView membersText;
    List<Members> membersList;
    /**
     * Maps a display label (title, space, name) to the patient id sent to the history service. It
     * is cleared and refilled on each member load.
     */
    Map<String, String> membersMap = new HashMap<String, String>();
    TableLayout  past_table,upcoming_table, todays_table;
    ConnectionDetector cd;
    /**
     * Updated only when the member label is tapped, just before deciding whether to open the
     * picker.
     */
    Boolean isInternetPresent = false;
    AlertDialogManager alert = new AlertDialogManager();
    /**
     * Assigned on each history load and read later by the row click handlers, which parse the
     * entry's date again with it.
     */
    SimpleDateFormat formatter;
    /**
     * Holds the parsed date of the entry currently being laid out and is overwritten for each
     * entry in the history loop.
     */
    Date date;
    List<TransactionHistory> transactionHistoryList;
    /**
     * Builds the styled title and binds views only. No network call happens here, because
     * onResume, which always follows, starts the member load.
     */
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_transaction_history);
        SpannableString actionbar_text = new SpannableString("My Transactions");
        // All four spans run from index 0 to the length, so the custom font, colour, bold style
        // and 1.1x size apply to every character of the title.
        actionbar_text.setSpan( new TypefaceSpan(this, "CircularStd-Book.otf"), 0, actionbar_text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionbar_text.setSpan(new ForegroundColorSpan(Color.parseColor("#008fc5")), 0, actionbar_text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionbar_text.setSpan(new StyleSpan(Typeface.BOLD), 0, actionbar_text.length(), 0);
        actionbar_text.setSpan(new RelativeSizeSpan(1.1f), 0, actionbar_text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_launcher);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        getSupportActionBar().setTitle(actionbar_text);
        membersParent = (LinearLayout) findViewById(R.id.membersParent);
        membersText = (TextView) findViewById(R.id.membersText);
        membersText.setText("SELECT MEMBER");
        past_table = (TableLayout) findViewById(R.id.past_table);
        todays_table = (TableLayout) findViewById(R.id.todays_table);
        upcoming_table = (TableLayout) findViewById(R.id.upcoming_table);
        cd = new ConnectionDetector(getApplicationContext());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Replaces the placeholder set just above with the last saved member label, or an empty
        // string when none is saved. The member load later looks this label up in the map to
        // decide whether to fetch history automatically.
        membersText.setText(prefs.getString("member",""));
        membersParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked on each tap, so the picker opens only while online.
                // Offline, the user sees an alert instead and nothing is fetched.
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent){
                    showDialog(1);
                } else {
                    alert.showAlertDialog(TransactionHistoryActivity.this, "Internet Connection Error",
                            "Please connect to working Internet connection", false);
                }
            }
        });
    }
    @Override
    protected  void onResume(){
        super.onResume();
        // Runs on each return to the screen, so members are fetched again every time, and so is
        // the history when a known member is shown.
        TaskLoadMembers();
    }
    /**
     * Uses the phone number of the first contact in the local database as the only lookup key.
     * Uri.encode escapes characters such as '+' (sent as %2B) so the number survives in the query
     * string. The patient id and landline parameters are sent empty.
     */
    private void TaskLoadMembers() {
        DatabaseHandler db = new DatabaseHandler(context);
        List<Contact> contacts = db.getAllContacts();
        new HttpAsyncTaskLoadMembers().execute("https://services.clinic.example/mobileApp/mobileapp.asmx/LoadPatientData?PatientId=&Mobile=" + Uri.encode(contacts.get(0).getPhoneNumber()) + "&Landline=");
    }

    /**
     * Managed dialog factory called by showDialog. The Activity caches the built dialog per id, so
     * the adapter gets whatever listContent holds at creation time. Only a removeDialog call makes
     * a later showDialog pick up new entries.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id){
            case 1:
                dialog = new Dialog(this);
                dialog.setContentView(R.layout.specialitylayout);
                dialog.setTitle("MEMBERS");
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() { @Override public void onCancel(DialogInterface dialog) {}});
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){ @Override public void onDismiss(DialogInterface dialog) {}});
                dialog_ListView = (ListView) dialog.findViewById(R.id.dialoglist);
                // Wraps the array as it is now, so reassigning listContent later does not reach
                // this adapter.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(TransactionHistoryActivity.this, R.layout.listlayout, listContent);
                dialog_ListView.setAdapter(adapter);
                dialog_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Picking the placeholder only resets the label and sends no request, so
                        // the tables keep whatever they last showed.
                        if (parent.getItemAtPosition(position).toString().contentEquals("SELECT MEMBER")) {
                            membersText.setText(parent.getItemAtPosition(position).toString());
                        } else {
                            membersText.setText(parent.getItemAtPosition(position).toString());
                            // Looks up the id by the label just set. If two members share a label,
                            // the map holds only the later one's id, so both entries fetch that
                            // member's history.
                            String Patient_Id = membersMap.get(membersText.getText());
                            new HttpAsyncTaskLoadAppointmentHistory().execute("https://services.clinic.example/mobileApp/mobileapp.asmx/LoadAppointmentHistory?Patient_Id="+Patient_Id);
                        }
                        // Discards the cached dialog so the next tap builds a fresh one with the
                        // current entries.
                        removeDialog(1);
                    }
                });
                break;
        }
        return dialog;
    }
    /**
     * Fetches the member list for the stored phone number on a background thread, then rebuilds
     * the picker data and label map on the main thread.
     */
    private class HttpAsyncTaskLoadMembers extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            showProgressDialog(TransactionHistoryActivity.this, "Loading data, Keep patience!");
        }
        @Override
        protected String doInBackground(String... urls) {
            // Runs off the main thread, and only the first URL argument is used.
            return ApiCall.GET(urls[0]);
        }
        @Override
        protected void onPostExecute(String result) {
            JSONParser parser = new JSONParser();
            try {
                // A reply without '[' is treated as a server message and shown with a retry that
                // repeats the member load.
                if (result.contains("[")){
                    // Keeps the text from the first '[' through the first ']' inclusive, dropping
                    // whatever the server puts around the array before it is parsed.
                    result=result.substring(result.indexOf('['), result.indexOf(']') + 1);
                    JSONArray jsonArray = (JSONArray) parser.parse(result);
                    Gson gson = new Gson();
                    membersList = gson.fromJson(jsonArray.toString(), Members.getJsonArrayType());
                    // One slot more than the number of members, for the placeholder. For example,
                    // 3 members give an array of 4, with the placeholder at index 0 and the
                    // members at 1 to 3.
                    listContent = new String[membersList.size() + 1];
                    Integer count = 0;
                    membersMap.clear();
                    listContent[count++] = "SELECT MEMBER";
                    for (Members members: membersList){
                        // A null title or name becomes an empty string, so a member with no title
                        // gets a label starting with a space. For example, a null title with name
                        // "NAME" gives " NAME". The same string is the map key, so lookups by
                        // label still match.
                        String title = (members.getTitle() == null) ? "":members.getTitle().trim();
                        String name = (members.getPatientName() == null) ? "":members.getPatientName().trim();
                        listContent[count++] = title + " " + name;
                        membersMap.put(title + " " + name, members.getPatientId());
                    }
                    removeDialog(1); // a picker opened earlier is built again from these
                    // If the label on screen (restored from preferences or picked earlier) matches
                    // a fetched member, that member's history loads without opening the picker. An
                    // empty or unknown label gives null, and nothing more is fetched.
                    String Patient_Id = membersMap.get(membersText.getText().toString());
                    if (Patient_Id != null)
                        new HttpAsyncTaskLoadAppointmentHistory().execute("https://services.clinic.example/mobileApp/mobileapp.asmx/LoadAppointmentHistory?Patient_Id="+Patient_Id);
                } else {
                    // The retry handler hides the error box and starts the same member load again.
                    showBaseServerErrorAlertBox(result).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideBaseServerErrorAlertBox();
                            TaskLoadMembers();

                        }
                    });
                }
            } catch (org.json.simple.parser.ParseException pe) {
                // A malformed array is only logged. The picker keeps its previous entries, and the
                // progress dialog is still hidden below.
                System.out.println("position: " + pe.getPosition());
                System.out.println(pe);
            }
            // Reached on the success, server-message and parse-failure paths alike.
            hideProgressDialog();
        }
    }

    /**
     * Fetches one patient's appointment history and redraws the three tables from it on the main
     * thread.
     */
    private class HttpAsyncTaskLoadAppointmentHistory extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            showProgressDialog(TransactionHistoryActivity.this, "Loading data, Keep patience!");
        }
        @Override
        protected String doInBackground(String... urls) {
            return ApiCall.GET(urls[0]);
        }
        @Override
        protected void onPostExecute(String result) {
            JSONParser parser = new JSONParser();
            try {
                // The tables are emptied first so each load replaces rows instead of adding to
                // those of the previous member.
                past_table.removeAllViews();
                todays_table.removeAllViews();
                upcoming_table.removeAllViews();
                // Columns are marker, doctor name, separator and date text. Only the name and date
                // columns (1 and 3) stretch to take spare width, which keeps the marker and
                // separator narrow; all three tables get the same settings.
                past_table.setColumnStretchable(0, false);
                past_table.setColumnStretchable(1, true);
                past_table.setColumnStretchable(2, false);
                past_table.setColumnStretchable(3, true);
                todays_table.setColumnStretchable(0, false);
                todays_table.setColumnStretchable(1, true);
                todays_table.setColumnStretchable(2, false);
                todays_table.setColumnStretchable(3, true);
                upcoming_table.setColumnStretchable(0, false);
                upcoming_table.setColumnStretchable(1, true);
                upcoming_table.setColumnStretchable(2, false);
                upcoming_table.setColumnStretchable(3, true);
                // A "Record Not Found" reply leaves all three tables empty and shows no error.
                if (!result.contains("Record Not Found")){
                    if (result.contains("[")){
                        // Unlike the member load, this cuts at the last ']', so the kept span runs
                        // from the first '[' to the final ']' in the reply.
                        result=result.substring(result.indexOf('['), result.lastIndexOf(']') + 1);
                        JSONArray jsonArray = (JSONArray) parser.parse(result);
                        Gson gson = new Gson();
                        transactionHistoryList = gson.fromJson(jsonArray.toString(), TransactionHistory.getJsonArrayType());
                        // The pattern reads a two-digit day, a three-letter month and a four-digit
                        // year joined by hyphens. No time is parsed, so the result is midnight in
                        // the default time zone, which lets it compare equal to today's midnight
                        // below.
                        formatter = new SimpleDateFormat("dd-MMM-yyyy");
                        // Output shows the day, short month, year and short weekday name,
                        // separated by spaces and a comma.
                        SimpleDateFormat newFormatter=new SimpleDateFormat("dd MMM yyy, E");
                        for (final TransactionHistory th: transactionHistoryList){
                            // A date that fails to parse is caught inside the loop, so only that
                            // entry is skipped and later entries are still drawn.
                            try {
                                date  = formatter.parse(th.getAppDate());
                                // Today at midnight in the default time zone. For example, a
                                // current time of 14:37 becomes 00:00 of the same day, so an entry
                                // dated today equals it, earlier days fall before it and later
                                // days after.
                                Date cdate=setTimeToMidnight(new Date());
                                // Copied into final locals so the anonymous click listener can
                                // capture them.
                                final String doctorId=th.getDoctorId();
                                final String appId=th.getAppID();
                                final String appTime=th.getAppTime();
                                // Exact equality works only because both sides are midnight. An
                                // entry dated today goes to today's table, an earlier one to the
                                // past table, and anything else to upcoming.
                                if(date.equals(cdate)){
                                    TableRow trh = new TableRow(context);
                                    trh.setGravity(Gravity.LEFT);
                                    trh.setLayoutParams(new TableRow.LayoutParams(
                                            TableLayout.LayoutParams.MATCH_PARENT,
                                            TableLayout.LayoutParams.WRAP_CONTENT));
                                    trh.setBackgroundResource(R.drawable.layout_border_top);
                                    // colour marker
                                    TextView idh = new TextView(context);
                                    // The digit is drawn in the same colour as its background, so
                                    // only a coloured bar shows; the text just gives the cell a
                                    // height.
                                    idh.setText("1");
                                    idh.setTextColor(Color.parseColor("#a6ad12"));
                                    idh.setPadding(0,25,0,25);
                                    idh.setBackgroundColor(Color.parseColor("#a6ad12"));
                                    idh.setLayoutParams(new TableRow.LayoutParams(
                                            TableLayout.LayoutParams.MATCH_PARENT,
                                            TableLayout.LayoutParams.WRAP_CONTENT));
                                    trh.addView(idh);
                                    // name
                                    TextView titleh = new TextView(context);
                                    titleh.setText(th.getDoctorName());
                                    titleh.setTextColor(Color.parseColor("#a6ad12"));
                                    titleh.setGravity(Gravity.LEFT);
                                    titleh.setMaxLines(3);
                                    titleh.setTypeface(null, Typeface.BOLD);
                                    titleh.setPadding(15,15,15,15);
                                    // Fixed width 250 and height 100 in pixels, so long doctor
                                    // names wrap to at most three lines inside this box.
                                    titleh.setLayoutParams(new TableRow.LayoutParams(250, 100));
                                    trh.addView(titleh);
                                    // separator
                                    TextView separatorh = new TextView(context);
                                    // A single character on a bordered background, so the cell
                                    // acts as a vertical divider between the name and the date.
                                    separatorh.setText("'");
                                    separatorh.setTextColor(Color.parseColor("#ffffff"));
                                    separatorh.setGravity(Gravity.LEFT);
                                    separatorh.setTypeface(null, Typeface.BOLD);
                                    separatorh.setPadding(0,25,0,25);
                                    separatorh.setBackgroundResource(R.drawable.layout_border_row);
                                    separatorh.setLayoutParams(new TableRow.LayoutParams(
                                            TableLayout.LayoutParams.WRAP_CONTENT,
                                            TableLayout.LayoutParams.MATCH_PARENT));
                                    trh.addView(separatorh);
                                    // date
                                    TextView datetimeh = new TextView(context);
                                    // Paid entries (amount above zero) get a third line with the
                                    // receipt number. Free ones show only the date and time.
                                    if (th.getAmount() > 0.00 ){
                                        datetimeh.setText(newFormatter.format(date) + "\n" + th.getAppTime() + "\n ReceiptNo : " + th.getReceiptNo());
                                    } else {
                                        datetimeh.setText(newFormatter.format(date) + "\n" + th.getAppTime());
                                    }
                                    datetimeh.setTextColor(Color.parseColor("#373737"));
                                    datetimeh.setGravity(Gravity.CENTER);
                                    datetimeh.setPadding(10, 0, 15, 0);
                                    TableRow.LayoutParams datetimeParams = new TableRow.LayoutParams(
                                            TableLayout.LayoutParams.WRAP_CONTENT,
                                            TableLayout.LayoutParams.MATCH_PARENT);
                                    datetimeParams.setMargins(15, 0, 15, 0);
                                    datetimeh.setLayoutParams(datetimeParams);
                                    trh.addView(datetimeh);
                                    todays_table.addView(trh, new TableLayout.LayoutParams(
                                            TableLayout.LayoutParams.MATCH_PARENT,
                                            TableLayout.LayoutParams.WRAP_CONTENT));
                                    // Tapping a today row opens the cancel dialog with this
                                    // entry's doctor, appointment id, date and time, and passes
                                    // this activity as the callback target.
                                    trh.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                CustomDialogCancelAppointment cdd = new CustomDialogCancelAppointment(TransactionHistoryActivity.this, context,
                                                        doctorId, appId, formatter.parse(th.getAppDate()), appTime,TransactionHistoryActivity.this);
                                                cdd.show(getFragmentManager(), "dialog");
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }else if (date.before(cdate)){
                                    TableRow trh = new TableRow(context);
                                    trh.setGravity(Gravity.LEFT);
                                    trh.setLayoutParams(new TableRow.LayoutParams(
                                            TableLayout.LayoutParams.MATCH_PARENT,
                                            TableLayout.LayoutParams.WRAP_CONTENT));
                                    trh.setBackgroundResource(R.drawable.layout_border_top);
                                    // colour marker
                                    TextView idh = new TextView(context);
                                    idh.setText("1");
                                    idh.setTextColor(Color.parseColor("#ec1735"));
                                    idh.setPadding(0,25,0,25);
                                    idh.setBackgroundColor(Color.parseColor("#ec1735"));
                                    idh.setLayoutParams(new TableRow.LayoutParams(
                                            TableLayout.LayoutParams.MATCH_PARENT,
                                            TableLayout.LayoutParams.WRAP_CONTENT));
                                    trh.addView(idh);
                                    // name
                                    TextView titleh = new TextView(context);
                                    titleh.setText(th.getDoctorName());
                                    titleh.setTextColor(Color.parseColor("#ec1735"));
                                    titleh.setGravity(Gravity.LEFT);
                                    titleh.setMaxLines(3);
                                    titleh.setTypeface(null, Typeface.BOLD);
                                    titleh.setPadding(15,15,15,15);
                                    titleh.setLayoutParams(new TableRow.LayoutParams(250, 100));
                                    trh.addView(titleh);
                                    // separator
                                    TextView separatorh = new TextView(context);
                                    separatorh.setText("'");
                                    separatorh.setTextColor(Color.parseColor("#ffffff"));
                                    separatorh.setGravity(Gravity.LEFT);
                                    separatorh.setTypeface(null, Typeface.BOLD);
                                    separatorh.setPadding(0,25,0,25);
                                    separatorh.setBackgroundResource(R.drawable.layout_border_row);
                                    separatorh.setLayoutParams(new TableRow.LayoutParams(
                                            TableLayout.LayoutParams.WRAP_CONTENT,
                                            TableLayout.LayoutParams.MATCH_PARENT));
                                    trh.addView(separatorh);
                                    // date
                                    TextView datetimeh = new TextView(context);
                                    if (th.getAmount() > 0.00 ){
                                        datetimeh.setText(newFormatter.format(date) + "\n" + th.getAppTime() + "\n ReceiptNo : " + th.getReceiptNo());
                                    } else {
                                        datetimeh.setText(newFormatter.format(date) + "\n" + th.getAppTime());
                                    }
                                    datetimeh.setTextColor(Color.parseColor("#373737"));
                                    datetimeh.setGravity(Gravity.CENTER);
                                    datetimeh.setPadding(10, 0, 15, 0);
                                    TableRow.LayoutParams datetimeParams = new TableRow.LayoutParams(
                                            TableLayout.LayoutParams.WRAP_CONTENT,
                                            TableLayout.LayoutParams.MATCH_PARENT);
                                    datetimeParams.setMargins(15, 0, 15, 0);
                                    datetimeh.setLayoutParams(datetimeParams);
                                    trh.addView(datetimeh);
                                    past_table.addView(trh, new TableLayout.LayoutParams(
                                            TableLayout.LayoutParams.MATCH_PARENT,
                                            TableLayout.LayoutParams.WRAP_CONTENT));
                                    trh.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    });
                                }else {
                                    TableRow trh = new TableRow(context);
                                    trh.setGravity(Gravity.LEFT);
                                    trh.setLayoutParams(new TableRow.LayoutParams(
                                            TableLayout.LayoutParams.MATCH_PARENT,
                                            TableLayout.LayoutParams.WRAP_CONTENT));
                                    trh.setBackgroundResource(R.drawable.layout_border_top);
                                    // colour marker
                                    TextView idh = new TextView(context);
                                    idh.setText("1");
                                    idh.setTextColor(Color.parseColor("#f88324"));
                                    idh.setPadding(0,25,0,25);
                                    idh.setBackgroundColor(Color.parseColor("#f88324"));
                                    idh.setLayoutParams(new TableRow.LayoutParams(
                                            TableLayout.LayoutParams.MATCH_PARENT,
                                            TableLayout.LayoutParams.WRAP_CONTENT));
                                    trh.addView(idh);
                                    // name
                                    TextView titleh = new TextView(context);
                                    titleh.setText(th.getDoctorName());
                                    titleh.setTextColor(Color.parseColor("#f88324"));
                                    titleh.setGravity(Gravity.LEFT);
                                    titleh.setMaxLines(3);
                                    titleh.setTypeface(null, Typeface.BOLD);
                                    titleh.setPadding(15,15,15,15);
                                    titleh.setLayoutParams(new TableRow.LayoutParams(250, 100));
                                    trh.addView(titleh);
                                    // separator
                                    TextView separatorh = new TextView(context);
                                    separatorh.setText("'");
                                    separatorh.setTextColor(Color.parseColor("#ffffff"));
                                    separatorh.setGravity(Gravity.LEFT);
                                    separatorh.setTypeface(null, Typeface.BOLD);
                                    separatorh.setPadding(0,25,0,25);
                                    separatorh.setBackgroundResource(R.drawable.layout_border_row);
                                    separatorh.setLayoutParams(new TableRow.LayoutParams(
                                            TableLayout.LayoutParams.WRAP_CONTENT,
                                            TableLayout.LayoutParams.MATCH_PARENT));
                                    trh.addView(separatorh);
                                    // date
                                    TextView datetimeh = new TextView(context);
                                    if (th.getAmount() > 0.00 ){
                                        // This table labels the receipt line "Receipt :", where
                                        // the other two use "ReceiptNo :".
                                        datetimeh.setText(newFormatter.format(date) + "\n" + th.getAppTime() + "\n Receipt : " + th.getReceiptNo());
                                    } else {
                                        datetimeh.setText(newFormatter.format(date) + "\n" + th.getAppTime());
                                    }
                                    datetimeh.setTextColor(Color.parseColor("#373737"));
                                    datetimeh.setGravity(Gravity.CENTER);
                                    datetimeh.setPadding(10, 0, 15, 0);
                                    TableRow.LayoutParams datetimeParams = new TableRow.LayoutParams(
                                            TableLayout.LayoutParams.WRAP_CONTENT,
                                            TableLayout.LayoutParams.MATCH_PARENT);
                                    datetimeParams.setMargins(15, 0, 15, 0);
                                    datetimeh.setLayoutParams(datetimeParams);
                                    trh.addView(datetimeh);
                                    upcoming_table.addView(trh, new TableLayout.LayoutParams(
                                            TableLayout.LayoutParams.MATCH_PARENT,
                                            TableLayout.LayoutParams.WRAP_CONTENT));
                                    trh.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                CustomDialogCancelAppointment cdd = new CustomDialogCancelAppointment(TransactionHistoryActivity.this, context,
                                                        doctorId, appId, formatter.parse(th.getAppDate()), appTime,TransactionHistoryActivity.this);
                                                cdd.show(getFragmentManager(), "dialog");
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // A reply without '[' that is not "Record Not Found" shows the server
                        // message. Its retry reloads members, which refetches history only if the
                        // shown label still maps to a patient id.
                        showBaseServerErrorAlertBox(result).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideBaseServerErrorAlertBox();
                                TaskLoadMembers();
                            }
                        });
                    }
                }
            }catch (org.json.simple.parser.ParseException pe) {
                // A malformed reply is logged and the user is told to retry. The tables were
                // already cleared above, so they stay empty.
                System.out.println("position: " + pe.getPosition());
                System.out.println(pe);
                Toast.makeText(context, "Server not responding please retry or try after sometime.", Toast.LENGTH_LONG).show();
            }
            // Hides the progress dialog on every path that gets here, success or failure.
            hideProgressDialog();
        }
    }

    /**
     * Returns a new Date for the start of the same calendar day in the default time zone, e.g.
     * 14:37:12.500 becomes 00:00:00.000. The argument itself is not changed.
     */
    public static Date setTimeToMidnight(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    @Override
    public void onBackPressed() {
        // Back always leads to the main screen. FLAG_ACTIVITY_CLEAR_TOP removes activities above
        // an existing MainActivity in the task, and this activity finishes instead of staying on
        // the back stack.
        Intent i = new Intent(TransactionHistoryActivity.this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        startActivity(i);
    }

    /**
     * Called back by the cancel-appointment dialog. It repeats the member load, which then reloads
     * the history of the member whose label is still shown, so the tables are redrawn from fresh
     * data.
     */
    @Override
    public void callLoadMemeber() {
        DatabaseHandler db = new DatabaseHandler(context);
        List<Contact> contacts = db.getAllContacts();
        // Sends the same request as TaskLoadMembers, built again here from the first stored
        // contact's number.
        new HttpAsyncTaskLoadMembers().execute("https://services.clinic.example/mobileApp/mobileapp.asmx/LoadPatientData?PatientId=&Mobile=" + Uri.encode(contacts.get(0).getPhoneNumber()) + "&Landline=");}
}
