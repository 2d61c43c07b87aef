/*
 * Drives the call screen end to end against a simulated far end: an outgoing audio call with mute,
 * speaker, hold, DTMF and a failed transfer; a video call started from the history; incoming calls
 * answered as audio or video; and the rule for missed calls. Each test logs in as 1001, makes a
 * FarEnd for 1002, then alternates taps with waits on the SIP requests or responses the far end
 * sees. The watcher installed before each test fills statuses, which the tests search for Trying,
 * Ringing and Active. The helpers ringing and dial both end by starting the CallActivity the app
 * asked for.
 */
package kr.dorretix;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.PowerManager;
import android.provider.CallLog.Calls;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.sip.header.ReferToHeader;
import javax.sip.message.Request;

import kr.dorretix.activity.CallActivity;
import kr.dorretix.activity.ContactActivity;
import kr.dorretix.activity.MainActivity;
import kr.dorretix.model.Recent;
import kr.dorretix.util.RecentHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The outgoing and the incoming call, and the missed-call rule.
 */
public class CallTest extends AppTestBase {

    /**
     * Keypad digit views indexed by digit value, so KEYS[digit - '0'] maps the char '3' to
     * R.id.tv_3; only the characters 0 to 9 can be typed this way.
     */
    private static final int[] KEYS = {R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5,
            R.id.tv_6, R.id.tv_7, R.id.tv_8, R.id.tv_9};

    /**
     * Every text the call screens' status line has shown, from their creation on.
     */
    private final List<String> statuses = new ArrayList<>();

    /**
     * Runs before each test, so every CallActivity created in it, including one rebuilt by
     * recreate, gets a watcher; all of them add to the same statuses list, in the order the texts
     * were shown.
     */
    @Before
    public void watchStatusLine() {
        // A proxy of the callbacks interface: only the step after onCreate matters, and the SDK
        // may answer before the test gets the screen back.
        app.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{Application.ActivityLifecycleCallbacks.class}, (proxy, method, args) -> {
                    // Every other callback falls through to the null return, which fits because
                    // every method of the interface returns void; the instanceof check keeps the
                    // watcher off the app's other screens.
                    if (method.getName().equals("onActivityPostCreated") && args[0] instanceof CallActivity) {
                        ((TextView) ((CallActivity) args[0]).findViewById(R.id.tv_call_duration)).addTextChangedListener(new TextWatcher() {
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            public void afterTextChanged(Editable s) {
                                // Every change is kept, duplicates included, so indexOf finds the
                                // first time a text was shown.
                                statuses.add(s.toString());
                            }
                        });
                    }
                    return null;
                }));
    }

    @Test
    public void outgoingCall() throws Exception {
        FarEnd far = farEnd("1002");
        ActivityController<CallActivity> screen = dial(login("1001"), "1002");

        // Dialled from the audio call button, so the first INVITE's body must carry no video media
        // line.
        assertFalse(FarEnd.body(far.await(Request.INVITE)).contains("m=video"));
        waitFor("Ringing", () -> statuses.contains("Ringing"));
        // Trying must have been shown, and before Ringing; indexOf gives -1 for a missing text,
        // which the >= 0 check turns into a failure, and the message prints the whole list.
        assertTrue(statuses.toString(), statuses.indexOf("Trying") >= 0 && statuses.indexOf("Trying") < statuses.indexOf("Ringing"));
        // Rebuilt while ringing (a configuration change): the call goes on, not dialled again.
        CallActivity call = screen.recreate().get();
        // The far end answers with false, the flag the video test passes as true when its offer
        // has video.
        far.answer(false);
        // A timer such as 0:01 shows that the call is connected and counting on the rebuilt
        // screen.
        waitFor("the timer past 0:00", () -> timed(call));
        assertFalse("the rebuilt screen dialled again", call.isFinishing());

        AudioManager audio = app.getSystemService(AudioManager.class);
        click(call.findViewById(R.id.ll_mute));
        assertTrue(audio.isMicrophoneMute());
        // After muting, the mute button names the next action, Unmute, while the speaker button
        // states the current route: Speaker off before the tap below, Speaker after it.
        assertEquals("Unmute", label(call, R.id.ll_mute));
        assertEquals("Speaker off", label(call, R.id.ll_speaker));
        click(call.findViewById(R.id.ll_speaker));
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals("Speaker", label(call, R.id.ll_speaker));

        // Hold, a tap inside the 2 s guard that is ignored, then retrieve.
        long held = System.currentTimeMillis();
        // held was taken just before this tap, so the guard is measured from the hold request; the
        // re-INVITE offers sendonly.
        click(call.findViewById(R.id.ll_hold));
        assertTrue(FarEnd.body(far.await(Request.INVITE)).contains("a=sendonly"));
        waitFor("Local hold", () -> text(call, R.id.tv_call_duration).equals("Local hold"));
        // This second tap lands inside the guard, so no request is made and the label stays
        // Unhold.
        click(call.findViewById(R.id.ll_hold));
        assertEquals("Unhold", label(call, R.id.ll_hold));
        // Waits 2100 ms from the first tap, 100 ms past the guard, so that the next tap counts.
        waitFor("the end of the guard", () -> System.currentTimeMillis() - held > 2100);
        // While the call is on hold, the duration timer does not overwrite the status line.
        assertEquals("the timer leaves the hold shown", "Local hold", text(call, R.id.tv_call_duration));
        click(call.findViewById(R.id.ll_hold));
        // The retrieve is a re-INVITE back to sendrecv; after it Active returns to the status line
        // and the label goes back to Hold.
        assertTrue(FarEnd.body(far.await(Request.INVITE)).contains("a=sendrecv"));
        waitFor("Active", () -> statuses.contains("Active"));
        assertEquals("Hold", label(call, R.id.ll_hold));

        click(call.findViewById(R.id.ll_dtmf));
        click(call.findViewById(R.id.tv_5));
        // A digit tapped on the keypad goes out as a SIP INFO request whose body carries Signal=5.
        assertTrue(FarEnd.body(far.await(Request.INFO)).contains("Signal=5"));
        click(call.findViewById(R.id.ll_dtmf_close));

        // The back key closes the transfer keypad: the screen goes off near the ear again, and
        // the next keypad is a plain one.
        click(call.findViewById(R.id.ll_transfer_call));
        // A full back key press, down then up, closes the transfer keypad and leaves the call
        // running.
        call.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        call.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(call.findViewById(R.id.dtmf_background).isShown());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        click(call.findViewById(R.id.ll_dtmf));
        // The plain DTMF keypad has no start-transfer button, so the transfer mode did not carry
        // over.
        assertFalse(call.findViewById(R.id.ib_start_transfer_call).isShown());
        click(call.findViewById(R.id.ll_dtmf_close));

        // The far end answers the coming REFER with this failure, which the app reports as the
        // toast awaited below.
        far.referStatus = "404 Not Found";
        click(call.findViewById(R.id.ll_transfer_call));
        // The transfer keypad uses the same digit ids as the main keypad, so KEYS serves both.
        for (char digit : "1003".toCharArray()) click(call.findViewById(KEYS[digit - '0']));
        click(call.findViewById(R.id.ib_start_transfer_call));
        ReferToHeader referTo = (ReferToHeader) far.await(Request.REFER).getHeader(ReferToHeader.NAME);
        // Only the scheme and user part of the Refer-To target are checked, not its domain.
        assertTrue(referTo.toString(), referTo.getAddress().getURI().toString().startsWith("sip:1003@"));
        waitFor("the transfer failure toast", () -> "Invalid Phone Number".equals(toast()));

        click(call.findViewById(R.id.button_hangup));
        far.await(Request.BYE);
        waitFor("the call screen to close", call::isFinishing);
        // The keyguard lock held during the call is enabled again once the screen closes.
        assertTrue("the lock screen is back", shadowOf(app.getSystemService(KeyguardManager.class).newKeyguardLock("test")).isEnabled());
        // Index 0 is the newest recent, this call; the text of getDate begins with the call's
        // direction.
        Recent recent = new RecentHelper().getRecentsList().get(0);
        assertEquals("1002", recent.getNumber());
        assertTrue(recent.getDate(), recent.getDate().startsWith("Outgoing"));
    }

    @Test
    public void aVideoCallFromTheHistoryOffersVideo() throws Exception {
        MainActivity main = login("1001");
        FarEnd far = farEnd("1002");
        insertCall("sip:1002@" + DOMAIN, System.currentTimeMillis(), Calls.OUTGOING_TYPE, 10);
        ContactActivity history = RecentTest.openHistory(this, RecentTest.openRecent(main), 0);
        // The call starts from the history screen's video menu item, so the offer must carry
        // video.
        menu(history, R.id.video_call);
        CallActivity call = start(nextActivity(CallActivity.class));

        assertTrue(FarEnd.body(far.await(Request.INVITE)).contains("m=video"));
        far.answer(true);
        waitFor("the call controls", () -> call.findViewById(R.id.ll_buttons).isShown());
        assertTrue(call.findViewById(R.id.ll_out).isShown());
        // By the label rule above, Speaker means the speaker is on, with no tap made.
        assertEquals("video calls use the speaker", "Speaker", label(call, R.id.ll_speaker));
        far.hangUp();
        waitFor("the call screen to close", call::isFinishing);
    }

    @Test
    public void incomingCallAnsweredAsAudio() throws Exception {
        login("1001");
        FarEnd far = farEnd("1002");
        // The screen is kept as a controller so that it can be recreated below.
        ActivityController<CallActivity> screen = ringing(far, false);
        CallActivity call = screen.get();
        assertEquals("1002", text(call, R.id.tv_call_to));
        assertEquals("Incoming call", text(call, R.id.tv_call_duration));
        assertFalse(call.findViewById(R.id.button_pickup_video).isShown());

        click(call.findViewById(R.id.button_pickup_audio));
        // Answering as audio sends a 200 OK to the INVITE whose body has no video line.
        assertFalse(FarEnd.body(far.awaitResponse(Request.INVITE, 200)).contains("m=video"));
        waitFor("the call controls", () -> call.findViewById(R.id.ll_buttons).isShown());
        assertFalse(call.findViewById(R.id.button_pickup_audio).isShown());

        far.hold(true);
        // Remote hold comes from the far end's re-INVITE, a different status text from the Local
        // hold of a hold made here.
        waitFor("Remote hold", () -> text(call, R.id.tv_call_duration).equals("Remote hold"));
        far.hold(false);
        waitFor("Active", () -> statuses.contains("Active"));
        far.dtmf('3');
        // A digit from the far end is shown as a toast with the digit appended.
        waitFor("the DTMF toast", () -> "DTMF received: 3".equals(toast()));
        // Rebuilt during the call, the old screen lets its proximity lock go.
        PowerManager.WakeLock proximity = ShadowPowerManager.getLatestWakeLock();
        // proximity is read before recreate, so it refers to the old screen's lock.
        assertTrue(proximity.isHeld());
        CallActivity rebuilt = screen.recreate().get();
        assertFalse(proximity.isHeld());
        far.hangUp();
        waitFor("the call screen to close", rebuilt::isFinishing);
    }

    @Test
    public void incomingVideoCallAnsweredWithVideoAndHungUpHere() throws Exception {
        login("1001");
        FarEnd far = farEnd("1002");
        CallActivity call = ringing(far, true).get();
        click(call.findViewById(R.id.button_pickup_video));
        // Picking up with video keeps video in the 200 OK answer.
        assertTrue(FarEnd.body(far.awaitResponse(Request.INVITE, 200)).contains("m=video"));
        waitFor("the call controls", () -> call.findViewById(R.id.ll_buttons).isShown());
        assertTrue(call.findViewById(R.id.ll_out).isShown());

        click(call.findViewById(R.id.button_hangup));
        far.await(Request.BYE);
        waitFor("the call screen to close", call::isFinishing);
    }

    @Test
    public void anUnansweredCallIsAMissedCall() throws Exception {
        login("1001");
        FarEnd far = farEnd("1002");
        CallActivity call = ringing(far, false).get();
        far.hangUp();
        // The far end gives up before any answer, so the app ends that INVITE with 487.
        far.awaitResponse(Request.INVITE, 487);
        waitFor("the call screen to close", call::isFinishing);

        Notification missed = missedCallNotification();
        // The title is the missed_calls format string filled with a count of 1.
        assertEquals(String.format(app.getString(R.string.missed_calls), 1), missed.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The content intent opens MainActivity on the recents list, with the dial number field
        // hidden.
        MainActivity main = start(shadowOf(missed.contentIntent).getSavedIntent());
        idle();
        RecyclerView list = main.findViewById(R.id.rv_recent);
        assertTrue(list.isShown());
        assertFalse(main.findViewById(R.id.et_dial_number).isShown());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("1002", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // The newest row is this call: 1002 as its name, a date text beginning Missed, and the
        // missed-call icon.
        assertTrue(((TextView) row.findViewById(R.id.tv_date)).getText().toString().startsWith("Missed"));
        assertEquals(R.drawable.ic_incoming_missed_call, shadowOf(((ImageView) row.findViewById(R.id.iv_type)).getDrawable()).getCreatedFromResId());
        // Seen: the notification and the count are cleared.
        assertNull(missedCallNotification());
        // The stored missed-call count is back to 0 as well.
        assertEquals(0, app.getMissedCallsUtils().getMissedCallsCount());
    }

    @Test
    public void onlyIncomingCallsNotAnsweredAndNotRefusedHereAreMissed() throws Exception {
        MainActivity main = login("1001");
        FarEnd far = farEnd("1002");
        // Answered, hung up by the far end after a second.
        CallActivity call = ringing(far, false).get();
        click(call.findViewById(R.id.button_pickup_audio));
        // Answered here and held until the timer moves, so the call was connected before the far
        // end hung up.
        waitFor("the timer past 0:00", () -> timed(call));
        far.hangUp();
        waitFor("the call screen to close", call::isFinishing);
        // Refused here.
        CallActivity refused = ringing(far, false).get();
        click(refused.findViewById(R.id.button_hangup));
        // Refusing a ringing call here answers the INVITE with 603, not the 487 that follows a
        // far-end cancel.
        far.awaitResponse(Request.INVITE, 603);
        waitFor("the call screen to close", refused::isFinishing);
        // Outgoing, not answered.
        CallActivity outgoing = dial(main, "1002").get();
        far.await(Request.INVITE);
        click(outgoing.findViewById(R.id.button_hangup));
        // An outgoing call hung up before an answer ends with CANCEL from this side.
        far.await(Request.CANCEL);
        waitFor("the call screen to close", outgoing::isFinishing);
        // None of the three calls above counts as missed, so no missed-call notification exists
        // yet.
        assertNull(missedCallNotification());

        for (int missed = 1; missed <= 2; missed++) {
            CallActivity unanswered = ringing(far, false).get();
            far.hangUp();
            waitFor("the call screen to close", unanswered::isFinishing);
        }
        // The two abandoned calls add up to one title that shows 2.
        assertEquals(String.format(app.getString(R.string.missed_calls), 2),
                missedCallNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    /**
     * The far end calls 1001: the call screen the service asks for, started, and its controller.
     */
    private ActivityController<CallActivity> ringing(FarEnd far, boolean video) throws Exception {
        // far.call makes the far end send the INVITE to 1001; nextActivity returns the intent for
        // CallActivity that follows it.
        far.call("1001", video);
        Intent incoming = nextActivity(CallActivity.class);
        assertTrue(incoming.getBooleanExtra(CallActivity.INCOMING, false));
        // The default is the opposite of video, so this check also fails when VIDEO_CALL is
        // missing.
        assertEquals(video, incoming.getBooleanExtra(CallActivity.VIDEO_CALL, !video));
        return screen(incoming);
    }

    private Notification missedCallNotification() {
        // Finds the missed-call notification by its body text among all posted ones;
        // String.valueOf turns a missing text into "null", so a notification without text is
        // skipped rather than throwing, and null is returned when none matches.
        for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (app.getString(R.string.you_have_a_missed_calls).equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return notification;
            }
        }
        return null;
    }

    /**
     * Types number on the keypad, taps the call button and starts the call screen the app asks for;
     * returns its controller.
     */
    private ActivityController<CallActivity> dial(MainActivity main, String number) {
        idle();
        // Each character of number is one keypad tap, so number must be digits only.
        for (char digit : number.toCharArray()) click(main.findViewById(KEYS[digit - '0']));
        click(main.findViewById(R.id.rl_audio_call));
        return screen(nextActivity(CallActivity.class));
    }

    /**
     * Whether the status line shows the timer past 0:00 (how far past depends on the host's speed).
     */
    private static boolean timed(CallActivity call) {
        String status = text(call, R.id.tv_call_duration);
        // The pattern rules out status words such as Ringing, and 0:00 is rejected because a timer
        // still at zero shows no running call; 0:01 and 12:34 pass.
        return status.matches("\\d+:\\d\\d") && !status.equals("0:00");
    }

    /**
     * The text of a call button (its second child).
     */
    private static String label(CallActivity call, int button) {
        // The button is a ViewGroup whose child at index 1 is its TextView label.
        return ((TextView) ((ViewGroup) call.findViewById(button)).getChildAt(1)).getText().toString();
    }
}
