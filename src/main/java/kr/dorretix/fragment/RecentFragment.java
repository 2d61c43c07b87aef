/*
 * Shows the call log in a list with sticky section headers, lets the user open an entry in
 * ContactActivity, and can delete all entries. onViewCreated builds the helper, adapter and header
 * decoration. updateList then reloads the log, resets the header cache, hands the list to the
 * adapter, shows the delete menu item only when entries exist, and 200 ms later clears missed-call
 * notifications and the app's missed-call record. A reload happens when the fragment is shown,
 * when it resumes as the active tab, and after a confirmed delete-all.
 */
package kr.dorretix.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import java.util.ArrayList;

import kr.dorretix.App;
import kr.dorretix.R;
import kr.dorretix.activity.ContactActivity;
import kr.dorretix.activity.MainActivity;
import kr.dorretix.adapter.RecentsAdapter;
import kr.dorretix.model.Recent;
import kr.dorretix.util.RecentHelper;
import kr.dorretix.util.managers.ContactsManager;
import kr.dorretix.util.managers.NotificationsHandler;

import org.welrivel.sdk.AbtoPhone;

public class RecentFragment extends BaseFragment {

    @BindView(R.id.rv_recent)
    RecyclerView rvRecent;

    private Handler handler;
    private RecentsAdapter adapter;
    private StickyHeaderDecoration stickyHeaderDecoration;
    private App app;
    private AbtoPhone abtoPhone;
    /**
     * Replaced wholesale by each updateList call rather than edited in place.
     */
    private ArrayList<Recent> recents;
    private RecentHelper recentsHelper;
    /**
     * Stays null until the options menu is created, which is why both places that use it check for
     * null first.
     */
    private MenuItem menuDelete;
    private ContactsManager contactsManager;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        app = App.getApp();
        abtoPhone = app.getAbtoPhone();
        recentsHelper = new RecentHelper();
        rvRecent.setHasFixedSize(true);
        rvRecent.setLayoutManager(new LinearLayoutManager(getActivity()));
        contactsManager = app.getContactsManager();
        adapter = new RecentsAdapter(contactsManager);
        // The decoration builds headers from the adapter and caches them, so the cache has to be
        // cleared whenever the data changes.
        stickyHeaderDecoration = new StickyHeaderDecoration(adapter);
        rvRecent.addItemDecoration(stickyHeaderDecoration);
        // Tapping an entry opens the contact screen with the entry's contact id and number,
        // flagged as coming from recents.
        adapter.setOnItemClick(recent -> startActivity(new Intent(getActivity(), ContactActivity.class)
                .putExtra(ContactActivity.CONTACT_ID, recent.getContactId())
                .putExtra(ContactActivity.NUMBER, recent.getNumber())
                .putExtra(ContactActivity.IS_RECENT, true)));
        rvRecent.setAdapter(adapter);
        recents = new ArrayList<>();
        // Created on the main thread here, so the delayed task in updateList also runs on the main
        // thread.
        handler = new Handler();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_recents, menu);
        menuDelete = menu.findItem(R.id.menu_delete);
        // The menu can be built before onViewCreated has created the adapter; in that case the
        // item keeps its inflated visibility.
        if (adapter != null)
            menuDelete.setVisible(!adapter.getList().isEmpty());
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_delete) {
            // Nothing is deleted until the positive button is pressed; Cancel only dismisses the
            // dialog.
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.delete_all_call_logs)
                    .setPositiveButton(R.string.yes, (dialog, which) -> deleteRecents())
                    .setNegativeButton(R.string.cancel, null)
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void deleteRecents() {
        abtoPhone.removeAllCallLogs();
        // Reloading right away empties the list and, with no entries left, hides the delete item.
        updateList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fires on show and hide transactions, so switching back to this tab reloads the log.
        if (!hidden) updateList();
    }

    private void updateList() {
        recents = recentsHelper.getRecentsList();
        // Clearing the cache before setList keeps headers computed for the old list from appearing
        // at the new positions.
        stickyHeaderDecoration.clearHeaderCache();
        adapter.setList(recents);
        if (menuDelete != null) menuDelete.setVisible(!adapter.getList().isEmpty());
        // Clear missed-call notifications after a short delay
        handler.postDelayed(() -> {
            // The fragment may have been detached during the 200 ms delay, so the cleanup is
            // skipped when no context remains.
            Context context = getContext();
            if (context != null) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                new NotificationsHandler(context, notificationManager).cancelMissedCallNotification();
                app.getMissedCallsUtils().clearMissedCalls();
            }
        }, 200);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs even while this fragment is hidden behind another tab, so the reload
        // happens only when recents is the active tab.
        if (activity.getActiveFragment() == MainActivity.RECENT) updateList();
    }

    @Override
    protected int getFragmentType() {
        return MainActivity.RECENT;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.recent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recent;
    }

}
