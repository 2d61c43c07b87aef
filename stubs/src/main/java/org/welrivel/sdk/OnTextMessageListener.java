package org.welrivel.sdk;

/**
 * Stands in for the VoIP SDK's incoming message listener; called on the main thread after the
 * message is stored.
 */
public interface OnTextMessageListener {

    /**
     * E.g. ("sip:1002@127.0.0.1", "sip:1001@127.0.0.1", "hello").
     */
    void onTextMessageReceived(String fromUri, String toUri, String body);
}
