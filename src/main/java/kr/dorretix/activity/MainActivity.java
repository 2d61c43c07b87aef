/*
 * Hosts the signed-in phone screen: a navigation drawer whose header lists the registered SIP
 * accounts and whose menu switches among four fragments that stay attached and are only shown or
 * hidden. onCreate sends the user to LoginActivity when no account exists; otherwise it builds the
 * drawer, registers the fragments and passes any number from the launching intent to the keypad.
 * Registration events from the app bus refresh the account list and close the progress dialog.
 * Unregistering either ends at once when the network or either background service is absent, or
 * waits for an UNREGISTERED event to finish. RemoteExceptions from abtoPhone are only logged, and
 * the flow goes on.
 */
package kr.dorretix.activity;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import java.util.HashMap;

import kr.dorretix.App;
import kr.dorretix.R;
import kr.dorretix.adapter.AccAdapter;
import kr.dorretix.fragment.ContactsFragment;
import kr.dorretix.fragment.IMListFragment;
import kr.dorretix.fragment.KeypadFragment;
import kr.dorretix.fragment.RecentFragment;
import kr.dorretix.model.RegStatus;
import kr.dorretix.service.EventHandlerService;
import kr.dorretix.ui.DialogAddAccount;
import kr.dorretix.util.BatteryHelper;
import kr.dorretix.util.CallHelper;
import kr.dorretix.util.PrefUtils;
import kr.dorretix.util.interfaces.FragmentEvents;
import kr.dorretix.util.managers.DisplayManager;
import kr.dorretix.util.managers.NotificationsHandler;

import org.welrivel.sdk.AbtoPhone;
import org.welrivel.service.ABTOSipService;

public class MainActivity extends AppCompatActivity {
    /**
     * Intent extra key read in setFragments to pick the first fragment shown; when it is absent,
     * KEYPAD is used.
     */
    public static String OPEN_FRAGMENT = "OPEN_FRAGMENT";
    /**
     * These values serve both as keys of the fragments map and as navigation menu ids, because
     * setActiveFragment receives the ids of selected menu items directly.
     */
    public static int KEYPAD = 1, CONTACTS = 2, RECENT = 3, IM_LIST = 4;

    @BindView(R.id.drawer_layout)
    DrawerLayout drawer;
    @BindView(R.id.nav_view)
    NavigationView navigationView;
    @BindView(R.id.toolbar_root)
    Toolbar toolbar;

    private HashMap<Integer, Fragment> fragments = new HashMap<>();
    private AbtoPhone abtoPhone;
    private App app;
    private AccAdapter adapter;
    private ProgressDialog progressDialog;

    /**
     * -1 means nothing is shown yet, so the first setActiveFragment call hides nothing.
     */
    private int activeFragment = -1;
    /**
     * Id of the account added through the dialog, matched against FAILED events in onRegStatus; 0
     * when none is pending.
     */
    private long secondAccId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both the system-bar flag and setStatusBarColor need API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        DisplayManager.setScreenSize(this);
        app = App.getApp();
        abtoPhone = app.getAbtoPhone();
        // Registered before the early returns so that onDestroy's unregister always has a matching
        // registration.
        app.getBus().register(this);
        // Brought back to the front while a call is connected: the activity closes without
        // building any UI.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 && app.isCallConnected()) {
            finish();
            return;
        }
        // With no accounts, the SIP stack is torn down and login is shown; the drawer, adapter and
        // fragments are never created on this path.
        if (app.getAccounts().isEmpty()) {
            finishUnRegister();
            return;
        }
        // Paired with the onDestroy call on the text message manager.
        app.getTextMessageManager().initialize();
        initDrawer();
        setFragments();
        checkBatterySave();
        // Runs after setFragments, so the keypad is already stored under its menu id.
        checkTelNumber(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to the running activity can also carry a number for the keypad.
        checkTelNumber(intent);
    }

    private void checkTelNumber(Intent intent) {
        if (intent != null && intent.getData() != null) {
            // Drops the first four characters of the data URI, e.g. "tel:5551234" gives "5551234".
            String tel = intent.getData().toString().substring(4);
            KeypadFragment fragment = (KeypadFragment) fragments.get(KEYPAD);
            fragment.setNumber(tel);

        }
    }

    private void checkBatterySave() {
        // The preference is set before the dialog shows, so the prompt appears once even if the
        // user never acts on it.
        if (BatteryHelper.isOptimizingBattery() && !PrefUtils.isCheckBatterySave(this)) {
            PrefUtils.setCheckBatterySave(this, true);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.battery_optimization_disable_dialog_title)
                    .setMessage(R.string.battery_optimization_disable_dialog_message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BatteryHelper.sendIgnoreBatteryOptimizationIntent(MainActivity.this);
                        }
                    })
                    .setCancelable(false)
                    .create().show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While a call is connected, the call screen is started over this one on every resume;
        // contacts are reinitialised each time too.
        if (app.isCallConnected()) {
            startActivity(app.getCallIntent());
        }
        app.getContactsManager().initialize();
    }

    @Subscribe
    public void onRegStatus(RegStatus regStatus) {
        // Every handled status refreshes the account list, except UNREGISTERED when no account is
        // left, which ends the session instead.
        switch (regStatus.getStatus()) {
            case RegStatus.REGISTERED:
                initAccountsList();
                hideDialog();
                break;
            case RegStatus.FAILED:
                initAccountsList();
                // Only a failure for the account just added through the dialog gets a toast, and
                // ends its progress dialog. Resetting to 0 stops later events for that id from
                // raising it again.
                if (regStatus.getAccId() == secondAccId) {
                    hideDialog();
                    Toast.makeText(MainActivity.this, "Failed to register", Toast.LENGTH_LONG).show();
                    secondAccId = 0;
                }
                break;
            case RegStatus.UNREGISTERED:
                Log.e("ios", "RegStatus.UNREGISTERED");
                // No account left means the unregister that startUnregister began has completed;
                // otherwise only one account went away and the list is redrawn.
                if (app.getAccounts().isEmpty()) {
                    finishUnRegister();
                } else {
                    hideDialog();
                    Toast.makeText(MainActivity.this, regStatus.toString(), Toast.LENGTH_LONG).show();
                    initAccountsList();
                }
                break;
            case RegStatus.LOST_CONNECTION:
                initAccountsList();
                break;
            default:
                break;
        }
    }

    private void addAccount() {
        // The progress dialog stays until a REGISTERED event for any account, or a FAILED event
        // for this id, arrives.
        new DialogAddAccount(MainActivity.this, accId -> {
            secondAccId = accId;
            showDialog(getString(R.string.registering));
        });
    }

    private void initAccountsList() {
        adapter.setList(app.getAccounts());
    }

    @OnClick(R.id.tv_unregister)
    public void onClickUnregister() {
        unregister();
    }

    /**
     * Both unregister paths send the request to abtoPhone and then go through startUnregister,
     * even if the request threw.
     */
    protected void unregister() {
        try {
            abtoPhone.unregister();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        startUnregister();
    }

    private void unregisterById(long accountId) {
        try {
            abtoPhone.unregister(accountId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        startUnregister();
    }

    private void startUnregister() {
        // Without the network or either service, no UNREGISTERED event can be expected, so
        // accounts are cleared locally and login opens at once; otherwise a non-cancelable dialog
        // waits for onRegStatus.
        if (!CallHelper.isNetworkAvailable(this) || !isServiceRunning(EventHandlerService.class.getName())
                || !isServiceRunning(ABTOSipService.class.getName())) {
            app.removeAllAcc();
            finishUnRegister();
        } else {
            showDialog(getString(R.string.unregistering));
        }
    }

    private boolean isServiceRunning(String name) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; matching is by full class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (name.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops the event service, destroys the phone, detaches its registration listener, then opens
     * login with KEY_ON_BACK_PRESSED and closes this activity.
     */
    private void finishUnRegister() {
        stopService(new Intent(this, EventHandlerService.class));
        try {
            abtoPhone.destroy();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        hideDialog();
        abtoPhone.setRegistrationStateListener(null);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra(LoginActivity.KEY_ON_BACK_PRESSED, true);
        this.startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; otherwise it finishes the activity directly.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        app.getBus().unregister(this);
        app.getTextMessageManager().onDestroy();
    }

    private void initDrawer() {
        setSupportActionBar(toolbar);
        try {
            // getSupportActionBar can return null, which the catch absorbs.
            getSupportActionBar().setElevation(0);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView.setItemIconTintList(null);
        // The menu item id is used directly as the fragment key. The drawer closes 200 ms later,
        // after the switch has started.
        navigationView.setNavigationItemSelectedListener(item -> {
            setActiveFragment(item.getItemId());
            new Handler().postDelayed(() -> drawer.closeDrawer(GravityCompat.START), 200);
            return true;
        });
        navigationView.addHeaderView(initDrawerHeader());
    }

    private View initDrawerHeader() {
        // Inflated with no parent because NavigationView attaches it through addHeaderView.
        View header = getLayoutInflater().inflate(R.layout.drawer_header_accounts, null);
        RecyclerView rvList = (RecyclerView) header.findViewById(R.id.rv_list);
        adapter = new AccAdapter();

        adapter.setOnAddAccClick(() -> addAccount());
        // Tapping an account asks for confirmation, then unregisters only that account.
        adapter.setOnItemClick(acc -> {
            new AlertDialog.Builder(MainActivity.this)
                    .setMessage(String.format(getString(R.string.unregister_question), acc.getFullLogin()))
                    .setPositiveButton(R.string.yes, (dialogInterface, i) -> unregisterById(acc.getId()))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        });

        rvList.setHasFixedSize(true);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.setAdapter(adapter);
        // Needs adapter to exist, so it runs only after the adapter above is created.
        initAccountsList();
        return header;
    }

    protected void showDialog(String message) {
        // An already showing dialog is kept with its old message, e.g. "registering" stays if an
        // unregister starts meanwhile, so only one dialog is ever open.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    /**
     * A no-op when no dialog is showing; clearing the field lets showDialog build a new one.
     */
    protected void hideDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void setActiveFragment(int fragmentViewID) {
        // Choosing the current id again does nothing. Otherwise the previous fragment is hidden
        // through FragmentEvents, and the new one is shown if the map holds it. The id is stored
        // even when no fragment matches it.
        if (activeFragment != fragmentViewID) {
            if (activeFragment >= 0) {
                try {
                    ((FragmentEvents) fragments.get(activeFragment))
                            .hide();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            activeFragment = fragmentViewID;
            FragmentEvents fragment = (FragmentEvents) fragments.get(activeFragment);
            if (fragment != null) fragment.show();
        }
    }

    /**
     * A menu id, or -1 before the first switch.
     */
    public int getActiveFragment() {
        return activeFragment;
    }

    private void setFragmentTitle(String title) {
        try {
            getSupportActionBar().setTitle(title);
        } catch (NullPointerException e) {
            // no action bar set
        }
    }

    /**
     * Only updates the toolbar title and the checked menu item; fragment visibility is left to
     * setActiveFragment.
     */
    public void setVisibleFragment(int fragmentId, String title) {
        setFragmentTitle(title);
        navigationItemsChecked(fragmentId);
    }

    private void navigationItemsChecked(int itemId) {
        // Every item is unchecked first, so exactly one item ends up checked.
        for (int i = 0; i < navigationView.getMenu().size(); i++) {
            navigationView.getMenu().getItem(i).setChecked(false);
        }
        navigationView.getMenu().findItem(itemId).setChecked(true);
    }

    private void setFragments() {
        // Replaces the placeholder values 1–4 with menu ids. Intents built with these constants
        // carry menu ids only once this has run in the process.
        KEYPAD = R.id.nav_keypad;
        CONTACTS = R.id.nav_contacts;
        RECENT = R.id.nav_recent;
        IM_LIST = R.id.nav_im;
        fragments.put(KEYPAD, new KeypadFragment());
        fragments.put(CONTACTS, new ContactsFragment());
        fragments.put(RECENT, new RecentFragment());
        fragments.put(IM_LIST, new IMListFragment());
        // All four fragments stay attached and switching only toggles visibility, so each keeps
        // its state. All start hidden, so the one the switch below shows is shown alone.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fl_root, fragments.get(KEYPAD))
                .add(R.id.fl_root, fragments.get(CONTACTS))
                .add(R.id.fl_root, fragments.get(RECENT))
                .add(R.id.fl_root, fragments.get(IM_LIST))
                .hide(fragments.get(KEYPAD))
                .hide(fragments.get(CONTACTS))
                .hide(fragments.get(RECENT))
                .hide(fragments.get(IM_LIST))
                .commit();
        // The 300 ms delay lets the commit above take effect before show is called. The KEYPAD
        // default is read when the delay ends, so it is already a menu id.
        new Handler()
                .postDelayed(() -> setActiveFragment(getIntent().getIntExtra(OPEN_FRAGMENT, KEYPAD)), 300);
    }

    /**
     * A new NotificationsHandler is built for each call, and only the text-message notification is
     * cancelled.
     */
    public void cancelMsgNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationsHandler nh = new NotificationsHandler(this, nm);
        nh.cancelTextNotification();
    }
}
