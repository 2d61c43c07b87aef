/*
 * Connects the login layout to a LoginActivity. The constructor finds three text fields and two
 * checkboxes by id inside the given root and assigns them to the activity's fields. It attaches
 * listeners that forward check changes to onChangeLoginAutomatically and
 * onChangeDisableRegistration, and clicks on the register and settings buttons to onClickRegister
 * and onClickSettings. Each view with a listener is also kept here, so unbind can null the
 * activity's fields and detach every listener; unbind may run only once.
 */
package kr.dorretix.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import kr.dorretix.R;

public class LoginActivity_ViewBinding implements Unbinder {
    private LoginActivity target;

    private View cbLogInAutomaticallyView;
    private View cbDisableRegistrationView;
    private View bRegisterView;
    private View buttonSettingsView;

    @UiThread
    public LoginActivity_ViewBinding(LoginActivity target) {
        // Uses the window's decor view as the root, so setContentView must already have run, as it
        // does in LoginActivity.onCreate before binding.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        this.target = target;

        target.etUsername = Utils.findRequiredViewAsType(source, R.id.et_username, "field 'etUsername'", EditText.class);
        target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
        target.etDomain = Utils.findRequiredViewAsType(source, R.id.et_domain, "field 'etDomain'", EditText.class);
        // Fetched as a plain View so it can be cast to CheckBox for the field and to
        // CompoundButton for the listener, and kept for unbind.
        View cbRegisterAutomatically = Utils.findRequiredView(source, R.id.cb_log_in_automatically, "field 'cbRegisterAutomatically' and method 'onChangeLoginAutomatically'");
        target.cbRegisterAutomatically = Utils.castView(cbRegisterAutomatically, R.id.cb_log_in_automatically, "field 'cbRegisterAutomatically'", CheckBox.class);
        cbLogInAutomaticallyView = cbRegisterAutomatically;
        ((CompoundButton) cbRegisterAutomatically).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                // Changes made in code fire this too, so a setChecked in initUserData that changes
                // the box's state reruns the handler, which writes the value back to preferences.
                target.onChangeLoginAutomatically(p1);
            }
        });
        View cbDisableRegistration = Utils.findRequiredView(source, R.id.cb_disable_registration, "field 'cbDisableRegistration' and method 'onChangeDisableRegistration'");
        target.cbDisableRegistration = Utils.castView(cbDisableRegistration, R.id.cb_disable_registration, "field 'cbDisableRegistration'", CheckBox.class);
        cbDisableRegistrationView = cbDisableRegistration;
        ((CompoundButton) cbDisableRegistration).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                // Also fires for a setChecked in initUserData that changes the box's state, so a
                // restored checked state locks and dims the password and domain fields.
                target.onChangeDisableRegistration(p1);
            }
        });
        // The register and settings buttons have no activity field; only their views are kept, to
        // attach and later detach the click listeners.
        View bRegister = Utils.findRequiredView(source, R.id.b_register, "method 'onClickRegister'");
        bRegisterView = bRegister;
        bRegister.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickRegister();
            }
        });
        View buttonSettings = Utils.findRequiredView(source, R.id.button_settings, "method 'onClickSettings'");
        buttonSettingsView = buttonSettings;
        buttonSettings.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickSettings();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        LoginActivity target = this.target;
        // A repeated call throws, because the first call nulled target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.etUsername = null;
        target.etPassword = null;
        target.etDomain = null;
        target.cbRegisterAutomatically = null;
        target.cbDisableRegistration = null;

        ((CompoundButton) cbLogInAutomaticallyView).setOnCheckedChangeListener(null);
        cbLogInAutomaticallyView = null;
        ((CompoundButton) cbDisableRegistrationView).setOnCheckedChangeListener(null);
        cbDisableRegistrationView = null;
        // Removing the listeners from the kept views means the activity's handlers can no longer
        // be reached through these views after unbind.
        bRegisterView.setOnClickListener(null);
        bRegisterView = null;
        buttonSettingsView.setOnClickListener(null);
        buttonSettingsView = null;
    }
}
