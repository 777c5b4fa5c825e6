/*
 * Decides at start whether the user is registered by checking whether DatabaseHandler holds any
 * contact, and shows either the registration form or the menu. Saving a valid form writes one
 * Contact and switches to the menu without reading the database again. The menu buttons start the
 * appointment, health package and transaction screens. The profile button starts ImageMaster for a
 * result, and onActivityResult shows the returned image URI in the profile picture.
 */
package com.prilano.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.prilano.patient.appointment.MainAppointmentActivity;
import com.prilano.patient.healthCheckup.HealthPackageActivity;
import com.prilano.patient.nav.TransactionHistoryActivity;
import com.velriren.beans.Contact;

/**
 * The start: asks the user's name and mobile once, then offers the app's screens.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private DatabaseHandler db;
    private EditText nameText, mobileText;
    private ImageView profileImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setHeading(getSt(R.string.app_name));
        db = new DatabaseHandler(this);
        nameText = (EditText) findViewById(R.id.et_name);
        mobileText = (EditText) findViewById(R.id.et_mobile);
        profileImage = (ImageView) findViewById(R.id.iv_profile);
        // One listener serves all six buttons; onClick tells them apart by view id.
        for (int id : new int[]{R.id.btn_save, R.id.btn_book, R.id.btn_find, R.id.btn_packages,
                R.id.btn_transactions, R.id.btn_profile}) {
            findViewById(id).setOnClickListener(this);
        }
        // Any stored row counts as registered, and an empty table shows the form.
        showMenu(!db.getAllContacts().isEmpty());
    }

    private void showMenu(boolean registered) {
        // The two layouts are exclusive, so exactly one of them is visible at a time.
        findViewById(R.id.layout_register).setVisibility(registered ? View.GONE : View.VISIBLE);
        findViewById(R.id.layout_menu).setVisibility(registered ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_save) {
            // Trimming makes input of only spaces count as empty, so the check below refuses it.
            String name = nameText.getText().toString().trim();
            String mobile = mobileText.getText().toString().trim();
            if (name.isEmpty() || mobile.isEmpty()) {
                showToast("Please enter your name and mobile number");
                return;
            }
            // Each save adds a new row. SelectAppointmentAdapter later reads only the first stored
            // row's number.
            db.addContact(new Contact(name, mobile));
            showMenu(true);
        } else if (id == R.id.btn_book || id == R.id.btn_find) {
            Intent intent = new Intent(this, MainAppointmentActivity.class);
            // Both buttons open the same activity and differ only in the "page" extra,
            // "book_appointment" or "find_doctor".
            intent.putExtra("page", id == R.id.btn_book ? "book_appointment" : "find_doctor");
            startActivity(intent);
        } else if (id == R.id.btn_packages) {
            startActivity(new Intent(this, HealthPackageActivity.class));
        } else if (id == R.id.btn_transactions) {
            startActivity(new Intent(this, TransactionHistoryActivity.class));
        } else if (id == R.id.btn_profile) {
            // The picked image comes back through onActivityResult.
            startActivityForResult(new Intent(this, ImageMaster.class), ImageMaster.REQUEST_PROFILE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ImageMaster answers with REQUEST_PROFILE as its result code.
        if (resultCode == ImageMaster.REQUEST_PROFILE && data != null) {
            profileImage.setImageURI(data.getData());
        }
    }
}
