/*
 * Each slot cell shows the start, end and status; Available is green, Booked is red, any other
 * status grey, and only Available cells are clickable. A tap reads the first stored contact's
 * mobile, then one AsyncTask fetches both the members for that mobile and the doctor's record. If
 * either reply has no array, or the doctor list is empty, a timeout toast ends the flow. Otherwise
 * a dialog lists the members, and choosing one saves the name, records the booking in
 * PaymentManager and starts the gateway payment with the doctor's fee. The date is built from
 * Constants.month, so that shared calendar must hold the month these slots belong to.
 */
package com.velriren.doctor.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ebs.android.sdk.PaymentRequest;
import com.google.gson.Gson;
import com.prilano.patient.DatabaseHandler;
import com.prilano.patient.R;
import com.prilano.patient.appointment.PaymentSuccessActivity;
import com.velriren.beans.Members;
import com.velriren.beans.TempDoctor;
import com.velriren.beans.TimeAvailable;
import com.velriren.util.ApiCall;
import com.velriren.util.Constants;
import com.velriren.util.DateTimeUtility;
import com.velriren.util.PaymentManager;
import com.velriren.util.Utility;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * The day's slots, coloured by status. A tap on an Available slot asks which member of the stored
 * mobile the appointment is for, stores the booking in PaymentManager and hands the payment to the
 * gateway, which answers with PaymentSuccessActivity.
 */
public class SelectAppointmentAdapter extends BaseAdapter {
    private final Context context;
    private final List<TimeAvailable> slots;
    /**
     * day is the calendar cell's day-of-month text; pay parses it into the booking date.
     */
    private final String doctorId, day;
    private final Activity activity;

    public SelectAppointmentAdapter(Context context, List<TimeAvailable> slots, String doctorId, String doctorName,
                                    String doctorDepartment, String doctorPic, String day, Activity activity,
                                    ImageView profilePic) {
        this.context = context;
        this.slots = slots;
        this.doctorId = doctorId;
        this.day = day;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return slots.size();
    }

    @Override
    public Object getItem(int position) {
        return slots.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Text, colours and listener are all reset below, so a reused view keeps nothing from an
        // earlier slot.
        TextView cell = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.grid_cell, parent, false));
        final TimeAvailable slot = slots.get(position);
        cell.setText(slot.getStartTime() + "\n" + slot.getEndTime() + "\n" + slot.getStatus());
        cell.setTextColor(Color.WHITE);
        boolean available = slot.getStatus().equals("Available");
        // The colour depends only on the status text: "Available" is green, "Booked" is red, and
        // any other text is grey.
        int color = available ? R.color.green : slot.getStatus().equals("Booked") ? R.color.red : R.color.grey;
        cell.setBackgroundColor(context.getResources().getColor(color));
        // Unavailable cells get a null listener, so a recycled cell cannot keep an earlier slot's
        // booking action.
        cell.setOnClickListener(available ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the first stored contact; an empty table makes get(0) throw
                // IndexOutOfBoundsException.
                String mobile = new DatabaseHandler(context).getAllContacts().get(0).getPhoneNumber();
                // The mobile is encoded with Uri.encode, and PatientId and Landline are sent
                // empty. The first URL fetches the members and the second the doctor, an order
                // that onPostExecute relies on.
                new HttpAsyncTaskBookingData(slot.getStartTime(), mobile).execute(
                        "https://services.clinic.example/mobileApp/mobileapp.asmx/LoadPatientData?PatientId=&Mobile="
                                + Uri.encode(mobile) + "&Landline=",
                        "http://services.hospital.example/mobileApp/mobileapp.asmx/LoadDoctorByDoctorId?Doctor_ID="
                                + doctorId);
            }
        } : null);
        cell.setClickable(available);
        return cell;
    }

    /** The rows of a reply, or null when it holds no JSON array. */
    private static <T> List<T> rows(String result, Type type) {
        // Returning null tells onPostExecute that the reply is error text with no array.
        if (!result.contains("[")) {
            return null;
        }
        // Parses from the first '[' through the first ']' into the list type given by the bean's
        // getJsonArrayType.
        return new Gson().fromJson(result.substring(result.indexOf('['), result.indexOf(']') + 1), type);
    }

    /** Fetches the members of the stored mobile and the doctor's fee, then asks for the member. */
    private class HttpAsyncTaskBookingData extends AsyncTask<String, Void, String[]> {
        private final String appTime;
        private final String mobile;

        HttpAsyncTaskBookingData(String appTime, String mobile) {
            this.appTime = appTime;
            this.mobile = mobile;
        }

        @Override
        protected String[] doInBackground(String... urls) {
            // The two calls run one after the other on the worker thread, and the results keep the
            // URL order: members, then doctor.
            return new String[]{ApiCall.GET(urls[0]), ApiCall.GET(urls[1])};
        }

        @Override
        protected void onPostExecute(String[] results) {
            List<Members> members = rows(results[0], Members.getJsonArrayType());
            List<TempDoctor> doctor = rows(results[1], TempDoctor.getJsonArrayType());
            // An empty members list still passes and opens an empty dialog. Only an empty doctor
            // list is refused, because its first row supplies the fee.
            if (members == null || doctor == null || doctor.isEmpty()) {
                Toast.makeText(context, context.getString(R.string.server_time_out_msg), Toast.LENGTH_LONG).show();
                return;
            }
            // Only the first doctor row's fee is used.
            showMembers(members, doctor.get(0).getDoctorFee());
        }

        private void showMembers(final List<Members> members, final String fee) {
            String[] names = new String[members.size()];
            for (int i = 0; i < names.length; i++) {
                Members member = members.get(i);
                // Null parts become "", so a member with no title is shown as " Name", with a
                // leading space.
                String title = (member.getTitle() == null) ? "" : member.getTitle().trim();
                String name = (member.getPatientName() == null) ? "" : member.getPatientName().trim();
                names[i] = title + " " + name;
            }
            final Dialog dialog = new Dialog(activity);
            dialog.setContentView(R.layout.specialitylayout);
            dialog.setTitle("MEMBERS");
            ListView list = (ListView) dialog.findViewById(R.id.dialoglist);
            list.setAdapter(new ArrayAdapter<String>(activity, R.layout.listlayout, names));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.dismiss();
                    // The displayed "title name" text becomes the payer name. position also
                    // indexes members, because names was built in the same order.
                    pay(parent.getItemAtPosition(position).toString(), members.get(position).getPatientId(), fee);
                }
            });
            dialog.show();
        }

        private void pay(String memberName, String patientId, String fee) {
            // The chosen name is stored in preferences under "member" before the payment starts.
            Utility.SavePref(context, "member", memberName);
            // The year and month come from Constants.month and the day from the tapped cell. For
            // example, day "12" with month index 2 gives the 12th of the third month, because
            // GregorianCalendar months are 0-based.
            GregorianCalendar date = new GregorianCalendar(Constants.month.get(GregorianCalendar.YEAR),
                    Constants.month.get(GregorianCalendar.MONTH), Integer.parseInt(day));
            // "TXN" followed by the current milliseconds; the same value is given to both
            // PaymentManager and the gateway request.
            String transactionRefNo = "TXN" + System.currentTimeMillis();
            // The booking is recorded before pay hands control to the gateway, with the date in
            // SERVICE_DATE format under Locale.US.
            PaymentManager.get(context).setBooking(doctorId,
                    new SimpleDateFormat(DateTimeUtility.SERVICE_DATE, Locale.US).format(date.getTime()),
                    appTime, fee, patientId, mobile, transactionRefNo);
            // The fee text is passed unchanged as the amount, with the member's name and the
            // mobile as the payer's details.
            PaymentRequest.getInstance().pay(activity, PaymentSuccessActivity.class, transactionRefNo, fee, memberName, mobile);
        }
    }
}
