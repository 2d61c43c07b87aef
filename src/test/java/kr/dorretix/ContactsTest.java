/*
 * Feeds the app fake phone contacts through Phonebook, a content provider installed at the
 * contacts authority, and checks what the contacts and recents lists make of them. Phonebook.set
 * has to run before login so that its rows are in place when the app reads contacts; name and
 * phone build those rows. The lists are read back row by row through names, headers and headerIds,
 * and ChatTest uses names as well. Header ids and header positions are both the index of the first
 * row of a group.
 */
package kr.dorretix;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import kr.dorretix.activity.CallActivity;
import kr.dorretix.activity.ChatActivity;
import kr.dorretix.activity.ContactActivity;
import kr.dorretix.activity.MainActivity;
import kr.dorretix.model.Contact;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's contacts sorted under letter headers, searched, and a contact's numbers with
 * their call and message buttons; and the header positions of contacts and recents.
 */
public class ContactsTest extends AppTestBase {

    @Test
    public void contactsAreSortedUnderLettersSearchedAndOpenTheirNumbers() {
        // Amy has two phone rows and becomes one contact with both numbers; contact 3 has a name
        // row with a null display name and a phone row.
        Phonebook.set(name(1, "Bob Kim"), phone(1, "Bob Kim", "1002"),
                phone(2, "Amy", "1003"), phone(2, "Amy", "+1 (555) 010-9999"),
                name(3, null), phone(3, null, "1004"), phone(4, "8 Office", "1005"),
                phone(5, "김민수", "010-2222-3333"), phone(6, "Ben", "1006"), phone(7, "Cy  Lee", "1007"));
        MainActivity main = login("1001");
        tab(main, R.id.nav_contacts);
        RecyclerView list = main.findViewById(R.id.rv_contacts);
        assertTrue(list.isShown());

        // Contact 3 has no display name: its given name "Ann" stands in.
        assertEquals(Arrays.asList("8 Office", "Amy", "Ann", "Ben", "Bob Kim", "Cy  Lee", "김민수"), names(list));
        assertEquals(Arrays.asList("#", "A", "A", "B", "B", "C", "김"), headers(list));
        // Each header id is the index of its group's first row: # at 0, A at 1, B at 3, C at 5, 김
        // at 6.
        assertEquals(Arrays.asList(0L, 1L, 1L, 3L, 3L, 5L, 6L), headerIds(list));
        // The icon shows CL, the initials of Cy and Lee, even with two spaces between them.
        assertEquals("CL", ((TextView) row(list, 5).findViewById(R.id.tv_icon)).getText().toString());

        click(main.findViewById(R.id.lay_label));
        TextView search = main.findViewById(R.id.et_search);
        assertTrue(search.isShown());
        search.setText("b");
        idle();
        // The filter ignores case: b matches both Ben and Bob Kim.
        assertEquals(Arrays.asList("Ben", "Bob Kim"), names(list));
        search.setText("0109");
        idle();
        // 0109 matches no name, only the digits of +1 (555) 010-9999, which are 15550109999, so
        // numbers are searched with their separators removed.
        assertEquals(Arrays.asList("Amy"), names(list));

        click(row(list, 0));
        Intent open = nextActivity(ContactActivity.class);
        ContactActivity contact = start(open);
        assertEquals("Amy", text(contact, R.id.tv_name));
        RecyclerView numbers = contact.findViewById(R.id.recycle_view);
        idle();
        // Both of Amy's numbers are listed, 1003 first.
        assertEquals(2, numbers.getAdapter().getItemCount());
        assertEquals("1003", ((TextView) row(numbers, 0).findViewById(R.id.tv_number)).getText().toString());

        click(row(numbers, 0).findViewById(R.id.b_audio_call));
        Intent call = nextActivity(CallActivity.class);
        // The call intent carries the number as NUMBER and VIDEO_CALL false for the audio button.
        assertEquals("1003", call.getStringExtra("NUMBER"));
        assertFalse(call.getBooleanExtra("VIDEO_CALL", true));
        click(row(numbers, 1).findViewById(R.id.b_video_call));
        call = nextActivity(CallActivity.class);
        // The second number reaches the call and the chat as digits only, 15550109999.
        assertEquals("15550109999", call.getStringExtra("NUMBER"));
        assertTrue(call.getBooleanExtra("VIDEO_CALL", false));
        click(row(numbers, 1).findViewById(R.id.b_msg));
        assertEquals("15550109999", nextActivity(ChatActivity.class).getStringExtra(ChatActivity.CONTACT_NUMBER));

        // Deleted in the editor: back on this screen, no numbers are left.
        menu(contact, R.id.edit);
        Intent edit = shadowOf(contact).getNextStartedActivity();
        Phonebook.set(phone(1, "Bob Kim", "1002"));
        // Answering the editor's intent with RESULT_OK makes the screen reload from the new
        // phonebook, where contact id 2 has no rows.
        shadowOf(contact).receiveResult(edit, Activity.RESULT_OK, null);
        assertEquals(0, numbers.getAdapter().getItemCount());
    }

    @Test
    public void headersGroupContactsByFirstLetterAndRecentsByDay() {
        // Two phone contacts of one name make one entry; "+" and digits share "#"; a letter
        // group of one and the last group still start at their own index.
        // A number of separators alone is no number.
        Phonebook.set(phone(1, "Zoe", "1002"), phone(2, "+82 office", "1003"), phone(3, "112", "1004"),
                phone(4, "Eve", "1005"), phone(5, "Eve", "1006"), phone(6, "Emma", "1007"), phone(7, "Dan", "1008"),
                phone(7, "Dan", "-"));
        Calendar day = Calendar.getInstance();
        // Noon keeps today minus one or two minutes on the same day, while whole-day steps land on
        // separate days.
        day.set(Calendar.HOUR_OF_DAY, 12);
        long today = day.getTimeInMillis();
        // One day in milliseconds, 86 400 000, computed as a long.
        long dayMs = 24 * 3600 * 1000L;
        // Each (number, day) is one row: 1002 today, 1003 today, 1002 yesterday, 1002 and 1004
        // five days ago.
        insertCall("sip:1002@" + DOMAIN, today, Calls.INCOMING_TYPE, 5);
        insertCall("sip:1003@" + DOMAIN, today - 60000, Calls.OUTGOING_TYPE, 5);
        insertCall("sip:1002@" + DOMAIN, today - 120000, Calls.OUTGOING_TYPE, 5);
        insertCall("sip:1002@" + DOMAIN, today - dayMs, Calls.MISSED_TYPE, 0);
        insertCall("sip:1002@" + DOMAIN, today - 5 * dayMs, Calls.INCOMING_TYPE, 5);
        insertCall("sip:1004@" + DOMAIN, today - 5 * dayMs - 60000, Calls.INCOMING_TYPE, 5);
        MainActivity main = login("1001");

        List<Contact> contacts = app.getContactsManager().getContacts();
        List<String> names = new ArrayList<>();
        List<Integer> positions = new ArrayList<>();
        for (Contact contact : contacts) {
            names.add(contact.getName());
            positions.add(contact.getHeaderPosition());
        }
        // Names starting with + or a digit sort before letters; Eve's two phone contacts, ids 4
        // and 5, make one entry.
        assertEquals(Arrays.asList("+82 office", "112", "Dan", "Emma", "Eve", "Zoe"), names);
        // The # group starts at 0, Dan at 2, the E group at 3, and Zoe, a group of one and the
        // last, at 5.
        assertEquals(Arrays.asList(0, 0, 2, 3, 3, 5), positions);
        assertEquals(2, contacts.get(4).getNumbers().size());
        // The contacts are read again on every resume, without doubling.
        start(new Intent(app, MainActivity.class));
        assertEquals(6, app.getContactsManager().getContacts().size());
        assertEquals(5, app.getContactsManager().getContacts().get(5).getHeaderPosition());

        tab(main, R.id.nav_recent);
        RecyclerView recents = main.findViewById(R.id.rv_recent);
        // Each number shows its contact's name: 1002 Zoe, 1003 +82 office, 1004 112; today's two
        // calls with 1002 make one row.
        assertEquals(Arrays.asList("Zoe", "+82 office", "Zoe", "Zoe", "112"), names(recents));
        // Today starts at 0, yesterday at 2, and five days ago at 3.
        assertEquals(Arrays.asList(0L, 0L, 2L, 3L, 3L), headerIds(recents));
        List<String> headers = headers(recents);
        assertEquals("Today", headers.get(0));
        // Only the Today text is fixed; the other day labels are checked only against their
        // neighbours.
        assertFalse(headers.get(2).equals(headers.get(0)) || headers.get(3).equals(headers.get(2)));
    }

    /**
     * The phone's contacts as the contacts provider gives them: rows of ContactsContract.Data
     * (contact_id, mimetype, display_name, photo_uri, data1, data2, data3).
     */
    public static class Phonebook extends ContentProvider {
        /**
         * The column order of every row array; query looks up each projected column's index here.
         */
        private static final List<String> COLUMNS = Arrays.asList(Data.CONTACT_ID, Data.MIMETYPE, Data.DISPLAY_NAME,
                Data.PHOTO_URI, Data.DATA1, Data.DATA2, Data.DATA3);
        /**
         * Static so that the provider instance Robolectric creates sees the rows the test set;
         * every query uses them until set replaces them.
         */
        private static Object[][] rows;

        /**
         * Installs the provider with these rows, before the contacts are read.
         */
        static void set(Object[]... data) {
            rows = data;
            Robolectric.setupContentProvider(Phonebook.class, ContactsContract.AUTHORITY);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns all rows, whatever the uri, selection or order, with the columns
            // the caller projected; only these seven columns can be projected.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) values[i] = row[COLUMNS.indexOf(projection[i])];
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Nothing to prepare, because the rows live in the static field.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * A name row with given name "Ann".
     */
    static Object[] name(long id, String displayName) {
        // DATA2 holds the given name in a name row, so a contact whose display name is null is
        // listed as Ann.
        return new Object[]{id, StructuredName.CONTENT_ITEM_TYPE, displayName, null, null, "Ann", null};
    }

    static Object[] phone(long id, String displayName, String number) {
        // The number goes in DATA1 and the mobile type in DATA2, with no photo.
        return new Object[]{id, Phone.CONTENT_ITEM_TYPE, displayName, null, number, Phone.TYPE_MOBILE, null};
    }

    /**
     * The names (tv_name) of the rows.
     */
    static List<String> names(RecyclerView list) {
        idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    private static List<Long> headerIds(RecyclerView list) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // The cast requires the list's adapter to implement StickyHeaderAdapter.
            ids.add(((StickyHeaderAdapter<?>) list.getAdapter()).getHeaderId(i));
        }
        return ids;
    }

    /**
     * The header text the list's adapter binds for each row.
     */
    @SuppressWarnings("unchecked")
    private static List<String> headers(RecyclerView list) {
        StickyHeaderAdapter<RecyclerView.ViewHolder> adapter = (StickyHeaderAdapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A new header holder is created and bound for each row, so every row's header text is
            // read, even where rows share a header.
            RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(list);
            adapter.onBindHeaderViewHolder(holder, i);
            headers.add(((TextView) holder.itemView.findViewById(R.id.tv_header)).getText().toString());
        }
        return headers;
    }
}
