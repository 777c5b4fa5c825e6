/*
 * Stores Contact rows in one SQLite table and reads them back in order of their id key.
 * SQLiteOpenHelper calls onCreate the first time the database is opened, and calls onUpgrade when
 * the version passed to the constructor is higher than the stored one; onUpgrade drops the table,
 * so every stored row is lost. addContact and getAllContacts open the database on demand through
 * getWritableDatabase and getReadableDatabase.
 */
package com.prilano.patient;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velriren.beans.Contact;

import java.util.ArrayList;
import java.util.List;

/** The app's SQLite store of the user's contact: name and mobile number. */
public class DatabaseHandler extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "contactsManager";
    private static final String TABLE_CONTACTS = "contacts";

    public DatabaseHandler(Context context) {
        // The schema version is 1; raising it makes the next open run onUpgrade.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // An INTEGER PRIMARY KEY that the insert leaves out is assigned by SQLite, so later rows
        // get larger ids, and getAllContacts orders by them.
        db.execSQL("CREATE TABLE " + TABLE_CONTACTS + " (id INTEGER PRIMARY KEY, name TEXT, phone_number TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        onCreate(db);
    }

    public void addContact(Contact contact) {
        ContentValues values = new ContentValues();
        values.put("name", contact.getName());
        values.put("phone_number", contact.getPhoneNumber());
        getWritableDatabase().insert(TABLE_CONTACTS, null, values);
    }

    /** The stored contacts, oldest first. */
    public List<Contact> getAllContacts() {
        List<Contact> contacts = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE_CONTACTS, new String[]{"name", "phone_number"},
                null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                // Indices 0 and 1 follow the projection's order, name then phone_number.
                contacts.add(new Contact(cursor.getString(0), cursor.getString(1)));
            }
        }
        return contacts;
    }
}
