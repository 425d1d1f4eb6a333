/*
 * Holds one address-book person with a list of typed phone numbers. The constructor always seeds
 * the list with one entry, and addNumber appends more while skipping exact repeats, so several
 * rows for the same person can be merged into one Contact.
 */
package com.drarilio.mobileextension.android.sip.models;

import java.util.ArrayList;

public class Contact {
    private long id;
    private String name;
    /**
     * Never empty after construction. getNumbers returns this same list object, so a caller's
     * changes to it show up here.
     */
    private ArrayList<Number> numbers;
    private String image;
    /**
     * Zero until setHeaderPosition is called, since the constructor does not set it.
     */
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
     * Adds nothing when an entry with the same type and an equal number string is already present.
     * For example, adding (2,"555") twice keeps one entry, while adding (1,"555") after (2,"555")
     * gives a second entry.
     */
    public void addNumber(int type, String number) {
        for(Number contactNumber : numbers) {
            if(contactNumber.getType() == type && contactNumber.getNumber().equals(number)) return;
        }
        numbers.add(new Number(type, number));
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
