/*
 * Runs as a sticky foreground service that wires the phone SDK's callbacks into the app. On
 * successful initialization it adds each stored account and starts registration. It then tracks
 * registered and failed accounts, reports lost network, raises missed-call notifications and opens
 * the call screen for incoming calls. onCreate fetches the App and the phone and joins the event
 * bus, and onStartCommand holds a Wi-Fi lock, installs the listeners and enters the foreground.
 * Each status change calls updateForeground, which rebuilds the ongoing notification from
 * app.getCallIntent(), and onDestroy undoes all of this.
 */
package kr.dorretix.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import kr.dorretix.App;
import kr.dorretix.activity.CallActivity;
import kr.dorretix.activity.MainActivity;
import kr.dorretix.model.Account;
import kr.dorretix.model.RegStatus;
import kr.dorretix.util.CallInProgressIntent;
import kr.dorretix.util.NotificationBuilder;
import kr.dorretix.util.NumberUtils;
import kr.dorretix.util.PrefUtils;
import kr.dorretix.util.managers.NotificationsHandler;

import org.welrivel.sdk.AbtoPhone;
import org.welrivel.sdk.OnRegistrationListener;
import org.welrivel.utils.CallLog;
import org.welrivel.utils.Log;

public class EventHandlerService extends Service {

    private AbtoPhone abtoPhone;
    private App app;
    private NotificationsHandler mNotificationManager;
    private static final int NOTIFICATION_ID = 11011;
    private final String WIFI_LOCK = "WIFI_LOCK12345";
    private WifiManager.WifiLock wifiLock;
    /**
     * Retries left after a registration failure. It is reset to 2 on each success, so a run of
     * failures gets at most two extra register calls.
     */
    private int registerCount = 2;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Rebuilt on every start command. onCreate runs first, so app and abtoPhone are set before
        // initListeners uses them.
        mNotificationManager = new NotificationsHandler(this, (NotificationManager) getSystemService(NOTIFICATION_SERVICE));
        WifiManager manager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // The lock is reference-counted, so each acquire needs its own release before Wi-Fi is let
        // go. A repeated start keeps the one lock.
        if (wifiLock == null)
            wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, WIFI_LOCK);
        wifiLock.setReferenceCounted(true);
        if (!wifiLock.isHeld()) {
            wifiLock.acquire();
        }
        initListeners();
        updateForeground();
        // START_STICKY asks the system to recreate the service after it is killed, which runs this
        // method and its listener setup again.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = App.getApp();
        abtoPhone = app.getAbtoPhone();
        app.getBus().register(this);
    }

    private void initListeners() {

        // Every initialize state is posted on the bus. Only SUCCESS goes on to add the accounts,
        // post a trying-to-register status and call register.
        abtoPhone.setInitializeListener((initializeState, reason) -> {
            App.log("SampleService: onInitializeState " + initializeState + " " + reason);
            app.getBus().post(initializeState);
            switch (initializeState) {
                case SUCCESS: {
                    try {
                        updateAccounts();

                        // Uses -1 rather than a real account id, as the network listener also
                        // does.
                        app.updateAccStatus(new RegStatus(-1, RegStatus.TRYING_TO_REGISTER));
                        updateForeground();
                        abtoPhone.register();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        abtoPhone.setRegistrationStateListener(new OnRegistrationListener() {
            @Override
            public void onRegistered(long accountID) {
                App.log("SampleService: onRegistered " + accountID);
                registerCount = 2;
                app.addAcc(accountID);
                updateForeground();
            }

            @Override
            public void onUnRegistered(long accountID) {
                App.log("SampleService: onUnRegistered " + accountID);
                app.removeAcc(accountID);
                updateForeground();
            }

            @Override
            public void onRegistrationFailed(long accountID, int errorCode, String description) {
                App.log("SampleService: onRegistrationFailed " + accountID + "; " + errorCode + " " + description);
                app.updateAccStatus(new RegStatus(accountID, RegStatus.FAILED));
                updateForeground();
                // Example: with registerCount at 2, the first failure retries and leaves 1, and
                // the second retries and leaves 0. The third only posts FAILED and refreshes the
                // notification.
                if (registerCount > 0) {
                    registerCount--;
                    try {
                        abtoPhone.register();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        abtoPhone.setNetworkEventListener((isConnected, reason) -> {
            App.log("SampleService: onNetworkStateChanged " + isConnected + " " + reason);
            // Only a lost connection is acted on. A restored connection is just logged and does
            // not re-register here.
            if (!isConnected) {
                app.updateAccStatus(new RegStatus(-1, RegStatus.LOST_CONNECTION));
                updateForeground();
            }
        });

        abtoPhone.setCallLogAddedListener(callId -> {
            CallLog callLog = abtoPhone.getCallLogById(callId);

            if (callLog == null) {
                return;
            }
            // An incoming call that lasted zero seconds and was not hung up locally counts as
            // missed. Its id is stored, and a notification is shown that opens MainActivity on its
            // RECENT fragment.
            if (callLog.isIncoming() && callLog.getDuration() == 0 && !callLog.isLocalHangUp()) {
                app.getMissedCallsUtils().addMissedCallId(callLog.get_id());
                Intent callIntent = new Intent(EventHandlerService.this, MainActivity.class);
                callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                callIntent.putExtra(MainActivity.OPEN_FRAGMENT, MainActivity.RECENT);
                mNotificationManager.notifyMissedCall(callIntent);
            }
        });

        abtoPhone.setIncomingCallListener((call, accId) -> {
            Intent incomingCallIntent = new Intent(EventHandlerService.this, CallActivity.class);
            incomingCallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The caller string is shortened by NumberUtils.minifyNumber before it reaches
            // CallActivity. The extras mark the call as incoming and active, and say whether it is
            // a video call.
            incomingCallIntent.putExtra(CallActivity.NUMBER, NumberUtils.minifyNumber(call));
            Log.e("ios", "incoming No. : " + call);
            incomingCallIntent.putExtra(CallActivity.INCOMING, true);
            incomingCallIntent.putExtra(CallActivity.VIDEO_CALL, app.getAbtoPhone().isVideoCall());
            incomingCallIntent.putExtra(CallActivity.ACTIVE_CALL, true);
            incomingCallIntent.putExtra(CallActivity.ACC_ID, accId);
            startActivity(incomingCallIntent);
        });
    }

    private void updateAccounts() {
        ArrayList<Account> accounts = app.getAccounts();
        // 300 is the re-registration timeout passed to addAccount. When registration is disabled
        // it becomes 0, matching what DialogAddAccount passes.
        int expiration = !PrefUtils.isDisableRegistration(this) ? 300 : 0;
        boolean isDoubleReg = PrefUtils.isDoubleRegistration(this);
        for (int i = 0; i < accounts.size(); i++) {

            Account account = accounts.get(i);
            // The last argument is true only for the first account in the list. The id the SDK
            // returns is stored against the app's account id through updateAccountId.
            long accId = abtoPhone.getConfig().addAccount(
                    account.getDomain(),
                    null,
                    account.getLogin(),
                    account.getPassword(),
                    PrefUtils.getAuthenticationId(this),
                    "",
                    expiration,
                    isDoubleReg,
                    i == 0
            );
            app.updateAccountId(account.getId(), accId);
        }
        accounts.clear();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The SDK listeners are cleared first so that no callback reaches this stopped service.
        abtoPhone.setRegistrationStateListener(null);
        abtoPhone.setNetworkEventListener(null);
        abtoPhone.setInitializeListener(null);
        abtoPhone.setCallLogAddedListener(null);
        abtoPhone.setIncomingCallListener(null);
        app.getBus().unregister(this);
        stopForeground(true);
        // Releases the one acquire made in onStartCommand.
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    /**
     * Called through the event bus. It shows the ongoing notification built from the intent
     * carried by the event instead of app.getCallIntent().
     */
    @Subscribe
    public void onCallInProgressIntent(CallInProgressIntent intent) {
        startForeground(NOTIFICATION_ID, NotificationBuilder.build(EventHandlerService.this, intent.getIntent()));
    }

    /**
     * Posting again with the same NOTIFICATION_ID replaces the existing notification rather than
     * adding a second one.
     */
    private void updateForeground() {
        startForeground(NOTIFICATION_ID, NotificationBuilder.build(EventHandlerService.this, app.getCallIntent()));
    }
}
