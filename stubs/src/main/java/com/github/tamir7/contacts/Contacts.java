package com.github.tamir7.contacts;

import android.content.Context;

/**
 * Stands in for the contacts library (com.github.tamir7.contacts), which no registry here serves.
 * Only what the app calls: initialize once with a context, then read every contact with
 * getQuery().find().
 */
public final class Contacts {

    private static Context context;

    private Contacts() {
    }

    public static void initialize(Context context) {
        Contacts.context = context.getApplicationContext();
    }

    /**
     * initialize must have run first.
     */
    public static Query getQuery() {
        if (context == null) throw new IllegalStateException("Contacts library not initialized");
        return new Query(context);
    }
}
