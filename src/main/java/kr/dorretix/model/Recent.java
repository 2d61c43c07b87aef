/*
 * Holds one call-history row: the number, a display date, a header date string and an int typeRes.
 * When the row is tied to a contact, it also holds that contact's id and image.
 */
package kr.dorretix.model;

public class Recent {

    private long id;
    private String name;
    private String number;
    private String date;
    private int typeRes;
    private int headerPosition;
    private String headerDate;
    private long contactId;
    private String image;

    /**
     * Full form, for rows tied to a contact. headerPosition stays 0 until setHeaderPosition is
     * called.
     */
    public Recent(long id, String name, String number, String date, String headerDate, String image, int typeRes,
            long contactId) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.date = date;
        this.image = image;
        this.typeRes = typeRes;
        this.headerDate = headerDate;
        this.contactId = contactId;
    }

    /**
     * Short form for rows without a contact: image stays null and contactId stays 0.
     */
    public Recent(long id, String name, String number, String date, String headerDate, int typeRes) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.date = date;
        this.typeRes = typeRes;
        this.headerDate = headerDate;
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

    public String getDate() {
        return date;
    }

    public String getImage() {
        return image;
    }

    public int getTypeRes() {
        return typeRes;
    }

    public int getHeaderPosition() {
        return headerPosition;
    }

    /**
     * Set after construction, since neither constructor takes it.
     */
    public void setHeaderPosition(int headerPosition) {
        this.headerPosition = headerPosition;
    }

    public String getHeaderDate() {
        return headerDate;
    }

    public long getContactId() {
        return contactId;
    }
}
