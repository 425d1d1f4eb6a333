// Stands in for the SIP SDK (org.welrivel): one SIP account of AbtoPhoneCfg.
package org.welrivel.api;

public class SipProfile {
    public long id;
    public String domain;
    public String username;
    public String password;
    public String authId;
    public String displayName;
    public int expire;
    /** True while registered (at once for an account with registration disabled). */
    public volatile boolean active;
}
