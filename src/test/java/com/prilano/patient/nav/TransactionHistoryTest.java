/*
 * Robolectric tests of the transaction history screen. It splits one member's appointments into
 * today, past and upcoming tables. Today's and upcoming rows open a cancel dialog but past rows do
 * not. A picker lists the members of the registered mobile, confirming a cancel removes the
 * appointment, and the picker needs a connection. Every test goes through open, which registers a
 * mobile, stores the chosen member in the default preferences, launches the screen and drains the
 * main looper once it has loaded.
 */
package com.prilano.patient.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TableLayout;

import com.prilano.patient.AppTestBase;
import com.prilano.patient.MainActivity;
import com.prilano.patient.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class TransactionHistoryTest extends AppTestBase {

    /**
     * commit() writes the member synchronously before launch, so the screen finds it as it starts.
     * An empty name leaves no member chosen, as the picker tests need.
     */
    private TransactionHistoryActivity open(String mobile, String member) {
        register(mobile);
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("member", member).commit();
        TransactionHistoryActivity history = launch(TransactionHistoryActivity.class,
                new Intent(app(), TransactionHistoryActivity.class));
        // Both the history and the member list must be in place; the picker tests read membersList
        // straight after open returns.
        waitFor("the history", () -> loaded(history)
                && history.membersList != null);
        // Running the tasks posted to the main looper lets rows built by posted work appear before
        // the tables are read.
        shadowOf(Looper.getMainLooper()).idle();
        return history;
    }

    private static String table(TransactionHistoryActivity history, int id) {
        return allText(history.findViewById(id));
    }

    @Test
    public void lastMemberHistoryIsSplitIntoTodayPastAndUpcoming() {
        TransactionHistoryActivity history = open(MOBILE, "Mr John Sample");
        waitFor("today's row", () -> ((TableLayout) history.findViewById(R.id.todays_table)).getChildCount() > 0);
        String today = table(history, R.id.todays_table), past = table(history, R.id.past_table),
                upcoming = table(history, R.id.upcoming_table);
        // Today's row shows the patient in capitals, and its time is followed by the receipt on a
        // new line, as in "07:30 PM\n ReceiptNo : R9002".
        assertTrue(today, today.contains("BETTY SAMPLE") && today.contains("07:30 PM\n ReceiptNo : R9002"));
        assertTrue(past, past.contains("Dr. Alan Example") && past.contains("10:30 AM\n ReceiptNo : R9001"));
        // The upcoming row ends at its time, with two empty cells and no receipt line. Jane's
        // upcoming row in pickerListsTheMobilesMembersAndLoadsTheChosenOne shows "Receipt :"
        // instead.
        assertTrue(upcoming, upcoming.contains("BETTY SAMPLE") && upcoming.endsWith("09:00 AM |  | "));
        // Each appointment must land in exactly one table, so today's receipt appears nowhere else
        // and no receipt appears in upcoming.
        assertFalse(past.contains("R9002") || upcoming.contains("R900"));
        // plainCalls holds the paths that came without TLS, so this checks that the patient data
        // and history were fetched over https.
        assertFalse(server.plainCalls.toString(), server.plainCalls.stream()
                .anyMatch(path -> path.endsWith("/LoadPatientData") || path.endsWith("/LoadAppointmentHistory")));

        ((TableLayout) history.findViewById(R.id.past_table)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A past appointment can't be cancelled, so tapping it shows no dialog under the "dialog"
        // tag.
        assertNull(history.getFragmentManager().findFragmentByTag("dialog"));
        ((TableLayout) history.findViewById(R.id.todays_table)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment cancel = (DialogFragment) history.getFragmentManager().findFragmentByTag("dialog");
        // Tapping today's row opens the cancel dialog, whose message starts with that
        // appointment's id.
        assertTrue(shadowOf((AlertDialog) cancel.getDialog()).getMessage().toString().startsWith("Appointment A5002\n"));
    }

    @Test
    public void pickerListsTheMobilesMembersAndLoadsTheChosenOne() {
        TransactionHistoryActivity history = open(MOBILE, "");
        // With no member chosen, nothing is loaded until the picker is used.
        assertEquals(0, ((TableLayout) history.findViewById(R.id.todays_table)).getChildCount());
        history.findViewById(R.id.membersParent).performClick();
        ListView members = ShadowDialog.getLatestDialog().findViewById(R.id.dialoglist);
        // Four entries: a "SELECT MEMBER" prompt at position 0, then the three members of the
        // mobile.
        assertEquals(4, members.getAdapter().getCount());
        assertEquals("SELECT MEMBER", members.getAdapter().getItem(0));
        assertEquals("Mrs Jane Sample", members.getAdapter().getItem(2));
        tapItem(members, 2);
        assertEquals("Mrs Jane Sample", text(history.findViewById(R.id.membersText)));
        // Loading after a pick is asynchronous, so the test waits for a receipt that only Jane's
        // history has.
        waitFor("Jane's history", () -> table(history, R.id.past_table).contains("08:30 AM\n ReceiptNo : R9004"));
        assertTrue(table(history, R.id.upcoming_table).contains("08:00 AM\n Receipt : R9005"));
    }

    @Test
    public void cancellingAnUpcomingAppointmentRemovesIt() {
        // This mobile's member has a single upcoming appointment and nothing else.
        TransactionHistoryActivity history = open("9123456780", "Ms Dana Placeholder");
        TableLayout upcoming = history.findViewById(R.id.upcoming_table);
        waitFor("the upcoming row", () -> upcoming.getChildCount() == 1);
        upcoming.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment cancel = (DialogFragment) history.getFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) cancel.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the lists to reload", () -> upcoming.getChildCount() == 0);
        // After the lists reload, past stays empty too, so the cancelled appointment was not moved
        // there.
        assertEquals(0, ((TableLayout) history.findViewById(R.id.past_table)).getChildCount());
    }

    @Test
    public void pickerNeedsAConnectionAndBackGoesToTheStart() {
        TransactionHistoryActivity history = open(MOBILE, "");
        // With no active network the connectivity check fails, so the picker shows the connection
        // error instead of the member list.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        history.findViewById(R.id.membersParent).performClick();
        assertEquals("Internet Connection Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Back finishes the screen and goes to MainActivity rather than just closing.
        history.onBackPressed();
        assertTrue(history.isFinishing());
        assertEquals(MainActivity.class.getName(), started(history).getComponent().getClassName());
    }
}
