package org.welrivel.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stands in for the VoIP SDK's service: a plain started service that runs while the SDK is
 * initialized (AbtoPhone starts and stops it). The SIP work itself runs in AbtoPhone.
 */
public class ABTOSipService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
