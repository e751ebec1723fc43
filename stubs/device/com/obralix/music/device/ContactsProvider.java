// Stands for the device's contacts provider (authority "com.android.contacts") in the host run: three contacts whose
// list the caller's query selects and sorts, and whose custom ringtone an update sets. Reading needs READ_CONTACTS,
// writing WRITE_CONTACTS, as on a device.
package com.obralix.music.device;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

public class ContactsProvider extends ContentProvider {

    private SQLiteDatabase db;

    /** Installs this contacts provider for the running test. */
    public static ContactsProvider install() {
        return Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, custom_ringtone TEXT,"
                + " starred INTEGER, times_contacted INTEGER, last_time_contacted INTEGER)");
        db.execSQL("INSERT INTO contacts (display_name, starred, times_contacted, last_time_contacted) VALUES"
                + " ('Anna Berg', 0, 5, 0), ('Joanna Lind', 1, 2, 0), ('Marc Olsen', 0, 9, 0)");
        return true;
    }

    private void enforce(String permission) {
        if (getContext().checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Permission Denial: requires " + permission);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        enforce(Manifest.permission.READ_CONTACTS);
        return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        enforce(Manifest.permission.WRITE_CONTACTS);
        // This update ignores selection and selectionArgs and changes only the row whose id ends
        // the uri. The platform contacts provider applies the selection.
        return db.update("contacts", values, "_id = ?", new String[]{String.valueOf(ContentUris.parseId(uri))});
    }

    @Override
    public String getType(Uri uri) {
        return ContactsContract.Contacts.CONTENT_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // This insert adds no contact and returns null, where the platform provider inserts a row
        // and returns its uri.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // This delete removes nothing and always returns 0.
        return 0;
    }
}
