/*
 * Reads and writes contacts through a ContentResolver taken once in the constructor. readContacts
 * lists every phone row sorted by name. readContact turns a picked contact's URI into a name and a
 * first number with two queries. addContact inserts a raw contact with a name row and a phone row
 * in a single batch. Failed queries are caught, so callers get an empty or partly filled result
 * rather than an exception.
 */
package com.telvolio.webapp.utils;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.telvolio.webapp.modes.AddContact;
import com.telvolio.webapp.modes.ContactModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and adds phone contacts through ContactsContract. The caller holds READ_CONTACTS or
 * WRITE_CONTACTS.
 */
public class ContactReader {

    /**
     * Only the resolver is kept, not the Context it came from.
     */
    private final ContentResolver resolver;

    public ContactReader(Context context) {
        this.resolver = context.getContentResolver();
    }

    /** Every phone number with its contact's name. */
    public List<ContactModel> readContacts() {
        List<ContactModel> contacts = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Returns one row per phone number, so a contact with two numbers yields two models
            // with the same name. getString(0) and getString(1) follow this projection's order.
            cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            // A null cursor ends the loop at once and leaves the list empty.
            while (cursor != null && cursor.moveToNext()) {
                ContactModel model = new ContactModel();
                model.setName(cursor.getString(0));
                model.setPhone(cursor.getString(1));
                contacts.add(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contacts;
    }

    /** The contact picked in the contacts app (ACTION_PICK result): its name and first number. */
    public ContactModel readContact(Intent data) {
        // A missing intent or URI answers null, which callers can tell apart from an empty model
        // when the lookup finds no row.
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return null;
        }
        ContactModel model = new ContactModel();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
            // No row for the URI answers a model with no name or phone set.
            if (cursor == null || !cursor.moveToFirst()) {
                return model;
            }
            String id = cursor.getString(0);
            model.setName(cursor.getString(1));
            // The first cursor is closed before the variable is reused; the finally block closes
            // only the second.
            cursor.close();
            // Phone rows are matched by CONTACT_ID with no sort order, so the first number is
            // whichever the provider returns first.
            cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
            if (cursor != null && cursor.moveToFirst()) {
                model.setPhone(cursor.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return model;
    }

    /** Adds a contact with a name and a mobile number; true when it was stored. */
    public boolean addContact(AddContact contact) {
        // Both a name and a phone number are required; otherwise nothing is written.
        if (contact == null || TextUtils.isEmpty(contact.getName()) || TextUtils.isEmpty(contact.getPhone())) {
            return false;
        }
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // A null account type and name make a local contact that belongs to no sync account.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contact.getName())
                .build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.getPhone())
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .build());
        try {
            // The operations are applied in list order, and any exception answers false.
            resolver.applyBatch(ContactsContract.AUTHORITY, ops);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
