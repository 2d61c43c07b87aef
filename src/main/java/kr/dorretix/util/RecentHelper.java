/*
 * Builds lists of Recent rows for display from the SIP SDK's call-log content provider. The
 * private getCallLogs reads up to a limit of provider rows into CallLog objects. The two
 * getRecentsList overloads turn those rows into Recent items. One overload returns detail rows for
 * a single number. The other returns one summary row per number and header date, enriched with
 * contact data. The App and its ContactsManager are captured when the helper is constructed.
 */
package kr.dorretix.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

import kr.dorretix.App;
import kr.dorretix.R;
import kr.dorretix.model.Contact;
import kr.dorretix.model.Recent;
import kr.dorretix.util.managers.ContactsManager;
import kr.dorretix.util.managers.TextMessageManager;

import org.welrivel.api.SipManager;
import org.welrivel.sdk.AbtoApplication;
import org.welrivel.sdk.AbtoPhone;
import org.welrivel.utils.CallLog;
import org.welrivel.utils.Log;

public class RecentHelper {
    /**
     * Field initializers run at construction, so App.getApp() must already return the app
     * instance, or the next line throws NullPointerException.
     */
    private App app = App.getApp();
    private ContactsManager contactsManager = app.getContactsManager();

    /**
     * Classifies each matching row: incoming with zero duration is "Missed", incoming with any
     * other duration is "Incoming", and every outgoing call is "Outgoing" whatever its duration.
     * The int type holds the matching drawable resource id.
     */
    public ArrayList<Recent> getRecentsList(String phoneNumber) {
        String number = NumberUtils.minifyNumber(phoneNumber);
        ArrayList<Recent> recents = new ArrayList<>();
        // Only the first 100 provider rows are read, in the provider's default order because no
        // sort order is passed. Calls for this number beyond that window never appear.
        List<CallLog> callLogs = getCallLogs(100);
        for (CallLog callLog : callLogs) {
            boolean incoming = callLog.isIncoming();
            String searchNumber = NumberUtils.minify(callLog.getNumber());

            // Only log rows whose minified number equals the minified argument are kept. Both are
            // minified alike, so "+1004" (as Recent shows sip:+1004@host) finds its calls.
            if (!NumberUtils.minifyNumber(searchNumber).equals(number)) continue;

            String headerDate = TextMessageManager.formatMessageRecentHeader(
                    AbtoPhone.getContext(), callLog.getDate().getTime());

            long duration = callLog.getDuration();
            int type;

            String recentType;
            if (incoming) {
                if (duration == 0) {
                    type = R.drawable.ic_incoming_missed_call;
                    recentType = "Missed";
                } else {
                    type = R.drawable.ic_incoming_call;
                    recentType = "Incoming";
                }
            } else {
                type = R.drawable.ic_upcoming_call;
                recentType = "Outgoing";
            }
            String time = TextMessageManager.formatRecentTime(callLog.getDate());
            Recent recent =
                    new Recent(callLog.get_id(), recentType, searchNumber, time, headerDate, type);
            recents.add(recent);
        }
        return recents;
    }

    /**
     * Keeps only the first log row for each pair of minified number and header date. For example,
     * three calls from 1004 that share one header label produce a single Recent, built from the
     * earliest row in cursor order. Unknown numbers keep the number as the name, a null image and
     * contactId -1.
     */
    public ArrayList<Recent> getRecentsList() {
        ArrayList<Recent> recents = new ArrayList<>();
        List<CallLog> callLogs = getCallLogs(100);
        for (CallLog callLog : callLogs) {
            boolean incoming = callLog.isIncoming();
            String number = NumberUtils.minify(callLog.getNumber());
            String headerDate = TextMessageManager.formatMessageRecentHeader(
                    AbtoPhone.getContext(), callLog.getDate().getTime());

            boolean recentExistsAlready = false;
            // Scans the list built so far on each row. With at most 100 rows, this stays a small
            // quadratic cost.
            for (int i = 0; i < recents.size(); i++) {
                Recent recent = recents.get(i);
                if (recent.getNumber().equals(number) && recent.getHeaderDate().equals(headerDate)) {
                    recentExistsAlready = true;
                    break;
                }
            }
            if (!recentExistsAlready) {
                // The lookup uses the minified number, so a contact is found only if findContact
                // matches that form.
                Contact contact = contactsManager.findContact(number);
                String name = number;
                String image = null;
                long contactId = -1;
                if (contact != null) {
                    name = contact.getName();
                    image = contact.getImage();
                    contactId = contact.getId();
                }
                long duration = callLog.getDuration();
                int type;

                String recentType;
                if (incoming) {
                    if (duration == 0) {
                        type = R.drawable.ic_incoming_missed_call;
                        recentType = "Missed" + " \u2219 ";
                    } else {
                        type = R.drawable.ic_incoming_call;
                        recentType = "Incoming" + " \u2219 ";
                    }
                } else {
                    type = R.drawable.ic_upcoming_call;
                    recentType = "Outgoing" + " \u2219 ";
                }
                String time = TextMessageManager.formatRecentTime(callLog.getDate());
                String subName = recentType + time;
                Recent recent =
                        new Recent(callLog.get_id(), name, number, subName, headerDate, image, type, contactId);
                recents.add(recent);
            }
        }
        return recents;
    }

    /**
     * A positive limit stops reading after that many rows, while zero or a negative limit reads
     * them all. A null cursor yields an empty list.
     */
    private List<CallLog> getCallLogs(int limit) {
        List<CallLog> callLogs = new ArrayList<>();
        ContentValues row = new ContentValues();

        // The cast requires the application context to be an AbtoApplication. A ClassCastException
        // here is not caught, because it happens before the try block.
        Cursor c = ((AbtoApplication) AbtoPhone.getContext().getApplicationContext())
                .getContentProvider()
                .query(SipManager.CALLLOG_URI, null, null, null, null);

        if (c != null) {
            try {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    int i = 0;
                    do {
                        i++;
                        // The same ContentValues is reused for every row. cursorRowToContentValues
                        // clears it before copying the current row's columns.
                        DatabaseUtils.cursorRowToContentValues(c, row);
                        CallLog callLog = new CallLog(row);
                        callLogs.add(callLog);
                        // The limit is checked after the row is added, so exactly limit rows are
                        // returned when the cursor has that many.
                        if (limit > 0 && i >= limit) break;
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                // A failure while reading is logged, and the rows collected before it are still
                // returned.
                Log.e("getCallLog", "Error on getting recent calls", e);
            } finally {
                // The cursor is closed in finally, so it is released both on success and after an
                // exception.
                c.close();
            }
        }
        return callLogs;
    }
}
