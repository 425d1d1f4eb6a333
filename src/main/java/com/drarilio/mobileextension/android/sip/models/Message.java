/*
 * Holds one chat message: its id, whether it is outgoing, its text, and its date kept as a string,
 * all fixed at construction since there are no setters.
 */
package com.drarilio.mobileextension.android.sip.models;

public class Message {
    private long id;
    private boolean isOutgoing;
    private String body;
    private String date;

    public Message(long id, boolean isOutgoing, String body, String date) {
        this.id = id;
        this.isOutgoing = isOutgoing;
        this.body = body;
        this.date = date;
    }

    public long getId() {
        return id;
    }

    public boolean isOutgoing() {
        return isOutgoing;
    }

    public String getBody() {
        return body;
    }

    public String getDate() {
        return date;
    }
}
