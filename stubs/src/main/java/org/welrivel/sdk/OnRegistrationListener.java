package org.welrivel.sdk;

/**
 * Stands in for the VoIP SDK's registration listener; called on the main thread.
 */
public interface OnRegistrationListener {

    void onRegistered(long accountId);

    void onUnRegistered(long accountId);

    /**
     * The server's status code and reason phrase, or 408 when it gave no answer in time.
     */
    void onRegistrationFailed(long accountId, int statusCode, String statusText);
}
