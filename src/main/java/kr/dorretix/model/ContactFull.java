/*
 * Immutable value holding a contact id, a display name, one phone number and an optional photo
 * uri. The constructor sets every field, and the getters only read them.
 */
package kr.dorretix.model;

/**
 * A contact with just one of its numbers, so a contact with two numbers makes two of these.
 */
public class ContactFull {

    private long id;
    private String name;
    private String number;
    private String image;

    public ContactFull(long id, String name, String number, String image) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.image = image;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    /**
     * The photo uri, or null.
     */
    public String getImage() {
        return image;
    }
}
