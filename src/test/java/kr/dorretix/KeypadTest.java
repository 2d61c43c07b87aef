/*
 * Tests the keypad on the main screen. It types keys with clicks and long presses and reads the
 * dialled number back from et_dial_number. It then checks the intents that the add-contact, call
 * and pickup buttons start, first with one account and then with a second added through Drawer.
 * Finally it checks that tel: VIEW intents fill the number on a fresh screen and on a running one.
 */
package kr.dorretix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;

import kr.dorretix.activity.CallActivity;
import kr.dorretix.activity.MainActivity;
import kr.dorretix.util.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The keypad.
 */
public class KeypadTest extends AppTestBase {

    @Test
    public void theKeypadTypesCallsPicksUpAddsAContactAndTakesTelNumbers() throws Exception {
        MainActivity main = login("1001");
        long first = app.getAccounts().get(0).getId();
        idle();
        // A long press on 0 types "+", so the digits that follow read "+10025".
        longClick(main, R.id.tv_0);
        for (int key : new int[]{R.id.tv_1, R.id.tv_0, R.id.tv_0, R.id.tv_2, R.id.tv_5}) click(main.findViewById(key));
        assertEquals("+10025", number(main));
        // One backspace tap removes the last digit; the long press further down clears the whole
        // number.
        click(main.findViewById(R.id.iv_backspace));
        assertEquals("+1002", number(main));

        // Add-contact opens the system insert screen with the typed number prefilled as the phone.
        click(main.findViewById(R.id.rl_add_contact));
        Intent insert = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_TYPE, insert.getType());
        assertEquals("+1002", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        // One account: the call screen at once.
        click(main.findViewById(R.id.rl_audio_call));
        Intent call = nextActivity(CallActivity.class);
        assertEquals("+1002", call.getStringExtra("NUMBER"));
        // With one account, the call carries that account's id directly, without a chooser.
        assertEquals(first, call.getLongExtra("ACC_ID", 0));
        longClick(main, R.id.iv_backspace);
        assertEquals("", number(main));

        // Two accounts: the pickup button asks which one dials the pickup code.
        Drawer.addAccount(main, "1004", "pass1004");
        waitFor("the second account", () -> app.getAccounts().size() == 2);
        long second = app.getAccounts().get(1).getId();
        // Before any code is set the pickup dials "**"; after setCatchCallCode it dials "*8" on
        // the account picked in the chooser's second row.
        assertEquals("**", pickUp(main, 1).getStringExtra("NUMBER"));
        PrefUtils.setCatchCallCode(app, "*8");
        Intent pickup = pickUp(main, 1);
        assertEquals("*8", pickup.getStringExtra("NUMBER"));
        assertEquals(second, pickup.getLongExtra("ACC_ID", 0));

        // A tel: number fills the keypad when the screen starts, and newIntent replaces it on a
        // screen that is already running.
        ActivityController<MainActivity> viewer = Robolectric.buildActivity(MainActivity.class, tel("5551234")).setup();
        idle();
        assertEquals("5551234", number(viewer.get()));
        viewer.newIntent(tel("+4930"));
        assertEquals("+4930", number(viewer.get()));
    }

    /**
     * Taps the pickup button and picks the account of that row in the chooser.
     */
    private Intent pickUp(MainActivity main, int row) {
        // The rl_video_call view acts as the pickup button here, and with two accounts it opens
        // the account chooser.
        click(main.findViewById(R.id.rl_video_call));
        RecyclerView accounts = dialog().findViewById(R.id.rv_list);
        assertTrue(accounts.isShown());
        assertEquals(2, accounts.getAdapter().getItemCount());
        click(row(accounts, row));
        return nextActivity(CallActivity.class);
    }

    /**
     * A tel: VIEW intent, sent to the activity the manifest names for it.
     */
    private Intent tel(String number) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + number));
        // The intent is aimed at whichever activity the package manager resolves for tel: VIEW, so
        // the test follows the manifest's choice.
        return view.setClassName(app, app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
    }

    private static String number(Activity activity) {
        return text(activity, R.id.et_dial_number);
    }

    private static void longClick(Activity activity, int id) {
        // Asserting first that the key is shown keeps the test from long-pressing a key a user
        // could not reach.
        assertTrue(activity.findViewById(id).isShown());
        activity.findViewById(id).performLongClick();
        idle();
    }
}
