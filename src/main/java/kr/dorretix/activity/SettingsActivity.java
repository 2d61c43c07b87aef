/*
 * Shows the SIP phone settings screen and moves each setting between stored preferences, the
 * on-screen widgets and the phone SDK configuration. onCreate binds the views, labels the
 * collapsible section headers, takes the phone and its config from the application object and
 * calls loadSettings to fill the widgets from PrefUtils. When the activity is destroyed,
 * saveSettings first pushes the widget values into the SDK config and asks the phone to restart
 * SIP, then writes the same values back to PrefUtils. Ringtone choice and codec screens are opened
 * from click handlers, and the network-type list resizes itself on each group click.
 */
package kr.dorretix.activity;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import kr.dorretix.App;
import kr.dorretix.R;
import kr.dorretix.adapter.ELVAdapter;
import kr.dorretix.ui.ExpandableLayout;
import kr.dorretix.util.JSONUtils;
import kr.dorretix.util.PrefUtils;

import org.welrivel.sdk.AbtoPhone;
import org.welrivel.sdk.AbtoPhoneCfg;
import org.welrivel.utils.network.NetworkType;
import org.json.JSONArray;
import org.json.JSONException;

public class SettingsActivity extends AppCompatActivity implements ExpandableListView.OnGroupClickListener {

    private static final String TAG = "SettingsFragment";

    /**
     * Request code for the ringtone picker; onActivityResult matches on it to know the result
     * carries a picked ringtone URI.
     */
    private static final int RINGTONE_RESULT = 25;

    private App app;
    private AbtoPhone abtoPhone;
    /**
     * SDK configuration object that setAbtoPhoneCfg writes into and that the ringtone picker reads
     * from and updates.
     */
    private AbtoPhoneCfg abtoPhoneCfg;

    @BindView(R.id.cb_enable_stun) CheckBox cbEnableStun;
    @BindView(R.id.et_stun) EditText etStun;
    @BindView(R.id.et_port) EditText etPort;
    @BindView(R.id.cb_enable_ice) CheckBox cbEnableIce;
    @BindView(R.id.et_user_agent) EditText etUserAgent;
    @BindView(R.id.et_sip_port) EditText etSipPort;
    @BindView(R.id.cb_registration) CheckBox cbRegistration;
    @BindView(R.id.rb_udp) RadioButton rbUdp;
    @BindView(R.id.rb_tcp) RadioButton rbTcp;
    @BindView(R.id.rb_tlc) RadioButton rbTlc;
    @BindView(R.id.ev_network_type) ExpandableListView evNetworkType;
    @BindView(R.id.et_registration_proxy) EditText etRegistrationProxy;
    @BindView(R.id.et_authentication_id) EditText etAuthenticationId;
    @BindView(R.id.et_catchcall_code) EditText etCatchCallCode;
    @BindView(R.id.cb_enable_srtp) CheckBox cbEnableSrtp;
    @BindView(R.id.rb_error) RadioButton rbError;
    @BindView(R.id.rb_warning) RadioButton rbWarning;
    @BindView(R.id.rb_debug) RadioButton rbDebug;
    @BindView(R.id.rb_verbose) RadioButton rbVerbose;
    @BindView(R.id.cb_enable_ringback_tone) CheckBox cbEnableRingbackTone;

    /**
     * Holds the network-type checkbox flags in its public state array, which saveSettings and
     * setAbtoPhoneCfg read back.
     */
    private ELVAdapter networkTypeAdapter;

    /**
     * Filled from NetworkType.values() in loadSettings; index i here names the flag at index i of
     * the adapter's state array.
     */
    private NetworkType[] networkTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Must run before any bound field is touched, since the @BindView fields stay null until
        // the generated binding fills them.
        ButterKnife.bind(this);

        initToolbar();

        // Passing null removes the default expand/collapse arrow for the network-type list.
        evNetworkType.setGroupIndicator(null);

        ExpandableLayout elStun = (ExpandableLayout) findViewById(R.id.el_stun);
        ((TextView) elStun.getHeaderLayout().findViewById(R.id.tv_header)).setText(R.string.stun);
        ExpandableLayout elUserAgent = (ExpandableLayout) findViewById(R.id.el_user_agent);
        ((TextView) elUserAgent.getHeaderLayout().findViewById(R.id.tv_header)).setText(R.string.user_agent);
        ExpandableLayout elSipPort = (ExpandableLayout) findViewById(R.id.el_sip_port);
        ((TextView) elSipPort.getHeaderLayout().findViewById(R.id.tv_header)).setText(R.string.sip_port);
        ExpandableLayout elRegistration = (ExpandableLayout) findViewById(R.id.el_registration);
        ((TextView) elRegistration.getHeaderLayout().findViewById(R.id.tv_header)).setText(R.string.registration);
        ExpandableLayout elRegistrationProxy = (ExpandableLayout) findViewById(R.id.el_registration_proxy);
        ((TextView) elRegistrationProxy.getHeaderLayout().findViewById(R.id.tv_header)).setText(R.string.registration_proxy);
        ExpandableLayout elSignallingTransport = (ExpandableLayout) findViewById(R.id.el_signalling_transport);
        ((TextView) elSignallingTransport.getHeaderLayout().findViewById(R.id.tv_header)).setText(R.string.signalling_transport);
        ExpandableLayout elAuthenticationId = (ExpandableLayout) findViewById(R.id.el_authentication_id);
        ((TextView) elAuthenticationId.getHeaderLayout().findViewById(R.id.tv_header)).setText(R.string.authentification_id);
        ExpandableLayout elCatchCallCode = (ExpandableLayout) findViewById(R.id.el_catchcall_code);
        ((TextView) elCatchCallCode.getHeaderLayout().findViewById(R.id.tv_header)).setText(R.string.call_pickup_code);
        ExpandableLayout elSRTP = (ExpandableLayout) findViewById(R.id.el_srtp);
        ((TextView) elSRTP.getHeaderLayout().findViewById(R.id.tv_header)).setText(R.string.enable_srtp);
        ExpandableLayout elLogLevel = (ExpandableLayout) findViewById(R.id.el_log_level);
        ((TextView) elLogLevel.getHeaderLayout().findViewById(R.id.tv_header)).setText(R.string.log_level);
        ExpandableLayout elRingbackTone = (ExpandableLayout) findViewById(R.id.el_ringback_tone);
        ((TextView) elRingbackTone.getHeaderLayout().findViewById(R.id.tv_header)).setText(R.string.ringback_tone);

        // The config reference is cached here and used later by saveSettings, the ringtone picker
        // and onActivityResult.
        app = App.getApp();
        abtoPhone = app.getAbtoPhone();
        abtoPhoneCfg = abtoPhone.getConfig();

        loadSettings();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The toolbar's up arrow goes through onBackPressed so it returns the same cancel result
        // as the hardware back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void loadSettings() {
        cbEnableStun.setChecked(PrefUtils.isEnableStun(this));
        etStun.setText(PrefUtils.getStunServer(this));
        etPort.setText(PrefUtils.getStunPort(this));
        cbEnableIce.setChecked(PrefUtils.isEnableIce(this));
        etUserAgent.setText(PrefUtils.getUserAgent(this));
        etSipPort.setText(PrefUtils.getSipPort(this));
        Log.e("ios", "PrefUtils.getSipPort(this) : " + PrefUtils.getSipPort(this));

        cbRegistration.setChecked(PrefUtils.isDoubleRegistration(this));
        etRegistrationProxy.setText(PrefUtils.getRegistrationProxy(this));
        etAuthenticationId.setText(PrefUtils.getAuthenticationId(this));
        etCatchCallCode.setText(PrefUtils.getCatchCallCode(this));
        cbEnableSrtp.setChecked(PrefUtils.isEnableSrtp(this));
        cbEnableRingbackTone.setChecked(PrefUtils.isEnableRingbackTone(this));

        // Transport is stored as 1, 2 or 3 for UDP, TCP and TLS; any other stored value leaves all
        // three buttons unchecked.
        int transportType = PrefUtils.getSignallingTransport(this);
        rbUdp.setChecked(transportType == 1);
        rbTcp.setChecked(transportType == 2);
        rbTlc.setChecked(transportType == 3);

        int logLevel = PrefUtils.getLogLevel(this);
        rbError.setChecked(logLevel == 1);
        rbWarning.setChecked(logLevel == 2);
        rbDebug.setChecked(logLevel == 3);
        // Any level above 3 selects verbose, so the value 5 written by saveSettings for verbose
        // reads back as verbose.
        rbVerbose.setChecked(logLevel > 3);

        networkTypes = NetworkType.values();
        String[] items = new String[networkTypes.length];
        boolean[] state;
        try {
            // The stored network-type list is a JSON array of booleans turned into the flags that
            // tick each network type.
            state = JSONUtils.jarrayTobarray(new JSONArray(PrefUtils.getNetworkTypeList(this)));
        } catch (JSONException e) {
            // When the stored text is not a valid JSON array, every network type starts unticked,
            // with one flag per enum value.
            state = new boolean[items.length];
            for (int i = 0; i < items.length; ++i) {
                state[i] = false;
            }
        }

        for (int i = 0; i < networkTypes.length; ++i) {
            items[i] = networkTypes[i].name();
        }

        networkTypeAdapter = new ELVAdapter(this, getString(R.string.network_type), items, state);
        evNetworkType.setAdapter(networkTypeAdapter);
        // The list sits in a scrolling settings page, so its height is fixed to the sum of its
        // rows.
        setListViewHeight(evNetworkType);
        evNetworkType.setOnGroupClickListener(this);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra(LoginActivity.KEY_ON_BACK_PRESSED, true);
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives RESULT_CANCELED plus a true back-pressed flag.
        setResult(RESULT_CANCELED, intent);

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Saving on destroy applies every edit however the screen is left; a
            // NullPointerException here is only printed, so the activity still finishes.
            saveSettings();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void saveSettings() {
        // The SDK config is updated and SIP restarted before the preferences are written.
        setAbtoPhoneCfg();

        PrefUtils.setEnableStun(this, cbEnableStun.isChecked());
        PrefUtils.setStunServer(this, etStun.getText().toString());
        PrefUtils.setStunPort(this, etPort.getText().toString());
        PrefUtils.setEnableIce(this, cbEnableIce.isChecked());
        PrefUtils.setUserAgent(this, etUserAgent.getText().toString());
        PrefUtils.setSipPort(this, etSipPort.getText().toString());
        PrefUtils.setDoubleRegistration(this, cbRegistration.isChecked());
        PrefUtils.setRegistrationProxy(this, etRegistrationProxy.getText().toString());
        PrefUtils.setAuthenticationId(this, etAuthenticationId.getText().toString());
        PrefUtils.setCatchCallCode(this, etCatchCallCode.getText().toString());
        PrefUtils.setEnableSrtp(this, cbEnableSrtp.isChecked());
        PrefUtils.setEnableRingbackTone(this, cbEnableRingbackTone.isChecked());

        // Defaults to 1 (UDP) when no transport button is checked.
        int transportType = 1;
        if (rbUdp.isChecked()) {
            transportType = 1;
        } else if (rbTcp.isChecked()) {
            transportType = 2;
        } else if (rbTlc.isChecked()) {
            transportType = 3;
        }
        PrefUtils.setSignallingTransport(this, transportType);

        // Defaults to 3 when no level is checked; verbose is stored as 5 here while
        // setAbtoPhoneCfg passes 4 to the SDK log.
        int logLevel = 3;
        if (rbError.isChecked()) {
            logLevel = 1;
        } else if (rbWarning.isChecked()) {
            logLevel = 2;
        } else if (rbDebug.isChecked()) {
            logLevel = 3;
        } else if (rbVerbose.isChecked()) {
            logLevel = 5;
        }
        PrefUtils.setLogLevel(this, logLevel);

        try {
            // Flags are written as a JSON array string so loadSettings can parse them back; a JSON
            // failure is printed and the old list stays stored.
            PrefUtils.setNetworkTypeList(this, JSONUtils.barrayToString(networkTypeAdapter.state));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setAbtoPhoneCfg() {
        abtoPhoneCfg.setSTUNEnabled(cbEnableStun.isChecked());

        // With STUN on but the host field empty, the config keeps its previous server; with STUN
        // off the server is cleared to an empty string.
        if (cbEnableStun.isChecked()) {
            if (etStun.getText().length() > 0) {
                String stun = "";
                stun += etStun.getText().toString();
                if (etPort.getText().length() > 0) {
                    // Host and port are joined as "host:port", e.g. host "stun" and port "3478"
                    // give "stun:3478"; an empty port sends the host alone.
                    stun += ":" + etPort.getText().toString();
                }
                abtoPhoneCfg.setSTUNServer(stun);
            }
        } else {
            abtoPhoneCfg.setSTUNServer("");
        }
        abtoPhoneCfg.setICEEnabled(cbEnableIce.isChecked());
        abtoPhoneCfg.setUserAgent(etUserAgent.getText().toString());
        // An empty field becomes port 0; any non-empty text goes through Integer.parseInt, so it
        // must hold only digits.
        if (etSipPort.getText().length() > 0) {
            abtoPhoneCfg.setSipPort(Integer.parseInt(etSipPort.getText().toString()));
        } else {
            abtoPhoneCfg.setSipPort(0);
        }

        // Stays null when none of the three transport buttons is checked, and that null is passed
        // to the config as is.
        AbtoPhoneCfg.SignalingTransportType signalingTransportType = null;
        if (rbUdp.isChecked()) {
            signalingTransportType = AbtoPhoneCfg.SignalingTransportType.UDP;
        } else if (rbTcp.isChecked()) {
            signalingTransportType = AbtoPhoneCfg.SignalingTransportType.TCP;
        } else if (rbTlc.isChecked()) {
            signalingTransportType = AbtoPhoneCfg.SignalingTransportType.TLS;
        }
        abtoPhoneCfg.setSignallingTransport(signalingTransportType);

        // Walks the adapter's flags and marks each matching NetworkType selected or not, pairing
        // both arrays by index.
        for (int i = 0; i < networkTypeAdapter.state.length; ++i) {
            abtoPhoneCfg.setNetworkSelected(networkTypes[i], networkTypeAdapter.state[i]);
        }

        abtoPhoneCfg.setUseSRTP(cbEnableSrtp.isChecked());

        int logLevel = 3;
        if (rbError.isChecked()) {
            logLevel = 1;
        } else if (rbWarning.isChecked()) {
            logLevel = 2;
        } else if (rbDebug.isChecked()) {
            logLevel = 3;
        } else if (rbVerbose.isChecked()) {
            logLevel = 4;
        }
        // Sets the level on the SDK's static logger rather than on the config object.
        org.welrivel.utils.Log.setLogLevel(logLevel);
        abtoPhoneCfg.enableRingbacktone(cbEnableRingbackTone.isChecked());

        try {
            // Runs after every config setter above; a NullPointerException is caught and logged as
            // a settings error.
            abtoPhone.restartSip();
            Log.e(TAG, "SETTINGS SAVED");
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e(TAG, "SETTINGS ERROR");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored, leaving the ringtone unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RINGTONE_RESULT:
                    Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                    if (uri != null) {
                        Log.e(TAG, uri.toString());
                        // The picked URI is written only to the SDK config, not to PrefUtils.
                        abtoPhoneCfg.setRingtone(uri.toString());
                    }
                    break;
            }
        }
    }

    @OnClick(R.id.tv_ringtone)
    public void onClickRingtone() {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        // The picker hides the silent option, lists all ringtone types and preselects the ringtone
        // currently stored in the config.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.ringtone));
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(abtoPhoneCfg.getRingtone()));
        startActivityForResult(intent, RINGTONE_RESULT);
    }

    @OnClick(R.id.tv_audio_codecs)
    public void onClickAudioCodecs() {
        Intent intent = new Intent(this, CodecsActivity.class);
        intent.putExtra(CodecsActivity.TYPE_CODEC, CodecsActivity.KEY_AUDIO);
        startActivity(intent);
    }

    @OnClick(R.id.tv_video_codecs)
    public void onClickVideoCodecs() {
        Intent intent = new Intent(this, CodecsActivity.class);
        intent.putExtra(CodecsActivity.TYPE_CODEC, CodecsActivity.KEY_VIDEO);
        startActivity(intent);
    }

    @Override
    public boolean onGroupClick(ExpandableListView elv, View view, int groupPosition, long id) {
        // Returning false lets the list expand or collapse the group itself after this height is
        // computed for the state the click will produce.
        setListViewHeight(elv, groupPosition);
        return false;
    }

    /**
     * Measures every row the adapter returns with an unspecified size, then adds one divider
     * height per row; e.g. three 48-pixel rows and 2-pixel dividers give 150.
     */
    private void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int totalHeight = 0;

        for (int i = 0; i < adapter.getCount(); ++i) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * adapter.getCount());

        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    private void setListViewHeight(ExpandableListView elv, int groupPosition) {
        ExpandableListAdapter adapter = elv.getExpandableListAdapter();

        int totalHeight = 0;
        // Rows are measured at the list's current exact width so wrapped text gets its real
        // height.
        int width = View.MeasureSpec.makeMeasureSpec(elv.getWidth(), View.MeasureSpec.EXACTLY);

        for (int i = 0; i < adapter.getGroupCount(); ++i) {
            View groupItem = adapter.getGroupView(i, false, null, elv);
            groupItem.measure(width, 0);

            totalHeight += groupItem.getMeasuredHeight();

            // The height is computed before the toggle happens, so a group's children count when
            // it is expanded and not clicked, or collapsed and the one clicked; a clicked expanded
            // group is left out as it will collapse.
            if (((elv.isGroupExpanded(i)) && (i != groupPosition)) || ((!elv.isGroupExpanded(i)) && (i == groupPosition))) {
                for (int j = 0; j < adapter.getChildrenCount(i); ++ j) {
                    View listItem = adapter.getChildView(i, j, false, null, elv);
                    listItem.measure(width, 0);
                    totalHeight += listItem.getMeasuredHeight();
                }
            }
        }

        ViewGroup.LayoutParams params = elv.getLayoutParams();
        int height = totalHeight + (elv.getDividerHeight() * (adapter.getGroupCount()));
        // A total under 10 pixels is replaced with a fixed 200.
        if (height < 10) {
            height = 200;
        }
        params.height = height;

        elv.setLayoutParams(params);
        elv.requestLayout();
    }
}
