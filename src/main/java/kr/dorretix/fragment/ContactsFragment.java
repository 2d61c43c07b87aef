/*
 * Shows the contacts from the app-wide ContactsManager in a RecyclerView with sticky section
 * headers, and filters them by the SearchWidget's text. The adapter and header decoration are
 * built in onViewCreated. The list is reloaded from the manager when the fragment resumes or
 * becomes visible again. Every reload or filter first clears the decoration's header cache, so the
 * headers are rebuilt for the new list. Tapping a contact opens ContactActivity with that
 * contact's id.
 */
package kr.dorretix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import java.util.ArrayList;

import kr.dorretix.App;
import kr.dorretix.R;
import kr.dorretix.activity.ContactActivity;
import kr.dorretix.activity.MainActivity;
import kr.dorretix.adapter.ContactsAdapter;
import kr.dorretix.model.Contact;
import kr.dorretix.ui.SearchWidget;
import kr.dorretix.util.managers.ContactsManager;

public class ContactsFragment extends BaseFragment {

    private static final String TAG = ContactsFragment.class.getSimpleName();

    @BindView(R.id.rv_contacts) RecyclerView rvContacts;
    @BindView(R.id.search) SearchWidget searchWidget;

    /**
     * Last full list fetched from the manager; filtering queries the manager instead of reading
     * this field.
     */
    private ArrayList<Contact> contacts;
    private ContactsAdapter adapter;
    private ContactsManager contactsManager;
    private StickyHeaderDecoration decoration;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rvContacts.setHasFixedSize(true);
        rvContacts.setLayoutManager(new LinearLayoutManager(getActivity()));

        contactsManager = App.getApp().getContactsManager();
        adapter = new ContactsAdapter(contactsManager);

        // The decoration takes its headers from the adapter, so the adapter has to exist before
        // the decoration is built.
        decoration = new StickyHeaderDecoration(adapter, true);
        // Index -1 appends this decoration after any that are already attached.
        rvContacts.addItemDecoration(decoration, -1);
        rvContacts.setAdapter(adapter);

        // The keyboard is hidden before ContactActivity opens so it does not stay up over it. The
        // contact is passed by id.
        adapter.setOnItemClick(contact -> {
            searchWidget.hideKeyboard();
            startActivity(new Intent(getActivity(), ContactActivity.class).putExtra(ContactActivity.CONTACT_ID, contact.getId()));
        });

        // Starts empty so the field is not null before the first reload.
        contacts = new ArrayList<>();

        searchWidget.setOnChange(this::filterItemsBySearch);
    }

    /**
     * Runs on each search text change. The manager does the matching, and the header cache is
     * cleared because positions and sections change with the new list.
     */
    private void filterItemsBySearch(String search){
        decoration.clearHeaderCache();
        adapter.setList(contactsManager.getContactsByQuery(search));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is set only in onViewCreated, so without a created view this reload is
        // skipped.
        if (adapter != null) {
            contacts = contactsManager.getContacts();
            decoration.clearHeaderCache();
            adapter.setList(contacts);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A tab switch through show() changes only hidden state and does not call onResume, so the
        // list is reloaded here when the fragment becomes visible.
        if (!hidden && contactsManager.getContacts() != null) {
            contacts = contactsManager.getContacts();
            decoration.clearHeaderCache();
            adapter.setList(contacts);
        }
    }

    @Override
    protected int getFragmentType() {
        return MainActivity.CONTACTS;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.contacts);
    }

    @Override
    public void hide() {
        super.hide();
        // Also drops the soft keyboard from the search box so it does not stay up over the next
        // tab.
        searchWidget.hideKeyboard();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contacts;
    }

}
