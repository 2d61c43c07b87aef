/*
 * Pairs an account id with one of five registration codes, logs itself through App.log as soon as
 * it is built, and maps the code to readable text.
 */
package kr.dorretix.model;

import kr.dorretix.App;

public class RegStatus {

    /**
     * The codes are plain ints, not an enum, so the constructor accepts any int.
     */
    public static final int REGISTERED = 101;
    public static final int TRYING_TO_REGISTER = 102;
    public static final int UNREGISTERED = 103;
    public static final int FAILED = 104;
    public static final int LOST_CONNECTION = 105;

    private long accId;
    private int status;

    /**
     * Every instance writes a log line on creation, so each status built anywhere shows up in the
     * log.
     */
    public RegStatus(long accId, int status) {
        this.accId = accId;
        this.status = status;
        log();
    }

    private void log() {
        App.log("accId: " + accId + "; status: " + this.toString());
    }

    public long getAccId() {
        return accId;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Codes outside 101 to 105 match no case and give an empty string.
     */
    @Override
    public String toString() {
        String value = "";
        switch (status) {
            case REGISTERED:
                value = "Registered";
                break;

            case TRYING_TO_REGISTER:
                value = "Trying to register";
                break;

            case UNREGISTERED:
                value = "Unregistered";
                break;

            case FAILED:
                value = "Failed to register";
                break;

            case LOST_CONNECTION:
                value = "No network available";
                break;
        }
        return value;
    }
}
