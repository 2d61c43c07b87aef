/*
 * Keeps the process-wide state of the SIP client: a static self-reference, the account list, an
 * Otto bus, the intent of a running call and the managers. All of these are created or assigned in
 * onCreate, so getApp and the getters return null before it runs. addAcc, removeAcc and
 * updateAccStatus first change the list and then post a RegStatus, so a subscriber reading
 * getAccounts during that event already sees the change. Every setCallIntent likewise posts a
 * CallInProgressIntent, and isCallConnected reads the same field.
 */
package kr.dorretix;

import android.content.Intent;
import android.util.Log;

import com.squareup.otto.Bus;

import java.util.ArrayList;

import kr.dorretix.model.Account;
import kr.dorretix.model.RegStatus;
import kr.dorretix.util.CallInProgressIntent;
import kr.dorretix.util.MissedCallsUtils;
import kr.dorretix.util.managers.ContactsManager;
import kr.dorretix.util.managers.TextMessageManager;

import org.welrivel.api.SipProfile;
import org.welrivel.sdk.AbtoApplication;

/**
 * The application: the registered accounts (kept in memory only), the event bus every account
 * status goes out on, the intent that reopens a running call, and one of each manager.
 */
public class App extends AbtoApplication {

    private static final String TAG = "App";
    /**
     * Assigned in onCreate; null until then.
     */
    private static App app;

    /**
     * addAcc adds an id only when findAcc misses it, and entries keep the order they were added
     * in.
     */
    private final ArrayList<Account> accounts = new ArrayList<>();
    private Bus bus;
    private Intent callIntent;
    private ContactsManager contactsManager;
    private TextMessageManager textMessageManager;
    private MissedCallsUtils missedCallsUtils;

    public static App getApp() {
        return app;
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    @Override
    public void onCreate() {
        // Runs before getAbtoPhone is used for the text manager below.
        super.onCreate();
        app = this;
        // The default enforcer: posts and registrations only from the main thread.
        bus = new Bus();
        contactsManager = new ContactsManager(this);
        textMessageManager = new TextMessageManager(getAbtoPhone(), this);
        missedCallsUtils = new MissedCallsUtils(this);
    }

    public Bus getBus() {
        return bus;
    }

    /**
     * The list itself, not a copy.
     */
    public ArrayList<Account> getAccounts() {
        return accounts;
    }

    /**
     * Adds the SDK config's account of this id, or finds it when already listed, and posts it as
     * registered.
     */
    public void addAcc(long id) {
        if (findAcc(id) == null) {
            SipProfile profile = getAbtoPhone().getConfig().getAccount(id);
            // Keeps what follows the first colon. "sip:example.org" gives indexOf 3 and
            // "example.org", and "sip:host:5060" gives "host:5060". With no colon, indexOf is -1,
            // so the whole reg_uri is kept.
            String domain = profile.reg_uri.substring(profile.reg_uri.indexOf(":") + 1);
            accounts.add(new Account(id, profile.username, profile.password, domain));
        }
        // Posted on both paths, so an id already listed is marked registered again rather than
        // added twice.
        updateAccStatus(new RegStatus(id, RegStatus.REGISTERED));
    }

    /**
     * The account leaves the list before UNREGISTERED is posted, so subscribers see the list
     * without it.
     */
    public void removeAcc(long id) {
        Account account = findAcc(id);
        if (account != null) accounts.remove(account);
        // Posted even when no listed account had this id.
        bus.post(new RegStatus(id, RegStatus.UNREGISTERED));
    }

    public void removeAllAcc() {
        // Posts nothing, unlike removeAcc, so subscribers are not told.
        accounts.clear();
    }

    /**
     * Sets the status on the account of its id, or on every account for id -1, then posts it.
     */
    public void updateAccStatus(RegStatus status) {
        for (Account account : accounts) {
            // A status with id -1 lands on every account; any other id lands only on the matching
            // ones.
            if (status.getAccId() == -1 || account.getId() == status.getAccId()) {
                account.setStatus(status);
            }
        }
        // Posted even when no account matched.
        bus.post(status);
    }

    public void updateAccountId(long oldId, long newId) {
        Account account = findAcc(oldId);
        // No effect when oldId is not listed.
        if (account != null) account.setId(newId);
    }

    private Account findAcc(long id) {
        // Linear scan returning the first match, or null.
        for (Account account : accounts) {
            if (account.getId() == id) return account;
        }
        return null;
    }

    public Intent getCallIntent() {
        return callIntent;
    }

    /**
     * Null when no call screen is waiting to be reopened. Every change is posted, so the service's
     * notification opens the call screen, or the main screen again for null.
     */
    public void setCallIntent(Intent callIntent) {
        this.callIntent = callIntent;
        bus.post(new CallInProgressIntent(callIntent));
    }

    public boolean isCallConnected() {
        // Judged only by the stored intent, so it turns false as soon as setCallIntent(null) runs.
        return callIntent != null;
    }

    public ContactsManager getContactsManager() {
        return contactsManager;
    }

    public TextMessageManager getTextMessageManager() {
        return textMessageManager;
    }

    public MissedCallsUtils getMissedCallsUtils() {
        return missedCallsUtils;
    }
}
