package kr.dorretix;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kr.dorretix.activity.LoginActivity;
import kr.dorretix.activity.MainActivity;
import kr.dorretix.service.EventHandlerService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
    private final List<AutoCloseable> farEnds = new ArrayList<>();
    private final List<ServiceController<?>> services = new ArrayList<>();

    @Before
    public void setUpUser() {
        app = App.getApp();
        // A user has granted the permissions the login screen asks for, and has answered the
        // battery prompt before (LoginTest lets it ask).
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.USE_SIP,
                Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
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
        FarEnd farEnd = new FarEnd(user, "pass" + user);
        farEnds.add(farEnd);
        return farEnd;
    }

    /**
     * Runs the main looper (posted and delayed tasks, SIP events) until the condition holds, for at
     * most 20 s.
     */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("Timed out waiting for " + what);
            try {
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
        assertTrue("not on screen: " + view, view.isShown());
        view.performClick();
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The launcher intent of the manifest, started as Android starts it.
     */
    <T extends Activity> T launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits for the next activity the app asks to start, checks it is of that type and returns
     * its intent.
     */
    Intent nextActivity(Class<? extends Activity> type) {
        Intent[] next = new Intent[1];
        waitFor(type.getSimpleName() + " to be started", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /**
     * Starts the service the app asked to start, from the app's own intent, and keeps it running
     * until the end of the test.
     */
    <T extends Service> T startService(Class<T> type) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                ServiceController<T> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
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
        LoginActivity login = launch();
        type(login, R.id.et_username, user);
        type(login, R.id.et_password, "pass" + user);
        type(login, R.id.et_domain, DOMAIN);
        click(login.findViewById(R.id.b_register));
        Intent main = nextActivity(MainActivity.class);
        startService(EventHandlerService.class);
        return start(main);
    }
}
