/*
 * Exercises the settings screen opened from the login screen. Its form is filled from PrefUtils
 * when it opens and written back when it is left with back; after that, SIP restarts with the new
 * config and registers again. open() and leave() bracket each visit with the Robolectric activity
 * lifecycle. BOXES, FIELDS and VALUES drive the round trip, so each check box and text field is
 * set and read in the same order. Every section is an ExpandableLayout that is expanded by tapping
 * its header before its fields are touched, as a user would do.
 */
package kr.dorretix;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;

import java.net.BindException;
import java.net.DatagramSocket;
import java.util.Arrays;

import kr.dorretix.activity.LoginActivity;
import kr.dorretix.activity.SettingsActivity;
import kr.dorretix.model.RegStatus;
import kr.dorretix.ui.ExpandableLayout;
import kr.dorretix.util.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings, and their round trip: every field saved on leaving and shown again.
 */
public class SettingsTest extends AppTestBase {

    /**
     * The check boxes in the order boxes() reports them. Their defaults read [false, false, false,
     * false, true], so one click each flips all of them.
     */
    private static final int[] BOXES = {R.id.cb_enable_stun, R.id.cb_enable_ice, R.id.cb_registration, R.id.cb_enable_srtp,
            R.id.cb_enable_ringback_tone};
    /**
     * FIELDS and VALUES pair up by index: VALUES[i] is typed into FIELDS[i] and read back from it.
     */
    private static final int[] FIELDS = {R.id.et_stun, R.id.et_port, R.id.et_user_agent, R.id.et_sip_port,
            R.id.et_registration_proxy, R.id.et_authentication_id, R.id.et_catchcall_code};
    private static final String[] VALUES = {"stun.example.org", "3478", "Agent 2", "5999", "proxy.example.org", "auth7", "*9"};

    @Test
    public void theFormShowsTheSavedValuesAndLeavingAppliesThemAndRegistersAgain() throws Exception {
        // What an earlier visit saved.
        PrefUtils.setUserAgent(app, "Saved agent");
        PrefUtils.setCatchCallCode(app, "*8");
        // Level 2 shows as the warning button, matching the choices table below, where warning
        // stores 2.
        PrefUtils.setLogLevel(app, 2);
        ActivityController<SettingsActivity> settings = open(launch());
        SettingsActivity form = settings.get();
        assertEquals("Saved agent", text(form, R.id.et_user_agent));
        assertEquals("*8", text(form, R.id.et_catchcall_code));
        assertTrue(checked(form, R.id.rb_warning));

        // Logged in (as an auto-login finishing behind the open form) with the service running.
        login("1001");
        long before = app.getAccounts().get(0).getId();
        // Binding port 0 lets the system pick a free UDP port. The socket is closed right away so
        // SIP can take that port.
        int port;
        try (DatagramSocket free = new DatagramSocket()) {
            port = free.getLocalPort();
        }
        expand(form.findViewById(R.id.el_user_agent));
        type(form, R.id.et_user_agent, "New agent");
        expand(form.findViewById(R.id.el_sip_port));
        type(form, R.id.et_sip_port, String.valueOf(port));

        click(form.findViewById(R.id.tv_ringtone));
        // The ringtone row starts the system picker for a result, and the test answers it with a
        // chosen tone URI.
        ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        // The picked tone goes into the phone config at once, before the screen is left.
        assertEquals(tone.toString(), app.getAbtoPhone().getConfig().getRingtone());

        leave(settings);
        assertEquals("New agent", PrefUtils.getUserAgent(app));
        assertEquals(String.valueOf(port), PrefUtils.getSipPort(app));
        // A new account id with REGISTERED status shows that leaving restarted SIP and that it
        // registered again.
        waitFor("the account registered again", () -> app.getAccounts().size() == 1 && app.getAccounts().get(0).getId() != before
                && app.getAccounts().get(0).getStatus().getStatus() == RegStatus.REGISTERED);
        // SIP restarted with the config: it listens on the new port.
        try (DatagramSocket taken = new DatagramSocket(port)) {
            // This line runs only when the bind succeeds, which means nothing holds the port.
            fail("SIP does not listen on " + port);
        } catch (BindException expected) {
        }
    }

    @Test
    public void everyFieldIsSavedAndShownAgain() {
        LoginActivity login = launch();
        ActivityController<SettingsActivity> settings = open(login);
        SettingsActivity form = settings.get();
        // The defaults.
        assertEquals("stun.l.google.com", text(form, R.id.et_stun));
        assertEquals("Dorretix SIP", text(form, R.id.et_user_agent));
        assertEquals("0", text(form, R.id.et_sip_port));
        assertEquals("**", text(form, R.id.et_catchcall_code));
        assertTrue(checked(form, R.id.rb_udp) && checked(form, R.id.rb_verbose));
        assertEquals("[false, false, false, false, true]", boxes(form));
        // Six network types, all checked by default; WIFI, the fourth, is turned off below.
        assertEquals("[true, true, true, true, true, true]", networkTypes(form));

        // All sections share the parent of the STUN section, so each ExpandableLayout child of it
        // is expanded.
        ViewGroup sections = (ViewGroup) form.findViewById(R.id.el_stun).getParent();
        for (int i = 0; i < sections.getChildCount(); i++) {
            if (sections.getChildAt(i) instanceof ExpandableLayout) expand(sections.getChildAt(i));
        }
        for (int box : BOXES) click(form.findViewById(box));
        for (int i = 0; i < FIELDS.length; i++) type(form, FIELDS[i], VALUES[i]);
        click(form.findViewById(R.id.rb_tcp));
        click(form.findViewById(R.id.rb_error));
        click(networkType(form, "WIFI"));
        leave(settings);

        settings = open(login);
        form = settings.get();
        for (int i = 0; i < FIELDS.length; i++) assertEquals(VALUES[i], text(form, FIELDS[i]));
        // Each box was clicked once, so [false, false, false, false, true] became its inverse.
        assertEquals("[true, true, true, true, false]", boxes(form));
        assertTrue(checked(form, R.id.rb_tcp) && checked(form, R.id.rb_error));
        assertEquals("[true, true, true, false, true, true]", networkTypes(form));

        // Each transport and log level: the stored code, the button shown again.
        int[][] choices = {{R.id.rb_tlc, R.id.rb_warning, 3, 2}, {R.id.rb_udp, R.id.rb_debug, 1, 3}, {R.id.rb_tcp, R.id.rb_verbose, 2, 5}};
        for (int[] choice : choices) {
            // Each visit is a new screen with its sections closed, so both are expanded again
            // every time.
            expand(form.findViewById(R.id.el_signalling_transport));
            expand(form.findViewById(R.id.el_log_level));
            click(form.findViewById(choice[0]));
            click(form.findViewById(choice[1]));
            leave(settings);
            assertEquals(choice[2], PrefUtils.getSignallingTransport(app));
            assertEquals(choice[3], PrefUtils.getLogLevel(app));
            settings = open(login);
            form = settings.get();
            assertTrue(checked(form, choice[0]) && checked(form, choice[1]));
        }
    }

    /**
     * The settings screen, started from the intent the login screen's button sends.
     */
    private ActivityController<SettingsActivity> open(LoginActivity login) {
        click(login.findViewById(R.id.button_settings));
        // Builds the intent sent by the login screen's button into a controller that has been set
        // up, so leave() can later drive pause, stop and destroy.
        return Robolectric.buildActivity(SettingsActivity.class, nextActivity(SettingsActivity.class)).setup();
    }

    /**
     * Back, then Android destroys the screen.
     */
    private static void leave(ActivityController<SettingsActivity> settings) {
        // Back alone only marks the activity as finishing. The controller then runs the rest of
        // the lifecycle, and the saved values are checked after that.
        settings.get().onBackPressed();
        assertTrue(settings.get().isFinishing());
        settings.pause().stop().destroy();
    }

    /**
     * A tap on the section's header.
     */
    private static void expand(View section) {
        click(((ExpandableLayout) section).getHeaderLayout());
    }

    private static boolean checked(Activity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    private static String boxes(Activity activity) {
        boolean[] states = new boolean[BOXES.length];
        for (int i = 0; i < BOXES.length; i++) states[i] = checked(activity, BOXES[i]);
        return Arrays.toString(states);
    }

    /**
     * The network types list opened (a tap on its group row) and read from its check boxes.
     */
    private static String networkTypes(Activity activity) {
        ExpandableListView list = activity.findViewById(R.id.ev_network_type);
        // Group 0 is expanded by clicking its row once; idle() lets the list lay out the child
        // rows.
        if (!list.isGroupExpanded(0)) {
            list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
            idle();
        }
        boolean[] states = new boolean[list.getExpandableListAdapter().getChildrenCount(0)];
        // The child rows follow the group row at view index 0, so child i is view i + 1, and all
        // of them have to be laid out.
        for (int i = 0; i < states.length; i++) states[i] = ((CheckBox) list.getChildAt(i + 1).findViewById(R.id.cb)).isChecked();
        return Arrays.toString(states);
    }

    private static View networkType(Activity activity, String name) {
        ExpandableListView list = activity.findViewById(R.id.ev_network_type);
        // Starts at 1 to skip the group row, and matches each box by its label.
        for (int i = 1; i < list.getChildCount(); i++) {
            CheckBox box = list.getChildAt(i).findViewById(R.id.cb);
            if (box.getText().toString().equals(name)) return box;
        }
        throw new AssertionError(name + " not listed");
    }
}
