/*
 * Shows a doctor's header and a month calendar on which the patient picks an appointment date.
 * onCreate fills the header from the intent extras. Each time the month changes,
 * HttpAsyncTaskLoadDoctorByDoctorId fetches the doctor's schedule rows, rewrites the header from
 * the first row and builds the grid through getMonthDays. All of this shares the month calendar:
 * the next and previous buttons move it in place, refreshCalendar publishes it to Constants.month
 * and the title, and the task reads it only when its response arrives. A day is green when its
 * weekday appears in the schedule and it is not before today.
 */
package com.prilano.patient.appointment;

import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilano.patient.BaseActivity;
import com.prilano.patient.R;
import com.velriren.beans.CalendarDays;
import com.velriren.beans.DaysAvailable;
import com.velriren.beans.TempDoctor;
import com.velriren.calendar.CalendarAdapter;
import com.velriren.calendar.HeaderAdapter;
import com.velriren.util.AlertDialogManager;
import com.velriren.util.ApiCall;
import com.velriren.util.CircleTransform;
import com.velriren.util.ConnectionDetector;
import com.velriren.util.Constants;
import com.velriren.util.GridViewScrollable;
import com.velriren.util.RoundImage;
import com.velriren.util.TypefaceSpan;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class DateSelectionActivity extends BaseActivity {
    /**
     * The month on display. This one instance is moved in place by the navigation methods, stored
     * into Constants.month and handed to each new CalendarAdapter. The month and year it holds
     * when a response arrives decide which month is built.
     */
    public GregorianCalendar month;
    public CalendarAdapter adapter;
    public Handler handler;
    public ArrayList<String> items;
    public HeaderAdapter headerAdapter;
    RelativeLayout next, previous;
    GridViewScrollable gridview;
    ConnectionDetector cd;
    TextView name, department, fees;
    /**
     * Read from the intent extras and used as-is in every schedule request URL and every profile
     * launch.
     */
    private String doctor_id;
    /**
     * These start from the intent extras and are overwritten by the first schedule row of each
     * response. Each adapter built afterwards gets the latest values.
     */
    private String doctor_name, doctor_dept, doctor_pic;
    ProgressDialog dialog;
    ArrayList<String> date;
    ArrayList<String> event;
    ArrayList<String> desc;
    final Context context = this;
    /**
     * Re-read on each header tap. It only gates opening the profile screen, not the schedule
     * requests.
     */
    Boolean isInternetPresent = false;
    AlertDialogManager alert = new AlertDialogManager();
    RoundImage roundImageProfileBackground;
    ImageView profile_pic;
    LinearLayout part1;
    RelativeLayout relativeLayoutProfile;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection_date);


        // The action bar title carries spans over the whole text: a custom typeface, a fixed
        // color, bold, and 1.1 times the normal size.
        SpannableString s = new SpannableString("Book an Appointment");
        s.setSpan(new TypefaceSpan(this, "CircularStd-Book.otf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        s.setSpan(new ForegroundColorSpan(Color.parseColor("#008fc5")), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        s.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(),0);
        s.setSpan(new RelativeSizeSpan(1.1f), 0, s.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_launcher);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        getSupportActionBar().setTitle(s);

        // Changes the default locale for the whole process, so the MMMM yyyy titles here and after
        // each month change get US month names.
        Locale.setDefault(Locale.US);

        profile_pic = (ImageView) findViewById(R.id.img_profile);
        part1 = (LinearLayout)findViewById(R.id.part1);
        relativeLayoutProfile = (RelativeLayout)findViewById(R.id.relative_layout_profile);

        name = (TextView) findViewById(R.id.name);
        department = (TextView) findViewById(R.id.department);
        fees = (TextView) findViewById(R.id.fees);

        // Extras may be missing. setDoctorProfile turns a null name or department into empty text,
        // and a null or empty picture into the bundled image.
        doctor_id = getIntent().getStringExtra("doctor_id");
        doctor_name = getIntent().getStringExtra("doctor_name");
        doctor_dept = getIntent().getStringExtra("doctor_department");
        doctor_pic = getIntent().getStringExtra("doctor_pic");

        setDoctorProfile(doctor_name, doctor_dept, doctor_pic);

        // Starts at today's date. The grid reads only its month and year.
        month = (GregorianCalendar) GregorianCalendar.getInstance();
        Constants.month = month;
        headerAdapter = new HeaderAdapter(this);

        gridview = (GridViewScrollable) findViewById(R.id.gridview);
        cd = new ConnectionDetector(getApplicationContext());
        GridViewScrollable headerView = (GridViewScrollable) findViewById(R.id.headerview);
        headerView.setAdapter(headerAdapter);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(DateFormat.format("MMMM yyyy", month));

        previous = (RelativeLayout) findViewById(R.id.previous);
        previous.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Each tap moves month, then refreshCalendar starts a new request and updates the
                // title. The grid itself changes only when that request finishes.
                setPreviousMonth();
                refreshCalendar();
                next.setVisibility(View.VISIBLE);
                previous.setVisibility(View.GONE);
            }
        });
        // The previous button starts hidden, so the first month shown is the current one. The two
        // buttons swap visibility on each tap, so the user can only toggle between the current
        // month and the one after it.
        previous.setVisibility(View.GONE);

        next = (RelativeLayout) findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                setNextMonth();
                refreshCalendar();
                previous.setVisibility(View.VISIBLE);
                next.setVisibility(View.GONE);
            }
        });

        part1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isInternetPresent = cd.isConnectingToInternet();
                if (!isInternetPresent) {
                    alert.showAlertDialog(DateSelectionActivity.this, "Internet Connection Error",
                            "Please connect to working Internet connection", false);
                } else {
                    startDoctorProfileActivity(doctor_id);
                }
            }
        });

        // The first grid appears only when this request returns; until then the grid view has no
        // adapter.
        new HttpAsyncTaskLoadDoctorByDoctorId()
                .execute("https://services.hospital.example/mobileApp/mobileapp.asmx/LoadDoctorByDoctorId?Doctor_ID=" + doctor_id);
    }

    /**
     * Fills the header before the server answers, so the screen shows something while the request
     * runs. Picasso shows the bundled image while it loads and when loading fails.
     */
    private void setDoctorProfile(String doctor_name, String doctor_department, String doctor_pic) {
        name.setText(doctor_name == null ? "" : doctor_name);
        department.setText(doctor_department == null ? "" : doctor_department);

        if (doctor_pic == null || doctor_pic.equals("")) {
            profile_pic.setImageResource(R.mipmap.all_doctors_pic);
        } else {
            Picasso.get().load(doctor_pic).transform(new CircleTransform())
                    .placeholder(R.mipmap.all_doctors_pic).error(R.mipmap.all_doctors_pic).into(profile_pic);
        }
    }

    /**
     * Both branches send the same id, because the only caller passes the doctor_id field. From
     * Lollipop on, profile_pic is shared into the new screen as a scene transition element, named
     * by the value got from R.string.transition_profile.
     */
    private void startDoctorProfileActivity(String doctor_id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(this, DoctorProfileActivity.class);
            intent.putExtra("doctor_id",doctor_id);
            startActivity(intent,
                    ActivityOptions.makeSceneTransitionAnimation(DateSelectionActivity.this,
                            profile_pic,
                            getSt(R.string.transition_profile)).toBundle());
        } else {
            Intent intent = new Intent(this, DoctorProfileActivity.class);
            intent.putExtra("doctor_id",this.doctor_id);
            startActivity(intent);
        }
    }

    /**
     * In December the month rolls to January 1 of the next year. In any other month add keeps the
     * day of month and clamps it, so January 31 becomes February 28 in a non-leap year.
     * getMonthDays reads only month and year.
     */
    protected void setNextMonth() {
        if (month.get(GregorianCalendar.MONTH) == month.getActualMaximum(GregorianCalendar.MONTH)) {
            month.set((month.get(GregorianCalendar.YEAR) + 1),
                    month.getActualMinimum(GregorianCalendar.MONTH), 1);
        } else {
            month.add(GregorianCalendar.MONTH, 1);
        }

    }

    /**
     * From January this jumps to December 1 of the previous year; in any other month it steps back
     * one month.
     */
    protected void setPreviousMonth() {
        if (month.get(GregorianCalendar.MONTH) == month
                .getActualMinimum(GregorianCalendar.MONTH)) {
            month.set((month.get(GregorianCalendar.YEAR) - 1),
                    month.getActualMaximum(GregorianCalendar.MONTH), 1);
        } else {
            month.add(GregorianCalendar.MONTH, -1);
        }

    }

    /**
     * The task reads month only in onPostExecute, which runs on the main thread after this method
     * returns, so the request can start before Constants.month is set. Earlier requests are not
     * cancelled; each response replaces the adapter.
     */
    public void refreshCalendar() {
        TextView title = (TextView) findViewById(R.id.title);
        new HttpAsyncTaskLoadDoctorByDoctorId()
                .execute("https://services.hospital.example/mobileApp/mobileapp.asmx/LoadDoctorByDoctorId?Doctor_ID=" + doctor_id);
        Constants.month = month;
        title.setText(DateFormat.format("MMMM yyyy", month));
    }

    /**
     * Day 4 is set so that today's day of month cannot push the date into the next month. If today
     * were the 31st and monthId were February, a lenient February 31 would resolve to March, and
     * the result would be 31 instead of 28 or 29.
     */
    public int daysOfMonth(Integer monthId, Integer year) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.set(Calendar.MONTH, monthId);
        calendar.set(Calendar.DAY_OF_MONTH, 4);
        calendar.set(Calendar.YEAR, year);
        return calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
    }

    /**
     * Builds the cells of a Sunday-first week grid: startPoint blank grey cells, then one cell per
     * day. A 30-day month starting on Saturday gives 6 blanks plus 30 days, 36 cells.
     * daysAvailable is keyed by weekday name, so availability repeats every week of the month.
     */
    public List<CalendarDays> getMonthDays(Integer monthId, Integer year, Map<String, DaysAvailable> daysAvailable) {
        List<CalendarDays> calendarDaysList = new ArrayList<>();
        GregorianCalendar calendar = new GregorianCalendar();
        int currentMaxDays = daysOfMonth(monthId, year);

        calendar.set(Calendar.MONTH, monthId);
        calendar.set(Calendar.YEAR, year);
        // getFirstDay moves this calendar to day 1 before it reads the weekday.
        String firstDayOfTheMonth = getFirstDay(calendar);

        // Sunday maps to column 0 through Saturday to 6. The number of blank cells added below
        // equals this column.
        int startPoint = -1;
        switch (firstDayOfTheMonth) {
            case "Sunday":
                startPoint = 0;
                break;
            case "Monday":
                startPoint = 1;
                break;
            case "Tuesday":
                startPoint = 2;
                break;
            case "Wednesday":
                startPoint = 3;
                break;
            case "Thursday":
                startPoint = 4;
                break;
            case "Friday":
                startPoint = 5;
                break;
            case "Saturday":
                startPoint = 6;
                break;
        }

        // pad the grid with empty cells up to the first weekday of the month
        switch (startPoint) {
            case 0:
                break;

            case 6:
                calendarDaysList.add(new CalendarDays("", "Grey"));
                calendarDaysList.add(new CalendarDays("", "Grey"));
                calendarDaysList.add(new CalendarDays("", "Grey"));
                calendarDaysList.add(new CalendarDays("", "Grey"));
                calendarDaysList.add(new CalendarDays("", "Grey"));
                calendarDaysList.add(new CalendarDays("", "Grey"));
                break;
            case 5:
                calendarDaysList.add(new CalendarDays("", "Grey"));
                calendarDaysList.add(new CalendarDays("", "Grey"));
                calendarDaysList.add(new CalendarDays("", "Grey"));
                calendarDaysList.add(new CalendarDays("", "Grey"));
                calendarDaysList.add(new CalendarDays("", "Grey"));
                break;
            case 4:
                calendarDaysList.add(new CalendarDays("", "Grey"));
                calendarDaysList.add(new CalendarDays("", "Grey"));
                calendarDaysList.add(new CalendarDays("", "Grey"));
                calendarDaysList.add(new CalendarDays("", "Grey"));
                break;
            case 3:
                calendarDaysList.add(new CalendarDays("", "Grey"));
                calendarDaysList.add(new CalendarDays("", "Grey"));
                calendarDaysList.add(new CalendarDays("", "Grey"));
                break;
            case 2:
                calendarDaysList.add(new CalendarDays("", "Grey"));
                calendarDaysList.add(new CalendarDays("", "Grey"));
                break;
            case 1:
                calendarDaysList.add(new CalendarDays("", "Grey"));
                break;
        }

        // cal keeps the current time of day while its date changes, and todayDate is today at
        // midnight. Today itself is therefore not before todayDate and can still be green, while
        // every earlier day is grey.
        Calendar cal = Calendar.getInstance();
        Date todayDate = setTimeToMidnight(new Date());

        for (Integer i = 1; i <= currentMaxDays; i++) {
            cal.set(year, monthId, i);

            if (cal.getTime().before(todayDate)) {
                calendarDaysList.add(new CalendarDays(i.toString(), "Grey")); // Grey color for date less than today date
            } else if (daysAvailable.containsKey(getSelectedDay(cal))) {
                calendarDaysList.add(new CalendarDays(i.toString(), "Green"));
            } else {
                calendarDaysList.add(new CalendarDays(i.toString(), "Grey"));
            }

        }

        return calendarDaysList;

    }


    /**
     * Moves the passed calendar to day 1, then names that weekday in English. The caller's
     * calendar stays on day 1 afterwards.
     */
    public String getFirstDay(Calendar calendar) {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        String dayName = "";
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                dayName = "Sunday";
                break;
            case Calendar.MONDAY:
                dayName = "Monday";
                break;
            case Calendar.TUESDAY:
                dayName = "Tuesday";
                break;
            case Calendar.WEDNESDAY:
                dayName = "Wednesday";
                break;
            case Calendar.THURSDAY:
                dayName = "Thursday";
                break;
            case Calendar.FRIDAY:
                dayName = "Friday";
                break;
            case Calendar.SATURDAY:
                dayName = "Saturday";
                break;
        }
        return dayName;
    }

    /**
     * Names weekdays the same way as getFirstDay but leaves the date alone, so it names whatever
     * day the calendar already holds.
     */
    public String getSelectedDay(Calendar calendar) {
        String dayName = "";
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                dayName = "Sunday";
                break;
            case Calendar.MONDAY:
                dayName = "Monday";
                break;
            case Calendar.TUESDAY:
                dayName = "Tuesday";
                break;
            case Calendar.WEDNESDAY:
                dayName = "Wednesday";
                break;
            case Calendar.THURSDAY:
                dayName = "Thursday";
                break;
            case Calendar.FRIDAY:
                dayName = "Friday";
                break;
            case Calendar.SATURDAY:
                dayName = "Saturday";
                break;
        }
        return dayName;
    }

    /**
     * Clears the time fields in the default time zone, giving the first instant of the date's day
     * for before comparisons.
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


    /**
     * Runs one schedule request. onPreExecute shows the progress dialog, doInBackground performs
     * the GET off the main thread, and onPostExecute parses the rows, refreshes the header and
     * replaces the grid adapter before it hides the dialog.
     */
    private class HttpAsyncTaskLoadDoctorByDoctorId extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            showProgressDialog(DateSelectionActivity.this, "Loading data, Keep patience!");
        }

        @Override
        protected String doInBackground(String... urls) {
            return ApiCall.GET(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                JSONParser parser = new JSONParser();
                // Only the text from the first '[' through the first ']' is parsed, so any text
                // around the array is dropped. A response without '[' is reported as a server
                // failure and leaves the grid as it was.
                if (result.contains("[")) {
                    String jsonResponse = result.substring(result.indexOf('['),
                            result.indexOf(']') + 1);

                    // json-simple parses the array, which is then turned back into text for Gson
                    // to map onto TempDoctor objects, using the list type from getJsonArrayType.
                    JSONArray resJsonArr = (JSONArray) parser.parse(jsonResponse);
                    List<TempDoctor> doctor_details;
                    Gson gson = new Gson();
                    doctor_details = gson.fromJson(resJsonArr.toString(), TempDoctor.getJsonArrayType());

                    // A doctor without schedule rows keeps the header from the extras and gets a
                    // month without green days.
                    if (!doctor_details.isEmpty()) {
                        name.setText(doctor_details.get(0).getDoctorName());
                        // The department text can contain the HTML entity "&amp;". It is shown as "&"
                        // and also passed on to the adapter.
                        String depName = doctor_details.get(0).getDepartment().replace("&amp;", "&");
                        department.setText(depName);

                        fees.setText("Rs. " + doctor_details.get(0).getDoctorFee());

                        doctor_name = doctor_details.get(0).getDoctorName();
                        doctor_dept = depName;
                        // Only the exact value YES uses the row's image URL; any other value shows
                        // the bundled picture.
                        if (doctor_details.get(0).getImage().contentEquals("YES")) {
                            String profile_url = doctor_details.get(0).getImageURL();
                            doctor_pic = profile_url;
                            Picasso.get().load(profile_url).transform(new CircleTransform()).placeholder(R.mipmap.all_doctors_pic).error(R.mipmap.all_doctors_pic).into(profile_pic);
                        } else {
                            profile_pic.setImageResource(R.mipmap.all_doctors_pic);
                        }
                    }

                    // One entry per weekday: when two rows share a day, the later row's times
                    // replace the earlier ones. An empty row list leaves the map empty, so every
                    // day of the month is grey.
                    Map<String, DaysAvailable> daysAvailableMap = new HashMap<>();
                    for (TempDoctor tempDoctor : doctor_details) {
                        daysAvailableMap.put(tempDoctor.getDay(), new DaysAvailable(tempDoctor.getDay(),
                                tempDoctor.getStartTime(), tempDoctor.getEndTime()));
                    }

                    // month is read now, so the grid follows the latest navigation even when an
                    // earlier request finishes late. The request itself carries no month.
                    List<CalendarDays> calendarDaysList = DateSelectionActivity.this
                            .getMonthDays(month.get(GregorianCalendar.MONTH),
                                    month.get(GregorianCalendar.YEAR), daysAvailableMap);
                    // A new adapter is built on each response, with the header values just
                    // refreshed above.
                    adapter = new CalendarAdapter(context, calendarDaysList, doctor_id,
                            doctor_name, doctor_dept, doctor_pic, DateSelectionActivity.this, month, profile_pic);

                    // set the calendar adapter to the calendar grid
                    gridview.setAdapter(adapter);

                } else {
                    Toast.makeText(DateSelectionActivity.this, "Server not responding please retry or try after sometime.", Toast.LENGTH_LONG).show();
                }

            } catch (ParseException pe) {

                // Parse errors are printed and told as a server failure. The grid keeps its
                // previous adapter.
                System.out.println("position: " + pe.getPosition());
                Toast.makeText(DateSelectionActivity.this, "Server not responding please retry or try after sometime.", Toast.LENGTH_LONG).show();

                System.out.println(pe);

            }

            // Reached after both the success path and the caught parse error, so in those cases
            // the dialog from onPreExecute closes.
            hideProgressDialog();
        }
    }

}
