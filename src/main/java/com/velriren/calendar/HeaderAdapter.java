/*
 * Supplies seven fixed weekday labels to a grid. It uses the same grid_cell layout as
 * CalendarAdapter, and reuses recycled cells, changing only their text.
 */
package com.velriren.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilano.patient.R;

/** The weekday names above the month grid, Sunday first. */
public class HeaderAdapter extends BaseAdapter {
    /**
     * Sunday comes first, so the month grid's first column must also be Sunday for the labels to
     * sit over the right days.
     */
    private static final String[] DAYS = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    private final Context context;

    public HeaderAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return DAYS.length;
    }

    @Override
    public Object getItem(int position) {
        return DAYS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.grid_cell, parent, false));
        cell.setText(DAYS[position]);
        return cell;
    }
}
