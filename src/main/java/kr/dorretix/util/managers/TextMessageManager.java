package kr.dorretix.util.managers;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kr.dorretix.App;
import kr.dorretix.R;
import kr.dorretix.activity.MainActivity;
import kr.dorretix.model.Account;

import org.welrivel.api.SipMessage;
import org.welrivel.api.SipProfile;
import org.welrivel.sdk.AbtoPhone;
import org.welrivel.sdk.OnTextMessageListener;
import org.welrivel.utils.Log;

public class TextMessageManager implements OnTextMessageListener {
    public static final int NEW_TEXT_MESSAGE = 0;
    private AbtoPhone abtoPhone;
    private Context mContext;
    private String myAccount;
    private int accId;
    private Set<Messenger> messageReceivers = Collections.synchronizedSet(new HashSet<Messenger>());
    private List<String> textMessages = Collections.synchronizedList(new LinkedList<String>());
    private NotificationsHandler mNotificationManager;
    private static SimpleDateFormat  hourFormat = new SimpleDateFormat("HH:mm");
    private static SimpleDateFormat  messageDateFormat = new SimpleDateFormat("MMM dd, yyyy");
    private static SimpleDateFormat  dateFormat = new SimpleDateFormat("MMMM dd", Locale.ENGLISH);
    private static SimpleDateFormat  fullDateFormat = new SimpleDateFormat("MMMM dd, yyyy",Locale.ENGLISH);

    public void initialize() {
        mNotificationManager = new NotificationsHandler(mContext, (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE));
        mNotificationManager.cancelMessageNotifications();
        abtoPhone.setInMessageListener(this);
        accId = (int) abtoPhone.getCurrentAccountId();
        SipProfile account = abtoPhone.getConfig().getAccount(accId);
        String sipHost = account.reg_uri.substring(account.reg_uri.indexOf(":") + 1);
        myAccount = String.format("%1$s@%2$s", account.username, sipHost);
        checkUnread(true);
    }

    public TextMessageManager(AbtoPhone abtoPhone, Context context) {
        this.abtoPhone = abtoPhone;
        this.mContext = context;
    }

    public void onDestroy() {
        if (mNotificationManager != null) {
            mNotificationManager.cancelMessageNotifications();
        }
    }

    public List<String> getTextSenders() {
        checkUnread(false);
        return textMessages;
    }

    public void removeTextSender(String sender) {
        textMessages.remove(sender);
    }

    public void addHandler(Messenger handler) {
        messageReceivers.add(handler);
    }

    public void removeHandler(Messenger handler) {
        messageReceivers.remove(handler);
    }


    /**
     * Only the start notifies; a lookup reads the senders again without a new notification.
     */
    private void checkUnread(boolean notify) {
        textMessages.clear();
        String sipFull = "<sip:" + myAccount + ">";
        List<SipMessage> messages = abtoPhone.getUnreadedMessages(sipFull);
        if (messages != null && messages.size() > 0) {
            if (notify)
                notifyMessageRecievers(NEW_TEXT_MESSAGE);
            for (SipMessage message : messages) {
                String fullFrom = message.getFullFrom();
                String from = fullFrom.substring(fullFrom.indexOf(":") + 1, fullFrom.indexOf("@"));
                if (!textMessages.contains(from)) {
                    textMessages.add(from);
                }
            }
        }
    }

    private void notifyMessageRecievers(int messageType) {
        messageNotify();
        if (messageReceivers != null) {
            synchronized (messageReceivers) {
                for (Messenger messenger : messageReceivers) {
                    try {
                        Message msg = Message.obtain();
                        msg.what = messageType;
                        messenger.send(msg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void messageNotify() {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(MainActivity.OPEN_FRAGMENT, MainActivity.IM_LIST);
        mNotificationManager.notifyTextMessage(intent);
    }

    @Override
    public void onTextMessageReceived(String fromUri, String toUri, String body) {
        notifyMessageRecievers(NEW_TEXT_MESSAGE);

    }

    public static ArrayList<SipMessage> getAllMessages(String myNumber, String filter) {
        myNumber = myNumber.substring(1, myNumber.length() - 1);
        String[] split = myNumber.split("@");
        myNumber = "%" + split[0] + "@%";
        ArrayList<SipMessage> messages = new ArrayList<SipMessage>();
        String selection = "sender LIKE ? OR full_sender LIKE ? OR contact LIKE ?";
        String selectionArgs[] = {myNumber, myNumber, myNumber};
        Cursor query = App.getApp().getContentProvider().query(SipMessage.MESSAGE_URI, null, selection, selectionArgs, null);
        if (query != null) {
            try {
                if (query.getCount() > 0) {
                    query.moveToFirst();
                    do {
                        SipMessage m = new SipMessage(query);
                        if (m.getFullFrom().contains(filter) || m.getFullTo().contains(filter)) {
                            messages.add(m);
                        }
                    } while (query.moveToNext());
                }
            } catch (Exception e) {
                Log.e("Login Screen", "Error on getting messages", e);
            } finally {
                query.close();
            }
        }
        return messages;
    }
    public static ArrayList<SipMessage> getAllMessages(String number, ArrayList<Account> accounts) {
        ArrayList<SipMessage> messages = new ArrayList<SipMessage>();
        Cursor query = App.getApp().getContentProvider().query(SipMessage.MESSAGE_URI, null, null, null, null);
        if (query != null) {
            try {
                if (query.getCount() > 0) {
                    query.moveToFirst();
                    messsage:
                    do {
                        SipMessage m = new SipMessage(query);
                        if (m.getFrom().equals("SELF")) {
                            if (m.getTo().equals(number)) {
                                for (Account account : accounts) {
                                    if (m.getFullFrom().contains(account.getFullLogin())) {
                                        messages.add(m);
                                        continue messsage;
                                    }
                                }
                            }
                        } else if (m.getFrom().equals(number)) {
                            for (Account account : accounts) {
                                if (m.getFullTo().contains(account.getFullLogin())) {
                                    messages.add(m);
                                    continue messsage;
                                }
                            }
                        }
                    } while (query.moveToNext());
                }
            } catch (Exception e) {
                Log.e("Login Screen", "Error on getting messages", e);
            } finally {
                query.close();
            }
        }
        return messages;
    }
    public static ArrayList<SipMessage> getAllChats(ArrayList<Account> accounts) {
        ArrayList<SipMessage> messages = new ArrayList<SipMessage>();
        HashSet<String> numbers = new HashSet<String>();
        Cursor query = App.getApp().getContentProvider().query(SipMessage.MESSAGE_URI, null, null, null, null);
        if (query != null) {
            try {
                if (query.getCount() > 0) {
                    query.moveToFirst();
                    messsage:
                    do {
                        SipMessage m = new SipMessage(query);
                        if (m.getFrom().equals("SELF")) {
                            for (Account account : accounts) {
                                if (m.getFullFrom().contains(account.getFullLogin())) {
                                    String number = m.getFullTo().replace("<", "");
                                    number = number.replace(">", "");
                                    if(!numbers.contains(number)) {
                                        messages.add(m);
                                        numbers.add(number);
                                    }
                                    continue messsage;
                                }
                            }
                        } else {
                            for (Account account : accounts) {
                                if (m.getFullTo().contains(account.getFullLogin())) {
                                    String number = m.getFullFrom().replace("<", "");
                                    number = number.replace(">", "");
                                    if(!numbers.contains(number)) {
                                        messages.add(m);
                                        numbers.add(number);
                                    }
                                    break;
                                }
                            }
                        }
                    } while (query.moveToNext());
                }
            } catch (Exception e) {
                Log.e("Login Screen", "Error on getting messages", e);
            } finally {
                query.close();
            }
        }
        return messages;
    }
    public static String  formatMessageTime(long time){
        Calendar messageTimeCal =  Calendar.getInstance();
        messageTimeCal.setTime(new Date(time));
        Calendar now = Calendar.getInstance();

        boolean sameDay = (messageTimeCal.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) &&
                messageTimeCal.get(Calendar.YEAR) == now.get(Calendar.YEAR));
        if(sameDay)
            return "Today " + hourFormat.format(new Date(time));
        else
            return messageDateFormat.format(new Date(time));
    }

    public static String formatRecentTime(Date date) {
        return hourFormat.format(date);
    }

    public static String formatMessageRecentHeader(Context context,long time){
        Calendar messageTimeCal =  Calendar.getInstance();
        messageTimeCal.setTime(new Date(time));
        Calendar now = Calendar.getInstance();
        int msgDay = messageTimeCal.get(Calendar.DAY_OF_YEAR);
        int nowDay = now.get(Calendar.DAY_OF_YEAR);
        // Yesterday may lie in the year before (on January 1st).
        now.add(Calendar.DAY_OF_YEAR, -1);
        if (messageTimeCal.get(Calendar.YEAR) == now.get(Calendar.YEAR) && msgDay == now.get(Calendar.DAY_OF_YEAR))
            return context.getString(R.string.yesterday);
        now.add(Calendar.DAY_OF_YEAR, 1);
        if(messageTimeCal.get(Calendar.YEAR) >= now.get(Calendar.YEAR)) {
            if (msgDay < nowDay) {
                if (msgDay == nowDay - 1)
                    return context.getString(R.string.yesterday);
                else
                    return dateFormat.format(new Date(time));
            } else
                return context.getString(R.string.today);
        }else
            return fullDateFormat.format(new Date(time));
    }
}
