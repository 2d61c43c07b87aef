/*
 * Exercises the chat screens against a FarEnd peer: a thread that is read, answered and deleted,
 * the sender chooser shown with two logged-in accounts, the refusal of an empty message and of a
 * chat with one's own number, and the IM list built from message rows put straight into the app's
 * content provider. A chat is opened either from a row of the IM list or through openChat's
 * new-chat dialog. Each test then reads the messages list, where row 0 is the newest, and checks
 * each row's side with assertIncoming or assertOutgoing.
 */
package kr.dorretix;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import javax.sip.address.SipURI;
import javax.sip.header.FromHeader;
import javax.sip.message.Request;

import kr.dorretix.activity.ChatActivity;
import kr.dorretix.activity.MainActivity;
import kr.dorretix.util.managers.TextMessageManager;

import org.junit.Test;
import org.welrivel.api.SipMessage;

import static kr.dorretix.ContactsTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A chat sends and receives, shows outgoing right and incoming left, marks what it shows
 * read, asks for the account when there are several, and is deleted; empty messages and chats
 * with oneself are refused; only the logged-in accounts' messages are shown.
 */
public class ChatTest extends AppTestBase {

    @Test
    public void aChatSendsReceivesMarksReadAndIsDeleted() throws Exception {
        MainActivity main = login("1001");
        FarEnd far = farEnd("1002");
        far.message("1001", "hello");
        tab(main, R.id.nav_im);
        RecyclerView chats = main.findViewById(R.id.rv_im_list);
        waitFor("the chat in the list", () -> chats.getAdapter().getItemCount() == 1);
        click(row(chats, 0));
        // Tapping the row asks for ChatActivity, and start launches the intent that the tap
        // produced.
        ChatActivity chat = start(nextActivity(ChatActivity.class));
        RecyclerView messages = chat.findViewById(R.id.rv_chat);
        waitFor("the message", () -> messages.getAdapter().getItemCount() == 1);
        assertIncoming(row(messages, 0), "hello");
        // Showing the message marks it read in the store.
        assertTrue(TextMessageManager.getAllMessages("1002", app.getAccounts()).get(0).isRead());

        type(chat, R.id.et_text, "hi there");
        click(chat.findViewById(R.id.ib_send));
        // The body of the MESSAGE request is exactly the typed text.
        assertEquals("hi there", FarEnd.body(far.await(Request.MESSAGE)));
        waitFor("the sent message", () -> messages.getAdapter().getItemCount() == 2);
        // Newest first, drawn from the bottom up.
        assertOutgoing(row(messages, 0), "hi there");
        // The input field is emptied after a send.
        assertEquals("", text(chat, R.id.et_text));

        far.message("1001", "bye");
        waitFor("the received message", () -> messages.getAdapter().getItemCount() == 3);
        assertIncoming(row(messages, 0), "bye");
        assertOutgoing(row(messages, 1), "hi there");
        // A message that arrives while the chat is open is marked read too, but only after a wait.
        waitFor("it to be read", () -> TextMessageManager.getAllMessages("1002", app.getAccounts()).get(0).isRead());

        menu(chat, R.id.menu_delete);
        // Deleting needs the confirm dialog's positive button; after it no message with 1002 is
        // left and the chat closes.
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(TextMessageManager.getAllMessages("1002", app.getAccounts()).isEmpty());
        waitFor("the chat to close", chat::isFinishing);
    }

    @Test
    public void withTwoAccountsTheSenderIsChosen() throws Exception {
        MainActivity main = login("1001");
        FarEnd far = farEnd("1002");
        Drawer.addAccount(main, "1003", "pass1003");
        waitFor("the second account", () -> app.getAccounts().size() == 2);

        ChatActivity chat = openChat(main, "1002");
        type(chat, R.id.et_text, "from the second");
        click(chat.findViewById(R.id.ib_send));
        // With two accounts a send opens a chooser instead of sending at once; its rows are the
        // accounts as user@domain, 1001 then 1003.
        Dialog chooser = dialog();
        assertTrue(chooser.isShowing());
        RecyclerView choices = chooser.findViewById(R.id.rv_list);
        assertEquals(Arrays.asList("1001@" + DOMAIN, "1003@" + DOMAIN), names(choices));
        click(row(choices, 1));
        Request message = far.await(Request.MESSAGE);
        assertEquals("from the second", FarEnd.body(message));
        // Row 1 chose 1003, which becomes the user of the request's From URI.
        assertEquals("1003", ((SipURI) ((FromHeader) message.getHeader(FromHeader.NAME)).getAddress().getURI()).getUser());
        assertFalse(chooser.isShowing());
    }

    @Test
    public void emptyMessagesAndChatsWithOneselfAreRefused() {
        MainActivity main = login("1001");
        ChatActivity chat = openChat(main, "1002");
        click(chat.findViewById(R.id.ib_send));
        // Sending with an empty field shows the enter_message toast, stores nothing and keeps the
        // chat open.
        assertEquals(app.getString(R.string.enter_message), toast());
        assertTrue(TextMessageManager.getAllMessages("1002", app.getAccounts()).isEmpty());
        assertFalse(chat.isFinishing());

        ChatActivity self = openChat(main, "1001");
        // A chat with the logged-in number 1001 shows a toast and finishes at once.
        assertEquals("You cannot chat with yourself", toast());
        assertTrue(self.isFinishing());
    }

    @Test
    public void onlyTheLoggedInAccountsMessagesAreShownNewestPerPeer() {
        MainActivity main = login("1001");
        long now = System.currentTimeMillis();
        // Stored for 1004, logged in earlier: not shown.
        store("1002", "1004", "to the other account", now);
        store("SELF", "1004", "from the other account", now - 1000);
        store("1002", "1001", "old", now - 3000);
        store("SELF", "1001", "newest", now - 2000);
        store("1003", "1001", "from 1003", now - 4000);

        tab(main, R.id.nav_im);
        RecyclerView chats = main.findViewById(R.id.rv_im_list);
        // Only 1001's rows count: 1002 has old and newest, 1003 one older row, so the peers are
        // ordered by latest message, 1002 first, and a row shows that latest text.
        assertEquals(Arrays.asList("1002", "1003"), names(chats));
        assertEquals("newest", ((TextView) row(chats, 0).findViewById(R.id.tv_msg)).getText().toString());

        click(row(chats, 0));
        ChatActivity chat = start(nextActivity(ChatActivity.class));
        RecyclerView messages = chat.findViewById(R.id.rv_chat);
        idle();
        // The thread with 1002 holds only its two 1001 rows, newest first.
        assertEquals(2, messages.getAdapter().getItemCount());
        assertOutgoing(row(messages, 0), "newest");
        assertIncoming(row(messages, 1), "old");
    }

    /**
     * Opens a chat with number through the IM list's new-chat dialog.
     */
    private ChatActivity openChat(MainActivity main, String number) {
        tab(main, R.id.nav_im);
        click(main.findViewById(R.id.b_new_message));
        Dialog newChat = dialog();
        ((TextView) newChat.findViewById(R.id.et_search)).setText(number);
        click(newChat.findViewById(R.id.b_done));
        Intent intent = nextActivity(ChatActivity.class);
        // The typed number reaches the chat unchanged as CONTACT_NUMBER.
        assertEquals(number, intent.getStringExtra(ChatActivity.CONTACT_NUMBER));
        return start(intent);
    }

    /**
     * A message row as the SDK stores it: from "SELF" (sent by account) or from a peer to account,
     * between 1002 and account for sent ones.
     */
    private void store(String from, String account, String body, long date) {
        // A SELF row is sent by account and always goes to 1002; any other from is itself the
        // peer, writing to account. For example store(SELF, "1004", ...) gives receiver 1002,
        // full_sender <sip:1004@DOMAIN> and full_receiver <sip:1002@DOMAIN>.
        String peer = from.equals(SipMessage.SELF) ? "1002" : from;
        ContentValues row = new ContentValues();
        row.put("sender", from);
        row.put("receiver", from.equals(SipMessage.SELF) ? peer : account);
        row.put("contact", peer);
        row.put("full_sender", "<sip:" + (from.equals(SipMessage.SELF) ? account : peer) + "@" + DOMAIN + ">");
        row.put("full_receiver", "<sip:" + (from.equals(SipMessage.SELF) ? peer : account) + "@" + DOMAIN + ">");
        row.put("body", body);
        row.put("date", date);
        // read 0 stores the row as unread.
        row.put("read", 0);
        app.getContentProvider().insert(SipMessage.MESSAGE_URI, row);
    }

    private static void assertIncoming(View row, String text) {
        // An incoming message uses the left bubble and leaves the right one hidden; assertOutgoing
        // checks the mirror image.
        assertTrue(row.findViewById(R.id.lay_left_msg).isShown());
        assertFalse(row.findViewById(R.id.lay_right_msg).isShown());
        assertEquals(text, ((TextView) row.findViewById(R.id.tv_left_msg)).getText().toString());
    }

    private static void assertOutgoing(View row, String text) {
        assertTrue(row.findViewById(R.id.lay_right_msg).isShown());
        assertFalse(row.findViewById(R.id.lay_left_msg).isShown());
        assertEquals(text, ((TextView) row.findViewById(R.id.tv_right_msg)).getText().toString());
    }
}
