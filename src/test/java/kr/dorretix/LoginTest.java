/*
 * Drives the login screen under Robolectric and checks where each outcome leads: a fresh start
 * keeps the form, a registered or saved login moves on to the main screen, and bad input keeps the
 * form and shows a toast. login() returns the main screen only after registration has gone
 * through, so the tests can read the accounts and the action bar straight after it. The battery
 * test then restarts the main screen to show that its prompt appears only once.
 */
package kr.dorretix;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import kr.dorretix.activity.LoginActivity;
import kr.dorretix.activity.MainActivity;
import kr.dorretix.model.RegStatus;
import kr.dorretix.util.PrefUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, the login and the battery prompt.
 */
public class LoginTest extends AppTestBase {

    @Test
    public void startOpensLoginAndGoesStraightToMainOnceRegistered() {
        Activity first = launch();
        assertTrue(first instanceof LoginActivity);
        // Nothing is registered yet, so the form stays up instead of handing over.
        assertFalse(first.isFinishing());

        login("1001");
        // A second launch after registering: the login screen finishes at once, and the next
        // started activity is the main screen.
        Activity again = launch();
        assertTrue(again.isFinishing());
        nextActivity(MainActivity.class);
    }

    @Test
    public void loginRegistersAndOpensMainWithTheService() {
        MainActivity main = login("1001");

        assertEquals(1, app.getAccounts().size());
        assertEquals("1001@" + DOMAIN, app.getAccounts().get(0).getFullLogin());
        assertEquals(RegStatus.REGISTERED, app.getAccounts().get(0).getStatus().getStatus());
        // The title is polled rather than read once; note the two spaces between Keypad and the
        // account.
        waitFor("the keypad title", () -> ("Keypad  1001@" + DOMAIN).equals(main.getSupportActionBar().getTitle()));
    }

    @Test
    public void wrongPasswordShowsTheServerReasonAndKeepsTheForm() {
        LoginActivity login = launch();
        type(login, R.id.et_username, "1001");
        type(login, R.id.et_password, "wrong");
        type(login, R.id.et_domain, DOMAIN);
        click(login.findViewById(R.id.b_register));

        // The expected toast is the failure message followed by the reason the failed registration
        // carried.
        waitFor("the failure toast", () -> "Registration failed. Wrong password".equals(toast()));
        assertFalse(login.isFinishing());
        // No screen was started and no account was kept, so a failed registration leaves nothing
        // behind.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(app.getAccounts().isEmpty());
    }

    @Test
    public void anEmptyFieldIsRefused() {
        LoginActivity login = launch();
        type(login, R.id.et_username, "1001");
        type(login, R.id.et_domain, DOMAIN);
        // The password is left empty. The toast is read at once, without waitFor, so the check
        // runs before any registration.
        click(login.findViewById(R.id.b_register));

        assertEquals("Please fill in all fields", toast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aSavedLoginRegistersByItselfOnTheNextStart() {
        // What an earlier login saved; auto-login is on by default.
        PrefUtils.setLogin(app, "1002");
        PrefUtils.setPassword(app, "pass1002");
        PrefUtils.setDomain(app, DOMAIN);

        // There is no typing here: launching alone has to register with the stored values and move
        // on.
        launch();
        nextActivity(MainActivity.class);
        assertEquals("1002@" + DOMAIN, app.getAccounts().get(0).getFullLogin());
    }

    @Test
    public void theFirstMainScreenAsksOnceToLeaveBatteryOptimisation() {
        // Keeps the app under battery optimisation, so the main screen has reason to ask.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), false);
        login("1001");

        AlertDialog prompt = (AlertDialog) dialog();
        assertTrue(prompt.isShowing());
        click(prompt.getButton(DialogInterface.BUTTON_POSITIVE));
        // The positive button opens the system request to exempt the app.
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());

        // Forgets the dialogs shown so far, so dialog() can only find one raised by the second
        // main screen. Null then proves the prompt comes once.
        ShadowDialog.reset();
        start(new Intent(app, MainActivity.class));
        assertNull(dialog());
    }
}
