/*
 * Renders a month grid from a prepared list of CalendarDays, reusing grid_cell TextViews, and
 * turns each green cell into a link to slot selection. The tapped cell's day text is combined with
 * the year and month of the calendar passed in. The resulting date is sent in
 * DateTimeUtility.APP_DATE format, together with the doctor's details. The launch uses a
 * shared-element transition on profilePic, named by the transition_profile string.
 */
package com.velriren.calendar;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilano.patient.R;
import com.prilano.patient.appointment.TimeSelectionActivity;
import com.velriren.beans.CalendarDays;
import com.velriren.util.DateTimeUtility;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * The month grid: a cell per CalendarDays, green where the day can be booked, grey otherwise; a
 * green day opens TimeSelectionActivity for that date of the shown month.
 */
public class CalendarAdapter extends BaseAdapter {
    private final Context context;
    private final List<CalendarDays> days;
    private final String doctorId, doctorName, doctorDepartment, doctorPic;
    private final Activity activity;
    private final GregorianCalendar month;
    private final ImageView profilePic;

    public CalendarAdapter(Context context, List<CalendarDays> days, String doctorId, String doctorName,
                           String doctorDepartment, String doctorPic, Activity activity, GregorianCalendar month,
                           ImageView profilePic) {
        this.context = context;
        this.days = days;
        this.doctorId = doctorId;
        this.doctorName = doctorName;
        this.doctorDepartment = doctorDepartment;
        this.doctorPic = doctorPic;
        this.activity = activity;
        this.month = month;
        this.profilePic = profilePic;
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Object getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled view when one is given; the cast holds only while grid_cell's root is
        // a TextView.
        TextView cell = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.grid_cell, parent, false));
        final CalendarDays day = days.get(position);
        cell.setText(day.getDay());
        // Any colour text other than exactly "Green" is drawn grey and left unclickable.
        boolean green = day.getColor().equals("Green");
        cell.setBackgroundColor(context.getResources().getColor(green ? R.color.green : R.color.grey));
        cell.setTextColor(Color.WHITE);
        // Grey cells get a null listener, because a recycled view could still carry the listener
        // of an earlier green day.
        cell.setOnClickListener(green ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTimeSelection(day.getDay());
            }
        } : null);
        cell.setClickable(green);
        return cell;
    }

    private void openTimeSelection(String dayOfMonth) {
        GregorianCalendar date = new GregorianCalendar(month.get(GregorianCalendar.YEAR),
                month.get(GregorianCalendar.MONTH), Integer.parseInt(dayOfMonth));
        Intent intent = new Intent(activity, TimeSelectionActivity.class);
        intent.putExtra("doctor_id", doctorId);
        intent.putExtra("doctor_name", doctorName);
        intent.putExtra("doctor_department", doctorDepartment);
        intent.putExtra("doctor_pic", doctorPic);
        intent.putExtra("day", dayOfMonth);
        // Locale.US keeps the digits and month names the same on every device locale.
        intent.putExtra("appDate", new SimpleDateFormat(DateTimeUtility.APP_DATE, Locale.US).format(date.getTime()));
        activity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity, profilePic,
                activity.getString(R.string.transition_profile)).toBundle());
    }
}
