/*
 * Holds one SIP account's id, login, password and domain, which the constructor sets, plus a
 * registration status that changes later. Only the id and the status have setters. getFullLogin
 * joins login and domain into the login@domain form that the drawer rows show.
 */
package kr.dorretix.model;

/**
 * One registered SIP account: its credentials, the domain it registers at and its latest status.
 */
public class Account {

    private long id;
    private String login;
    private String password;
    private String domain;
    private RegStatus status;

    public Account(long id, String login, String password, String domain) {
        this.id = id;
        this.login = login;
        this.password = password;
        this.domain = domain;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * Null until the first status is set.
     */
    public RegStatus getStatus() {
        return status;
    }

    public void setStatus(RegStatus status) {
        this.status = status;
    }

    public String getFullLogin() {
        // Example: login 1001 and domain host give 1001@host; string concatenation writes a null
        // part as the word null.
        return login + "@" + domain;
    }
}
