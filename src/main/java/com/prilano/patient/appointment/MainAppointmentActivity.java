/*
 * Screen for finding a doctor or booking an appointment; the "page" extra picks the title and
 * header image. On creation it loads the departments, and only after that succeeds does it load
 * the doctors. Department names fill a speciality picker dialog. Doctor names fill an autocomplete
 * field and a map from doctor id to display name. Submitting opens DoctorProfileActivity when the
 * typed text exactly matches a loaded name; otherwise it opens AllDoctorsActivity with the chosen
 * speciality and a doctor_id code. Choosing from the picker also runs the submit handler.
 */
package com.prilano.patient.appointment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prilano.patient.BaseActivity;
import com.prilano.patient.R;
import com.velriren.beans.Department;
import com.velriren.beans.TempDoctor;
import com.velriren.util.AlertDialogManager;
import com.velriren.util.ApiCall;
import com.velriren.util.ConnectionDetector;
import com.velriren.util.TypefaceSpan;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class MainAppointmentActivity extends BaseActivity {
	ProgressDialog dialog;
	ListView dialog_ListView;
	final Context context = this;
	AutoCompleteTextView doctorsTextView = null;
	ImageView header;
	LinearLayout specialityParent;
	TextView specialityText;
	/**
	 * The "page" extra must be present, because contentEquals is called on it in onCreate.
	 */
	String page;
	SpannableString title;
	ImageView submitButton;
	/**
	 * Initial picker entries; replaced once departments load, with "SELECT SPECIALITY" placed at
	 * index 0.
	 */
	String[] listContent = { "Aesthetic and Reconstructive Surgery",
			"Audiology & Speech Therapy", "Ayurveda Medicine", "Cardiology",
			"Clinical Allergist", "Dental Care", "Dermatology/Trichology",
			"Diabetic Educator", "Dietician", "Endocrinology", "ENT",
			"Foetal Medicine", " Gastroenterology",
			"General/ Laproscopic Surgery", "GI Surgery", "Internal Medicine" };
	// List for doctor name auto-complete
	String[] doctors = { "Dr. Alan Example", "Dr. BETTY SAMPLE",
			"Dr. CARL DEMO", "Dr. Dana Placeholder", "Dr. Evan Test",
			"Dr. Fiona mock person", "GREG FICTION" };
	/**
	 * Doctor id mapped to display name, keeping the first name seen for each id; it feeds the
	 * autocomplete list and the lookup on submit.
	 */
	Map<String, String> uniqueDoctor = new HashMap<String, String>();
	//network connection
	ConnectionDetector cd;
	/** Is the device connected to 3G or Wifi? */
	Boolean isInternetPresent = false;
	/** Alert Dialog Manager */
	AlertDialogManager alert = new AlertDialogManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_doctor);
		page = getIntent().getStringExtra("page");
		// setup UI
		header = (ImageView) findViewById(R.id.header);
		// Only the exact value "book_appointment" swaps the header image; any other value keeps
		// the layout's header and shows "Find a Doctor".
		if (page.contentEquals("book_appointment")) {
			header.setImageResource(R.drawable.book_appointment_top);
			title = new SpannableString("Book an Appointment");
		} else {
			title = new SpannableString("Find a Doctor");
		}
        title.setSpan(new TypefaceSpan(this, "CircularStd-Book.otf"), 0, title.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        title.setSpan(new ForegroundColorSpan(Color.parseColor("#008fc5")), 0, title.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        title.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), 0);
        title.setSpan(new RelativeSizeSpan(1.1f), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_launcher);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
        getSupportActionBar().setTitle(title);
		doctorsTextView = (AutoCompleteTextView) findViewById(R.id.doctors);

		specialityParent = (LinearLayout) findViewById(R.id.specialityParent);
		specialityText = (TextView) findViewById(R.id.specialityText);
		submitButton = (ImageView) findViewById(R.id.submitButton);
		specialityText.setText("SELECT SPECIALITY");
		specialityParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first showDialog(1) calls onCreateDialog(1); the activity then reuses that
				// dialog until removeDialog(1) discards it.
				showDialog(1);
			}
		});

		//Internet connection
		cd = new ConnectionDetector(getApplicationContext());
        
		submitButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				isInternetPresent = cd.isConnectingToInternet();

				//check for Internet status 
				if (isInternetPresent) {
					Intent intent = new Intent(MainAppointmentActivity.this,AllDoctorsActivity.class);
					// Passed as a CharSequence; it is still "SELECT SPECIALITY" if nothing was
					// picked.
					intent.putExtra("speciality",
							specialityText.getText());
					// Every branch below either replaces this "0" or leaves this intent for the
					// profile screen.
					intent.putExtra("doctor_id","0");
					if (doctorsTextView.getText().length() > 0) {
						// containsValue needs an exact match; the loop then takes the first map
						// entry equal ignoring case. For example, with map {"17":"Dr. Jane Roe"},
						// typing "Dr. Jane Roe" opens DoctorProfileActivity with doctor_id "17"
						// and no name or picture extras.
						if (uniqueDoctor.containsValue(doctorsTextView.getText().toString())) {
							for (Map.Entry<String, String> entry : uniqueDoctor.entrySet()) {
								if (entry.getValue().equalsIgnoreCase(doctorsTextView.getText().toString())) {
									intent=new Intent(MainAppointmentActivity.this, DoctorProfileActivity.class);
									intent.putExtra("doctor_id", entry.getKey());
									startActivity(intent);
									return ;
								}
							}
						} else {
							intent.putExtra("doctor_id","2");//2: typed name is not a known doctor
						}

					}else
						intent.putExtra("doctor_id","1");//1: no doctor name typed
					startActivity(intent);

				} else {
					alert.showAlertDialog(MainAppointmentActivity.this,
							"Internet Connection Error",
							"Please connect to working Internet connection", false);
				}

			}
		});


		// Hide the keyboard once a doctor is picked
		doctorsTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard once a suggestion is chosen, so the submit button is not
				// covered.
				imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
			}
		});
		// fetching specialities from webservice
		TaskDepartments();
	}


	// Starting the webservice
	private void TaskDepartments() {

		// Departments load first; their success handler starts TaskDoctors, so the doctor list is
		// never requested before the specialities.
		String Url = "http://services.hospital.example/mobileApp/mobileapp.asmx/LoadDepartment";
		new HttpAsyncTaskDepartments().execute(Url);

	}

	private void TaskDoctors() {

		String Url = "http://services.hospital.example/mobileApp/mobileapp.asmx/LoadDoctor";
		new HttpAsyncTaskDoctors().execute(Url);

	}

	/**
	 * Takes a View, which lets it serve as a layout onClick handler; it empties the typed doctor
	 * name.
	 */
	public void clearDoctor(View v) {
		doctorsTextView.setText("");
	}

	/**
	 * Only id 1 builds a dialog; any other id returns null. The adapter captures listContent when
	 * the dialog is created, so later department data is seen only after removeDialog(1).
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		/**
		 * Speciality picker
		 */
		case 1:

			dialog = new Dialog(this);

			dialog.setContentView(R.layout.specialitylayout);
			dialog.setTitle("SPECIALITIES");
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});

			// Adapter

			dialog_ListView = (ListView) dialog
					.findViewById(R.id.dialoglist);

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.listlayout, listContent);
			dialog_ListView.setAdapter(adapter);

			// clicks

			dialog_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> a, View v, int i, long id) {
					// clear doctor edittext on changing speciality
					doctorsTextView.setText("");
					// The picked entry becomes the speciality label, which the submit handler
					// reads and passes on.
					specialityText.setText(a
							.getItemAtPosition(i).toString());
					if(a
							.getItemAtPosition(i).toString()!="SELECT SPECIALITY"){
						// performClick runs the submit listener at once, with the same
						// connectivity check and routing.
						submitButton.performClick();
					}
					// dismissDialog hides the dialog but keeps it cached for the next
					// showDialog(1).
					dismissDialog(1);
				}
			});
		}

		return dialog;
	}

	/**
	 * Unlike the department task, this one shows a progress dialog around the load.
	 */
	private class HttpAsyncTaskDoctors extends
	AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			showProgressDialog(MainAppointmentActivity.this, "Loading data, Keep patience!");
		}

		@Override
		protected String doInBackground(String... urls) {

			return ApiCall.GET(urls[0]);
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {

			try {

				if (result.contains("[")) {
					JSONParser parser = new JSONParser();
					int start = result.indexOf('[');
					int last = result.indexOf(']');
					JSONArray jsonArray = (JSONArray) parser.parse(result
							.substring(start, last + 1));
					Gson gson = new Gson();
					List<TempDoctor> tempDoctor = gson.fromJson(
							jsonArray.toString(),
							TempDoctor.getJsonArrayType());
					for (TempDoctor doctor : tempDoctor) {
						// Rows are deduplicated by doctor id. A name without "Dr" gets a prefix,
						// e.g. "Jane Roe" becomes "Dr. Jane Roe", while "Dr. Jane Roe" stays as it
						// is.
						if (!uniqueDoctor.containsKey(doctor.getDoctorId())) {
							if (doctor.getDoctorName().contains("Dr")) 
								uniqueDoctor.put(doctor.getDoctorId(), doctor.getDoctorName());
							else 
								uniqueDoctor.put(doctor.getDoctorId(), "Dr. " + doctor
										.getDoctorName());
						}
					}
					
					// The suggestion array is rebuilt from the whole map, in the HashMap's
					// iteration order.
					doctors = new String[uniqueDoctor.size()];
					Integer j = 0;
					for (Map.Entry<String, String> entry : uniqueDoctor.entrySet()) {
						doctors[j++] = entry.getValue();
					}
					ArrayAdapter<String> doctorsadapter = new ArrayAdapter<String>(
							context,
							R.layout.dropdown_list_item,
							doctors);
					// Suggestions appear after the first typed character.
					doctorsTextView.setThreshold(1);
					doctorsTextView.setAdapter(doctorsadapter);
				} else { // handling in case of error from server side
					// The click on the returned error control hides the box and retries the doctor
					// load only.
					showBaseServerErrorAlertBox(result).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							hideBaseServerErrorAlertBox();
							TaskDoctors();
						}
					});
				}
			} catch (ParseException pe) {

				System.out.println("position: " + pe.getPosition());

				System.out.println(pe);
			}
			hideProgressDialog();
		}

	}

	private class HttpAsyncTaskDepartments extends
	AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {

			return ApiCall.GET(urls[0]);
		}

		// onPostExecute displays the results of the AsyncTask.
		@Override
		protected void onPostExecute(String result) {

			try {
				if (result.contains("[")) {
					JSONParser parser = new JSONParser();
					int start = result.indexOf('[');
					int last = result.indexOf(']');
					JSONArray jsonArray = (JSONArray) parser.parse(result.substring(start, last + 1));
					Gson gson = new Gson();
					List<Department> department = gson.fromJson(
							jsonArray.toString(),
							Department.getJsonArrayType());
					// One extra slot holds the "SELECT SPECIALITY" entry, e.g. 3 departments give
					// 4 entries.
					listContent = new String[department.size()+1];
					Integer i=0;
					listContent[i++]="SELECT SPECIALITY";
					for (Department de : department) {
						listContent[i++] = de.getDepartment().replace("&amp;", "&");
					}
					removeDialog(1); // a picker opened earlier is built again from these
					// Starts the doctor load only after the specialities are in place.
					TaskDoctors();
				} else { // handling in case of error from server side
					// The click on the returned error control hides the box and retries the
					// departments, which lead on to the doctors after success.
					showBaseServerErrorAlertBox(result).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							hideBaseServerErrorAlertBox();
							TaskDepartments();
						}
					});
				}
			} catch (ParseException pe) {

				System.out.println("position: " + pe.getPosition());

				System.out.println(pe);
			}
		}
	}


}
