/*
 * Immutable value for one chat-list row; every field is set in the constructor and only read
 * afterwards.
 */
package com.drarilio.mobileextension.android.sip.models;

/**
 * One row of the chat list: the remote party and its latest message. The date is the text passed
 * in.
 */
public class Chat {
    private String number;
    private String name;
    private String avatar;
    private String lastMessage;
    private String date;
    /**
     * Taken as given; nothing here derives the read state from the messages.
     */
    private boolean isRead;

    /**
     * Arguments are stored as they arrive, with no null checks.
     */
    public Chat(String number, String name, String avatar, String lastMessage, String date, boolean isRead) {
        this.number = number;
        this.name = name;
        this.avatar = avatar;
        this.lastMessage = lastMessage;
        this.date = date;
        this.isRead = isRead;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public String getDate() {
        return date;
    }

    public boolean isRead() {
        return isRead;
    }
}
