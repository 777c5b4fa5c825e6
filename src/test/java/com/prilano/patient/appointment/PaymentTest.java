/*
 * Runs the payment path from a chosen time slot through the gateway answer to the booking result,
 * for a user registered before each test. payFor taps a slot, picks a family member and launches
 * the gateway's answer screen. The PaymentRequest instance decides whether that answer is Unpaid
 * or Authorized, so tests set it and @After puts it back. Pressing the success button books only
 * on an authorized answer, and the tests check the alerts, the history screen, the slot status and
 * the error logs the server collects.
 */
package com.prilano.patient.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ebs.android.sdk.PaymentRequest;
import com.prilano.patient.AppTestBase;
import com.prilano.patient.R;
import com.prilano.patient.nav.TransactionHistoryActivity;
import com.velriren.beans.TimeAvailable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PaymentTest extends AppTestBase {

    @Before
    public void registerUser() {
        register(MOBILE);
    }

    @After
    public void gatewayAnswersUnpaidAgain() {
        // PaymentRequest.getInstance() outlives each test, and the first test relies on Unpaid
        // without setting it.
        PaymentRequest.getInstance().setAnswerStatus("Unpaid");
    }

    /** Taps the slot, picks the member and opens the gateway's answer. */
    private PaymentSuccessActivity payFor(int daysAhead, String slot, int member) {
        TimeSelectionActivity times = openDay("102", daysAhead);
        GridView grid = times.findViewById(R.id.gridview);
        // Walks every slot and clicks the view the adapter builds for the one whose start time
        // matches; with no match nothing is clicked and the member wait below fails.
        ListAdapter slots = grid.getAdapter();
        for (int i = 0; i < slots.getCount(); i++) {
            if (((TimeAvailable) slots.getItem(i)).getStartTime().equals(slot)) {
                slots.getView(i, null, grid).performClick();
            }
        }
        // The member picker is the latest dialog that has a dialoglist; an earlier dialog without
        // one does not end the wait.
        waitFor("the members", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialoglist) != null);
        Dialog members = ShadowDialog.getLatestDialog();
        ListView list = members.findViewById(R.id.dialoglist);
        assertEquals("Mr John Sample", list.getAdapter().getItem(0));
        tapItem(list, member);
        // Tapping a member must start the gateway's answer screen, which is then launched from
        // that intent.
        Intent answer = started(times);
        assertEquals(PaymentSuccessActivity.class.getName(), answer.getComponent().getClassName());
        return launch(PaymentSuccessActivity.class, answer);
    }

    private static AlertDialog waitForAlert(String text) {
        waitFor("an alert saying " + text, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(text));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void unpaidAnswerShowsThePaymentAndBooksNothing() {
        PaymentSuccessActivity result = payFor(1, "01:00 PM", 0);
        String table = allText(result.findViewById(R.id.table_payment));
        // Each row in the payment table reads as the label, a bar, a colon and a bar, then the
        // value.
        String row = " \\| :   \\| ";
        assertTrue(table, table.matches("Payment Id" + row + "\\d+ .*Merchant Ref No" + row + "TXN\\d+ .*Amount" + row
                + "300 .*Date" + row + ".+Payment Status" + row + "Unpaid .*Payment Mode" + row + "Card .*"));
        // The picked member's name is kept in the default preferences.
        assertEquals("Mr John Sample", PreferenceManager.getDefaultSharedPreferences(app()).getString("member", ""));
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        result.findViewById(R.id.btn_payment_success).performClick();
        // Running the main looper lets any posted work finish, so the absence of a toast and of a
        // new alert means something.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void authorizedPaymentBooksAndTheBookingShowsInHistoryAndAsBooked() {
        PaymentRequest.getInstance().setAnswerStatus("Authorized");
        // Member 1 is the name the history screen shows afterwards.
        PaymentSuccessActivity result = payFor(1, "12:00 PM", 1);
        result.findViewById(R.id.btn_payment_success).performClick();
        AlertDialog booked = waitForAlert("Your Apointment Id is A");
        assertTrue(String.valueOf(shadowOf(booked).getMessage()).matches(
                "(?s)Your Apointment Id is A\\d+\nPayement Id : \\d+\nTxn No : TXN\\d+"));
        booked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("My Transactions", result::isFinishing);
        Intent history = started(result);
        assertEquals(TransactionHistoryActivity.class.getName(), history.getComponent().getClassName());

        TransactionHistoryActivity transactions = launch(TransactionHistoryActivity.class, history);
        assertEquals("Mrs Jane Sample", text(transactions.findViewById(R.id.membersText)));
        waitFor("the booking among upcoming", () -> allText(transactions.findViewById(R.id.upcoming_table))
                .contains("BETTY SAMPLE | ' | "));
        assertTrue(allText(transactions.findViewById(R.id.upcoming_table)).contains("12:00 PM\n Receipt : R"));
        // The booking call must not appear among the server's plain calls.
        assertFalse(server.plainCalls.toString(), server.plainCalls.stream()
                .anyMatch(path -> path.endsWith("/GenerateAppointmentWithPayment")));

        // Reopening the same day shows the paid slot as booked; other slots are not checked.
        GridView grid = openDay("102", 1).findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TimeAvailable slot = (TimeAvailable) grid.getAdapter().getItem(i);
            if (slot.getStartTime().equals("12:00 PM")) {
                assertEquals("Booked", slot.getStatus());
            }
        }
    }

    @Test
    public void serviceRefusalShowsItsReasonAndStaysOnTheScreen() {
        PaymentRequest.getInstance().setAnswerStatus("Authorized");
        PaymentSuccessActivity result = payFor(3, "12:00 PM", 2);
        result.findViewById(R.id.btn_payment_success).performClick();
        // Three days ahead the service refuses, and its reason appears in the alert.
        AlertDialog refused = waitForAlert("More than two days future data can't be taken");
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After the refusal is dismissed no screen is started, so the user stays on the result.
        assertNull(started(result));
    }

    @Test
    public void unexpectedReplyShowsRetryWhichReportsItAndBooks() {
        PaymentRequest.getInstance().setAnswerStatus("Authorized");
        PaymentSuccessActivity result = payFor(2, "01:00 PM", 2);
        // The outage is turned on after the gateway answer and before the booking is sent.
        server.outage = true;
        result.findViewById(R.id.btn_payment_success).performClick();
        AlertDialog retry = waitForRetryBox();
        assertEquals("Server Error", text(retry.findViewById(R.id.txt_header)));
        // The log count is taken before Retry so exactly one new entry can be tied to this
        // failure.
        int logged = server.errorLogs.size();
        server.outage = false;
        retry.findViewById(R.id.relative_view_ok).performClick();
        waitForAlert("Your Apointment Id is A");
        assertEquals(logged + 1, server.errorLogs.size());
        String log = server.errorLogs.get(logged);
        // The entry names the phone, the patient id, the service address that failed and the
        // reason shown in the retry box.
        assertTrue(log, log.matches("Error log: Phone:" + MOBILE + " Patient Id:P1003,"
                + "https://services.hospital.example/mobileApp/mobileapp.asmx/GenerateAppointmentWithPayment,Service Unavailable"));
        // The report must not go through the plain error-log call.
        assertFalse(server.plainCalls.toString(), server.plainCalls.contains("/errorlog/index.php/LogError/setErrorLog"));
    }

    @Test
    public void missingBookingDataIsReportedAndAlerted() {
        PaymentRequest.getInstance().setAnswerStatus("Authorized");
        PaymentSuccessActivity result = payFor(1, "01:30 PM", 0);
        // Clearing the payment preferences after the answer removes the booking details the
        // success button needs.
        app().getSharedPreferences("payment", 0).edit().clear().commit();
        int logged = server.errorLogs.size();
        result.findViewById(R.id.btn_payment_success).performClick();
        waitForAlert("Sorry we could not get payment refrence details from the payment gateway.");
        // The report may arrive after the alert, so it is awaited.
        waitFor("the error report", () -> server.errorLogs.size() > logged);
        assertTrue(server.errorLogs.get(logged).contains("Reason: plz check dr id, app date or time not being null"));
    }
}
