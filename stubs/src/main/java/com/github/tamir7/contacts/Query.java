package com.github.tamir7.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the contacts library (com.github.tamir7.contacts). Reads the phone's contacts
 * from the contacts provider: one pass over ContactsContract.Data, whose rows also carry their
 * contact's display name and photo uri, grouped by contact id.
 */
public class Query {

    private static final String[] PROJECTION = {
            Data.CONTACT_ID,
            Data.MIMETYPE,
            Data.DISPLAY_NAME,
            Data.PHOTO_URI,
            Data.DATA1,
            Data.DATA2,
            Data.DATA3
    };

    private final Context context;

    Query(Context context) {
        this.context = context;
    }

    /**
     * Every contact that has a name, phone or organisation row, in the provider's order. Empty when
     * the provider gives no cursor.
     */
    public List<Contact> find() {
        Map<Long, Contact> contacts = new LinkedHashMap<>();
        // Always reads just the name, phone and organisation rows, with no filter; the library's
        // Query also has include and where methods to narrow the fields and contacts, which this
        // stub lacks.
        Cursor c = context.getContentResolver().query(Data.CONTENT_URI, PROJECTION,
                Data.MIMETYPE + " IN (?, ?, ?)",
                new String[]{StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE, Organization.CONTENT_ITEM_TYPE},
                Data.CONTACT_ID);
        if (c == null) return new ArrayList<>();
        try {
            while (c.moveToNext()) {
                long id = c.getLong(c.getColumnIndexOrThrow(Data.CONTACT_ID));
                Contact contact = contacts.get(id);
                if (contact == null) {
                    contact = new Contact(id, getString(c, Data.DISPLAY_NAME), getString(c, Data.PHOTO_URI));
                    contacts.put(id, contact);
                }
                String mimeType = getString(c, Data.MIMETYPE);
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    contact.setGivenName(getString(c, StructuredName.GIVEN_NAME));
                    contact.setFamilyName(getString(c, StructuredName.FAMILY_NAME));
                } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    String number = getString(c, Phone.NUMBER);
                    if (number != null) {
                        int type = c.getColumnIndex(Phone.TYPE);
                        contact.addPhoneNumber(new PhoneNumber(number, PhoneNumber.Type.fromValue(
                                type < 0 || c.isNull(type) ? Phone.TYPE_OTHER : c.getInt(type))));
                    }
                } else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    contact.setCompanyName(getString(c, Organization.COMPANY));
                }
            }
        } finally {
            c.close();
        }
        return new ArrayList<>(contacts.values());
    }

    private static String getString(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 ? null : c.getString(index);
    }
}
