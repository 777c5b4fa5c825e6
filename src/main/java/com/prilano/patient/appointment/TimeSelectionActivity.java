/*
 * Shows one doctor's appointment slots for a chosen day as a grid of Booked, Unavailable or
 * Available times. onCreate reads the doctor and date from the launching intent, fills the header,
 * and starts four GET requests: booked appointments, blocked periods, working time slots and
 * doctor details. The first two fill shared maps and lists, and the time-slot task reads them when
 * it builds the grid, so it needs their results to be in place by then. Times are matched as the
 * strings produced by convert, so every key shares the "hh:mm a" form.
 */
package com.prilano.patient.appointment;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prilano.patient.BaseActivity;
import com.prilano.patient.R;
import com.velriren.beans.AppointmentByDoctor;
import com.velriren.beans.BlockTimeByDoctor;
import com.velriren.beans.TempDoctor;
import com.velriren.beans.TimeAvailable;
import com.velriren.beans.TimeSlot;
import com.velriren.doctor.adapter.SelectAppointmentAdapter;
import com.velriren.util.AlertDialogManager;
import com.velriren.util.ApiCall;
import com.velriren.util.CircleTransform;
import com.velriren.util.ConnectionDetector;
import com.velriren.util.DateTimeUtility;
import com.velriren.util.GridViewScrollable;
import com.velriren.util.TypefaceSpan;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Request results are kept in fields shared by the AsyncTask inner classes, whose onPostExecute
 * methods run on the UI thread.
 */
public class TimeSelectionActivity extends BaseActivity
{
	String button_color="grey";
	private GridViewScrollable gridview;
	private final Context context=this;
	private SelectAppointmentAdapter adapter;
	String day;
	String startTime;
	/**
	 * Average slot length in minutes, taken from the first returned time slot and used to step
	 * through every blocked period.
	 */
	Integer avg_time;
	
	/**
	 * Start times of booked appointments, each stored with the same string as key and value, e.g.
	 * "09:30 AM"; filled by the appointment task and checked first in getSlots.
	 */
	Map<String, String> bookedTimeSlots=new HashMap<String, String>();
	/**
	 * Blocked periods returned for the month whose block date equals app_date exactly; entries for
	 * other days are dropped.
	 */
	List<BlockTimeByDoctor> allBlockedTimeSlots=new ArrayList<BlockTimeByDoctor>();
	/**
	 * Slot start strings that fall inside a blocked period, built by getBlockedSlots from
	 * allBlockedTimeSlots.
	 */
	Map<String, String> blockedTimeSlots=new HashMap<String, String>();
	
	/**
	 * Requested date after the conversion in onCreate; it is sent in the appointment and slot
	 * requests and compared against block dates and today's SERVICE_DATE string.
	 */
	String app_date;
	
	TextView noRecordFoundTextView, name, department, fees, title;
	ConnectionDetector cd;
	
	private String sltMonth ,doctor_id, doctor_name, doctor_pic,doctor_department;
	
	// flag for Internet connection status    
	Boolean isInternetPresent = false;
	AlertDialogManager alert = new AlertDialogManager();
	
	LinearLayout part1;
	ProgressDialog dialog;
	
	private ImageView profile_pic;
	ImageView bottom;
	
	private ImageView confirm_button;
	RelativeLayout next, previous, relativeLayoutProfile;

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_appointment);
		
		SpannableString s = new SpannableString("Book an Appointment");
		s.setSpan(new TypefaceSpan(this, "CircularStd-Book.otf"),0,s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		s.setSpan(new ForegroundColorSpan(Color.parseColor("#008fc5")), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		s.setSpan(new StyleSpan(Typeface.BOLD),0,s.length(),0);
		s.setSpan(new RelativeSizeSpan(1.1f), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setIcon(R.drawable.ic_launcher);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
		getSupportActionBar().setTitle(s);
		
		profile_pic = (ImageView) findViewById(R.id.img_profile);
		part1 = (LinearLayout) findViewById(R.id.part1);
		relativeLayoutProfile = (RelativeLayout) findViewById(R.id.relative_layout_profile);
		gridview = (GridViewScrollable) findViewById(R.id.gridview);
		
		name= (TextView) findViewById(R.id.name);
		department = (TextView)findViewById(R.id.department);
		fees= (TextView) findViewById(R.id.fees);
		title= (TextView) findViewById(R.id.title);
		
		previous=(RelativeLayout) findViewById(R.id.previous);
		next=(RelativeLayout) findViewById(R.id.next);
		
		previous.setVisibility(View.GONE);
		next.setVisibility(View.GONE);
		
		noRecordFoundTextView = (TextView) findViewById(R.id.txt_no_record_found);
		bottom=(ImageView) findViewById(R.id.bottom);
		noRecordFoundTextView.setVisibility(View.INVISIBLE);
		cd = new ConnectionDetector(getApplicationContext());
		
		//Get value from previous activity
		doctor_id = getIntent().getStringExtra("doctor_id");
		doctor_name = getIntent().getStringExtra("doctor_name");
		doctor_pic = getIntent().getStringExtra("doctor_pic");
		doctor_department = getIntent().getStringExtra("doctor_department");
		setDoctorProfile(doctor_name,doctor_department,doctor_pic);
		day = getIntent().getStringExtra("day");
		// sltMonth keeps the raw extra, and the title is built from the raw value before app_date
		// is overwritten with the converted form.
		app_date = sltMonth = getIntent().getStringExtra("appDate");
		// When appDate is absent, the title stays unset and app_date stays null, which string
		// concatenation puts into the request URLs as the text "null".
		if(app_date != null){
			title.setText(DateTimeUtility.convertDateDDMMMMYYYY(app_date));
			app_date = DateTimeUtility.convertDateyyyyMMdd(app_date);
		}
		
		// Tapping the doctor header opens the profile screen only when a connection is reported;
		// otherwise an alert is shown and nothing starts.
		part1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isInternetPresent = cd.isConnectingToInternet();
				if (!isInternetPresent){
					alert.showAlertDialog(TimeSelectionActivity.this, "Internet Connection Error",
							"Please connect to working Internet connection", false);
					return;
				}
				startDoctorProfileActivity(doctor_id);
			}
		});
		// The booked and blocked requests start before the time-slot request, whose onPostExecute
		// reads what they store; the doctor request comes last and replaces the header values
		// taken from the intent.
		TaskAppointmentByDoctor();
		TaskLoadListofBlockTimeByDoctor();
		TaskLoadTimeSlot();
		loadDoctorByDrId();
	}

	/**
	 * A null name or department becomes empty text; a missing or empty picture URL shows the
	 * bundled placeholder without calling Picasso, which also uses that image while loading and on
	 * error.
	 */
	private void setDoctorProfile(String doctor_name, String doctor_department, String doctor_pic) {
		if(doctor_name == null){
			doctor_name = "";
		}
		if(doctor_department == null){
			doctor_department = "";
		}
		name.setText(doctor_name);
		department.setText(doctor_department);
		if(doctor_pic != null && !doctor_pic.equals("")){
			Picasso.get().load(doctor_pic).transform(new CircleTransform()).placeholder(R.mipmap.all_doctors_pic).error(R.mipmap.all_doctors_pic).into(profile_pic);
		} else {
			profile_pic.setImageResource(R.mipmap.all_doctors_pic);
		}
	}

    /**
     * On API 21 and above the profile picture is passed as a shared element under the
     * transition_profile name, so the new screen can animate from it; older versions start the
     * same screen without a transition.
     */
    private void startDoctorProfileActivity(String doctor_id) {
        // Check if we're running on Android 5.0 or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(this, DoctorProfileActivity.class);
            intent.putExtra("doctor_id", doctor_id);
            // Apply activity transition
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this , profile_pic, getSt(R.string.transition_profile)).toBundle());
        } else {
            Intent intent = new Intent(this, DoctorProfileActivity.class);
            // Reads the field rather than the parameter; when called from the click handler, both
            // hold the same id.
            intent.putExtra("doctor_id", this.doctor_id);
            startActivity(intent);
        }
    }

	/**
	 * Booked appointments are requested for the doctor and the converted date; the task turns each
	 * one into a key in bookedTimeSlots.
	 */
	private void TaskAppointmentByDoctor()
	{	
	        String text = "http://services.clinic.example/mobileApp/mobileapp.asmx/ViewAppointmentByDoctor?Doctorid="
	        		+ doctor_id + "&AppDate=" + app_date;
	        new HttpAsyncTaskAppointmentByDoctor().execute(text);	 
	}
	/**
	 * Block times are requested per month, using the month name derived from app_date, so the task
	 * must filter them down to the selected day.
	 */
	private void TaskLoadListofBlockTimeByDoctor()
	{
			String month = DateTimeUtility.convertDateMMMM(app_date);
			String text = "http://services.clinic.example/mobileApp/mobileapp.asmx/ListofBlockTimeByDoctor?Doctor_Id="
					+ doctor_id + "&MonthName=" + month;
	        new HttpAsyncTaskLoadListofBlockTimeByDoctor().execute(text);	
	}
		private void TaskLoadTimeSlot()
		{
			
				String text = "http://services.clinic.example/mobileApp/mobileapp.asmx/LoadTimeSlot?DoctorId="
						+ doctor_id + "&Date=" + app_date;
		        new HttpAsyncTaskLoadTimeSlot().execute(text);	
		}
        /**
         * Header details are fetched by doctor id alone, independent of the date.
         */
        private void loadDoctorByDrId() {
            String text = "http://services.clinic.example/mobileApp/mobileapp.asmx/LoadDoctorByDoctorId?Doctor_ID="
            		+ doctor_id;
            new HttpAsyncTaskLoadDoctorByDoctorId().execute(text);
        }
		/**
		 * Parses the block list and keeps only entries for the selected date; a reply without '['
		 * or containing "Record Not Found" leaves allBlockedTimeSlots empty.
		 */
		private class HttpAsyncTaskLoadListofBlockTimeByDoctor extends AsyncTask<String, Void, String> 
		{

		        @Override
		        protected String doInBackground(String... urls) 
		        { 
		                // The GET runs off the UI thread, and its returned text is handed to
		                // onPostExecute.
		                return ApiCall.GET(urls[0]);
		        }
		        @Override
		        protected void onPostExecute(String result) 
		        {
		        	
		                try {
		                    
		                	// Only the text from the first '[' to the first ']' is parsed, so the
		                	// reply is expected to hold a single flat JSON array with no ']'
		                	// inside its values.
		                	if(result.contains("[") && !result.contains("Record Not Found"))
		                    {
		                    	int start=result.indexOf('[');
		                    	int end=result.indexOf(']');
		                    	JSONParser parser=new JSONParser();
		                    	JSONArray array=(JSONArray) parser.parse(result.substring(start, end+1));
		                        List<BlockTimeByDoctor> data = new Gson().fromJson(array.toString(), BlockTimeByDoctor.getJsonArrayType());
		                    	for(BlockTimeByDoctor blkTime : data)
		                    	{
		                    		// This is an exact string match, so the block date must be in
		                    		// the same form as app_date or the entry is skipped.
		                    		if(blkTime.getBlockDate().contentEquals(app_date))
		                    			allBlockedTimeSlots.add(blkTime);
		                    	}
		                    }
		                    
		                } catch (ParseException e) {
		                    // A malformed array is only logged, and nothing from this reply is
		                    // added.
		                    System.out.println("position: " + e.getPosition());
		                    System.out.println(e);
		                }
		        }
		}
		
		//formats an hour and minute as hh:mm AM/PM
		public String convert(Integer h, Integer m) {
			 // The pattern hh with a gives 12-hour text, e.g. convert(13, 5) gives "01:05 PM" and
			 // convert(0, 0) gives "12:00 AM"; the AM/PM text follows the default locale.
			 SimpleDateFormat displayFormat = new SimpleDateFormat("hh:mm a");
			 // The deprecated Date constructor counts the year from 1900 and lets hours roll over,
			 // so convert(24, 0) also yields "12:00 AM"; only hour and minute reach the output.
			 Date date = new Date(0, 0, 0, h, m);
			 return displayFormat.format(date);
		}
		
		/**
		 * Turns each booked appointment time into a start-time key; a reply without '[' shows the
		 * server timeout message, and "Record Not Found" leaves the map empty.
		 */
		private class HttpAsyncTaskAppointmentByDoctor extends AsyncTask<String, Void, String> 
		{

		        @Override
		        protected String doInBackground(String... urls) 
		        { 
		                return ApiCall.GET(urls[0]);
		        }
		        @Override
		        protected void onPostExecute(String result) 
		        {
		        	
		                try {
		               
		                    if(result.contains("["))
	            		    {
		                        if (!result.contains("Record Not Found")){
		                    	 int start=result.indexOf('[');
		                    	 int end=result.indexOf(']');
		                    	 JSONParser parser=new JSONParser();
		                    	 JSONArray array=(JSONArray) parser.parse(result.substring(start, end+1));
		                         List<AppointmentByDoctor> data = new Gson().fromJson(array.toString(), AppointmentByDoctor.getJsonArrayType());
		                         
		                         for(AppointmentByDoctor appSlot : data)
		                         {
		                        	// Characters 0–2 are hours and 3–5 are minutes, e.g.
		                        	// "14:30:00" gives 870 minutes, then convert(14, 30) gives the
		                        	// key "02:30 PM", matching the keys getSlots builds.
		                        	Integer totalMinutes = ( (Integer.parseInt(appSlot.getAppointmentTime().substring(0,2)))*60 )
						      				+ Integer.parseInt(appSlot.getAppointmentTime().substring(3,5));
		                        	String key=convert(totalMinutes/60, (totalMinutes%60));
		                        	bookedTimeSlots.put(key, key);
		                         }
		                         
		                    	}
		                    	
	            		    }
		                    else
		                    	showToast(getSt(R.string.server_time_out_msg));
		                } 
		                catch (ParseException e) {
		                    System.out.println("position: " + e.getPosition());
		                    System.out.println(e);
		                }
		        }
		}		
		
		/**
		 * Refreshes the header from the first doctor record in the reply and stores name,
		 * department and picture in the fields later passed to the adapter.
		 */
		private class HttpAsyncTaskLoadDoctorByDoctorId extends AsyncTask<String, Void, String>
		{

			@Override
			protected String doInBackground(String... urls)
			{
				return ApiCall.GET(urls[0]);
			}
			@Override
			protected void onPostExecute(String result) 
			{
				String departmentName;
				try {
					if(result.contains("["))
					{
						int start=result.indexOf('[');
						int end=result.indexOf(']');
						
						JSONParser parser=new JSONParser();
				        JSONArray array=(JSONArray) parser.parse(result.substring(start, end+1));
				        
				        
				        List<TempDoctor> data = new Gson().fromJson(array.toString(), TempDoctor.getJsonArrayType());
				        // data.get(0) needs at least one record in the parsed array.
				        name.setText(data.get(0).getDoctorName());
				        // Any "&amp;" entities in the department text are turned back into "&"
				        // before display and storage.
				        departmentName = data.get(0).getDepartment().replace("&amp;", "&");
				        department.setText(departmentName);
				        // The fee is shown with a fixed "Rs. " prefix.
				        fees.setText("Rs. "+data.get(0).getDoctorFee());
				        doctor_name = data.get(0).getDoctorName();
				        doctor_department = departmentName;
				        // Only an Image flag of exactly "YES" loads ImageURL into the header; any
				        // other value falls back to the placeholder.
				        if(data.get(0).getImage().contentEquals("YES"))
				        {
				        	doctor_pic = data.get(0).getImageURL();
				        	Picasso.get().load(doctor_pic).transform(new CircleTransform()).placeholder(R.mipmap.all_doctors_pic).error(R.mipmap.all_doctors_pic).into(profile_pic);
				        } else {
							profile_pic.setImageResource(R.mipmap.all_doctors_pic);
						}
				        
					}
					else
						showToast(getSt(R.string.server_time_out_msg));
				} 
				catch (ParseException e) 
				{
				System.out.println("position: " + e.getPosition());
				System.out.println(e);
				}
			}
		}
		
		/**
		 * Builds the slot grid: it shows a progress dialog, fetches the doctor's working periods,
		 * expands them into fixed-length slots and tags each slot with its status.
		 */
		private class HttpAsyncTaskLoadTimeSlot extends AsyncTask<String, Void, String> 
		{
		        @Override
		        protected void onPreExecute() 
		        {
		            showProgressDialog(TimeSelectionActivity.this,"Loading data, Keep patience!");
		        }
		        @Override
		        protected String doInBackground(String... urls)
		        { 
		                return ApiCall.GET(urls[0]);
		        }
		        @Override
		        protected void onPostExecute(String result) 
		        {
		        	
		                try {
		                    // An empty schedule gets a non-cancelable dialog whose OK button
		                    // finishes this activity, returning to the previous screen.
		                    if(result.contains("Record Not Found"))
		                    {
		                    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
						        alertDialogBuilder.setMessage("Record not found for selected doctor.")
										  .setCancelable(false)
										  .setPositiveButton("OK",new DialogInterface.OnClickListener() {
										  public void onClick(DialogInterface dialog,int id) 
										  {
											  finish();
										  }
										  });
						       AlertDialog alertDialog = alertDialogBuilder.create();
						       alertDialog.show();
		                    	
		                    }
		                    else if(result.contains("["))
		                    {
		                    	Thread.sleep(200);
		                    	int start=result.indexOf('[');
		                    	int end=result.indexOf(']');
		                    	JSONParser parser=new JSONParser();
		                    	JSONArray array=(JSONArray) parser.parse(result.substring(start, end+1));
		                        List<TimeSlot> data = new Gson().fromJson(array.toString(), TimeSlot.getJsonArrayType());
		                        // The first period's average length is used for every block, while
		                        // each period below is stepped with its own average.
		                        avg_time = Integer.parseInt(data.get(0).getAvgTime());
		                    	
		                        // Blocked keys are built here, just before slots are tagged, so
		                        // allBlockedTimeSlots must already be filled by the block task.
		                        if(allBlockedTimeSlots.size() > 0)
		                        {
		                        	for(BlockTimeByDoctor block:allBlockedTimeSlots)
		                        	{
		                        		getBlockedSlots(block.getFromTime(), block.getToTime(), avg_time);
		                        	}
		                        }
		                        List<TimeAvailable> avList=new ArrayList<TimeAvailable>();
		                        for(TimeSlot slot : data)
		                        {
		                        	List<TimeAvailable> list = getSlots(slot.getStartTime(), slot.getEndTime(), Integer.parseInt(slot.getAvgTime()));
		                        	avList.addAll(list);
		                        }
		                        	gridview.setExpanded(true);
		            				// The adapter receives the doctor fields as they stand at this
		            				// moment, which hold the server values only if the doctor
		            				// request has already finished.
		            				adapter = new SelectAppointmentAdapter(context,avList,doctor_id,doctor_name,doctor_department,doctor_pic,day,TimeSelectionActivity.this,profile_pic);
		            				// An empty list, e.g. when every slot today starts less than
		            				// 30 minutes from now, shows the no-record text and hides the
		            				// grid and bottom image.
		            				if (avList.size() > 0) {
		            				    gridview.setAdapter(adapter);
		            				    adapter.notifyDataSetChanged();
		            				    noRecordFoundTextView.setVisibility(View.GONE);
		            				    gridview.setVisibility(View.VISIBLE);
		            				    bottom.setVisibility(View.VISIBLE);
		            				} else {
		            				    noRecordFoundTextView.setVisibility(View.VISIBLE);//show "No record found" if no records in the list
		            				    gridview.setVisibility(View.INVISIBLE);
		            				    bottom.setVisibility(View.INVISIBLE);
		            				}
		                    	
	            		    }
		                    else
		                    	showToast(result);
		                } 
		                catch (ParseException e) {
		                    System.out.println("position: " + e.getPosition());
		                    System.out.println(e);
		                } catch (InterruptedException e) {
							e.printStackTrace();
						}
		                // Runs after parse and interrupt failures as well as normal results, so
		                // the dialog opened in onPreExecute is dismissed in those cases.
		                hideProgressDialog();
		        }
		        
		        // method for Set time slot for an appointment
		        public List<TimeAvailable> getSlots(String start,String end, Integer avgtime)
		        {
		        	
		        	// Converts the "HH:mm" prefixes into minutes since midnight and walks from
		        	// start in avgtime steps, e.g. 09:00 to 10:00 with 20 gives 09:00–09:20,
		        	// 09:20–09:40 and 09:40–10:00. The last slot may run past end, so 09:00 to
		        	// 10:10 also adds 10:00–10:20. avgtime must be positive for the loop to
		        	// advance.
		        	Integer s = (Integer.parseInt(start.substring(0,2))*60)+Integer.parseInt(start.substring(3,5));
		        	Integer e = (Integer.parseInt(end.substring(0,2))*60)+Integer.parseInt(end.substring(3,5));
	        		System.out.println(s);
	        		System.out.println(e);
	        		
		        	List<TimeAvailable> avList=new LinkedList<TimeAvailable>();
		        	Calendar c = Calendar.getInstance(); 
		        	SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
		        	SimpleDateFormat dayf = new SimpleDateFormat("dd");
		        	
		        	String format = df.format(c.getTime());
		        	// Current time as minutes since midnight, e.g. 10:15 gives 615.
		        	Integer nowTime = (Integer.parseInt(format.substring(0,2))*60)+Integer.parseInt(format.substring(3,5));
		        	
		        	// Day of month as two digits; the loop strips a leading zero so that "05"
		        	// compares equal to a day extra of "5".
		        	String todayDayOfMonth = dayf.format(c.getTime());
		        	String today = new SimpleDateFormat(DateTimeUtility.SERVICE_DATE).format(c.getTime());
		        	
		        	for(int i=s;i<e;i+=avgtime)
		        	{
		        		int j=i+avgtime;
		        		if(todayDayOfMonth.substring(0,1).contains("0"))
		        		{
		        			todayDayOfMonth = todayDayOfMonth.substring(1,2);
		        		}
		        		
		        		// Today is detected by both the day of month and the full date. Only then
		        		// are slots limited to those starting at least 30 minutes from now, e.g.
		        		// with nowTime 615 a start at 645 (10:45 AM) is kept and one at 630 is
		        		// dropped.
		        		if(todayDayOfMonth.contentEquals(day) && today.contentEquals(app_date)){
		        			if((nowTime+30)<=i)//nowTime is Current Time and i is Start Time
		        			{
		        				System.out.println(convert(i/60, (i%60))+" "+convert(j/60, (j%60)));
				        	
				        		String startTime = convert(i/60, (i%60));
				        		String endTime = convert(j/60, (j%60));
				        		
		        				// Status priority is Booked, then Unavailable, then Available,
		        				// each decided by an exact match of the start string.
		        				if(bookedTimeSlots.containsKey(startTime))
		        				{
		        					avList.add(new TimeAvailable(startTime, endTime, "Booked"));
		        				} 
		        				else if(blockedTimeSlots != null && blockedTimeSlots.containsKey(startTime))
		        				{
		        					avList.add(new TimeAvailable(startTime, endTime, "Unavailable"));
		        				}
		        				else
		        				{
		        					avList.add(new TimeAvailable(startTime, endTime, "Available"));
		        				}
		        			}
		        		}
		        		else{
		        			
		        			
		        			System.out.println(convert(i/60, (i%60))+" "+convert(j/60, (j%60)));
			        	
			        		// Other dates list every slot, with the same status rules as above.
			        		String startTime = convert(i/60, (i%60));
			        		String endTime = convert(j/60, (j%60));
			        		
	        				if(bookedTimeSlots.containsKey(startTime))
	        				{
	        					avList.add(new TimeAvailable(startTime, endTime, "Booked"));
	        				} 
	        				else if(blockedTimeSlots != null && blockedTimeSlots.containsKey(startTime))
	        				{
	        					avList.add(new TimeAvailable(startTime, endTime, "Unavailable"));
	        				}
	        				else
	        				{
	        					avList.add(new TimeAvailable(startTime, endTime, "Available"));
	        				}
		        		}
		        		
		        	}
		        	
		        	return avList;
		        }
		        
		        public void getBlockedSlots(String start,String end, Integer avgtime)
		        {
		        	
		        	// Steps through a blocked period in avgtime steps and marks each start string.
		        	// These match only slots whose starts fall on the same steps, e.g. a
		        	// 09:10–09:50 block with 20-minute steps marks "09:10 AM" and "09:30 AM",
		        	// which slots starting at 09:00 never produce.
		        	Integer s = (Integer.parseInt(start.substring(0,2))*60)+Integer.parseInt(start.substring(3,5));
		        	Integer e = (Integer.parseInt(end.substring(0,2))*60)+Integer.parseInt(end.substring(3,5));
	        		System.out.println(s);
	        		System.out.println(e);
		        	for(int i=s;i<e;i+=avgtime)
		        	{
		        		int j=i+avgtime;
		        		System.out.println(convert(i/60, (i%60))+" "+convert(j/60, (j%60)));
		        	
		        		String key=convert(i/60, (i%60));
		        		blockedTimeSlots.put(key, key);
		        		
		        	}
		        }
		        
		}

}
