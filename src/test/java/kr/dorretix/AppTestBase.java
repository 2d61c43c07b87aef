/*
 * Base class for the Robolectric tests. Before each test it takes the App instance, grants runtime
 * permissions and marks the app exempt from battery optimisation. After each test it destroys the
 * services it started, the app's phone and the far ends it opened. Tests drive screens through
 * helpers that act on views and then run the main looper, since the app posts its work and SIP
 * events there. Activities and services are started from the intents the app itself asked for,
 * taken from the shadow application, so each screen receives what the app sent.
 */
package kr.dorretix;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.CallLog.Calls;
import android.support.design.internal.NavigationMenuItemView;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import kr.dorretix.activity.LoginActivity;
import kr.dorretix.activity.MainActivity;
import kr.dorretix.service.EventHandlerService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.welrivel.api.SipManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the real App started by the host (Robolectric), the steps a user takes
 * (typing, clicking), the activities and services the app asks the host to start, started from the
 * app's own intents, far ends registered at the test SIP server, and bounded waits that keep the
 * main looper running while the SIP stack answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * The domain a user types: the test SIP server (FarEnd.SERVER).
     */
    static final String DOMAIN = FarEnd.SERVER.replace(":5060", "");

    protected App app;
    /**
     * Filled by farEnd and closed in stopPhones.
     */
    private final List<AutoCloseable> farEnds = new ArrayList<>();
    /**
     * Filled by startService and destroyed in stopPhones, before the phone is.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();

    @Before
    public void setUpUser() {
        app = App.getApp();
        // A user has granted the permissions the login screen asks for, and has answered the
        // battery prompt before (LoginTest lets it ask).
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.USE_SIP,
                Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // With the app already exempt, BatteryHelper.isOptimizingBattery returns false, so no
        // battery prompt interrupts a test.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    @After
    public void stopPhones() throws Exception {
        for (ServiceController<?> service : services) service.destroy();
        app.getAbtoPhone().destroy();
        for (AutoCloseable farEnd : farEnds) farEnd.close();
    }

    /**
     * A second user agent registered as user, closed after the test.
     */
    FarEnd farEnd(String user) throws Exception {
        // Every far end uses the password pass<user>, the same pattern that login and account use.
        FarEnd farEnd = new FarEnd(user, "pass" + user);
        // Recorded before returning, so it is closed even if the test fails later.
        farEnds.add(farEnd);
        return farEnd;
    }

    /**
     * Runs the main looper (posted and delayed tasks, SIP events) until the condition holds, for at
     * most 20 s.
     */
    static void waitFor(String what, BooleanSupplier condition) {
        // The deadline uses System.currentTimeMillis, which idleFor does not move, so the 20 s are
        // real time.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Each round advances the looper 10 ms and runs the tasks due by then before the
            // condition is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            // The condition is checked before the deadline, so it is tried at least once even when
            // the deadline has already passed.
            if (System.currentTimeMillis() > end) fail("Timed out waiting for " + what);
            try {
                // The real sleep gives work running off the main thread time to post its results.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Lets what the app posted run, delayed tasks included.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    static void click(View view) {
        // Hidden views are refused, because a user cannot tap them and performClick alone would
        // accept them.
        assertTrue("not on screen: " + view, view.isShown());
        view.performClick();
        // The click's handlers and the work they post run before the caller checks anything.
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String toast() {
        // Null when no toast has been shown since the last ShadowToast reset.
        return ShadowToast.getTextOfLatestToast();
    }

    static Dialog dialog() {
        // The last dialog shown, even if it has since been dismissed; callers check isShowing
        // themselves.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The first view under root, depth first, that matches, or null.
     */
    static View find(View root, Predicate<View> match) {
        // The root is tested first, so a matching root is returned without searching its children.
        if (match.test(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The row at that position of a list, laid out and scrolled to.
     */
    static View row(RecyclerView list, int position) {
        // The list is laid out first, so the holder lookup sees the current rows.
        idle();
        // The list scrolls only when the row has no holder, then is laid out again; a position
        // outside the adapter still finds none.
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollToPosition(position);
            idle();
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Taps an item of the screen's options menu (in the toolbar or its overflow).
     */
    static void menu(Activity activity, int id) {
        // The menu is read from the view toolbar_root, so the screen must have one.
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar_root)).getMenu();
        // Hidden items fail the test, because a user could not tap them.
        assertTrue(menu.findItem(id).isVisible());
        // Runs the item's action as a tap would, without opening the overflow.
        menu.performIdentifierAction(id, 0);
        idle();
    }

    /**
     * Opens the drawer (as a swipe does, without the slide: the host draws no frames) and returns
     * its account list.
     */
    static RecyclerView openDrawer(MainActivity main) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        idle();
        // The account list is inside the first header view of nav_view.
        return ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.rv_list);
    }

    /**
     * Opens the drawer and taps its item of that id; the tab it opens is shown.
     */
    static void tab(MainActivity main, int id) {
        openDrawer(main);
        // Menu rows are NavigationMenuItemViews; the one whose item id matches is tapped like any
        // other view.
        click(find(main.findViewById(R.id.nav_view),
                v -> v instanceof NavigationMenuItemView && ((NavigationMenuItemView) v).getItemData().getItemId() == id));
        // The switch is complete when getActiveFragment reports the tapped item's id.
        waitFor("the tab", () -> main.getActiveFragment() == id);
    }

    /**
     * A call-log row as the SDK writes it when a call ends.
     */
    static void insertCall(String number, long date, int type, int duration) {
        // The row holds the number, the date in ms, a Calls type, the duration and the
        // local-hangup field, set to 0.
        ContentValues row = new ContentValues();
        row.put(Calls.NUMBER, number);
        row.put(Calls.DATE, date);
        row.put(Calls.TYPE, type);
        row.put(Calls.DURATION, duration);
        row.put(SipManager.CALLLOG_IS_LOCAL_HANGUP_FIELD, 0);
        // The row is written through the app's own content provider to the call-log uri, not to
        // the system CallLog.
        App.getApp().getContentProvider().insert(SipManager.CALLLOG_URI, row);
    }

    /**
     * The launcher intent of the manifest, started as Android starts it.
     */
    <T extends Activity> T launch() {
        // The launcher activity is taken from the manifest, so tests follow it if the launcher
        // changes.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    static <T extends Activity> T start(Intent intent) {
        // get returns the activity that setup has already created, started and resumed.
        return AppTestBase.<T>screen(intent).get();
    }

    /**
     * Starts the activity of the intent and returns its controller, to rebuild or destroy it.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> screen(Intent intent) {
        try {
            // The class comes from the intent's component, so the intent and the activity type
            // always agree; the cast to T is unchecked, and a wrong T fails at the caller.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup runs create, start, postCreate, resume and visible, so the activity is on
            // screen when it is returned.
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits for the next activity the app asks to start, checks it is of that type and returns
     * its intent.
     */
    Intent nextActivity(Class<? extends Activity> type) {
        // An array of one lets the lambda hand back the intent it took.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each start request is seen
        // once.
        waitFor(type.getSimpleName() + " to be started", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        // A different activity fails the test, and that intent is already consumed.
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /**
     * Starts the service the app asked to start, from the app's own intent, and keeps it running
     * until the end of the test.
     */
    <T extends Service> T startService(Class<T> type) {
        Intent intent;
        // Intents for other services are consumed and dropped during the search.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                // create, then onStartCommand with flags 0 and startId 1, as on a first start.
                ServiceController<T> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
                // Kept so that stopPhones destroys it.
                services.add(service);
                return service.get();
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /**
     * Logs user in on the launcher screen as a user does, then starts the service and the main
     * screen the app asks for.
     */
    MainActivity login(String user) {
        // The fields are filled as a user would fill them, with password pass<user> and the test
        // server's domain.
        LoginActivity login = launch();
        type(login, R.id.et_username, user);
        type(login, R.id.et_password, "pass" + user);
        type(login, R.id.et_domain, DOMAIN);
        click(login.findViewById(R.id.b_register));
        // Registering takes time, so nextActivity waits until the main screen is requested.
        Intent main = nextActivity(MainActivity.class);
        // The app must have asked for EventHandlerService by now, or startService fails the test.
        startService(EventHandlerService.class);
        return start(main);
    }
}
