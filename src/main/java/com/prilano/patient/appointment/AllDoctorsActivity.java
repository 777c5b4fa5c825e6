/*
 * Loads every doctor through the LoadDoctor call on an AsyncTask and keeps those whose department
 * matches the speciality extra, or all of them when none was given. Rows are merged so each doctor
 * id appears once, and the list shows each doctor's name and department. A tap sends the doctor's
 * id, name and picture URL to DoctorProfileActivity. A reply with no JSON array shows the base
 * error box, whose button reruns the whole load. The progress dialog opened in onPreExecute is
 * closed at the end of onPostExecute on both branches.
 */
package com.prilano.patient.appointment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.prilano.patient.BaseActivity;
import com.prilano.patient.R;
import com.velriren.beans.TempDoctor;
import com.velriren.util.ApiCall;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The doctors of the chosen speciality (every doctor while none is chosen); a tap opens the
 * doctor's profile. The "doctor_id" extra tells why the list is shown: "1" no name was typed, "2"
 * the typed name is no known doctor.
 */
public class AllDoctorsActivity extends BaseActivity {
    private String speciality;
    private ListView doctorsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_doctors);
        CharSequence chosen = getIntent().getCharSequenceExtra("speciality");
        // A missing extra becomes the "SELECT SPECIALITY" marker, which both the heading and the
        // filter below treat as no choice.
        speciality = chosen == null ? "SELECT SPECIALITY" : chosen.toString();
        setHeading(speciality.contentEquals("SELECT SPECIALITY") ? "All Doctors" : speciality);
        doctorsList = (ListView) findViewById(R.id.doctors_list);
        TaskDoctors();
    }

    private void TaskDoctors() {
        new HttpAsyncTaskDoctors().execute("http://services.hospital.example/mobileApp/mobileapp.asmx/LoadDoctor");
    }

    private class HttpAsyncTaskDoctors extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            showProgressDialog(AllDoctorsActivity.this, "Loading data, Keep patience!");
        }

        @Override
        protected String doInBackground(String... urls) {
            return ApiCall.GET(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // The JSON array sits inside other reply text. With no '[' the reply is treated as a
            // server error, and its text is shown.
            if (result.contains("[")) {
                // Takes the text from the first '[' through the first ']' and parses it as a list
                // of TempDoctor.
                List<TempDoctor> rows = new Gson().fromJson(result.substring(result.indexOf('['),
                        result.indexOf(']') + 1), TempDoctor.getJsonArrayType());
                // LoadDoctor sends a row per weekday of each doctor; one entry per doctor is kept.
                final Map<String, TempDoctor> doctors = new LinkedHashMap<>();
                for (TempDoctor doctor : rows) {
                    // The service sends '&' as "&amp;", so the department is decoded before the
                    // case-insensitive comparison with the chosen speciality.
                    String department = doctor.getDepartment().replace("&amp;", "&");
                    if (speciality.contentEquals("SELECT SPECIALITY") || speciality.equalsIgnoreCase(department)) {
                        // When a doctor id repeats, put replaces the value, but LinkedHashMap
                        // keeps the key's first position, so the list order follows each doctor's
                        // first row.
                        doctors.put(doctor.getDoctorId(), doctor);
                    }
                }
                // The copy and names are built in the same order, so a list position picks the
                // matching doctor in the click handler.
                final List<TempDoctor> list = new ArrayList<>(doctors.values());
                List<String> names = new ArrayList<>();
                for (TempDoctor doctor : list) {
                    names.add(doctor.getDoctorName() + "\n" + doctor.getDepartment().replace("&amp;", "&"));
                }
                doctorsList.setAdapter(new ArrayAdapter<String>(AllDoctorsActivity.this, R.layout.listlayout, names));
                doctorsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        TempDoctor doctor = list.get(position);
                        Intent intent = new Intent(AllDoctorsActivity.this, DoctorProfileActivity.class);
                        intent.putExtra("doctor_id", doctor.getDoctorId());
                        intent.putExtra("doctor_name", doctor.getDoctorName());
                        // The picture URL is sent only when the Image flag is exactly "YES";
                        // otherwise an empty string is sent.
                        intent.putExtra("doctor_pic", doctor.getImage().contentEquals("YES") ? doctor.getImageURL() : "");
                        startActivity(intent);
                    }
                });
            } else {
                showBaseServerErrorAlertBox(result).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideBaseServerErrorAlertBox();
                        // A retry runs a new task, which opens the progress dialog again.
                        TaskDoctors();
                    }
                });
            }
            hideProgressDialog();
        }
    }
}
