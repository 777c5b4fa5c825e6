/*
 * Tests the appointment date grid and the time slots offered for a chosen day, against the doctor
 * schedules and bookings the server answers with. Date checks run through openMonth and
 * assertMonth, which recompute from the current Calendar how the month should look, so the
 * expected values move with the day the tests run. Time checks read each slot's start time and
 * status into a map through slots(). One test moves the JVM's default time zone and must restore
 * it in finally, because that default is shared by every later test.
 */
package com.prilano.patient.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TableLayout;

import com.prilano.patient.AppTestBase;
import com.prilano.patient.R;
import com.velriren.beans.CalendarDays;
import com.velriren.beans.TimeAvailable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class DateTimeSelectionTest extends AppTestBase {

    /**
     * Returns the activity and hands back its month grid through the one-element array, so the
     * caller gets both; the grid is awaited until it has an adapter, since the month is filled in
     * after launch.
     */
    private DateSelectionActivity openMonth(GridView[] grid) {
        DateSelectionActivity dates = launch(DateSelectionActivity.class, new Intent(app(), DateSelectionActivity.class)
                .putExtra("doctor_id", "101").putExtra("doctor_name", "Dr. Alan Example"));
        grid[0] = dates.findViewById(R.id.gridview);
        waitFor("the month grid", () -> grid[0].getAdapter() != null);
        return dates;
    }

    /** Padding up to the month's first weekday, then grey for past days and Sundays (101 works Monday to Saturday). */
    private static void assertMonth(ListAdapter cells, Calendar month) {
        // Works on a clone so the caller's Calendar is left as it was.
        Calendar day = (Calendar) month.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        // Sunday is the first column, so padding is the weekday number minus Sunday's: a month
        // starting on Wednesday gets 3 empty cells, and a 30-day month then has 33 cells.
        int padding = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        assertEquals(padding + day.getActualMaximum(Calendar.DAY_OF_MONTH), cells.getCount());
        Calendar today = Calendar.getInstance();
        for (int i = padding; i < cells.getCount(); i++) {
            day.set(Calendar.DAY_OF_MONTH, i - padding + 1);
            // Year times 400 plus day of year orders dates because a day of year never reaches
            // 400: day 2 of a year scores one more than day 1, and every day of the next year
            // scores higher than any day of this one.
            boolean past = day.get(Calendar.YEAR) * 400 + day.get(Calendar.DAY_OF_YEAR)
                    < today.get(Calendar.YEAR) * 400 + today.get(Calendar.DAY_OF_YEAR);
            // Today does not count as past, so today is green unless it is a Sunday.
            boolean green = !past && day.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY;
            CalendarDays cell = (CalendarDays) cells.getItem(i);
            assertEquals(String.valueOf(i - padding + 1), cell.getDay());
            assertEquals("day " + cell.getDay(), green ? "Green" : "Grey", cell.getColor());
        }
    }

    @Test
    public void monthGridStartsOnItsWeekdayAndGreensWorkingDaysFromToday() {
        GridView[] grid = new GridView[1];
        DateSelectionActivity dates = openMonth(grid);
        // The weekday header runs from Sunday to Saturday, matching the padding rule in
        // assertMonth.
        GridView header = dates.findViewById(R.id.headerview);
        assertEquals("Sun", header.getAdapter().getItem(0));
        assertEquals("Sat", header.getAdapter().getItem(6));
        assertEquals("Dr. Alan Example", text(dates.findViewById(R.id.name)));
        // The name comes from the intent extra, while the fee has to be awaited.
        waitFor("the fee", () -> text(dates.findViewById(R.id.fees)).equals("Rs. 500"));
        assertMonth(grid[0].getAdapter(), Calendar.getInstance());

        // Tapping the part1 view opens a screen for the same doctor id.
        dates.findViewById(R.id.part1).performClick();
        assertEquals("101", started(dates).getStringExtra("doctor_id"));
    }

    @Test
    public void nextShowsTheFollowingMonthOnceAndPreviousComesBack() {
        GridView[] grid = new GridView[1];
        DateSelectionActivity dates = openMonth(grid);
        Calendar next = Calendar.getInstance();
        // Setting day 1 first means next is exactly the first of the following month, whatever
        // today's date is.
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        // The adapter shown now is kept so the wait below can tell when the next month's adapter
        // replaces it.
        ListAdapter shown = grid[0].getAdapter();
        dates.findViewById(R.id.next).performClick();
        assertEquals(new SimpleDateFormat("MMMM yyyy", Locale.US).format(next.getTime()), text(dates.findViewById(R.id.title)));
        // Only one month ahead can be shown: after one step Next hides and Previous appears.
        assertEquals(View.GONE, dates.findViewById(R.id.next).getVisibility());
        assertEquals(View.VISIBLE, dates.findViewById(R.id.previous).getVisibility());
        waitFor("the next month", () -> grid[0].getAdapter() != shown);
        assertMonth(grid[0].getAdapter(), next);

        dates.findViewById(R.id.previous).performClick();
        // The wait checks both a filled grid and the activity's month field being back on the
        // current month, since the old adapter may still be in place right after the tap.
        waitFor("this month", () -> grid[0].getAdapter().getCount() != 0 && dates.month.get(Calendar.MONTH)
                == Calendar.getInstance().get(Calendar.MONTH));
        assertEquals(View.VISIBLE, dates.findViewById(R.id.next).getVisibility());
        assertEquals(View.GONE, dates.findViewById(R.id.previous).getVisibility());
    }

    @Test
    public void doctorWithoutScheduleRowsGetsAMonthWithoutGreenDays() {
        // Doctor 999 has no schedule rows, so no weekday counts as working.
        DateSelectionActivity dates = launch(DateSelectionActivity.class, new Intent(app(), DateSelectionActivity.class)
                .putExtra("doctor_id", "999").putExtra("doctor_name", "Dr. Nobody"));
        GridView grid = dates.findViewById(R.id.gridview);
        waitFor("the month grid", () -> grid.getAdapter() != null);
        assertTrue(loaded(dates));
        assertEquals("Dr. Nobody", text(dates.findViewById(R.id.name)));
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            assertEquals("Grey", ((CalendarDays) grid.getAdapter().getItem(i)).getColor());
        }
        dates.findViewById(R.id.part1).performClick();
        DoctorProfileActivity profile = launch(DoctorProfileActivity.class, started(dates));
        waitFor("the profile", () -> loaded(profile));
        // The profile for the same doctor then has an empty timings table.
        assertEquals(0, ((TableLayout) profile.findViewById(R.id.timings_table)).getChildCount());
    }

    @Test
    public void greenDayOpensItsTimesWithBookedBlockedAndFreeSlots() {
        // Opens doctor 102's times one day ahead; the intent that produced the screen is checked
        // against tomorrow's date in each format it carries.
        TimeSelectionActivity times = openDay("102", 1);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        Intent intent = times.getIntent();
        assertEquals(String.valueOf(tomorrow.get(Calendar.DAY_OF_MONTH)), intent.getStringExtra("day"));
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(tomorrow.getTime()), intent.getStringExtra("appDate"));
        assertEquals(new SimpleDateFormat("dd MMMM yyyy", Locale.US).format(tomorrow.getTime()),
                text(times.findViewById(R.id.title)));

        Map<String, String> status = slots(times);
        // Slots run every half hour from the 8:00 AM start to the 7:30 PM start, 24 in all; for
        // this doctor one is booked and two are blocked.
        assertEquals(24, status.size());
        assertEquals("Booked", status.get("08:00 AM"));
        assertEquals("Unavailable", status.get("10:00 AM"));
        assertEquals("Unavailable", status.get("10:30 AM"));
        assertEquals("Available", status.get("11:00 AM"));
        assertEquals("Available", status.get("07:30 PM"));
    }

    @Test
    public void todayOffersOnlySlotsFromHalfAnHourAhead() {
        TimeSelectionActivity times = openDay("102", 0);
        Calendar now = Calendar.getInstance();
        // Earliest start in minutes after midnight: at 10:10 it is 640, so 10:30 AM (630) is left
        // out and 11:00 AM (660) is the first slot.
        int earliest = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + 30;
        Map<String, String> status = slots(times);
        for (String start : status.keySet()) {
            // Turns a 12-hour start into minutes: 12 % 12 makes noon 0 before PM adds 12 hours, so
            // 12:00 PM is 720 and 07:30 PM is 1170.
            int minute = (Integer.parseInt(start.substring(0, 2)) % 12 + (start.endsWith("PM") ? 12 : 0)) * 60
                    + Integer.parseInt(start.substring(3, 5));
            assertTrue(start, minute >= earliest);
        }
        int expected = 0;
        // Counts the half-hour starts from 8:00 AM to 7:30 PM that fall at or after the earliest
        // minute; late in the day this is zero, and the screen must then show its no-record text.
        for (int minute = 8 * 60; minute < 20 * 60; minute += 30) {
            expected += minute >= earliest ? 1 : 0;
        }
        assertEquals(expected, status.size());
        assertEquals(expected == 0 ? View.VISIBLE : View.GONE, times.findViewById(R.id.txt_no_record_found).getVisibility());
    }

    @Test
    public void todaysDayNumberInAnotherYearOffersTheWholeDay() {
        TimeZone zone = TimeZone.getDefault();
        // A zone where it is now half past eight in the evening: today's rule would leave no slot.
        int offset = (int) ((20 * 60 + 30 - System.currentTimeMillis() / 60000 % (24 * 60) + 24 * 60) % (24 * 60));
        // Offsets past 14 hours are turned negative to stay within the range of real zones: at
        // 22:00 UTC the raw 1350 becomes -90, which gives GMT-01:30.
        offset -= offset > 14 * 60 ? 24 * 60 : 0;
        // Builds a custom zone id such as GMT+10:30 from the signed offset.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%c%02d:%02d",
                offset < 0 ? '-' : '+', Math.abs(offset) / 60, Math.abs(offset) % 60)));
        try {
            Calendar day = Calendar.getInstance();
            // A year on, the day of the month matches today's, so a rule that compared the day
            // number alone would treat it as today and offer nothing.
            day.add(Calendar.YEAR, 1);
            TimeSelectionActivity times = showTimes(new Intent(app(), TimeSelectionActivity.class).putExtra("doctor_id", "102")
                    .putExtra("day", String.valueOf(day.get(Calendar.DAY_OF_MONTH)))
                    .putExtra("appDate", new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(day.getTime())));
            Map<String, String> status = slots(times);
            assertEquals(24, status.size());
            assertEquals("Available", status.get("08:00 AM"));
        } finally {
            // The default zone is global to the JVM, so it is restored even when an assertion
            // fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void dayWithoutSlotsSaysRecordNotFoundAndCloses() {
        Calendar day = Calendar.getInstance();
        // Starts from tomorrow and steps past Wednesdays; doctor 103 must have no slots on the day
        // this reaches.
        do {
            day.add(Calendar.DAY_OF_MONTH, 1);
        } while (day.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY);
        TimeSelectionActivity times = showTimes(new Intent(app(), TimeSelectionActivity.class).putExtra("doctor_id", "103")
                .putExtra("day", String.valueOf(day.get(Calendar.DAY_OF_MONTH)))
                .putExtra("appDate", new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(day.getTime())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Record not found for selected doctor.", shadowOf(dialog).getMessage().toString());
        // The screen stays open until the dialog's button is pressed.
        assertFalse(times.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the screen to close", times::isFinishing);
    }

    private static Map<String, String> slots(TimeSelectionActivity times) {
        Map<String, String> status = new HashMap<>();
        ListAdapter adapter = ((GridView) times.findViewById(R.id.gridview)).getAdapter();
        // A missing adapter gives an empty map, so a day with nothing offered counts as zero
        // slots.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TimeAvailable slot = (TimeAvailable) adapter.getItem(i);
            // Keyed by start time, so two slots that share a start would count once.
            status.put(slot.getStartTime(), slot.getStatus());
        }
        return status;
    }
}
