/*
 * Robolectric tests of the health package screens: the package list starting the details screen
 * with the chosen package's id and name, the details table of grouped items, the call button's
 * permission path, the hidden book button that still sends feedback, and the retry dialog shown on
 * a failing server. Each test drives views with performClick and uses the base class's waitFor for
 * content that is loaded in the background. It then checks the intents started, the toasts and
 * dialogs shown, and what the server recorded.
 */
package com.prilano.patient.healthCheckup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;

import com.prilano.patient.AppTestBase;
import com.prilano.patient.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class HealthPackagesTest extends AppTestBase {

    /**
     * Launches the details screen directly with the same two extras the list sends for HP2. It
     * returns only once the timings table has a row, so tests that don't need the list start from
     * a loaded screen.
     */
    private PackageDetailsActivity openDetails() {
        PackageDetailsActivity details = launch(PackageDetailsActivity.class, new Intent(app(), PackageDetailsActivity.class)
                .putExtra("package_id", "HP2").putExtra("package_name", "Heart & Lung Check"));
        TableLayout table = details.findViewById(R.id.timings_table);
        // The table is filled after a background load, so reading it any earlier would find it
        // empty.
        waitFor("the package's items", () -> table.getChildCount() > 0);
        return details;
    }

    @Test
    public void listOpensPackageDetailsWithItsGroupsAndServices() {
        HealthPackageActivity packages = launch(HealthPackageActivity.class, new Intent(app(), HealthPackageActivity.class));
        ListView list = packages.findViewById(R.id.lv_main);
        // The adapter stays null until the packages arrive, so counting rows before then would
        // fail.
        waitFor("the packages", () -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // getView builds the second package's row without laying out the list. Position 1 is the
        // package that openDetails later opens directly.
        View row = list.getAdapter().getView(1, null, list);
        // The name holds an '&', which an XML reply carries as "&amp;". Comparing the plain text
        // checks that it arrives unescaped.
        assertEquals("Heart & Lung Check", text(row));
        row.performClick();
        Intent intent = started(packages);
        assertEquals(PackageDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("HP2", intent.getStringExtra("package_id"));
        assertEquals("Heart & Lung Check", intent.getStringExtra("package_name"));

        PackageDetailsActivity details = openDetails();
        assertEquals("Heart & Lung Check", text(details.findViewById(R.id.tv_action_bar)));
        // The book button stays hidden here, yet hiddenBookButtonStillSendsTheFeedback clicks it
        // and still expects a booking.
        assertEquals(View.GONE, details.findViewById(R.id.bookAppointmentButton).getVisibility());
        // The pattern treats a run of " | " separators as one, so empty cells give no empty
        // entries. For example, "Imaging |  | Chest X-Ray" splits into "Imaging" and "Chest
        // X-Ray".
        String[] rows = allText(details.findViewById(R.id.timings_table)).split("( \\| )+");
        // Five entries means two group headings and three services; the last service is not
        // checked.
        assertEquals(5, rows.length);
        assertEquals("Imaging", rows[0]);
        assertTrue(rows[1], rows[1].endsWith("Chest X-Ray"));
        assertTrue(rows[2], rows[2].endsWith("ECG & Echo") && !rows[2].contains("Radiology"));
        assertEquals("Consultation", rows[3]);
    }

    @Test
    public void callButtonDialsTheDefaultNumberOnceCallingIsAllowed() {
        PackageDetailsActivity details = openDetails();
        details.findViewById(R.id.callButton).performClick();
        // Without CALL_PHONE no call intent starts. The toast names the denied permission, and the
        // dialog shows the denial message.
        assertNull(started(details));
        assertEquals("Permission Denied\n[android.permission.CALL_PHONE]", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("If you reject permission,you can not use this service"));

        // Granting the permission on the shadow application lets the same button go on to dial on
        // the second click.
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        details.findViewById(R.id.callButton).performClick();
        Intent call = started(details);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+910000000000", call.getDataString());
    }

    @Test
    public void hiddenBookButtonStillSendsTheFeedback() {
        register(MOBILE);
        PackageDetailsActivity details = openDetails();
        // The size before the click marks where this click's entry will land, so feedback recorded
        // earlier can't affect the check.
        int sent = server.feedback.size();
        details.findViewById(R.id.bookAppointmentButton).performClick();
        // Booking ends by finishing the activity, so the toast and feedback are checked only after
        // that.
        waitFor("the package to be booked", details::isFinishing);
        assertEquals("Package booked!", ShadowToast.getTextOfLatestToast());
        // The expected text has the same shape as the stub service's Feedback record: name, then
        // mobile and email in brackets, then the package name as the feedback text.
        assertEquals("Feedback from Test User (" + MOBILE + ", Dummy@test.example): Heart & Lung Check",
                server.feedback.get(sent));
    }

    @Test
    public void failingServerShowsTheRetryBox() {
        // The outage is set before launch so the first load fails and the retry box appears.
        server.outage = true;
        HealthPackageActivity packages = launch(HealthPackageActivity.class, new Intent(app(), HealthPackageActivity.class));
        AlertDialog retry = waitForRetryBox();
        // The outage is cleared before tapping OK, so the retried load succeeds and fills the
        // list.
        server.outage = false;
        retry.findViewById(R.id.relative_view_ok).performClick();
        ListView list = packages.findViewById(R.id.lv_main);
        waitFor("the packages", () -> list.getAdapter() != null);
        assertFalse(retry.isShowing());
    }
}
