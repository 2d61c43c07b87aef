/*
 * Checks the call history built from the system call log. insertCall() writes log entries,
 * RecentHelper groups them into one row per number and day, and the main screen's Recent list and
 * the per-number history screen (ContactActivity) show them. The first test walks the interface
 * from the list to the history screen and its actions, then deletes everything. The others test
 * RecentHelper and NumberUtils directly. openRecent() and openHistory() are static; openHistory()
 * takes the test as an argument because it needs its nextActivity().
 */
package kr.dorretix;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;

import kr.dorretix.activity.CallActivity;
import kr.dorretix.activity.ChatActivity;
import kr.dorretix.activity.ContactActivity;
import kr.dorretix.activity.MainActivity;
import kr.dorretix.adapter.HeaderViewHolder;
import kr.dorretix.model.Recent;
import kr.dorretix.util.NumberUtils;
import kr.dorretix.util.RecentHelper;
import kr.dorretix.util.managers.TextMessageManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The call history, and the rules it rests on: grouping by number and day, number
 * minifying.
 */
public class RecentTest extends AppTestBase {

    /**
     * One day in milliseconds, 86,400,000. The long factor makes the whole product a long.
     */
    static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void recentShowsTheCallsByDayAndEachNumbersHistory() {
        MainActivity main = login("1001");
        long now = System.currentTimeMillis();
        // Earlier calls: 1003 missed yesterday, 1002 answered then called back today.
        insertCall("sip:1003@" + DOMAIN, now - DAY, Calls.MISSED_TYPE, 0);
        insertCall("sip:1002@" + DOMAIN, now - 2000, Calls.INCOMING_TYPE, 65);
        insertCall("sip:1002@" + DOMAIN, now - 1000, Calls.OUTGOING_TYPE, 12);

        RecyclerView list = openRecent(main);
        // Three calls give two rows, because today's two calls of 1002 merge into one row that
        // shows the newest, the outgoing call.
        assertEquals(2, list.getAdapter().getItemCount());
        assertRow(list, 0, "1002", "Outgoing \u2219 " + TextMessageManager.formatRecentTime(new Date(now - 1000)));
        assertRow(list, 1, "1003", "Missed \u2219 " + TextMessageManager.formatRecentTime(new Date(now - DAY)));
        // header() gives text only for a row that starts a group; here each row starts its own
        // day.
        assertEquals("Today", header(list, 0));
        assertEquals("Yesterday", header(list, 1));

        ContactActivity history = openHistory(this, list, 0);
        assertEquals("1002", text(history, R.id.tv_number));
        RecyclerView calls = history.findViewById(R.id.recycle_view);
        // Unlike the list, the history holds every call of the number, newest first.
        assertEquals(2, calls.getAdapter().getItemCount());
        assertRow(calls, 0, "Outgoing", TextMessageManager.formatRecentTime(new Date(now - 1000)));
        assertRow(calls, 1, "Incoming", TextMessageManager.formatRecentTime(new Date(now - 2000)));

        menu(history, R.id.audio_call);
        Intent audio = nextActivity(CallActivity.class);
        assertEquals("1002", audio.getStringExtra(CallActivity.NUMBER));
        // The default here is true, so false proves the extra was set to false and marks an
        // audio-only call.
        assertFalse(audio.getBooleanExtra(CallActivity.VIDEO_CALL, true));
        menu(history, R.id.msg);
        assertEquals("1002", nextActivity(ChatActivity.class).getStringExtra(ChatActivity.CONTACT_NUMBER));
        // No contact has the number: the button adds one with it.
        click(history.findViewById(R.id.b_edit));
        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, add.getAction());
        assertEquals("1002", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        // Delete all is found by its text inside the toolbar and then confirmed in the dialog.
        click(find(main.findViewById(R.id.toolbar_root), v -> v instanceof TextView && "Delete all".equals(((TextView) v).getText().toString())));
        click(((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // Deleting empties both the list and the stored log and hides the delete item.
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(new RecentHelper().getRecentsList().isEmpty());
        assertFalse(((Toolbar) main.findViewById(R.id.toolbar_root)).getMenu().findItem(R.id.menu_delete).isVisible());
    }

    @Test
    public void callsAreGroupedByNumberAndDayNewestFirst() {
        long now = System.currentTimeMillis();
        insertCall("sip:1002@" + DOMAIN, now - 3000, Calls.OUTGOING_TYPE, 5);
        insertCall("sip:1003@" + DOMAIN, now - 2000, Calls.INCOMING_TYPE, 7);
        insertCall("sip:1002@" + DOMAIN, now - 1000, Calls.MISSED_TYPE, 0);
        insertCall("sip:1002@" + DOMAIN, now - DAY, Calls.OUTGOING_TYPE, 0);
        insertCall("sip:1002@" + DOMAIN, now - 3 * DAY, Calls.INCOMING_TYPE, 9);
        // Two calls a second apart, three days back, which share one row.
        insertCall("sip:1002@" + DOMAIN, now - 3 * DAY - 1000, Calls.INCOMING_TYPE, 0);

        // Worked case: today 1002 has an outgoing call at now-3000 and a missed one at now-1000,
        // so its row says Missed and comes before 1003 at now-2000.
        List<String> rows = new ArrayList<>();
        for (Recent recent : new RecentHelper().getRecentsList()) {
            // Each row reads as header, name and the first word of its date text, which is the
            // call kind, e.g. "Today 1002 Missed".
            rows.add(recent.getHeaderDate() + " " + recent.getName() + " " + recent.getDate().split(" ")[0]);
        }
        // Days of an earlier year show the year too.
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(now - 3 * DAY);
        // The same pattern choice as the app: the year is added only when the day falls in another
        // year than now.
        String threeDaysAgo = new SimpleDateFormat(day.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)
                ? "MMMM dd" : "MMMM dd, yyyy", Locale.ENGLISH).format(day.getTime());
        // One row per number and day, shown with its newest call; an unanswered outgoing call is no
        // missed call.
        assertEquals(List.of("Today 1002 Missed", "Today 1003 Incoming", "Yesterday 1002 Outgoing",
                threeDaysAgo + " 1002 Incoming"), rows);
        // The history of one number lists all its calls.
        assertEquals(5, new RecentHelper().getRecentsList("1002").size());
    }

    @Test
    public void numbersAreShownMinifiedAndFindTheirHistory() {
        // As the incoming-call screen and Recent show the SDK's remote URIs.
        assertEquals("1002", NumberUtils.minifyNumber("sip:1002@127.0.0.1"));
        // A display name, angle brackets and a port are all reduced to the user part.
        assertEquals("1002", NumberUtils.minifyNumber("\"Bob\" <sip:1002@127.0.0.1:5071>"));
        // Spaces, brackets, dashes and this leading '+' are dropped, so only the digits remain.
        assertEquals("123456789", NumberUtils.minifyNumber("+1 (234) 567-89"));
        assertEquals("1002", NumberUtils.minifyNumber(" 1002 "));

        // A number dialled with '+' (the keypad's long press on 0): its Recent row opens its calls.
        insertCall("sip:+1004@" + DOMAIN, System.currentTimeMillis(), Calls.OUTGOING_TYPE, 0);
        // Only one call was inserted, so get(0) is its row.
        Recent plus = new RecentHelper().getRecentsList().get(0);
        // Unlike the spaced number above, the row keeps the leading '+', and a history lookup by
        // that exact number finds the one call.
        assertEquals("+1004", plus.getNumber());
        assertEquals(1, new RecentHelper().getRecentsList(plus.getNumber()).size());
    }

    /**
     * Opens the drawer and taps Recent.
     */
    static RecyclerView openRecent(MainActivity main) {
        tab(main, R.id.nav_recent);
        // The list is part of the main activity's own layout, so it is looked up there once the
        // tab is shown.
        return main.findViewById(R.id.rv_recent);
    }

    /**
     * Taps a row of the Recent list and starts the history screen the app asks for.
     */
    static ContactActivity openHistory(AppTestBase test, RecyclerView list, int row) {
        click(list.findViewHolderForAdapterPosition(row).itemView);
        Intent intent = test.nextActivity(ContactActivity.class);
        // False is the default, so the assert fails if the app left out the extra.
        assertTrue(intent.getBooleanExtra(ContactActivity.IS_RECENT, false));
        // Robolectric only records the started intent, so the test starts the screen itself;
        // idle() lets it fill its rows before the caller reads them.
        ContactActivity history = start(intent);
        idle();
        return history;
    }

    private static void assertRow(RecyclerView list, int position, String name, String date) {
        // A view holder exists only for a row that is laid out, so the position has to be on
        // screen.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(name, ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(date, ((TextView) row.findViewById(R.id.tv_date)).getText().toString());
    }

    /**
     * The day header drawn above a row, null when the row continues the group above it.
     */
    @SuppressWarnings("unchecked")
    private static String header(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // A zero top offset means the decoration reserved no header space, which it does only for
        // the first row of a group.
        if (list.getLayoutManager().getTopDecorationHeight(row) == 0) return null;
        StickyHeaderAdapter<HeaderViewHolder> adapter = (StickyHeaderAdapter<HeaderViewHolder>) list.getAdapter();
        // Headers are drawn on the canvas and are not child views, so a fresh holder is created
        // and bound for the position, just as the decoration does, and its text is read.
        HeaderViewHolder header = adapter.onCreateHeaderViewHolder(list);
        adapter.onBindHeaderViewHolder(header, position);
        return ((TextView) header.itemView).getText().toString();
    }
}
