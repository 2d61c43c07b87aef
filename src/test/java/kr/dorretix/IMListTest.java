/*
 * Tests the IM tab of the main screen against FarEnd peers that send real SIP MESSAGEs. Each test
 * logs in, lets peers message the account, waits for the notification or list change, and then
 * checks rows, read marks, the new-chat dialog and the notification's intent. notification finds
 * the new-message notification by its title, and message reads a row's last-message text.
 */
package kr.dorretix;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import kr.dorretix.ContactsTest.Phonebook;
import kr.dorretix.activity.ChatActivity;
import kr.dorretix.activity.MainActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static kr.dorretix.ContactsTest.names;
import static kr.dorretix.ContactsTest.phone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The IM list, one row per peer with its last message and an unread mark, refreshed by
 * incoming messages; the new-chat dialog; the message notification opens this tab.
 */
public class IMListTest extends AppTestBase {

    @Test
    public void theListShowsEachPeerOnceWithItsLastMessageAndRefreshes() throws Exception {
        MainActivity main = login("1001");
        FarEnd bob = farEnd("1002");
        // The first message comes before the tab is opened, so the list must load it rather than
        // only react to live messages.
        bob.message("1001", "first");
        waitFor("the message notification", () -> notification() != null);
        tab(main, R.id.nav_im);
        assertEquals(app.getString(R.string.im), main.getSupportActionBar().getTitle());
        RecyclerView list = main.findViewById(R.id.rv_im_list);
        // One row for the single peer 1002, with the unread mark shown.
        assertEquals(Arrays.asList("1002"), names(list));
        assertEquals("first", message(row(list, 0)));
        assertTrue(row(list, 0).findViewById(R.id.read_state).isShown());

        bob.message("1001", "second");
        // The second message replaces the row's text, and the count stays 1, so a peer never gets
        // a second row.
        waitFor("the list to show the last message", () -> "second".equals(message(row(list, 0))));
        assertEquals(1, list.getAdapter().getItemCount());

        // Read in the chat, the peer's mark goes when the next message refreshes the list.
        click(row(list, 0));
        // Opening the chat marks peer 1002 read; the list only shows this once the next message,
        // from 1003, refreshes it.
        start(nextActivity(ChatActivity.class));
        idle();
        farEnd("1003").message("1001", "hey");
        waitFor("the second peer", () -> list.getAdapter().getItemCount() == 2);
        // The newest peer comes first, with 1003 unread and 1002 now read.
        assertEquals(Arrays.asList("1003", "1002"), names(list));
        assertTrue(row(list, 0).findViewById(R.id.read_state).isShown());
        assertFalse(row(list, 1).findViewById(R.id.read_state).isShown());
    }

    @Test
    public void theNewChatDialogOpensAChatWithAContactOrATypedNumber() {
        Phonebook.set(phone(1, "Amy", "1003"));
        MainActivity main = login("1001");
        tab(main, R.id.nav_im);

        click(main.findViewById(R.id.b_new_message));
        Dialog dialog = dialog();
        RecyclerView contacts = dialog.findViewById(R.id.rv_list);
        // The dialog lists the phonebook contact; tapping it closes the dialog and opens a chat
        // with that contact's number.
        assertEquals(Arrays.asList("Amy"), names(contacts));
        click(row(contacts, 0));
        assertFalse(dialog.isShowing());
        assertEquals("1003", nextActivity(ChatActivity.class).getStringExtra(ChatActivity.CONTACT_NUMBER));

        click(main.findViewById(R.id.b_new_message));
        dialog = dialog();
        click(dialog.findViewById(R.id.b_done));
        // Done with an empty field only shows a toast and keeps the dialog open; a typed number
        // opens a chat with it.
        assertEquals(app.getString(R.string.number_is_empty), toast());
        assertTrue(dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.et_search)).setText("1004");
        click(dialog.findViewById(R.id.b_done));
        assertEquals("1004", nextActivity(ChatActivity.class).getStringExtra(ChatActivity.CONTACT_NUMBER));
    }

    @Test
    public void theMessageNotificationOpensTheImTab() throws Exception {
        login("1001");
        farEnd("1002").message("1001", "hello");
        waitFor("the message notification", () -> notification() != null);

        // The notification's saved content intent starts a new MainActivity, which must land on
        // the IM tab instead of the keypad.
        ActivityController<MainActivity> screen = screen(shadowOf(notification().contentIntent).getSavedIntent());
        MainActivity opened = screen.get();
        waitFor("the IM tab", () -> opened.getActiveFragment() == R.id.nav_im);
        assertEquals(app.getString(R.string.im), opened.getSupportActionBar().getTitle());
        assertTrue(opened.findViewById(R.id.rv_im_list).isShown());
        assertFalse(opened.findViewById(R.id.et_dial_number).isShown());

        // Closed on this tab, the list no longer takes the next message's notification away.
        screen.pause().stop().destroy();
        farEnd("1003").message("1001", "hi");
        waitFor("the next message notification", () -> notification() != null);
        idle();
        // The notification must still be there after idle(), once the screen that was showing the
        // IM tab is gone.
        assertNotNull(notification());
    }

    private Notification notification() {
        // Returns the first notification whose title is the new-message string, or null when none
        // is shown.
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (app.getString(R.string.new_message).equals(n.extras.getString(Notification.EXTRA_TITLE))) return n;
        }
        return null;
    }

    private static String message(View row) {
        // The last-message text of a list row.
        return ((TextView) row.findViewById(R.id.tv_msg)).getText().toString();
    }
}
