/*
 * Exercises the app's dialogs and the shared helpers of BaseActivity and Utility under
 * Robolectric, with each test launching a fresh MainActivity as host. Buttons are tapped through
 * performClick. The main looper is idled so that fragment transactions and dialog shows take
 * effect before asserting. The OTP test talks to the server started by AppTestBase and reads the
 * OTP it recorded for the mobile number.
 */
package com.prilano.patient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.SubscriptSpan;
import android.widget.EditText;

import com.velriren.dialog.CustomDialogOTP;
import com.velriren.dialog.PopupAlert;
import com.velriren.dialog.PopupDialog;
import com.velriren.util.Utility;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DialogsAndHelpersTest extends AppTestBase {

    /**
     * Each call builds and shows a new activity, so a test keeps the result when it needs the same
     * instance twice.
     */
    private static MainActivity main() {
        return launch(MainActivity.class, new Intent(app(), MainActivity.class));
    }

    /**
     * Typing alone checks nothing; the OTP is only checked when confirm is tapped.
     */
    private static void confirm(CustomDialogOTP dialog, String otp) {
        ((EditText) dialog.findViewById(R.id.otp)).setText(otp);
        dialog.findViewById(R.id.relative_view_confirm).performClick();
    }

    @Test
    public void otpDialogChecksTheOtpAndResendsANewOne() {
        // A one-element array lets the lambda count calls to the success callback, which must have
        // run exactly once after the correct OTP.
        int[] added = {0};
        CustomDialogOTP dialog = new CustomDialogOTP(main(), app(), "1234", () -> added[0]++, MOBILE);
        dialog.show();
        // An empty OTP and a wrong one each raise a toast; "1234" is the OTP first handed to the
        // dialog.
        confirm(dialog, "");
        assertEquals("Enter OTP.", ShadowToast.getTextOfLatestToast());
        confirm(dialog, "9999");
        assertEquals("Wrong OTP.", ShadowToast.getTextOfLatestToast());

        // Resend asks the server for a new OTP on a background task. The loop keeps confirming
        // with whatever OTP the server recorded for MOBILE until the callback has run once.
        dialog.findViewById(R.id.relative_view_resend).performClick();
        waitFor("the new OTP", () -> {
            if (server.otps.containsKey(MOBILE)) {
                confirm(dialog, server.otps.get(MOBILE));
            }
            return added[0] == 1;
        });
        assertEquals(1, added[0]);
        assertFalse(dialog.isShowing());

        CustomDialogOTP cancelled = new CustomDialogOTP(main(), app(), "1234", () -> added[0]++, MOBILE);
        cancelled.show();
        cancelled.findViewById(R.id.relative_view_cancel).performClick();
        assertFalse(cancelled.isShowing());
    }

    @Test
    public void popupAlertShowsItsTextsAndOkPopsTheGivenFragment() {
        MainActivity main = main();
        Fragment page = new Fragment();
        main.addFragment(page, "page");
        // Idling runs the pending transaction, so the back stack count reflects the added page.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());

        PopupAlert.newInstance("Title", "Message", "Yes", "No").show(main.getSupportFragmentManager(), "a");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog alert = ShadowDialog.getLatestDialog();
        // allText leaves empty separators where groups hold no text. The replaceAll calls collapse
        // runs of " | " and trim one at either end, so the texts read in order: title, message,
        // No, Yes.
        assertEquals("Title | Message | No | Yes", allText(alert.findViewById(R.id.tv_alert_dialog_title).getRootView())
                .replaceAll("( \\| )+", " | ").replaceAll("^ \\| | \\| $", ""));
        alert.findViewById(R.id.relative_view_ok).performClick();
        assertFalse(alert.isShowing());
        // This alert was made without a fragment, so OK only closes it and the page stays on the
        // back stack.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());

        // The two-argument form fills in "Alert" as the title and "Dismiss" as the cancel label.
        // Its OK pops the given fragment, which empties the back stack once the looper is idled.
        PopupAlert.newInstance("Saved", page).show(main.getSupportFragmentManager(), "b");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog popping = ShadowDialog.getLatestDialog();
        assertEquals("Alert", text(popping.findViewById(R.id.tv_alert_dialog_title)));
        assertEquals("Dismiss", text(popping.findViewById(R.id.txt_cancel)));
        popping.findViewById(R.id.relative_view_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void popupDialogReachesItsListenerOrTaskListener() {
        MainActivity main = main();
        List<String> calls = new ArrayList<>();
        PopupDialog.newInstance("Delete", "Sure?", new PopupDialog.DialogListener() {
            public void onOkClick(DialogFragment dialog) { calls.add("ok"); }
            public void onCancelClick(DialogFragment dialog) { calls.add("cancel"); }
        }).show(main.getSupportFragmentManager(), "d");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.relative_view_cancel).performClick();

        // The task form hands its task number and data list back to its listener. The expected
        // calls show the plain listener got cancel and the task listener got ok with 7 and
        // [A5001].
        ArrayList<String> data = new ArrayList<>(Arrays.asList("A5001"));
        PopupDialog.newInstance(7, data, "Cancel", "Sure?", new PopupDialog.DialogTaskListener() {
            public void onOkClick(DialogFragment dialog, int task, ArrayList<String> d) { calls.add("ok " + task + d); }
            public void onCancelClick(DialogFragment dialog, int task, ArrayList<String> d) { calls.add("cancel " + task); }
        }).show(main.getSupportFragmentManager(), "t");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog task = ShadowDialog.getLatestDialog();
        assertEquals("Ok", text(task.findViewById(R.id.txt_ok)));
        task.findViewById(R.id.relative_view_ok).performClick();
        assertEquals(Arrays.asList("cancel", "ok 7[A5001]"), calls);
    }

    @Test
    public void baseActivityKeepsOneProgressDialogAndItsPreferences() {
        MainActivity main = main();
        // A second show while one is up keeps the same dialog. Hiding dismisses it and clears the
        // field, which is what loaded() in AppTestBase checks.
        main.showProgressDialog(main, "first");
        Dialog first = main.progressDialog;
        main.showProgressDialog(main, "second");
        assertSame(first, main.progressDialog);
        main.hideProgressDialog();
        assertNull(main.progressDialog);
        assertFalse(first.isShowing());

        // SavePref writes the preferences that Utility.LoadPref reads; a key never stored reads as
        // "".
        main.SavePref("member", "Mr John Sample");
        assertEquals("Mr John Sample", Utility.LoadPref(app(), "member"));
        assertEquals("", main.LoadPref("unknown"));
        // convert encodes in form style: a space becomes + and & becomes %26.
        assertEquals("a+b%26c", main.convert("a b&c"));
        // Clock times are checked only by shape: 24-hour with seconds, and 12-hour with AM or PM.
        assertTrue(main.getTime24().matches("\\d{1,2}:\\d\\d:\\d\\d"));
        assertTrue(main.viewTime().matches("\\d{1,2}:\\d\\d [AP]M"));

        // Tapping the header shows the error text passed as the last argument in txt_waiter_name;
        // cancel then closes the box.
        main.showBaseAlertBox("Title", "Description", 2, "the error");
        Dialog box = main.dialog;
        box.findViewById(R.id.txt_header).performClick();
        assertEquals("the error", text(box.findViewById(R.id.txt_waiter_name)));
        box.findViewById(R.id.relative_view_cancel).performClick();
        assertFalse(box.isShowing());

        Fragment one = new Fragment(), two = new Fragment();
        main.setTabFragment(android.R.id.content, one, "one", null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Naming one as the current fragment hides it while two is shown, both in
        // android.R.id.content.
        main.setTabFragment(android.R.id.content, two, "two", one, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(one.isHidden());
        assertFalse(two.isHidden());
    }

    @Test
    public void subScrShrinksOnlyTheFirstCharacter() {
        // For 25 the text stays "25" and the subscript spans index 0 to 1, the first digit only.
        Spanned text = main().subScr(25);
        assertEquals("25", text.toString());
        SubscriptSpan span = text.getSpans(0, 2, SubscriptSpan.class)[0];
        assertEquals(0, text.getSpanStart(span));
        assertEquals(1, text.getSpanEnd(span));
    }

    @Test
    public void bytesAreShownInWholeUnitsOfTheirSize() {
        // Values are whole units, truncated: 1536 bytes is 1.5 KB and shows as 1 KB. 1048575 is
        // one byte short of 1 MB, so it stays 1023 KB. A negative size shows as raw Bytes.
        assertEquals("0 B", Utility.bytesIntoHumanReadable(0));
        assertEquals("1 KB", Utility.bytesIntoHumanReadable(1536));
        assertEquals("1023 KB", Utility.bytesIntoHumanReadable(1048575));
        assertEquals("3 GB", Utility.bytesIntoHumanReadable(3L << 30));
        assertEquals("2 TB", Utility.bytesIntoHumanReadable(2L << 40));
        assertEquals("-5 Bytes", Utility.bytesIntoHumanReadable(-5));
    }

    @Test
    public void jsonSerise1TakesTheLastStatusOrReportsTheFault() {
        // With several objects the result is the last one's status and message, here Failed and
        // second. An object without a status gives two nulls.
        assertArrayEquals(new String[]{"Failed", "second"}, Utility.JsonSerise1(
                "[{\"status\":\"Success\",\"message\":\"first\"},{\"status\":\"\"},{\"status\":\"Failed\",\"message\":\"second\"}]"));
        assertArrayEquals(new String[]{null, null}, Utility.JsonSerise1("[{\"message\":\"no status\"}]"));
        // Text that is not a JSON array comes back as "json" with the text itself. Truncated JSON
        // also reports "json", with a non-null message.
        assertArrayEquals(new String[]{"json", "Mail Sent"}, Utility.JsonSerise1("Mail Sent"));
        String[] broken = Utility.JsonSerise1("[{\"status\":");
        assertEquals("json", broken[0]);
        assertNotEquals(null, broken[1]);
    }
}
