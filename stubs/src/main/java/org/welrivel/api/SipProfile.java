package org.welrivel.api;

/**
 * Stands in for the VoIP SDK's account profile: one SIP account of the config, kept in memory.
 */
public class SipProfile {
    public long id;
    /**
     * "sip:" + domain, the domain being the server's host[:port] as the user typed it.
     */
    public String reg_uri;
    public String username;
    public String password;
    /**
     * Authentication id for digest credentials; the username is used when it is empty.
     */
    public String auth_id;
    public String display_name;
    /**
     * Registration expiry in seconds; 0 means the account does not register.
     */
    public int expires;
}
