package org.welrivel.sdk;

/**
 * Stands in for the VoIP SDK's call transfer listener; called on the main thread.
 */
public interface OnCallTransferListener {

    /**
     * The other side asked (REFER) to transfer the call to target.
     */
    void onCallTransferRequest(int callId, String target);

    /**
     * Progress of a transfer this side asked for: the status line of the other side's NOTIFY.
     */
    void onCallTransferState(int callId, int statusCode, String statusText);
}
