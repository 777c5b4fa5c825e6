/*
 * Adapts HealthPackage rows to TextViews inflated from the given layout, showing each package's
 * name with "&amp;" decoded to "&". Each row gets its own click listener, which starts
 * PackageDetailsActivity with the package id and the decoded name.
 */
package com.velriren.doctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prilano.patient.healthCheckup.PackageDetailsActivity;
import com.velriren.beans.HealthPackage;

import java.util.List;

/** The health packages by name; a tap opens the package's details. */
public class HealthPackageAdapter extends ArrayAdapter<HealthPackage> {
    private final int resource;

    public HealthPackageAdapter(Context context, int resource, List<HealthPackage> packages) {
        super(context, resource, packages);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout resource passed to the constructor must have a TextView as its root for this
        // cast.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false));
        final HealthPackage healthPackage = getItem(position);
        final String name = healthPackage.getPackageName().replace("&amp;", "&");
        row.setText(name);
        // A fresh listener on every bind replaces the recycled row's old one, so a tap opens the
        // package the row is showing now.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PackageDetailsActivity.class);
                intent.putExtra("package_id", healthPackage.getPackageID());
                intent.putExtra("package_name", name);
                // Started through the adapter's context, which therefore has to be able to start
                // an activity.
                getContext().startActivity(intent);
            }
        });
        return row;
    }
}
