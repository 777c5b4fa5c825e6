package com.prilano.patient;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.prilano.patient.appointment.DateSelectionActivity;
import com.prilano.patient.appointment.TimeSelectionActivity;
import com.squareup.picasso.PicassoProvider;
import com.velriren.beans.CalendarDays;
import com.velriren.beans.Contact;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

import stubserver.HospitalServiceStub;

/** Runs the app under Robolectric against the hospital service stand-in (what the host does for the app). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String MOBILE = "9876543210";
    protected static HospitalServiceStub server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = HospitalServiceStub.start(80, 443);
    }

    @Before
    public void setUpHost() {
        server.outage = false;
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** What the start screen stores for a user who gave this mobile. */
    protected static void register(String mobile) {
        new DatabaseHandler(app()).addContact(new Contact("Test User", mobile));
    }

    /** Runs the main looper until the condition holds, as the app's AsyncTasks finish. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the server-error box; a progress dialog is an AlertDialog too, so it is told apart by its header. */
    protected static AlertDialog waitForRetryBox() {
        waitFor("the retry box", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txt_header) != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The activity that this one started last (and clears it). */
    protected static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Builds and shows the activity the intent names, as the system does. */
    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** All texts under a view, joined by " | ". */
    protected static String allText(View view) {
        if (view instanceof TextView) {
            return text(view);
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(allText(group.getChildAt(i))).append(" | ");
            }
        }
        return out.toString();
    }

    /** From the doctor's month grid, taps the day that many days ahead and opens its time screen. */
    protected static TimeSelectionActivity openDay(String doctorId, int daysAhead) {
        DateSelectionActivity dates = launch(DateSelectionActivity.class,
                new Intent(app(), DateSelectionActivity.class).putExtra("doctor_id", doctorId));
        GridView grid = dates.findViewById(R.id.gridview);
        waitFor("the month grid", () -> grid.getAdapter() != null);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysAhead);
        if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            Object shown = grid.getAdapter();
            dates.findViewById(R.id.next).performClick();
            waitFor("the next month", () -> grid.getAdapter() != shown);
        }
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((CalendarDays) grid.getAdapter().getItem(i)).getDay().equals(String.valueOf(day.get(Calendar.DAY_OF_MONTH)))) {
                grid.getAdapter().getView(i, null, grid).performClick();
            }
        }
        return showTimes(started(dates));
    }

    /** Opens the time screen and waits until its slots are loaded. */
    protected static TimeSelectionActivity showTimes(Intent intent) {
        TimeSelectionActivity times = launch(TimeSelectionActivity.class, intent);
        waitFor("the slots", () -> loaded(times));
        return times;
    }

    /** True once the screen's progress dialog is gone. */
    protected static boolean loaded(BaseActivity screen) {
        return screen.progressDialog == null;
    }

    /** Taps the adapter view's item at position, as a user's tap reaches its listener. */
    protected static void tapItem(AdapterView<?> list, int position) {
        shadowOf(list).populateItems();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
