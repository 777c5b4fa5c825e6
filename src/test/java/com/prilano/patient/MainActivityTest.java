/*
 * Checks the first-run registration on the home screen and where each menu button leads. A save
 * with the mobile number missing keeps the database empty. A full save stores the contact and
 * shows the menu, and a second launch skips the register layout, so the stored contact row decides
 * which part is shown.
 */
package com.prilano.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.prilano.patient.appointment.MainAppointmentActivity;
import com.prilano.patient.healthCheckup.HealthPackageActivity;
import com.prilano.patient.nav.TransactionHistoryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    @Test
    public void asksNameAndMobileOnceThenOpensEachScreen() {
        MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        assertEquals("Prilano Patient", main.getSupportActionBar().getTitle().toString());
        // On first launch the menu is hidden while the register layout is offered.
        assertEquals(View.GONE, main.findViewById(R.id.layout_menu).getVisibility());

        ((EditText) main.findViewById(R.id.et_name)).setText("Asha");
        main.findViewById(R.id.btn_save).performClick();
        assertEquals("Please enter your name and mobile number", ShadowToast.getTextOfLatestToast());
        // The rejected save must not write a partial contact.
        assertTrue(new DatabaseHandler(main).getAllContacts().isEmpty());

        ((EditText) main.findViewById(R.id.et_mobile)).setText(MOBILE);
        main.findViewById(R.id.btn_save).performClick();
        assertEquals(MOBILE, new DatabaseHandler(main).getAllContacts().get(0).getPhoneNumber());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_menu).getVisibility());

        // A new launch finds the stored contact and goes straight to the menu.
        main = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        assertEquals(View.GONE, main.findViewById(R.id.layout_register).getVisibility());
        // Each row pairs a button id with the activity class its click should start; two buttons
        // lead to the same appointment screen.
        Object[][] buttons = {{R.id.btn_book, MainAppointmentActivity.class}, {R.id.btn_find, MainAppointmentActivity.class},
                {R.id.btn_packages, HealthPackageActivity.class}, {R.id.btn_transactions, TransactionHistoryActivity.class},
                {R.id.btn_profile, ImageMaster.class}};
        for (Object[] button : buttons) {
            main.findViewById((Integer) button[0]).performClick();
            assertEquals(((Class<?>) button[1]).getName(), started(main).getComponent().getClassName());
        }
        main.findViewById(R.id.btn_book).performClick();
        // The book button also tells the appointment screen which page to open.
        assertEquals("book_appointment", started(main).getStringExtra("page"));
    }
}
