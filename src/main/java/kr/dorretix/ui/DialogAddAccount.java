/*
 * Shows a dialog that collects a username, password and domain and checks them against the stored
 * accounts. It then adds the new account to the phone SDK, passes the new id to the caller and
 * starts registration. When the disable-registration preference is on, only the username counts.
 * The password and domain fields are greyed out and made unfocusable, and blanks are sent in their
 * place with a zero re-registration timeout.
 */
package kr.dorretix.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import kr.dorretix.App;
import kr.dorretix.R;
import kr.dorretix.model.Account;
import kr.dorretix.util.PrefUtils;
import kr.dorretix.util.interfaces.OnItemClick;

import org.welrivel.sdk.AbtoPhone;

public class DialogAddAccount extends Dialog {

    @BindView(R.id.et_username)
    EditText etUsername;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.et_domain)
    EditText etDomain;

    private OnItemClick<Long> onStartRegistering;
    private final AbtoPhone abtoPhone;

    /**
     * The dialog shows itself at the end of construction, so callers need not call show().
     */
    public DialogAddAccount(@NonNull Context context, OnItemClick<Long> onStartRegistering) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_add_acc);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        ButterKnife.bind(this);
        abtoPhone = App.getApp().getAbtoPhone();
        this.onStartRegistering = onStartRegistering;
        if (PrefUtils.isDisableRegistration(context)) {
            etPassword.setFocusable(false);
            etPassword.setFocusableInTouchMode(false);
            etDomain.setFocusable(false);
            etDomain.setFocusableInTouchMode(false);
            // If a locked field already holds focus, its keyboard is hidden so it cannot be typed
            // into.
            View currentFocus = getCurrentFocus();
            if (currentFocus != null && (currentFocus.getId() == R.id.et_password || currentFocus.getId() == R.id.et_domain)) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            }
            etPassword.setAlpha(0.4F);
            etDomain.setAlpha(0.4F);
        }
        show();
    }

    @OnClick(R.id.b_cancel)
    public void onClickCancel() {
        dismiss();
    }

    @OnClick(R.id.b_register)
    public void onClickRegister() {
        String username = etUsername.getText().toString();
        String password = etPassword.getText().toString();
        String domain = etDomain.getText().toString();
        // The preference is read again on each click, so the setting in force at click time
        // decides the checks below.
        boolean disableRegistration = PrefUtils.isDisableRegistration(getContext());

        // With registration disabled only the username must be filled. Otherwise all three fields
        // must be.
        if (disableRegistration && username.isEmpty()) {
            Toast.makeText(getContext(), R.string.please_input_username, Toast.LENGTH_LONG).show();
            return;
        }

        if (!disableRegistration && (username.isEmpty() || password.isEmpty() || domain.isEmpty())) {
            Toast.makeText(getContext(), R.string.please_fill_in_all_fields, Toast.LENGTH_LONG).show();
            return;
        }

        // With registration disabled, a matching login alone is refused. Otherwise login and
        // domain must both match, so "alice" on two different domains is allowed.
        for (Account account : App.getApp().getAccounts()) {
            boolean sameLogins = account.getLogin().equals(username);
            if (disableRegistration) {
                if (sameLogins) {
                    Toast.makeText(getContext(), R.string.account_already_exist, Toast.LENGTH_LONG).show();
                    return;
                }
            } else {
                if (sameLogins && account.getDomain().equals(domain)) {
                    Toast.makeText(getContext(), R.string.account_credentials_already_exist, Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }

        long accId;
        int reRegTimeout;

        /*
        * If Registration is disabled:
        * pass empty strings as password and domain, set the re-registration timeout to zero
        * */
        if (disableRegistration) {
            reRegTimeout = 0;
            password = "";
            domain = "";
        } else {
            reRegTimeout = 300;
        }

        boolean isDoubleReg = PrefUtils.isDoubleRegistration(getContext());

        // Any exception from addAccount skips both the callback and register, but the dialog still
        // closes.
        try {
            // Unlike the service, the sixth argument here is the username, and the last argument
            // is false for accounts added from this dialog.
            accId = abtoPhone.getConfig().addAccount(
                    domain,
                    null,
                    username,
                    password,
                    PrefUtils.getAuthenticationId(getContext()),
                    username,
                    reRegTimeout,
                    isDoubleReg,
                    false);

            // addAccount returns -1 on failure, and the toast shows the domain formatted into the
            // message.
            if (accId == -1) {
                Toast.makeText(getContext(),
                        String.format(getContext().getString(R.string.registration_failed), domain),
                        Toast.LENGTH_SHORT).show();
            }

            onStartRegistering.onClick(accId);
            try {
                abtoPhone.register();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dismiss();
    }

}
