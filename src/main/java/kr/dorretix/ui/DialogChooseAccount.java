/*
 * Lets the user pick one of the stored accounts and passes the pick to the caller's callback. With
 * exactly one account, the callback fires at once and no view is built or shown. Otherwise the
 * accounts are listed in a RecyclerView, and a tap calls the callback and then closes the dialog.
 */
package kr.dorretix.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Window;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;

import kr.dorretix.App;
import kr.dorretix.R;
import kr.dorretix.adapter.ChooseAccAdapter;
import kr.dorretix.model.Account;
import kr.dorretix.util.interfaces.OnItemClick;

public class DialogChooseAccount extends Dialog {

    @BindView(R.id.rv_list)
    RecyclerView recyclerView;

    private OnItemClick<Account> onItemClick;

    /**
     * This Dialog isn't shown when there is exactly one account; that account is chosen directly
     */
    public DialogChooseAccount(Context context, OnItemClick<Account> onItemClick) {
        super(context);
        this.onItemClick = onItemClick;
        ArrayList<Account> accounts = App.getApp().getAccounts();
        // Zero accounts takes the else branch and shows an empty list.
        if (accounts.size() == 1) {
            this.onItemClick.onClick(accounts.get(0));
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_choose_account);
            getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            ButterKnife.bind(this);
            ChooseAccAdapter adapter = new ChooseAccAdapter();
            adapter.setOnItemClick(item -> {
                this.onItemClick.onClick(item);
                dismiss();
            });
            adapter.setList(accounts);
            // setHasFixedSize tells the RecyclerView that its own size does not depend on the
            // adapter contents.
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(adapter);
            show();
        }
    }

    /**
     * Cancel closes the dialog without calling the callback.
     */
    @OnClick(R.id.b_cancel)
    public void onClickCancel() {
        dismiss();
    }

}
