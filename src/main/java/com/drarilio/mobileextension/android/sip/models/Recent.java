/*
 * Holds one call-log entry for display: name, number, two date strings, an int passed as typeRes,
 * and an optional image and contact id. The long constructor fills all of these. The short one
 * leaves image null and contactId zero, so entries built with it report null from getImage and
 * zero from getContactId.
 */
package com.drarilio.mobileextension.android.sip.models;

public class Recent {
    private long id;
    private String name;
    private String number;
    private String date;
    private String image;
    private long contactId;
    private String headerDate;
    private int typeRes;
    /**
     * Zero until setHeaderPosition is called, since neither constructor sets it.
     */
    private int headerPosition;

    public Recent(long id, String name, String number, String date, String headerDate, String image, int typeRes, long contactId) {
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
     * Unlike the other constructor, takes no image or contactId, so those keep their defaults of
     * null and zero.
     */
    public Recent(long id, String name, String number, String date, String headerDate,int typeRes) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.date = date;
        this.typeRes = typeRes;
        this.headerDate=headerDate;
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
