/*
 * Shows the contents of one health package and offers to call a stored phone number or book the
 * package. onCreate reads the package id and name from the launching Intent, sets up the custom
 * title bar and buttons, and starts HttpAsyncTaskLoadPackageDetails. That task fetches the package
 * detail array and renders it into timings_table as a header row per item type, followed by one
 * bulleted row per service. The call button goes through TedPermission for CALL_PHONE before
 * placing the call. The booking button sends the first saved contact's details and the package
 * name through the feedback endpoint, and it closes the screen once the reply reports the mail was
 * sent.
 */
package com.prilano.patient.healthCheckup;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.prilano.patient.BaseActivity;
import com.prilano.patient.DatabaseHandler;
import com.prilano.patient.R;
import com.velriren.beans.Contact;
import com.velriren.beans.HealthPackage;
import com.velriren.util.AlertDialogManager;
import com.velriren.util.ApiCall;
import com.velriren.util.AppUser;
import com.velriren.util.ConnectionDetector;
import com.velriren.util.TypefaceSpan;

import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class PackageDetailsActivity extends BaseActivity {

	final Context context = this;
	TableLayout timings_table;
	ImageView bookAppointmentButton, callButton;
	ProgressDialog dialog;
	/**
	 * Both come from Intent extras set by the launching screen: package_id keys the detail
	 * request, and package_name is both the title and the booking text.
	 */
	String package_id, package_name;
	private PermissionListener permissionlistener;
	Boolean isInternetPresent = false;
	ConnectionDetector cd;
	AlertDialogManager alert = new AlertDialogManager();
	private ImageView ivActionBar;
	private TextView tvTitle;
	/**
	 * Number dialled by the call button; it is read once in onCreate, so a change made while this
	 * screen is open is not picked up.
	 */
	private String hpNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_package_details);
		package_id = getIntent().getStringExtra("package_id");
		package_name = getIntent().getStringExtra("package_name");

		hpNumber = AppUser.getHPNumber(this);

		// The title text is the package_name extra, so the screen expects that extra to be set.
		SpannableString str = new SpannableString(package_name);
		str.setSpan(new TypefaceSpan(PackageDetailsActivity.this, "CircularStd-Book.otf"), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		str.setSpan(new ForegroundColorSpan(Color.parseColor("#008fc5")), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		str.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), 0);
		str.setSpan(new RelativeSizeSpan(1.1f), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		tvTitle = (TextView) findViewById(R.id.tv_action_bar);
		tvTitle.setText(str);

		ivActionBar = (ImageView) findViewById(R.id.iv_action_bar);
		ivActionBar.setImageResource(R.drawable.health_care_image);

		bookAppointmentButton = (ImageView) findViewById(R.id.bookAppointmentButton);
		callButton = (ImageView) findViewById(R.id.callButton);

		// With the button hidden, its click handler below only runs if the view is made visible
		// again.
		bookAppointmentButton.setVisibility(View.GONE);

		timings_table = (TableLayout) findViewById(R.id.timings_table);

		cd = new ConnectionDetector(getApplicationContext());

		// Started before permissionlistener is assigned; that listener is only read from
		// OptionCall, which the call button triggers after onCreate has returned.
		TaskLoadPackageDetails();

		bookAppointmentButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Connectivity is checked on each tap, so a booking attempt reflects the current
				// network state.
				isInternetPresent = cd.isConnectingToInternet();

				if (!isInternetPresent) {
					// Internet Connection is not present
					alert.showAlertDialog(PackageDetailsActivity.this, "Internet Connection Error", "Please connect to working Internet connection", false);
				} else {

					DatabaseHandler db = new DatabaseHandler(context);
					// Expects at least one stored contact; only the first one's name and phone
					// number are sent.
					List<Contact> contacts = db.getAllContacts();
					// Each value goes through Uri.encode so spaces and symbols in the name or
					// package name stay inside their query parameters; the package name travels as
					// the feedback text.
					String apiString = "https://services.hospital.example/mobileApp/mobileapp.asmx/Feedback?Name=" + Uri.encode(contacts.get(0).getName()) + "&Mobile=" + Uri.encode(contacts.get(0).getPhoneNumber())
							+ "&SenderEmailID=" + Uri.encode("Dummy@test.example") + "&FeedbackText=" + Uri.encode(package_name);
					new HttpAsyncWriteFeedback().execute(apiString);
				}

			}
		});

		callButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OptionCall();
			}
		});

		/**
		 * Methods for permissions
		 */

		permissionlistener = new PermissionListener() {

			@Override
			public void onPermissionGranted() {

				Uri call;
				// With no stored number, a fixed fallback number is dialled instead.
				if (TextUtils.isEmpty(hpNumber)) {
					call = Uri.parse("tel:+910000000000");
				} else {
					call = Uri.parse("tel:" + hpNumber);
				}

				Intent intent = new Intent(Intent.ACTION_CALL, call);

				// ACTION_CALL needs CALL_PHONE at run time; if the permission is not held at this
				// point, the method returns without calling.
				if (ActivityCompat.checkSelfPermission(PackageDetailsActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					return;
				}
				startActivity(intent);
			}

			@Override
			public void onPermissionDenied(List<String> deniedPermissions) {
				// The denied permission names are shown through List.toString, e.g.
				// "[android.permission.CALL_PHONE]".
				Toast.makeText(getApplicationContext(), "Permission Denied\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();

			}
		};

	}// *********************END of onCreate***************

	// Methods for permissions
	public void OptionCall() {
		// check() reports its outcome through permissionlistener, so the call itself is placed
		// from onPermissionGranted, not here.
		TedPermission.with(this).setPermissionListener(permissionlistener)
				.setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
				.setGotoSettingButtonText("setting").setPermissions(Manifest.permission.CALL_PHONE).check();

	}

	/**
	 * Reading package detail data
	 */

	private void TaskLoadPackageDetails() {
		// package_id is encoded so any reserved characters in the id stay inside the PackageID
		// query parameter.
		new HttpAsyncTaskLoadPackageDetails().execute("http://services.hospital.example/mobileApp/mobileapp.asmx/GetPackageDetail?PackageID=" + Uri.encode(package_id));
	}

	private class HttpAsyncTaskLoadPackageDetails extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			showProgressDialog(PackageDetailsActivity.this, "Loading data, Keep patience!");
		}

		@Override
		protected String doInBackground(String... urls) {
			return ApiCall.GET(urls[0]);
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				if (result.contains("[")) {
					// Clearing first keeps a retry from stacking a second copy of the rows.
					timings_table.removeAllViews();					

					JSONParser parser = new JSONParser();
					// Takes the span from the first '[' through the first ']', dropping any
					// wrapper text around the array.
					JSONArray primaryJsonArray = (JSONArray) parser.parse(result.substring(result.indexOf('['),result.indexOf(']')+1));

					Gson gson = new Gson();
					List<HealthPackage> packagedetails = gson.fromJson(primaryJsonArray.toString(),HealthPackage.getJsonArrayType());

					// Each HealthPackage yields one bold header row with its item type, then one
					// row per service; e.g. item type "Lab" with services "1:CBC,2:Lipid Profile"
					// gives three rows: Lab, • CBC, • Lipid Profile.
					for (HealthPackage pd : packagedetails) 
					{
						TableRow newView = new TableRow(context);
						newView.setGravity(Gravity.LEFT);
						newView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
						newView.setBackgroundResource(R.drawable.layout_border_top_package_details);

						TextView itemTypeView = new TextView(context);
						itemTypeView.setText(pd.getItemType());
						itemTypeView.setTextColor(Color.parseColor("#a6ad12"));
						itemTypeView.setGravity(Gravity.LEFT);
						itemTypeView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/CircularStd-Book.otf"), Typeface.BOLD);
						itemTypeView.setPadding(15, 15, 15, 15);
						newView.addView(itemTypeView);

						timings_table.addView(newView, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
												
						// Services arrive as one comma-separated string; an empty string still
						// splits into one empty entry, which gives a blank bullet row.
						String[] subPackages = pd.getPkgService().split(",");
						
						for (int j = 0; j < subPackages.length; j++)
						{
							TableRow subRow = new TableRow(context);
							subRow.setGravity(Gravity.LEFT);
							subRow.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
							subRow.setBackgroundResource(R.drawable.layout_border_top_package_details);
							
							TextView subTxtView = new TextView(context);
							// Text after the last ':' is the service name
							String subPackage = subPackages[j].replace("&amp;", "&");
							// When an entry has no ':', lastIndexOf returns -1 and the +1 makes
							// the start 0, so the whole entry is shown.
							subTxtView.setText(Html.fromHtml("<font color=#97dcfa>\t\t \u2022  </font> <font color=#000000>"+subPackage.substring(subPackage.lastIndexOf(":")+1)+"</font>"));
							subTxtView.setGravity(Gravity.LEFT);
							subTxtView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/CircularStd-Book.otf"), Typeface.NORMAL);
							subTxtView.setPadding(15, 15, 15, 15);
							subTxtView.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
							subRow.addView(subTxtView);
							
							timings_table.addView(subRow,new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
						}						
						
					}
				} else {
					// Non-array replies go to the shared error box, and its retry handler reruns
					// the whole detail request.
					showBaseServerErrorAlertBox(result).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							hideBaseServerErrorAlertBox();

							TaskLoadPackageDetails();
						}
					});
				}

			} catch (ParseException e) {
				System.out.println("position: " + e.getPosition());
				System.out.println(e);
				Toast.makeText(PackageDetailsActivity.this, "Server not responding please retry or try after sometime.", Toast.LENGTH_LONG).show();
			}

			// Runs after the rows are built, the error box is shown or a parse error is reported.
			hideProgressDialog();
		}
	}

	/**
	 * Writing feedback API method
	 */

	private class HttpAsyncWriteFeedback extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			showProgressDialog(PackageDetailsActivity.this, "Loading data, Keep patience!");
		}

		@Override
		protected String doInBackground(String... urls) {
			return ApiCall.GET(urls[0]);
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				// Booking counts as done only when the reply text contains "Mail Sent"; the screen
				// is then closed with finish().
				if (result.contains("Mail Sent")) {
					Toast.makeText(getApplicationContext(), "Package booked!", Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "Unable to book package, Please try again!", Toast.LENGTH_LONG).show();
				}

			} catch (Exception e) {
				// A failure here is only printed, and hideProgressDialog below still runs.
				System.out.println(e);
			}

			hideProgressDialog();
		}
	}

}
