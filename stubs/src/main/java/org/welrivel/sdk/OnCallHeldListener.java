package org.welrivel.sdk;

/**
 * Stands in for the VoIP SDK's call hold listener; called on the main thread.
 */
public interface OnCallHeldListener {

    enum HoldState {
        ACTIVE,
        LOCAL_HOLD,
        REMOTE_HOLD
    }

    void onCallHeld(HoldState state);
}
