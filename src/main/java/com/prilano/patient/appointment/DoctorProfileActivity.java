/*
 * Shows one doctor's profile. The name and picture from the launching intent appear at once, and
 * are then replaced by data fetched from the server by doctor id. Each row of that response also
 * becomes a line in a table of consulting days and hours. The fields doctor_name, doctor_pic and
 * doctor_department are shared between the response handler and the booking click, so booking
 * forwards whatever the latest response set. Tapping the book button checks connectivity and opens
 * DateSelectionActivity with those values. A new intent reloads the data for its doctor id.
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilano.patient.BaseActivity;
import com.prilano.patient.R;
import com.velriren.beans.TempDoctor;
import com.velriren.util.AlertDialogManager;
import com.velriren.util.ApiCall;
import com.velriren.util.CircleTransform;
import com.velriren.util.ConnectionDetector;
import com.velriren.util.RoundImage;
import com.velriren.util.TypefaceSpan;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class DoctorProfileActivity extends BaseActivity{
	// Activity Variables
	ImageView profile_pic;
	ImageView bookAppointmentButton;
	TextView name, department;
	/**
	 * Seeded from intent extras in onCreate, except doctor_department, which only the server
	 * response fills; the response handler overwrites name, picture and department, and the
	 * booking click forwards their current values.
	 */
	private String doctor_name,
	doctor_pic, doctor_department, doctor_id;
	TableLayout timings_table;
	/**
	 * Context alias used inside the async task to build table rows and to show the toast.
	 */
	final Context context = this;
	ProgressDialog dialog;
	//network connection
	ConnectionDetector cd;
	/** Is the device connected to 3G or Wifi? */
	Boolean isInternetPresent = false;
	/** Alert Dialog Manager */
	AlertDialogManager alert = new AlertDialogManager();
	RoundImage roundImageProfileBackground;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_profile);
		
        SpannableString s = new SpannableString("Doctor Profile");
        s.setSpan(new TypefaceSpan(this, "CircularStd-Book.otf"), 0, s.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        s.setSpan(new ForegroundColorSpan(Color.parseColor("#008fc5")), 0, s.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        s.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), 0);
        s.setSpan(new RelativeSizeSpan(1.1f), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_launcher);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        getSupportActionBar().setTitle(s);

		// Elements
		profile_pic = (ImageView) findViewById(R.id.img_profile);
		bookAppointmentButton=(ImageView) findViewById(R.id.bookAppointmentButton);
		name = (TextView) findViewById(R.id.name);
		department = (TextView) findViewById(R.id.department);
		// A missing extra gives null; a null doctor_id still reaches the URL as the text "null"
		// through encodeQueryValue.
		doctor_id=getIntent().getStringExtra("doctor_id");
		doctor_name = getIntent().getStringExtra("doctor_name");
		doctor_pic = getIntent().getStringExtra("doctor_pic");

		/* Profile pic */
		setDoctorProfile(doctor_name,doctor_pic);
		// setDoctorProfile has just shown the intent's name and picture, so the screen is filled
		// before the server answers.
		timings_table = (TableLayout) findViewById(R.id.timings_table);

		//Internet connection
		cd = new ConnectionDetector(getApplicationContext());
		bookAppointmentButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Connectivity is checked again on every tap rather than once at start-up.
				isInternetPresent = cd.isConnectingToInternet();

				//check for Internet status 
				if (isInternetPresent) {
					// Until a server response arrives, doctor_department is still null and is
					// passed on as such.
					startCalenderActivity(doctor_id,doctor_name,doctor_department,doctor_pic);

				} else {
					alert.showAlertDialog(DoctorProfileActivity.this,
							"Internet Connection Error",
							"Please connect to working Internet connection", false);
				}

			}
		});
		// fetch doctor details from server from doctor ID
		TaskLoadDoctorByDoctorId();

	}


	/**
	 * A null name shows as empty text. A null or empty picture URL shows the bundled doctor image.
	 * Otherwise Picasso loads the URL asynchronously, crops it to a circle, and shows the bundled
	 * image while loading and on error.
	 */
	private void setDoctorProfile(String doctorName, String doctorPic) {
		name.setText(doctorName==null?"":doctorName);

		if (doctorPic == null || doctorPic.equals("")) {
			profile_pic.setImageResource(R.mipmap.all_doctors_pic);
		} else {
			Picasso.get()
					.load(doctorPic)
					.transform(new CircleTransform())
					.placeholder(R.mipmap.all_doctors_pic)
					.error(R.mipmap.all_doctors_pic).into(profile_pic);
		}
	}

	/**
	 * Both branches put the same four extras. On Lollipop and later, the profile image is also
	 * passed as a shared element under the name from getSt(R.string.transition_profile), so the
	 * next screen can animate it in.
	 */
	private void startCalenderActivity(String doctorId, String doctorName,
			String doctorDepartment, String doctorPic) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Intent intent = new Intent(this, DateSelectionActivity.class);
			intent.putExtra("doctor_id", doctorId);
			intent.putExtra("doctor_name", doctorName);
			intent.putExtra("doctor_department", doctorDepartment);
			intent.putExtra("doctor_pic", doctorPic);

			ActivityOptions options = ActivityOptions
					.makeSceneTransitionAnimation(this, profile_pic,
							getSt(R.string.transition_profile));
			startActivity(intent, options.toBundle());
		} else {
			Intent intent = new Intent(this, DateSelectionActivity.class);
			intent.putExtra("doctor_id", doctorId);
			intent.putExtra("doctor_name", doctorName);
			intent.putExtra("doctor_department", doctorDepartment);
			intent.putExtra("doctor_pic", doctorPic);
			startActivity(intent);
		}
	}

	/**
	 * Makes a value usable in a query string, e.g. "12 A" becomes "12+A". String.valueOf turns
	 * null into "null", and the exception branch yields an empty value.
	 */
	private static String encodeQueryValue(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * Reads doctor_id at call time, so the retry button in the error box refetches for the current
	 * doctor.
	 */
	private void TaskLoadDoctorByDoctorId() {

		String Url = "http://services.hospital.example/mobileApp/mobileapp.asmx/LoadDoctorByDoctorId?Doctor_ID="+encodeQueryValue(doctor_id);
		new HttpAsyncTaskLoadDoctorByDoctorId().execute(Url);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls see the new extras; only doctor_id is read again,
		// and name, picture and department keep their old values until the response replaces them.
		setIntent(intent);

		doctor_id=getIntent().getStringExtra("doctor_id");
		String Url = "http://services.hospital.example/mobileApp/mobileapp.asmx/LoadDoctorByDoctorId?Doctor_ID="+encodeQueryValue(doctor_id);
		new HttpAsyncTaskLoadDoctorByDoctorId().execute(Url);
	}

	/**
	 * The GET runs on a background thread; parsing and every view change happen in onPostExecute
	 * on the main thread, between the progress dialog shown in onPreExecute and hidden at the end.
	 */
	private class HttpAsyncTaskLoadDoctorByDoctorId extends
	AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			showProgressDialog(DoctorProfileActivity.this, "Loading data, Keep patience!");
		}

		@Override
		protected String doInBackground(String... urls) {

			return ApiCall.GET(urls[0]);
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {

			try {
				// A response counts as data only if it contains '['; any other text goes to the
				// server error box with a retry.
				if (result.contains("[")) {
					// Old rows are removed first, so a reload or retry does not duplicate the
					// timings.
					timings_table.removeAllViews();
					JSONParser parser = new JSONParser();
					// The array is cut from the first '[' through the first ']', e.g. x[{"a":1}]y
					// gives [{"a":1}], which json-simple parses and Gson then maps to TempDoctor
					// objects.
					int start = result.indexOf('[');
					int last = result.indexOf(']');
					JSONArray jsonArray = (JSONArray) parser
							.parse(result.substring(start, last + 1));
					Gson gson = new Gson();
					List<TempDoctor> tempDoctor = gson.fromJson(
							jsonArray.toString(),
							TempDoctor.getJsonArrayType());
					if (!tempDoctor.isEmpty()) { // no rows: the header keeps the extras
						// Header fields come from the first row only; every row also feeds the
						// timings table below.
						name.setText(tempDoctor.get(0).getDoctorName());
						String departmentName = tempDoctor.get(0).getDepartment();
						// Turns the escaped ampersand back, e.g. "Ear &amp; Nose" becomes "Ear &
						// Nose".
						departmentName = departmentName.replace("&amp;", "&");
						department.setText(departmentName);// doctor department
						doctor_name = tempDoctor.get(0).getDoctorName();// doctor name
						doctor_department = departmentName; // doctor department

						// The image flag must equal "YES" exactly; otherwise the bundled picture
						// is shown and doctor_pic keeps its earlier value.
						if (tempDoctor.get(0).getImage().contentEquals("YES")) {
							doctor_pic = tempDoctor.get(0).getImageURL(); // doctor image
							Picasso.get()
									.load(doctor_pic)
									.transform(new CircleTransform())
									.placeholder(R.mipmap.all_doctors_pic)
									.error(R.mipmap.all_doctors_pic)
									.into(profile_pic);
						} else {
							profile_pic.setImageResource(R.mipmap.all_doctors_pic);
						}
					}
					Iterator<TempDoctor> it = tempDoctor.iterator();
					while (it.hasNext()) {
						// One table row per TempDoctor entry, holding a day cell and a time-range
						// cell.
						TableRow timingRow = new TableRow(context);
						timingRow.setGravity(Gravity.CENTER_HORIZONTAL);
						timingRow.setLayoutParams(new TableRow.LayoutParams(
								TableRow.LayoutParams.MATCH_PARENT,
								TableRow.LayoutParams.WRAP_CONTENT));
						TempDoctor doctor = it.next();
						TextView day = new TextView(context);
						day.setText(doctor.getDay() + "\t");
						day.setTextColor(Color.WHITE);
						day.setGravity(Gravity.LEFT);
						day.setLayoutParams(new TableRow.LayoutParams(
								TableRow.LayoutParams.MATCH_PARENT,
								TableRow.LayoutParams.WRAP_CONTENT));
						timingRow.addView(day);
						TextView time = new TextView(context);
						// Times are read as "HH:MM…": the hour comes from characters 0–1 and the
						// minutes from 3–4.
						int start_time = Integer.parseInt(doctor.getStartTime()
								.substring(0, 2));
						int end_time = Integer.parseInt(doctor.getEndTime()
								.substring(0, 2));
						String start_time_temp = "";
						// Converts to 12-hour text: "14:30" gives "2:30 PM", "12:05" gives "12:05
						// PM", and "09:15" gives "09:15 AM" (the AM case keeps the leading zero).
						if (start_time > 12) {
							start_time_temp = start_time - 12
									+ ":" + doctor.getStartTime().substring(3, 5)
									+ " PM";
						} else if ((start_time) == 12) {
							start_time_temp = start_time
									+ ":" + doctor.getStartTime().substring(3, 5)
									+ " PM";
						} else {
							start_time_temp = doctor.getStartTime().substring(
									0, 5)
									+ " AM";
						}
						String end_time_temp = "";
						// The same rule for the end time in one branch: "12:00" gives "12:00 PM",
						// "17:45" gives "5:45 PM", and "08:30" gives "08:30 AM".
						if (end_time >= 12) {
							end_time_temp = (end_time > 12 ? end_time - 12 : end_time)
									+ ":" + doctor.getEndTime().substring(3, 5)
									+ " PM";
						} else {
							end_time_temp = doctor.getEndTime()
									.substring(0, 5) + " AM";
						}
						time.setText(start_time_temp + " - " + end_time_temp);
						time.setTextColor(Color.WHITE);
						time.setGravity(Gravity.CENTER_HORIZONTAL);
						time.setLayoutParams(new TableRow.LayoutParams(
								TableRow.LayoutParams.MATCH_PARENT,
								TableRow.LayoutParams.WRAP_CONTENT));
						timingRow.addView(time);
						timings_table.addView(timingRow, new TableLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
					}
				} else { // handling in case of error from server side
					// The click on the returned error control hides the box and starts the whole
					// fetch again.
					showBaseServerErrorAlertBox(result).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							hideBaseServerErrorAlertBox();
							TaskLoadDoctorByDoctorId();
						}
					});
				}
			} catch (ParseException pe) {
				System.out.println("position: " + pe.getPosition());
				System.out.println(pe);
				// Reached when the cut-out text is not a valid JSON array; the position and
				// exception go to standard output.
				Toast.makeText(context, "Server not responding please retry or try after sometime.", Toast.LENGTH_LONG).show();
			}
			// Runs after success, the server-error branch and a parse failure, so the dialog from
			// onPreExecute is closed in each of these cases.
			hideProgressDialog();
		}
	}

	private static String convertInputStreamToString(InputStream inputStream)
			throws IOException {
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		while ((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		return result;

	}
}
