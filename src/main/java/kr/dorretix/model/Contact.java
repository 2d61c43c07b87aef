/*
 * Models one contact with a display name, an image and a list of phone numbers, each tagged with
 * an int type. The constructor seeds the list with one number, and addNumber appends more while
 * skipping exact repeats.
 */
package kr.dorretix.model;

import java.util.ArrayList;

public class Contact {

    private long id;
    private String name;
    private String image;
    private ArrayList<Number> numbers;
    private int headerPosition;

    public Contact(long id, String name, String image, int type, String number) {
        this.id = id;
        this.name = name;
        this.image = image;
        numbers = new ArrayList<>();
        numbers.add(new Number(type, number));
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live list, so changes made through it alter this contact.
     */
    public ArrayList<Number> getNumbers() {
        return numbers;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getHeaderPosition() {
        return headerPosition;
    }

    public void setHeaderPosition(int headerPosition) {
        this.headerPosition = headerPosition;
    }

    /**
     * A number is a repeat only when both the type and the exact string match, so "123" with type
     * 1 and "123" with type 2 are kept as two entries.
     */
    public void addNumber(int type, String number) {
        boolean isExist = false;
        for (Number n : numbers) {
            if (n.getType() == type && n.getNumber().equals(number)) {
                isExist = true;
                break;
            }
        }

        if (!isExist) {
            numbers.add(new Number(type, number));
        }
    }

    public static class Number {

        private int type;
        private String number;

        public Number(int type, String number) {
            this.type = type;
            this.number = number;
        }

        public int getType() {
            return type;
        }

        public String getNumber() {
            return number;
        }
    }

}
