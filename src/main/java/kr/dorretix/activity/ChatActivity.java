/*
 * Shows the text-message thread with one number and sends new messages to it through the phone
 * SDK. The number comes from the launching intent, and onCreate binds the views, picks the header
 * from the matching contact or the raw number, then loads the thread. Each load runs 200 ms later
 * on the main-thread handler, marks every fetched message read and replaces the adapter's list.
 * Between onResume and onPause, a Messenger wrapping messageHandler is registered with the text
 * message manager, so an incoming message reloads the thread. Sending goes through an account
 * chooser dialog, and deleting removes each listed message before the screen closes.
 */
package kr.dorretix.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;

import kr.dorretix.App;
import kr.dorretix.R;
import kr.dorretix.adapter.ChatAdapter;
import kr.dorretix.model.Account;
import kr.dorretix.model.Contact;
import kr.dorretix.ui.DialogChooseAccount;
import kr.dorretix.util.NumberUtils;
import kr.dorretix.util.managers.ContactsManager;
import kr.dorretix.util.managers.NotificationsHandler;
import kr.dorretix.util.managers.TextMessageManager;

import org.welrivel.api.SipMessage;
import org.welrivel.sdk.AbtoPhone;

public class ChatActivity extends AppCompatActivity {

    /**
     * Intent extra key for the other party's number. It is read once in onCreate and used by every
     * later load and send.
     */
    public static final String CONTACT_NUMBER = "contactName";

    private AbtoPhone abtoPhone;
    private App app;

    private TextMessageManager messageService;

    @BindView(R.id.contact_name)
    TextView contactName;
    @BindView(R.id.tv_icon)
    TextView tvIcon;
    @BindView(R.id.iv_photo)
    ImageView contactImage;
    @BindView(R.id.et_text)
    EditText messageText;
    @BindView(R.id.rv_chat)
    RecyclerView rvChat;
    @BindView(R.id.toolbar_root)
    Toolbar toolbar;

    private String contactNumber;
    private ChatAdapter chatAdapter;

    /**
     * True until onResume and again from onPause. It decides whether an incoming message also
     * cancels its notification and plays a sound here.
     */
    private boolean inBackground = true;

    /**
     * Runs on the main thread and is reached only through messageReceiver. Only NEW_TEXT_MESSAGE
     * is handled; any other code is ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TextMessageManager.NEW_TEXT_MESSAGE:
                    loadMessages();
                    // Only while the chat is in front: the reload will show the new message, so
                    // its text notification is cancelled and the default notification sound plays
                    // instead.
                    if (!inBackground) {
                        NotificationsHandler notificationsHandler =
                                new NotificationsHandler(ChatActivity.this, (NotificationManager)
                                        getSystemService(Context.NOTIFICATION_SERVICE));
                        notificationsHandler.cancelTextNotification();

                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone r = RingtoneManager.getRingtone(AbtoPhone.getContext(), notification);
                        // getRingtone can return null when no default sound can be resolved; then
                        // nothing plays.
                        if (r != null) {
                            r.play();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        ButterKnife.bind(this);
        initToolbar();

        app = App.getApp();
        abtoPhone = app.getAbtoPhone();
        messageService = app.getTextMessageManager();
        ContactsManager contactsManager = app.getContactsManager();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Reverse layout draws item 0 at the bottom, next to the input field, and each later item
        // above the one before.
        linearLayoutManager.setReverseLayout(true);
        rvChat.setLayoutManager(linearLayoutManager);
        chatAdapter = new ChatAdapter();
        rvChat.setAdapter(chatAdapter);

        contactNumber = getIntent().getStringExtra(CONTACT_NUMBER);

        Contact contact = contactsManager.findContact(contactNumber);
        ArrayList<Account> accounts = app.getAccounts();
        // The self-chat check applies only with exactly one account. If that account's login
        // equals the number, the screen closes before anything loads. With two or more accounts
        // the check is skipped.
        if (accounts.size() == 1) {
            if (accounts.get(0).getLogin().equals(contactNumber)) {
                Toast.makeText(this, "You cannot chat with yourself", Toast.LENGTH_SHORT).show();
                onBackPressed();
                // Returning here keeps loadMessages from running for a screen that is already
                // closing.
                return;
            }
        }

        if (contact != null){
            contactName.setText(contact.getName());
            if (contact.getImage() != null) {
                // The photo arrives later through the callback. The initials text is emptied so no
                // initials show next to the photo.
                contactsManager.loadImage(bitmap -> contactImage.setImageBitmap(bitmap), contact.getImage());
                tvIcon.setText("");
            } else {
                contactImage.setImageResource(R.drawable.ic_empty_contact);
                tvIcon.setText(ContactsManager.getIconText(contact.getName()));
            }
        } else {
            // Unknown number: the raw number is shown as the name and supplies the icon text.
            contactName.setText(contactNumber);
            tvIcon.setText(ContactsManager.getIconText(contactNumber));
        }

        loadMessages();
    }

    @OnClick(R.id.ib_send)
    public void onClickSendMessage(){
        sendMessage();
    }

    /**
     * Each call queues its own reload 200 ms ahead, so several calls in a row reload several
     * times. It fetches messages for this number across all accounts, marks each one read in the
     * SDK, then replaces the adapter's list. handler is declared further down, but field
     * initializers run when the activity is constructed, before onCreate calls this.
     */
    private void loadMessages(){
        handler.postDelayed(() -> {
            ArrayList<SipMessage> messages = TextMessageManager.getAllMessages(contactNumber,
                    app.getAccounts());
            for (SipMessage message : messages) {
                abtoPhone.setMessageRead(message, true);
            }
            chatAdapter.setList(messages);
        }, 200);
    }

    /**
     * The length check runs before the dialog, so an empty or oversized text never reaches the
     * account chooser. The number is minified before it is sent, and the thread reloads after
     * every attempt.
     */
    private void sendMessage(){
        if (!checkMessageLength()) return;

        new DialogChooseAccount(this, account -> {
            try {
                abtoPhone.sendTextMessage(account.getId(),
                        messageText.getText().toString(),
                        NumberUtils.minifyNumber(contactNumber));
                messageText.setText("");
            } catch (RemoteException e) {
                // A failed send is only logged. The list is still reloaded, and the input keeps
                // the text.
                e.printStackTrace();
            }
            loadMessages();
        });
    }

    /**
     * Accepts 1 to 999 characters. A length of 0 shows enter_message, and a length of 1000 or more
     * shows message_too_long. Both cases return false and nothing is sent.
     */
    private boolean checkMessageLength() {
        if (messageText.length() == 0) {
            Toast.makeText(this, R.string.enter_message, Toast.LENGTH_SHORT).show();
            return false;
        } else if (messageText.length() >= 1000) {
            Toast.makeText(this, R.string.message_too_long,
                    Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * getSupportActionBar is non-null here because the toolbar was set just before. The title is
     * hidden and the up arrow is shown; an up press is handled in onOptionsItemSelected as a back
     * press.
     */
    private void initToolbar(){
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setTitle("");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_chat, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                return true;
            case R.id.menu_delete:
                // Deletion asks first; only the positive button runs deleteChat.
                new AlertDialog.Builder(ChatActivity.this)
                        .setMessage(R.string.delete_message_q)
                        .setPositiveButton(R.string.yes, (dialog, which) -> deleteChat())
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Removes by id exactly the messages the adapter holds, which come from the last completed
     * load. It then leaves the screen 500 ms later.
     */
    private void deleteChat() {
        hideKeyboard();

        for (SipMessage message : chatAdapter.getList())
            abtoPhone.removeMessage(message.getId());

        new Handler().postDelayed(() -> super.onBackPressed(), 500);
    }

    /**
     * Main-thread handler for the delayed reloads. A no-argument Handler binds to the looper of
     * the thread that constructs the activity.
     */
    private Handler handler = new Handler();

    @Override
    public void onPause() {
        inBackground = true;
        // Stops new-message callbacks while paused. Anything that arrives now is picked up by the
        // reload in onResume.
        messageService.removeHandler(messageReceiver);
        hideKeyboard();
        super.onPause();
    }

    @Override
    public void onResume() {
        inBackground = false;
        // Registers the same Messenger instance that onPause removes, so adds and removes pair up.
        messageService.addHandler(messageReceiver);
        loadMessages();
        // Focus moves to the input and the soft keyboard opens 200 ms after resume.
        new Handler().postDelayed(() -> {
            messageText.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) AbtoPhone.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(messageText, 0);
        }, 200);
        super.onResume();
    }

    /**
     * Wraps messageHandler so the text message manager can deliver NEW_TEXT_MESSAGE to it. It must
     * stay declared after messageHandler, because field initializers run in order and would
     * otherwise wrap null.
     */
    private Messenger messageReceiver = new Messenger(messageHandler);

    /**
     * Uses the decor view's window token, so the keyboard closes whichever view has focus. It is
     * called from onPause and from deleteChat.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }
}
