package org.welrivel.api;

import android.os.RemoteException;

/**
 * Stands in for the VoIP SDK's service interface: only the version SipManager asks for.
 */
public interface ISipService {

    int getVersion() throws RemoteException;
}
