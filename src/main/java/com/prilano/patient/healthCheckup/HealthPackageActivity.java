/*
 * Fetches the list of health packages from a remote service and shows them in a list. onCreate
 * styles the action bar title, binds the list view and starts HttpAsyncTaskHealthPackages. That
 * task shows a progress dialog and performs the GET through ApiCall off the main thread. Back on
 * the main thread, it cuts the JSON array out of the response, maps it to HealthPackage objects
 * with Gson and hands them to HealthPackageAdapter. A response with no array goes to the base
 * server-error box, whose click handler closes the box and repeats the whole request.
 */
package com.prilano.patient.healthCheckup;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.prilano.patient.BaseActivity;
import com.prilano.patient.R;
import com.velriren.beans.HealthPackage;
import com.velriren.doctor.adapter.HealthPackageAdapter;
import com.velriren.util.AlertDialogManager;
import com.velriren.util.ApiCall;
import com.velriren.util.ConnectionDetector;
import com.velriren.util.TypefaceSpan;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class HealthPackageActivity extends BaseActivity{
		
    final Context context = this;
    ListView listView ;
    /**
     * Replaced wholesale by the parsed list on each successful load; the adapter is then rebuilt
     * over the new list rather than refreshed.
     */
    List<HealthPackage> packageList = new ArrayList<>();
    private HealthPackageAdapter adapter;
    ConnectionDetector cd;
    ProgressDialog dialog;
    Boolean isInternetPresent = false;		  
    AlertDialogManager alert = new AlertDialogManager();

    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_directions);
		
		SpannableString str = new SpannableString("Health Packages");
		// Every span covers the full range 0..length, so the whole title gets the same font,
		// colour, bold style and 10% size increase.
		str.setSpan(new TypefaceSpan(HealthPackageActivity.this, "CircularStd-Book.otf"), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		str.setSpan(new ForegroundColorSpan(Color.parseColor("#008fc5")), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		str.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), 0);
		str.setSpan(new RelativeSizeSpan(1.1f), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setIcon(R.drawable.ic_launcher);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
		
		getSupportActionBar().setTitle(str);
		
		
		listView = (ListView)findViewById(R.id.lv_main);
		
		cd = new ConnectionDetector(getApplicationContext());
		
		
		// Runs last, so the list view it fills is already bound when the result arrives.
		TaskHealthPackages();
	}

	
	private void TaskHealthPackages() 
	{
		new HttpAsyncTaskHealthPackages().execute("http://services.hospital.example/mobileApp/mobileapp.asmx/GetHealthPackage");		
	}
	

	private class HttpAsyncTaskHealthPackages extends AsyncTask<String, Void, String> 
	{
		@Override
		protected void onPreExecute() 
		{
			showProgressDialog(HealthPackageActivity.this, "Loading data, Keep patience!");	            
	    }

		@Override
		protected String doInBackground(String... urls) 
		{
			// Runs on a worker thread; the raw response string is passed unchanged to
			// onPostExecute.
			return ApiCall.GET(urls[0]);
		}

		@Override
		protected void onPostExecute(String result) 
		{	           	        
	        try
	        {
	        	// Any response holding a '[' is treated as data; anything else is taken to be a
	        	// server error message and shown as such.
	        	if(result.contains("["))
	        	{
	        		JSONParser parser = new JSONParser();
					// The slice runs from the first '[' through the first ']', so a wrapped reply
					// such as <string>[{...}]</string> becomes just [{...}]; the array is expected
					// to hold no ']' before its closing bracket.
					JSONArray primaryJsonArray = (JSONArray) parser.parse(result.substring(result.indexOf('['),result.indexOf(']')+1));
								
					Gson gson = new Gson();
					// json-simple only checks and normalises the slice here; Gson then maps that
					// text to the HealthPackage list type.
					packageList = gson.fromJson(primaryJsonArray.toString(),HealthPackage.getJsonArrayType());
					
					
					adapter = new HealthPackageAdapter(HealthPackageActivity.this,R.layout.list_row_health_packages,packageList);
					listView.setAdapter(adapter);								
	        	}
	        	else
	        	{
	        		showBaseServerErrorAlertBox(result).setOnClickListener(new View.OnClickListener() {  
						@Override
						public void onClick(View v) 
						{
							hideBaseServerErrorAlertBox();
							
							// A new task object is created for the retry, since an AsyncTask
							// instance can be executed only once.
							TaskHealthPackages();
						}
					});
	        	}
	        	
	        	
	        } 
	        catch (ParseException e) 
	        {
	            System.out.println("position: " + e.getPosition());
	            System.out.println(e);
	            Toast.makeText(HealthPackageActivity.this, "Server not responding please retry or try after sometime.", Toast.LENGTH_LONG).show();
	        }
	        
	        // Reached after success, the error box and a parse failure alike, so the dialog opened
	        // in onPreExecute is closed on each of those paths.
	        hideProgressDialog();
	    }
		
	}
}
