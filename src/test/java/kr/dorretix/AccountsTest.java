/*
 * Tests the account drawer of MainActivity through the running app. The first test logs in, opens
 * the drawer, then adds and removes accounts as a user would, and checks rows, toasts and dialogs.
 * The second test calls App.updateAccStatus, addAcc and removeAcc directly, using accounts added
 * to the phone's config. It checks how statuses reach the rows and when the app returns to the
 * login screen. Both tests rely on AppTestBase for the App, the bounded waits and the starting of
 * activities.
 */
package kr.dorretix;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kr.dorretix.activity.LoginActivity;
import kr.dorretix.activity.MainActivity;
import kr.dorretix.model.RegStatus;
import kr.dorretix.service.EventHandlerService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.welrivel.service.ABTOSipService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The accounts in the drawer, and the rules it rests on: a status reaches its account, or
 * every account for id -1, and the main screen answers each status.
 */
public class AccountsTest extends AppTestBase {

    @Test
    public void accountsAreListedAddedRefusedAndUnregistered() throws Exception {
        // login leaves 1001 registered and starts the main screen from the app's own intent.
        MainActivity main = login("1001");
        // Needed before the unregister tap at the end, which looks at the running services.
        servicesRunning();
        RecyclerView list = openDrawer(main);
        // The list has one item more than there are accounts; 1002 later lands at index 1 while
        // the count rises to 3.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("1001@" + DOMAIN + " Registered", Drawer.account(list, 0));

        Dialog add = Drawer.addRow(list);
        // An empty password is refused with a toast before anything registers.
        Drawer.submit(add, "1002", "", DOMAIN);
        assertEquals("Please fill in all fields", toast());
        // An account with the same login and domain is refused, and the dialog stays open for
        // another try.
        Drawer.submit(add, "1001", "pass1001", DOMAIN);
        assertEquals("An account with this username and domain already exists", toast());
        assertTrue(add.isShowing());
        Drawer.submit(add, "1002", "pass1002", DOMAIN);
        // Registration does not finish within the submit, so the test waits for the list to grow.
        waitFor("1002 in the list", () -> list.getAdapter().getItemCount() == 3);
        assertEquals("1002@" + DOMAIN + " Registered", Drawer.account(list, 1));

        // The server refuses the wrong password, so the count stays at 3 and only the toast
        // reports the failure.
        Drawer.submit(Drawer.addRow(list), "1003", "wrong", DOMAIN);
        // Taken right after the submit, this is the progress dialog shown while registering.
        Dialog registering = dialog();
        waitFor("the failure toast", () -> "Failed to register".equals(toast()));
        assertFalse("the progress dialog stays up", registering.isShowing());
        assertEquals(3, list.getAdapter().getItemCount());

        // Tapping 1002's row opens a confirmation, and its positive button removes the account.
        click(row(list, 1));
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor("1002 to leave the list", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("1001@" + DOMAIN + " Registered", Drawer.account(list, 0));

        // Unregistering the last account empties the app's list and returns to login with
        // KEY_ON_BACK_PRESSED set.
        click(main.findViewById(R.id.tv_unregister));
        Intent back = nextActivity(LoginActivity.class);
        assertTrue(back.getBooleanExtra(LoginActivity.KEY_ON_BACK_PRESSED, false));
        assertTrue(app.getAccounts().isEmpty());
        // Started with that flag, the login screen must stay open and must not move on by itself.
        LoginActivity login = start(back);
        idle();
        assertFalse(login.isFinishing());
        // No next activity means the login screen did not start the main screen.
        assertNull("auto-login ran", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aStatusGoesToItsAccountOrToAllAndTheMainScreenAnswersEach() {
        // Two accounts of the SDK config, listed as registered (what the service does).
        long first = account("1001");
        // The main screen is started directly without login, so only these two accounts are
        // listed.
        long second = account("1002");
        MainActivity main = start(new Intent(app, MainActivity.class));
        RecyclerView list = openDrawer(main);

        // A FAILED status for one id changes only that account's row.
        app.updateAccStatus(new RegStatus(first, RegStatus.FAILED));
        assertEquals("1001@" + DOMAIN + " Failed to register", Drawer.account(list, 0));
        assertEquals("1002@" + DOMAIN + " Registered", Drawer.account(list, 1));
        assertNull("only the account being added gets a toast", toast());
        app.updateAccStatus(new RegStatus(-1, RegStatus.LOST_CONNECTION));
        assertEquals("1001@" + DOMAIN + " No network available", Drawer.account(list, 0));
        assertEquals("1002@" + DOMAIN + " No network available", Drawer.account(list, 1));
        // A later status for one id overrides the broadcast status for that account alone.
        app.updateAccStatus(new RegStatus(second, RegStatus.REGISTERED));
        assertEquals("1002@" + DOMAIN + " Registered", Drawer.account(list, 1));

        // The account being added through the dialog: its failure is told once.
        Drawer.submit(Drawer.addRow(list), "1003", "pass1003", DOMAIN);
        // The dialog's account is expected to get the id after second.
        long added = second + 1;
        app.updateAccStatus(new RegStatus(added, RegStatus.FAILED));
        assertEquals("Failed to register", toast());
        ShadowToast.reset();
        // A repeated FAILED for the same account raises no second toast, so after the reset none
        // is found.
        app.updateAccStatus(new RegStatus(added, RegStatus.FAILED));
        assertNull(toast());

        // One account leaves: told; the last leaves: back to the login screen.
        app.removeAcc(second);
        // idle lets posted work run before the toast and the count are read.
        idle();
        assertEquals("Unregistered", toast());
        // first and the extra item remain; 1003 was never listed because its registration failed.
        assertEquals(2, list.getAdapter().getItemCount());
        assertFalse(main.isFinishing());
        // No idle is needed here, because nextActivity runs the looper until the start request
        // appears.
        app.removeAcc(first);
        assertTrue(nextActivity(LoginActivity.class).getBooleanExtra(LoginActivity.KEY_ON_BACK_PRESSED, false));
        assertTrue(main.isFinishing());
    }

    /**
     * An account of the SDK config at the test server, listed by the app as registered.
     */
    private long account(String user) {
        // The id returned by the config is what the app's lists and statuses use for this account.
        long id = app.getAbtoPhone().getConfig().addAccount(DOMAIN, null, user, "pass" + user, null, "", 300, false, false);
        app.addAcc(id);
        return id;
    }

    /**
     * Android lists the services the app runs (the main screen asks before unregistering);
     * Robolectric's list stays empty until told.
     */
    private void servicesRunning() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        // The app's event service and the SIP service are both reported as running.
        for (Class<?> type : new Class<?>[]{EventHandlerService.class, ABTOSipService.class}) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, type);
            running.add(info);
        }
        // Replaces the list of services that Robolectric reports for the app's ActivityManager.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(running);
    }
}
