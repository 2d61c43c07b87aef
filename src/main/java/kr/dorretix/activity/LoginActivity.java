/*
 * Collects SIP credentials on a login screen, configures the AbtoPhone engine from saved
 * preferences, initializes it and registers an account, then hands over to MainActivity. Control
 * starts in onClickRegister, or in automatic login from onCreate, and goes to initialize.
 * initialize validates the fields, installs an initialize listener and calls initAbtoPhoneCfg
 * before abtoPhone.initialize. On SUCCESS the listener calls register, which saves the fields,
 * adds the account and waits for onRegistered. Both stages share one progressDialog field, and the
 * isAutoLogin flag set in initUserData decides whether onCreate starts initialization without a
 * click.
 */
package kr.dorretix.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import java.util.Random;

import kr.dorretix.App;
import kr.dorretix.R;
import kr.dorretix.service.EventHandlerService;
import kr.dorretix.util.JSONUtils;
import kr.dorretix.util.PermissionUtil;
import kr.dorretix.util.PrefUtils;
import kr.dorretix.util.managers.DisplayManager;

import org.welrivel.sdk.AbtoPhone;
import org.welrivel.sdk.AbtoPhoneCfg;
import org.welrivel.sdk.OnRegistrationListener;
import org.welrivel.utils.Log;
import org.welrivel.utils.codec.Codec;
import org.welrivel.utils.network.NetworkType;
import org.json.JSONArray;
import org.json.JSONException;

public class LoginActivity extends AppCompatActivity {

    /**
     * Boolean intent extra; when true, initUserData turns off automatic login for this launch even
     * if the saved preference is on.
     */
    public static final String KEY_ON_BACK_PRESSED = "back_press";

    @BindView(R.id.et_username)
    EditText etUsername;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.et_domain)
    EditText etDomain;
    @BindView(R.id.cb_log_in_automatically)
    CheckBox cbRegisterAutomatically;
    @BindView(R.id.cb_disable_registration)
    CheckBox cbDisableRegistration;

    private App app;
    /**
     * Engine instance taken from App in onCreate; initAbtoPhoneCfg, initialize and register all
     * act on it.
     */
    private AbtoPhone abtoPhone;
    private ProgressDialog progressDialog;
    /**
     * True only when the saved auto-login preference is on and the intent did not carry
     * KEY_ON_BACK_PRESSED as true.
     */
    private boolean isAutoLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        DisplayManager.setScreenSize(this);
        app = App.getApp();
        abtoPhone = app.getAbtoPhone();

        // When an existing instance is brought back to the front while a call is connected, this
        // screen closes at once, before any binding or login work.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 && app.isCallConnected()) {
            finish();
            return;
        }
        ButterKnife.bind(this);
        // Must run after ButterKnife.bind, since it writes into the bound fields, and before the
        // branch below, which reads isAutoLogin.
        initUserData();
        // Both checkboxes are hidden, but their checked states are still restored from preferences
        // and read by initialize and register.
        cbRegisterAutomatically.setVisibility(View.GONE);
        cbDisableRegistration.setVisibility(View.GONE);

        // An account already held by App skips the form entirely; otherwise auto-login starts only
        // when a login was saved, so an empty saved login leaves the form waiting for input.
        if (!app.getAccounts().isEmpty()) {
            startMainActivity();
        } else if (isAutoLogin && !(PrefUtils.getLogin(this).isEmpty())) {
            initialize();
        }
    }

    private void initUserData() {
        etUsername.setText(PrefUtils.getLogin(this));
        etPassword.setText(PrefUtils.getPassword(this));
        etDomain.setText(PrefUtils.getDomain(this));
        cbRegisterAutomatically.setChecked (PrefUtils.isAutoLogin(this));
        // Example: preference on and extra absent gives true; preference on and extra true gives
        // false; preference off always gives false.
        isAutoLogin = PrefUtils.isAutoLogin(this) && !getIntent().getBooleanExtra(KEY_ON_BACK_PRESSED, false);
        cbDisableRegistration.setChecked(PrefUtils.isDisableRegistration(this));
        // Places each cursor after the restored text.
        etUsername.setSelection(etUsername.length());
        etPassword.setSelection(etPassword.length());
        etDomain.setSelection(etDomain.length());
    }

    @OnCheckedChanged(R.id.cb_log_in_automatically)
    public void onChangeLoginAutomatically(boolean isChecked) {
        PrefUtils.setAutoLogin(this, isChecked);
    }

    @OnCheckedChanged(R.id.cb_disable_registration)
    public void onChangeDisableRegistration(boolean isChecked) {
        PrefUtils.setDisableRegistration(this, isChecked);
        // With registration disabled, password and domain cannot take focus, and initialize then
        // requires only a username.
        etPassword.setFocusable(!isChecked);
        etPassword.setFocusableInTouchMode(!isChecked);
        etDomain.setFocusable(!isChecked);
        etDomain.setFocusableInTouchMode(!isChecked);

        View v = this.getCurrentFocus();
        // Focus may already sit in one of the now locked fields, so the keyboard is hidden to stop
        // further typing into it.
        if (v != null && (v.getId() == R.id.et_password || v.getId() == R.id.et_domain)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        // Dims the locked fields to 40% opacity and restores full opacity when the box is
        // unchecked.
        etPassword.setAlpha(isChecked ? 0.4f : 1.0f);
        etDomain.setAlpha(isChecked ? 0.4f : 1.0f);
    }

    @OnClick(R.id.b_register)
    public void onClickRegister(){
        if (!checkSelfPermission()) {
            // Passes this method itself as the callback, so the permission check runs again before
            // initialize can be reached.
            PermissionUtil.request(this, this::onClickRegister, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.USE_SIP,
                    Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA});
        } else {
            initialize();
        }
    }

    private boolean checkSelfPermission() {
        // This permission list must match the one requested in onClickRegister, or the check and
        // the request could disagree.
        return PermissionUtil.checkPermission(this, Manifest.permission.READ_PHONE_STATE, Manifest.permission.USE_SIP,
                Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @OnClick(R.id.button_settings)
    public void onClickSettings(){
        Intent myIntentSettings = new Intent(this,SettingsActivity.class);
        this.startActivity(myIntentSettings);
    }

    /**
     * Copies saved settings into the engine configuration and must run before
     * abtoPhone.initialize, as initialize does; it covers STUN, ICE, user agent, SIP port, codec
     * priorities, signalling transport, network types, SRTP, logging and timeouts.
     */
    private void initAbtoPhoneCfg() {
        AbtoPhoneCfg abtoPhoneCfg = abtoPhone.getConfig();
        boolean isSTUNEnabled = PrefUtils.isEnableStun(this);
        abtoPhoneCfg.setSTUNEnabled(isSTUNEnabled);
        String stunServer = PrefUtils.getStunServer(this);
        String stunPort = PrefUtils.getStunPort(this);
        // ":port" is appended only when both server and port are non-empty, e.g. a server with
        // port "3478" becomes "server:3478"; an empty server leaves the setting untouched, and
        // with STUN off it is set to an empty string.
        if (isSTUNEnabled) {
            if (stunServer.length() > 0) {
                if (stunPort.length() > 0) {
                    stunServer = stunServer + ":" + stunPort;
                }
                abtoPhoneCfg.setSTUNServer(stunServer);
            }
        } else {
            abtoPhoneCfg.setSTUNServer("");
        }

        abtoPhoneCfg.setICEEnabled(PrefUtils.isEnableIce(this));

        abtoPhoneCfg.setUserAgent(PrefUtils.getUserAgent(this));
        String sipPort = PrefUtils.getSipPort(this);
        // An empty or "0" port is replaced by a random one: nextInt(64000) yields 0 to 63999, so
        // the port lies in 1000 to 64999, e.g. a draw of 4060 gives 5060.
        if (sipPort.isEmpty() || sipPort.equals("0")) {
            sipPort = String.valueOf(1000 + new Random().nextInt(64000));
            abtoPhoneCfg.setSipPort(Integer.parseInt(sipPort));
        } else {
            abtoPhoneCfg.setSipPort(Integer.parseInt(sipPort));
        }

        Codec[] codecList = abtoPhoneCfg.getCodecList();
        String[] codecs = new String[codecList.length];
        for (int i = 0; i < codecList.length; i++) {
            codecs[i] = codecList[i].name();
        }

        // Priorities are written only on first launch, then the flag is cleared so later launches
        // leave them untouched here.
        if (PrefUtils.isFirstLaunch(this)) {
            // The listed codecs get descending values from 250 down to 200 in case order; every
            // other codec in the enum gets 0.
            for (Codec codec : Codec.values()) {
                switch (codec) {
                    case PCMU: //G711u
                        abtoPhoneCfg.setCodecPriority(codec, (short) 250);
                        break;
                    case PCMA: //G711a
                        abtoPhoneCfg.setCodecPriority(codec, (short) 249);
                        break;
                    case G729: //G729
                        abtoPhoneCfg.setCodecPriority(codec, (short) 248);
                        break;
                    case GSM: //GSM
                        abtoPhoneCfg.setCodecPriority(codec, (short) 247);
                        break;
                    case SILK_12000: //SILK
                        abtoPhoneCfg.setCodecPriority(codec, (short) 245);
                        break;
                    case SILK_24000: //SILK
                        abtoPhoneCfg.setCodecPriority(codec, (short) 240);
                        break;
                    case H263_1998: //H263-1998
                        abtoPhoneCfg.setCodecPriority(codec, (short) 230);
                        break;
                    case H264: //H264
                        abtoPhoneCfg.setCodecPriority(codec, (short) 220);
                        break;
                    case VP8: //VP8
                        abtoPhoneCfg.setCodecPriority(codec, (short) 210);
                        break;
                    case G723: //G723
                        abtoPhoneCfg.setCodecPriority(codec, (short) 200);
                        break;
                    default:
                        abtoPhoneCfg.setCodecPriority(codec, (short) 0);
                }
            }
            PrefUtils.setFirstLaunch(this, false);
        }
        AbtoPhoneCfg.SignalingTransportType signalingTransportType = null;
        // Stored values 1, 2 and 3 select UDP, TCP and TLS; any other value leaves the transport
        // null, and that null is passed on here and to setKeepAliveInterval.
        switch (PrefUtils.getSignallingTransport(this)) {
            case 1:
                signalingTransportType = AbtoPhoneCfg.SignalingTransportType.UDP;
                break;
            case 2:
                signalingTransportType = AbtoPhoneCfg.SignalingTransportType.TCP;
                break;
            case 3:
                signalingTransportType = AbtoPhoneCfg.SignalingTransportType.TLS;
                break;
            default:
                break;
        }
        abtoPhoneCfg.setSignallingTransport(signalingTransportType);

        NetworkType[] networkTypes = NetworkType.values();
        boolean[] networkTypeList;
        String[] networkTypeNames = new String[networkTypes.length];
        try {
            // The saved list is a JSON array of booleans; if it cannot be parsed, an all-false
            // array sized to NetworkType.values() is used instead.
            networkTypeList = JSONUtils.jarrayTobarray(new JSONArray(PrefUtils.getNetworkTypeList(this)));
        } catch (JSONException e) {
            networkTypeList = new boolean[networkTypeNames.length];
            for (int i = 0; i < networkTypeNames.length; i++) {
                networkTypeList[i] = false;
            }
        }
        for (int i = 0; i < networkTypes.length; i++) {
            networkTypeNames[i] = networkTypes[i].name();
        }

        // Entry i of the saved array is paired with networkTypes[i], so the stored array must
        // follow the enum's declaration order.
        for (int i = 0; i < networkTypeList.length; i++) {
            abtoPhoneCfg.setNetworkSelected(networkTypes[i], networkTypeList[i]);
        }

        abtoPhoneCfg.setUseSRTP(PrefUtils.isEnableSrtp(this));
        Log.setLogLevel(PrefUtils.getLogLevel(this));
        Log.setUseFile(true);
        abtoPhoneCfg.enableRingbacktone(PrefUtils.isEnableRingbackTone(this));
        // Keep-alive, hangup and register timeouts are fixed values here, not read from
        // preferences.
        abtoPhoneCfg.setKeepAliveInterval(signalingTransportType, 30);
        abtoPhoneCfg.setHangupTimeout(3000);
        abtoPhoneCfg.setRegisterTimeout(15000);
    }

    /**
     * With registration disabled only a username is needed; otherwise username, password and
     * domain must all be non-empty, and a failed check shows a toast and starts nothing.
     */
    public void initialize(){
        String username = etUsername.getText().toString();
        String password = etPassword.getText().toString();
        String domain = etDomain.getText().toString();
        boolean isRegWithoutLogin = cbDisableRegistration.isChecked();
        if (isRegWithoutLogin && username.isEmpty()) {
            Toast.makeText(LoginActivity.this, "Please input username", Toast.LENGTH_LONG).show();
            return;
        } else if (!isRegWithoutLogin && (username.isEmpty() || password.isEmpty() || domain.isEmpty())) {
            Toast.makeText(LoginActivity.this, "Please fill in all fields", Toast.LENGTH_LONG).show();
            return;
        }

        App.log("initialize");

        // The listener is installed before initialize so no state change is missed; FAIL leaves it
        // installed and shows the message, while SUCCESS removes it before moving on to register.
        abtoPhone.setInitializeListener((state, message) -> {
            App.log("onInitializeState " + state + " " + message);
            switch (state) {
                case FAIL:
                    hideProgressDialog();
                    new AlertDialog.Builder(this).setTitle(R.string.error).setMessage(message)
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss()).create().show();
                    break;
                case SUCCESS:
                    abtoPhone.setInitializeListener(null);
                    hideProgressDialog();
                    register();
                    break;
            }
        });
        // The dialog goes up before configuration so the user sees progress through
        // initAbtoPhoneCfg and initialize.
        showProgressDialog(getString(R.string.initializing));
        initAbtoPhoneCfg();
        abtoPhone.initialize();
    }

    /**
     * Reads the fields again rather than taking them from initialize, and saves them before the
     * account is added, so a later auto-login reuses these values.
     */
    public void register(){
        String username = etUsername.getText().toString();
        String password = etPassword.getText().toString();
        String domain = etDomain.getText().toString();
        PrefUtils.setLogin(this, username);
        PrefUtils.setPassword(this, password);
        PrefUtils.setDomain(this, domain);

        // On success the account id is stored in App, which makes onCreate skip the form next
        // time; the listener is cleared, the event service started and this screen closed. A
        // failure hides the dialog and shows the status text but keeps the listener for a later
        // attempt.
        abtoPhone.setRegistrationStateListener(new OnRegistrationListener() {
            @Override
            public void onRegistered(long accountID) {
                app.addAcc(accountID);
                abtoPhone.setRegistrationStateListener(null);
                startService(new Intent(LoginActivity.this, EventHandlerService.class));
                startMainActivity();
                hideProgressDialog();
                finish();
            }

            @Override
            public void onUnRegistered(long accountID) {
            }

            @Override
            public void onRegistrationFailed(long accountID, int statusCode, String statusText) {
                hideProgressDialog();
                Toast.makeText(LoginActivity.this, getString(R.string.reg_failed) + ". " + statusText, Toast.LENGTH_LONG).show();
            }
        });
        int expires;
        // Normal registration uses an expiry of 300; with registration disabled, domain and
        // password are blanked and the expiry is 0.
        if (!cbDisableRegistration.isChecked()) {
            expires = 300;
        } else {
            domain = "";
            password = "";
            expires = 0;
        }
        boolean hasBadNatType = PrefUtils.isDoubleRegistration(this);

        try {
            abtoPhone.getConfig().addAccount(
                    domain,
                    null,
                    username,
                    password,
                    PrefUtils.getAuthenticationId(this),
                    "",
                    expires, hasBadNatType, true);
            showProgressDialog(getString(R.string.registering));
            try {
                abtoPhone.register();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                abtoPhone.destroy();
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
            finish();
        }
    }

    /**
     * A dialog that is already showing is kept, so its message is not changed; the SUCCESS path
     * hides the initializing dialog first, so the registering message appears.
     */
    protected void showProgressDialog(String message) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    protected void hideProgressDialog() {
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
            // Clearing the field after dismissal lets the next showProgressDialog create a fresh
            // dialog.
            progressDialog = null;
        }
    }

    private void startMainActivity(){
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes this screen from the back stack; onRegistered also calls finish after
        // this.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog still showing so it does not outlive the activity's window.
        hideProgressDialog();
    }

}
