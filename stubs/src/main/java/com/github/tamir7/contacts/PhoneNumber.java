package com.github.tamir7.contacts;

import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * Stands in for the contacts library (com.github.tamir7.contacts): one phone number of a contact
 * with its type.
 */
public class PhoneNumber {

    /**
     * The provider's phone types the app tells apart; every other one reads as OTHER.
     */
    public enum Type {
        CUSTOM(Phone.TYPE_CUSTOM),
        HOME(Phone.TYPE_HOME),
        MOBILE(Phone.TYPE_MOBILE),
        WORK(Phone.TYPE_WORK),
        WORK_MOBILE(Phone.TYPE_WORK_MOBILE),
        OTHER(Phone.TYPE_OTHER);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        static Type fromValue(int value) {
            for (Type type : values()) {
                if (type.value == value) return type;
            }
            return OTHER;
        }
    }

    private final String number;
    private final Type type;

    PhoneNumber(String number, Type type) {
        this.number = number;
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public Type getType() {
        return type;
    }
}
