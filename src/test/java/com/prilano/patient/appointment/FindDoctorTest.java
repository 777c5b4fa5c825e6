/*
 * Covers the find and book pages of the appointment screen, the all-doctors list and the doctor
 * profile, using the server's answers and its outage switch. Each flow taps a view, reads the
 * intent the screen started, and launches the next activity from that intent, so the extras
 * checked are the ones the next screen receives. Loading is asynchronous: the tests wait for
 * adapters or texts to appear, and one holds the server's monitor to keep the departments from
 * arriving. The retry test clears the outage flag before pressing Retry so the reload can succeed.
 */
package com.prilano.patient.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.prilano.patient.AppTestBase;
import com.prilano.patient.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class FindDoctorTest extends AppTestBase {

    /**
     * The page extra decides the title shown; once the doctor names' adapter is set, the data
     * counts as loaded.
     */
    private MainAppointmentActivity openPage(String page) {
        MainAppointmentActivity screen = launch(MainAppointmentActivity.class,
                new Intent(app(), MainAppointmentActivity.class).putExtra("page", page));
        AutoCompleteTextView doctors = screen.findViewById(R.id.doctors);
        waitFor("doctor names", () -> doctors.getAdapter() != null);
        return screen;
    }

    @Test
    public void specialityPickerListsDepartmentsAndOpensItsDoctors() {
        MainAppointmentActivity screen = openPage("book_appointment");
        assertEquals("Book an Appointment", screen.getSupportActionBar().getTitle().toString());
        // The header image is set on this page.
        assertNotNull(((ImageView) screen.findViewById(R.id.header)).getDrawable());

        screen.findViewById(R.id.specialityParent).performClick();
        ListView specialities = ShadowDialog.getLatestDialog().findViewById(R.id.dialoglist);
        // Position 0 holds the prompt text; position 2 is the entry tapped below.
        assertEquals("SELECT SPECIALITY", specialities.getAdapter().getItem(0));
        assertEquals("Audiology & Speech Therapy", specialities.getAdapter().getItem(2));
        tapItem(specialities, 2);

        Intent list = started(screen);
        assertEquals(AllDoctorsActivity.class.getName(), list.getComponent().getClassName());
        // The id the picked entry maps to travels in the doctor_id extra, and the list screen
        // reads it from there.
        assertEquals("1", list.getStringExtra("doctor_id"));
        AllDoctorsActivity all = launch(AllDoctorsActivity.class, list);
        ListView doctors = all.findViewById(R.id.doctors_list);
        waitFor("the speciality's doctors", () -> doctors.getAdapter() != null);
        assertEquals(1, doctors.getAdapter().getCount());
        // Each row joins the doctor's name and speciality with a newline.
        assertEquals("BETTY SAMPLE\nAudiology & Speech Therapy", doctors.getAdapter().getItem(0));
        tapItem(doctors, 0);
        Intent profile = started(all);
        assertEquals(DoctorProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("102", profile.getStringExtra("doctor_id"));
        assertEquals("BETTY SAMPLE", profile.getStringExtra("doctor_name"));
        // A doctor without a picture passes an empty string, not null.
        assertEquals("", profile.getStringExtra("doctor_pic"));
    }

    @Test
    public void pickerOpenedBeforeTheDepartmentsArriveShowsThemWhenOpenedAgain() {
        MainAppointmentActivity screen;
        synchronized (server) { // the stand-in answers nothing meanwhile
            screen = launch(MainAppointmentActivity.class,
                    new Intent(app(), MainAppointmentActivity.class).putExtra("page", "find_doctor"));
            // Opened while the server is held, the picker shows its built-in list, whose entry at
            // 2 differs from the loaded one.
            screen.findViewById(R.id.specialityParent).performClick();
            ListView builtIn = ShadowDialog.getLatestDialog().findViewById(R.id.dialoglist);
            assertEquals("Ayurveda Medicine", builtIn.getAdapter().getItem(2));
            // The first dialog is dismissed before the block ends and the departments can arrive.
            ShadowDialog.getLatestDialog().dismiss();
        }
        AutoCompleteTextView doctors = screen.findViewById(R.id.doctors);
        waitFor("doctor names", () -> doctors.getAdapter() != null);
        // Reopening after the load shows the server's departments.
        screen.findViewById(R.id.specialityParent).performClick();
        ListView specialities = ShadowDialog.getLatestDialog().findViewById(R.id.dialoglist);
        assertEquals("Audiology & Speech Therapy", specialities.getAdapter().getItem(2));
    }

    @Test
    public void knownDoctorNameOpensTheProfileAndAnUnknownOneAllDoctors() {
        MainAppointmentActivity screen = openPage("find_doctor");
        assertEquals("Find a Doctor", screen.getSupportActionBar().getTitle().toString());
        AutoCompleteTextView name = screen.findViewById(R.id.doctors);
        // A name that matches a loaded doctor opens that doctor's profile directly.
        name.setText("Dr. Alan Example");
        screen.findViewById(R.id.submitButton).performClick();
        Intent profile = started(screen);
        assertEquals(DoctorProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("101", profile.getStringExtra("doctor_id"));

        // An unknown name falls back to the all-doctors list with the key "2", which lists three
        // doctors.
        name.setText("Dr. Nobody");
        screen.findViewById(R.id.submitButton).performClick();
        Intent list = started(screen);
        assertEquals("2", list.getStringExtra("doctor_id"));
        AllDoctorsActivity all = launch(AllDoctorsActivity.class, list);
        ListView doctors = all.findViewById(R.id.doctors_list);
        waitFor("all doctors", () -> doctors.getAdapter() != null);
        assertEquals(3, doctors.getAdapter().getCount());

        // clearDoctor is called directly with a null argument and empties the name field.
        screen.clearDoctor(null);
        assertEquals("", name.getText().toString());
    }

    @Test
    public void profileShowsDoctorAndTwelveHourTimingsBooksAndFollowsANewIntent() {
        // The ActivityController is kept so a new intent can be delivered to this same instance
        // later.
        ActivityController<DoctorProfileActivity> controller = Robolectric.buildActivity(DoctorProfileActivity.class,
                new Intent(app(), DoctorProfileActivity.class).putExtra("doctor_id", "101")).setup();
        DoctorProfileActivity profile = controller.get();
        TableLayout timings = profile.findViewById(R.id.timings_table);
        waitFor("timings", () -> timings.getChildCount() > 0);
        assertEquals("Dr. Alan Example", text(profile.findViewById(R.id.name)));
        assertEquals("Cardiology", text(profile.findViewById(R.id.department)));
        String table = allText(timings);
        // Each timing prints as the day, a tab, a bar and a start-to-end range in 12-hour time.
        assertTrue(table, table.contains("Monday\t | 10:00 AM - 1:00 PM"));
        assertTrue(table, table.contains("Wednesday\t | 4:00 PM - 7:00 PM"));
        assertTrue(table, table.contains("Saturday\t | 09:00 AM - 12:00 PM"));

        profile.findViewById(R.id.bookAppointmentButton).performClick();
        // Booking passes the id, name, department and picture on to the date screen.
        Intent date = started(profile);
        assertEquals(DateSelectionActivity.class.getName(), date.getComponent().getClassName());
        assertEquals("101", date.getStringExtra("doctor_id"));
        assertEquals("Dr. Alan Example", date.getStringExtra("doctor_name"));
        assertEquals("Cardiology", date.getStringExtra("doctor_department"));
        assertEquals("http://services.hospital.example/images/101.png", date.getStringExtra("doctor_pic"));

        // newIntent with doctor 102 must reload the fields of the same activity, so the new name
        // is awaited on the old view.
        controller.newIntent(new Intent(app(), DoctorProfileActivity.class).putExtra("doctor_id", "102"));
        waitFor("the other doctor", () -> text(profile.findViewById(R.id.name)).equals("BETTY SAMPLE"));
    }

    @Test
    public void failingServerShowsRetryBoxAndRetryLoads() {
        // With the outage on, the first load fails and the retry box appears.
        server.outage = true;
        DoctorProfileActivity profile = launch(DoctorProfileActivity.class,
                new Intent(app(), DoctorProfileActivity.class).putExtra("doctor_id", "102"));
        AlertDialog retry = waitForRetryBox();
        assertEquals("Server Error", text(retry.findViewById(R.id.txt_header)));
        assertEquals("Retry", text(retry.findViewById(R.id.txt_ok)));
        // Tapping the header shows the failure reason in the box.
        retry.findViewById(R.id.txt_header).performClick();
        assertEquals("Service Unavailable", text(retry.findViewById(R.id.txt_waiter_name)));

        // Cleared before Retry so the reloaded profile arrives and the box closes.
        server.outage = false;
        retry.findViewById(R.id.relative_view_ok).performClick();
        TextView name = profile.findViewById(R.id.name);
        waitFor("the doctor", () -> name.getText().toString().equals("BETTY SAMPLE"));
        assertTrue(!retry.isShowing());
    }

    @Test
    public void noConnectionShowsTheAlertInsteadOfSearching() {
        MainAppointmentActivity screen = openPage("find_doctor");
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, so submit must not start any screen.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        screen.findViewById(R.id.submitButton).performClick();
        assertNull(started(screen));
        Dialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Internet Connection Error", shadowOf((AlertDialog) alert).getTitle().toString());
    }
}
