/*
 * Lists chat conversations for the app's accounts and opens ChatActivity for a number chosen from
 * the list or from a new-chat dialog. While visible, it registers a Messenger wrapping its Handler
 * with TextMessageManager to receive new-message events. It removes that Messenger when hidden or
 * when its view is destroyed. On an event, or on being shown, it reloads all chats into the
 * adapter. A reload on resume or on an event happens only while this is MainActivity's active
 * fragment, and an event then also cancels the message notification and plays the default
 * notification sound.
 */
package kr.dorretix.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import kr.dorretix.App;
import kr.dorretix.R;
import kr.dorretix.activity.ChatActivity;
import kr.dorretix.activity.MainActivity;
import kr.dorretix.adapter.IMAdapter;
import kr.dorretix.ui.DialogNewChat;
import kr.dorretix.util.NumberUtils;
import kr.dorretix.util.managers.ContactsManager;
import kr.dorretix.util.managers.TextMessageManager;

public class IMListFragment extends BaseFragment {

    @BindView(R.id.rv_im_list) RecyclerView rvImList;

    private IMAdapter adapter;
    private App app;
    private ContactsManager contactsManager;
    private Messenger messageReceiver;
    private TextMessageManager messageService;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only NEW_TEXT_MESSAGE is handled. The refresh, clearing the notification and the
            // sound happen only while this is the active fragment.
            if (msg.what == TextMessageManager.NEW_TEXT_MESSAGE) {
                if (activity.getActiveFragment() == MainActivity.IM_LIST) {
                    updateMessages();
                    activity.cancelMsgNotification();
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(getContext(), notification);
                    if (r != null)
                        r.play();
                }
            }
        }
    };

    /**
     * Field initializers run before the constructor body, so messageHandler already exists when
     * the Messenger wraps it.
     */
    public IMListFragment() {
        // The Messenger is created once so the same instance is added and later removed in
        // onHiddenChanged or onDestroyView.
        messageReceiver = new Messenger(messageHandler);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        app = App.getApp();
        contactsManager = app.getContactsManager();
        messageService = app.getTextMessageManager();
        adapter = new IMAdapter(contactsManager);
        // The tapped message's remote number, passed through NumberUtils.minify, is what the chat
        // is opened with.
        adapter.setOnItemClick(message -> openChat(NumberUtils.minify(message.getRemoteNumber())));
        rvImList.setHasFixedSize(true);
        rvImList.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvImList.setAdapter(adapter);

    }

    @OnClick(R.id.b_new_message)
    public void onClickNewMessage() {
        dialogAddChat();
    }

    @Override
    protected int getFragmentType() {
        return MainActivity.IM_LIST;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.im);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Registering only while shown means a hidden list gets no events; the list is
            // reloaded and the notification cancelled in case messages arrived meanwhile.
            messageService.addHandler(messageReceiver);
            activity.cancelMsgNotification();
            updateMessages();
        } else {
            messageService.removeHandler(messageReceiver);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A list destroyed while shown is never hidden, so its handler is removed here.
        messageService.removeHandler(messageReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs while another tab is shown, so the list is refreshed only when it is
        // the active fragment.
        if (activity.getActiveFragment() == MainActivity.IM_LIST) {
            updateMessages();
        }
    }

    private void updateMessages() {
        // Chats for every account returned by the app are read through the static manager method
        // and replace the adapter's list.
        adapter.setList(TextMessageManager.getAllChats(app.getAccounts()));
    }

    private void dialogAddChat() {
        // The dialog is handed openChat as its callback, so a number picked there opens a chat the
        // same way as a tap in the list.
        new DialogNewChat(getContext(), contactsManager, this::openChat);
    }

    private void openChat(String contactNumber) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra(ChatActivity.CONTACT_NUMBER, contactNumber);
        // The chat is started from the host activity, with the number in the CONTACT_NUMBER extra.
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_im;
    }
}
