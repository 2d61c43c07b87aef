/*
 * Holds only names, company, photo and phone numbers; the library's Contact also carries e-mails,
 * addresses and more, which this stub lacks.
 */
package com.github.tamir7.contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the contacts library (com.github.tamir7.contacts): one contact of the phone, as
 * Query.find reads it. Names the provider does not hold are null.
 */
public class Contact {

    private final Long id;
    private final String displayName;
    private final String photoUri;
    private String givenName;
    private String familyName;
    private String companyName;
    private final List<PhoneNumber> phoneNumbers = new ArrayList<>();

    Contact(Long id, String displayName, String photoUri) {
        this.id = id;
        this.displayName = displayName;
        this.photoUri = photoUri;
    }

    public Long getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public List<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }

    void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    void addPhoneNumber(PhoneNumber phoneNumber) {
        phoneNumbers.add(phoneNumber);
    }
}
