/*
 * Holds one SIP account's identity and last known status for display. An instance is built from an
 * SDK profile or from an id alone, and setStatus is its only mutation.
 */
package com.drarilio.mobileextension.android.sip.models;

import org.welrivel.api.SipProfile;

/**
 * One SIP account as the app shows it: the SDK's id, login and domain, plus the last status
 * posted for it (SipStatus codes).
 */
public class Account {
    private long id;
    private String login;
    private String domain;
    /**
     * Starts empty, so getFullLogin adds no port suffix when the id-only constructor is used.
     */
    private String usePort = "";
    /**
     * Stays 0 until setStatus is called.
     */
    private int status;

    /**
     * An account with only an id, as the add-account row of the drawer uses (-1).
     */
    public Account(long id) {
        this.id = id;
    }

    /**
     * usePort is appended to the full login, e.g. ":5060" when registration is disabled, else "".
     */
    public Account(long id, SipProfile profile, String usePort) {
        this.id = id;
        this.login = profile.username;
        this.domain = profile.domain;
        this.usePort = usePort;
    }

    public long getId() {
        return id;
    }

    public String getLogin() {
        return login;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * login@domain with the port, if any, e.g. "100@sip.example.com" or "100@:5060".
     */
    public String getFullLogin() {
        return login + "@" + domain + usePort;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * True for the same login and domain, whatever the ids.
     */
    public boolean compare(Account account) {
        // Ids, port suffix and status are ignored, so an account re-created under a new SDK id
        // still matches.
        return login.equals(account.login) && domain.equals(account.domain);
    }
}
