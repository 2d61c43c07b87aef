/*
 * Offers a searchable list of full contacts plus a free-text field for starting a chat. Tapping a
 * contact passes its number to the callback, and Done passes whatever was typed. Each text change
 * asks the ContactsManager for matching contacts and swaps the adapter's list. Every exit path
 * hides the keyboard before dismissing.
 */
package kr.dorretix.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import java.util.ArrayList;

import kr.dorretix.R;
import kr.dorretix.adapter.ContactsFullAdapter;
import kr.dorretix.model.ContactFull;
import kr.dorretix.util.interfaces.OnItemClick;
import kr.dorretix.util.managers.ContactsManager;

public class DialogNewChat extends Dialog {

    @BindView(R.id.et_search) EditText etSearch;
    @BindView(R.id.rv_list) RecyclerView rvList;

    private final ArrayList<ContactFull> contactList;
    private final OnItemClick<String> onOpenChat;
    private final ContactsFullAdapter contactsAdapter;
    private final ContactsManager contactsManager;

    public DialogNewChat(@NonNull Context context, ContactsManager contactsManager,
            OnItemClick<String> onOpenChat) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_new_chat);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        ButterKnife.bind(this);

        this.contactsManager = contactsManager;
        this.onOpenChat = onOpenChat;
        // The full list fills the adapter first, and the first text change replaces it with a
        // filtered list.
        contactList = this.contactsManager.getContactsFull();

        rvList.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        rvList.setLayoutManager(layoutManager);

        contactsAdapter = new ContactsFullAdapter(this.contactsManager);
        // Hides the keyboard and closes the dialog before handing the contact's number to the
        // callback.
        contactsAdapter.setOnItemClick(contact -> {
            hideKeyboard(etSearch);
            dismiss();
            onOpenChat.onClick(contact.getNumber());
        });
        rvList.setAdapter(contactsAdapter);
        contactsAdapter.setList(contactList);

        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Requests the soft keyboard for the search field, with no extra flags.
            imm.showSoftInput(etSearch, 0);
        }

        show();
    }

    @OnTextChanged(R.id.et_search)
    public void onSearchTextChange(CharSequence text) {
        // Fires on every edit, deletions included, so clearing the field runs the query with an
        // empty string.
        filterItemsBySearch(text.toString());
    }

    @OnClick(R.id.b_cancel)
    public void onClickCancel() {
        hideKeyboard(etSearch);
        dismiss();
    }

    @OnClick(R.id.b_done)
    public void onClickDone() {
        // The typed text is passed on as-is. Only an empty field is refused.
        String number = etSearch.getText().toString();
        if (number.isEmpty()) {
            Toast.makeText(getContext(), R.string.number_is_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        hideKeyboard(etSearch);
        dismiss();
        onOpenChat.onClick(number);
    }

    private void filterItemsBySearch(String query) {
        // notifyDataSetChanged redraws every row after the list is swapped.
        contactsAdapter.setList(contactsManager.getContactsFullByQuery(query));
        contactsAdapter.notifyDataSetChanged();
    }

    /**
     * The field's window token tells the input manager which window's keyboard to hide.
     */
    private void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

}
