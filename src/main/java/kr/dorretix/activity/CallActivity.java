/*
 * Runs the in-call screen for one audio or video call placed or answered through abtoPhone.
 * onCreate calls initPhone, which reads the launch intent, shows the contact, restores the timer,
 * registers the SDK listeners and dials only a new outgoing call. Those listeners then move the
 * screen through alerting, connected, hold and disconnected states, and onDestroy clears them
 * again. mTotalTime and mPointTime are shared by three parts: the one-second timer runnable
 * updates them, onPause packs them with the call flags into an intent stored on App, and a later
 * launch reads them back. A proximity wake lock turns the screen off during connected audio calls,
 * except while the keypad is open.
 */
package kr.dorretix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.Unbinder;

import java.util.ArrayList;

import kr.dorretix.App;
import kr.dorretix.R;
import kr.dorretix.model.Contact;
import kr.dorretix.util.CallHelper;
import kr.dorretix.util.managers.ContactsManager;
import kr.dorretix.util.managers.DisplayManager;

import org.welrivel.sdk.AbtoPhone;
import org.welrivel.sdk.OnCallHeldListener;
import org.welrivel.sdk.OnCallTransferListener;

public class CallActivity extends AppCompatActivity {

    /**
     * Intent extra keys read by initPhone and onResume and written by onPause. TOTAL_TIME and
     * POINT_TIME carry the timer between launches. CALL_CONNECTED and CALL_STARTED stop a reopened
     * screen from dialing again.
     */
    public static final String ACC_ID = "ACC_ID";
    public static final String NUMBER = "NUMBER";
    public static final String INCOMING = "INCOMING";
    public static final String ACTIVE_CALL = "ACTIVE_CALL";
    public static final String VIDEO_CALL = "VIDEO_CALL";
    public static final String TOTAL_TIME = "mTotalTime";
    public static final String POINT_TIME = "pointTime";
    public static final String CALL_CONNECTED = "callConnected";
    public static final String CALL_STARTED = "callStarted";

    /**
     * The keypad overlay, shared by DTMF mode and transfer mode. While it is visible,
     * onBackPressed closes it instead of hanging up.
     */
    @BindView(R.id.dtmf_background)
    RelativeLayout dtmfLayout;
    /**
     * Each of the mute, speaker and hold layouts must hold an ImageView at child 0 and a TextView
     * at child 1, because showMuteStatus, showSpeakerStatus and onClickHold cast those children.
     */
    @BindView(R.id.ll_mute)
    LinearLayout buttonMute;
    @BindView(R.id.ll_speaker)
    LinearLayout buttonSpeaker;
    @BindView(R.id.ll_hold)
    LinearLayout buttonHold;
    @BindView(R.id.tv_call_to)
    TextView tvCallTo;
    @BindView(R.id.tv_contact_name)
    TextView tvContactName;
    @BindView(R.id.tv_call_duration)
    TextView tvStatus;
    @BindView(R.id.et_dial_number)
    EditText etNumber;
    @BindView(R.id.iv_photo_left)
    ImageView contactPhoto;
    @BindView(R.id.ll_buttons)
    LinearLayout callControls;
    @BindView(R.id.button_pickup_audio)
    ImageButton buttonPickUpAudiocall;
    @BindView(R.id.button_pickup_video)
    ImageButton buttonPickUpVideocall;
    /**
     * outLay and inLay are the video areas that video() shows or hides. resizeRemoteVideoWindow
     * sizes outLay from the display.
     */
    @BindView(R.id.ll_out)
    LinearLayout outLay;
    @BindView(R.id.ll_in)
    LinearLayout inLay;
    @BindView(R.id.ib_start_transfer_call) ImageButton ibStartTransferCall;
    @BindView(R.id.tv_transfer_call) TextView tvTransferCall;
    @BindView(R.id.dtmf_keyboard) LinearLayout dtmfKeyboard;

    /**
     * Created in initWakeLockManager before the layout exists. It is acquired and released only
     * through enableProximity and disableProximity.
     */
    private PowerManager.WakeLock wakeLock;
    private Unbinder unbinder;

    private long accId;
    private String number;
    /**
     * Set by the hold listener. While either flag is true, the timer keeps counting but stops
     * writing the time, so the hold text stays on screen.
     */
    private boolean isLocalHold;
    private boolean isRemoteHold;
    /**
     * True once the connected listener fires, or when a reopened intent says so. It picks which
     * volume streams the keys change and whether closing the keypad turns proximity back on.
     */
    private boolean callConnected;
    private boolean isVideoCall;
    private boolean isIncomingCall;
    private boolean isMuted;
    private boolean showNotification = true;
    private boolean isSpeakerOn;
    /**
     * This screen's own hold toggle from the hold button, kept apart from the listener-driven
     * isLocalHold and isRemoteHold.
     */
    private boolean isHold;
    private boolean isBluetooth;
    private boolean isRecordCall;
    private boolean isPlayFile;
    /**
     * Transfer mode of the keypad. Digits are only collected, not sent as tones, and the
     * start-transfer button is shown.
     */
    private boolean isTransferCall;

    private ContactsManager contactsManager;
    private AbtoPhone abtoPhone;
    private App app;

    /**
     * mPointTime is the wall-clock millisecond of the last tick. mTotalTime is the call time
     * counted so far in milliseconds, and zero means the timer has not started.
     */
    private long mPointTime = 0;
    private long mTotalTime = 0;
    /**
     * Time of the last accepted hold click, used to drop repeated presses.
     */
    private long lastClickTime;

    private Handler mHandler = new Handler();

    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            // Adding the real gap since the last point, rather than a fixed 1000, keeps the count
            // right when a tick runs late. It also covers a reopened screen whose point time came
            // from onPause, so the time spent away is added on the first tick.
            mTotalTime += System.currentTimeMillis()
                    - mPointTime; // Add total call time
            mPointTime = System.currentTimeMillis(); // Point to current time

            // Example: a mTotalTime of 125400 gives 125 seconds, which is 2 minutes and 5 seconds,
            // shown as "2:05". Minutes are never wrapped into hours, so 3700 seconds shows
            // "61:40".
            int seconds = (int) (mTotalTime / 1000);
            int minutes = seconds / 60;

            seconds = seconds % 60;

            if (!isLocalHold && !isRemoteHold) {
                if (seconds < 10)
                    tvStatus.setText(minutes + ":0" + seconds);
                else
                    tvStatus.setText(minutes + ":" + seconds);
            }

            // The runnable reposts itself every second until onPause, onDestroy, endCall or
            // reloadTimerTask removes it.
            mHandler.postDelayed(this, 1000);
        }
    };
    /**
     * Default lock level; initWakeLockManager may overwrite it.
     */
    private int proximityLockLevel = PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These flags are added before super.onCreate so the window is created already showing
        // over the lock screen, dismissing it, turning the screen on and keeping it on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //set proximity listener
        initWakeLockManager();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        DisplayManager.setScreenSize(this);
        unbinder = ButterKnife.bind(this);
        app = App.getApp();
        abtoPhone = app.getAbtoPhone();
        contactsManager = app.getContactsManager();
        // Without an ACC_ID extra, the call uses the SDK's current account.
        accId = getIntent().getLongExtra(CallActivity.ACC_ID, abtoPhone.getCurrentAccountId());

        // TYPE_NULL keeps the soft keyboard from appearing. Digits reach this field only through
        // the on-screen keypad handlers.
        etNumber.setInputType(InputType.TYPE_NULL);

        // Needs outLay, so it must run after ButterKnife.bind.
        resizeRemoteVideoWindow();

        // A screen rebuilt from saved state belongs to a call that was already started.
        if (savedInstanceState != null)
            getIntent().putExtra(CALL_STARTED, true);
        initPhone();
    }

    /**
     * Example: a 1080×1920 portrait display sets outLay to 1920 high and 1570 wide (1920 × .8181,
     * truncated). A 1920×1080 landscape display sets it to 1920 wide and 2346 high.
     */
    private void resizeRemoteVideoWindow() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        int width = size.x;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) outLay.getLayoutParams();

        if (height > width) {
            layoutParams.height = height;
            layoutParams.width = (int) (((double) height) * .8181);
        } else {
            layoutParams.width = width;
            layoutParams.height = (int) (((double) width) * 1.222);
        }

        outLay.setLayoutParams(layoutParams);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // isIncomingCall has already been read from the intent in initPhone during onCreate, and
        // again in onResume. Both run before the window attaches, so only incoming calls add these
        // two flags here.
        if (isIncomingCall) {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

    private void enableProximity() {
        // The isHeld checks keep acquire and release paired. A default reference-counted wake lock
        // would stack repeated acquires and would throw if released while not held.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    private void disableProximity() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    private void initWakeLockManager() {
        try {
            // If this lookup throws, the error is ignored and proximityLockLevel keeps its initial
            // value.
            proximityLockLevel = PowerManager.class.getClass().getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK").getInt(null);
        } catch (Throwable ignored) {
        }
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // The activity's local class name serves as the wake lock tag.
        wakeLock = powerManager.newWakeLock(proximityLockLevel, getLocalClassName());
    }

    private void initPhone() {
        Intent intent = getIntent();
        isVideoCall = intent.getBooleanExtra(VIDEO_CALL, false);
        isIncomingCall = intent.getBooleanExtra(INCOMING, false);
        // Mute and speaker start off on every launch, including a reopened call. The speaker is
        // set again below from isVideoCall.
        isMuted = false;
        isSpeakerOn = false;
        showMuteStatus();
        showSpeakerStatus();

        // The audio pickup button shows for any incoming call. The video pickup button shows only
        // for an incoming video call.
        buttonPickUpAudiocall.setVisibility(isIncomingCall ? View.VISIBLE : View.GONE);
        buttonPickUpVideocall.setVisibility(isIncomingCall && isVideoCall ? View.VISIBLE : View.GONE);

        number = intent.getStringExtra(NUMBER);

        Contact contact = null;
        // With no contactsManager or no matching contact, the name line shows the raw number.
        if (contactsManager != null) {
            contact = contactsManager.findContact(number);
        }
        video(isVideoCall);

        if (contact != null) {
            tvContactName.setText(contact.getName());
            if (contact.getImage() != null) {
                contactsManager.loadCallImage(bitmap -> contactPhoto.setImageBitmap(bitmap), contact.getImage());
            } else {
                contactPhoto.setImageResource(R.drawable.ic_empty_contact);
            }
        } else {
            tvContactName.setText(number);
        }
        tvCallTo.setText(number);

        // Restores the timer from an intent written by onPause. A zero total means no connected
        // time yet, so nothing ticks until the connected listener starts the timer.
        mTotalTime = getIntent().getLongExtra(TOTAL_TIME, 0);
        mPointTime = getIntent().getLongExtra(POINT_TIME, 0);
        if (mTotalTime != 0)
            reloadTimerTask();

        // Set after the timer task is posted. That task fires in 100 ms and overwrites this text
        // with the time, unless a hold flag is set.
        tvStatus.setText(isIncomingCall ? R.string.incoming_call : R.string.dialing);

        try {
            // Video calls start on the speaker; audio calls start on the earpiece.
            isSpeakerOn = isVideoCall;
            showSpeakerStatus();
            abtoPhone.setSpeakerphoneOn(isSpeakerOn);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        callConnected = intent.getBooleanExtra(CALL_CONNECTED, false);

        // Registering before startCall means the listeners are in place for any callback the new
        // call produces.
        initListeners();

        // Only a new outgoing call dials here. Incoming calls wait for a pickup button, and a
        // rebuilt or reopened call screen must not dial again.
        if (!callConnected) {
            if (!isIncomingCall && !intent.getBooleanExtra(CALL_STARTED, false)) {
                try {
                    if (isVideoCall)
                        abtoPhone.startVideoCall(number, accId);
                    else
                        abtoPhone.startCall(number, accId);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // A reopened connected call goes straight to the in-call controls, with no pickup
            // buttons.
            callControls.setVisibility(View.VISIBLE);
            buttonPickUpAudiocall.setVisibility(View.GONE);
            buttonPickUpVideocall.setVisibility(View.GONE);

            video(isVideoCall);
        }
    }

    /**
     * Removing first keeps one copy of the runnable queued. Each copy reposts itself, so two
     * copies would tick twice per second.
     */
    private void reloadTimerTask() {
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    private void initListeners() {
        // Runs when the call connects: it swaps the pickup buttons for the controls, starts the
        // timer and sets up audio routing.
        abtoPhone.setCallConnectedListener(remoteContact -> {
            Log.e("ios", "setCallConnectedListener   remoteContact : " + remoteContact);

            showAnimation(callControls);
            hideAnimation(buttonPickUpAudiocall);
            hideAnimation(buttonPickUpVideocall);

            // The timer starts only when no time was restored, so a reopened call keeps its total
            // instead of resetting to zero.
            if (mTotalTime == 0) {
                mPointTime = System.currentTimeMillis();
                reloadTimerTask();
            }
            // The flag is read again from abtoPhone rather than kept from the intent. An audio
            // call then goes to the earpiece, and the proximity lock turns the screen off near the
            // ear.
            isVideoCall = abtoPhone.isVideoCall();
            if (!isVideoCall) {
                try {
                    isSpeakerOn = false;

                    showSpeakerStatus();
                    abtoPhone.setSpeakerphoneOn(isSpeakerOn);
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
                enableProximity();
            }


            video(isVideoCall);

            // Set last, after the screen shows the connected state.
            callConnected = true;
        });

        abtoPhone.setCallDisconnectedListener((remoteContact, callId, statusCode) -> {
            Log.e("ios", "setCallDisconnectedListener   statusCode : " + statusCode);

            // Any disconnect ends the screen, whatever its statusCode.
            finishCall();
        });

        abtoPhone.setCallTransferListener(new OnCallTransferListener() {
            @Override
            public void onCallTransferRequest(int callId, String target) {
                Log.e("ios", "onCallTransferRequest callId : " + callId + "\ntarget : " + target);
            }

            @Override
            public void onCallTransferState(int callId, int statusCode, String statusText) {
                Log.e("ios", "onCallTransferState\ncallId : " + callId + "\nstatusCode : " + statusCode + "\nstatusText : " + statusText);

                // Only status 404 shows a toast; every other transfer state is only logged.
                if (statusCode == 404)
                    Toast.makeText(getApplicationContext(), "Invalid Phone Number", Toast.LENGTH_LONG).show();
            }
        });

        abtoPhone.setCallErrorListener((remoteContact, statusCode, statusText) -> Toast.makeText(this, statusText, Toast.LENGTH_SHORT).show());
        abtoPhone.setOnCallHeldListener(new OnCallHeldListener() {
            @Override
            public void onCallHeld(HoldState holdState) {
                // Each hold state overwrites the status text. ACTIVE clears both hold flags, so
                // the next timer tick shows the time again.
                if (holdState == HoldState.LOCAL_HOLD) {
                    isLocalHold = true;
                    tvStatus.setText(R.string.local_hold);
                } else if (holdState == HoldState.REMOTE_HOLD) {
                    isRemoteHold = true;
                    tvStatus.setText(R.string.remote_hold);
                } else if (holdState == HoldState.ACTIVE) {
                    isRemoteHold = false;
                    isLocalHold = false;
                    tvStatus.setText(R.string.active);
                }
            }
        });

        // Codes 100, 180 and 183 map to status strings. Any other code blanks the status line.
        abtoPhone.setRemoteAlertingListener((callId, statusCode) -> {
            Log.e("ios", "setRemoteAlertingListener   statusCode : " + statusCode);

            String status;
            switch (statusCode) {
                case 183:
                    status = getString(R.string.in_progress);
                    break;
                case 100:
                    status = getString(R.string.trying);
                    break;
                case 180:
                    status = getString(R.string.ringing);
                    break;
                default:
                    status = "";
                    break;
            }
            tvStatus.setText(status);
        });

        abtoPhone.setToneReceivedListener(tone -> Toast.makeText(this, "DTMF received: " + tone, Toast.LENGTH_SHORT).show());
    }

    /**
     * showNotification goes false so that onPause, which follows finish(), does not store a call
     * intent for an ended call. The lock screen that an outgoing call turned off comes back.
     */
    private void finishCall() {
        // finish() only schedules the teardown, so the resets below still run on this live
        // activity before onPause follows.
        finish();
        mTotalTime = 0;
        showNotification = false;

        disableProximity();
        if (CallHelper.keyguardLock != null)
            CallHelper.keyguardLock.reenableKeyguard();

        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    /**
     * Acts only on a GONE view, fading it in over 200 ms. hideAnimation mirrors this for VISIBLE
     * views, so an INVISIBLE view is left alone by both.
     */
    private void showAnimation(View view) {
        if (view.getVisibility() == View.GONE) {
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(200);
            view.startAnimation(anim);
            view.setVisibility(View.VISIBLE);

        }
    }

    private void hideAnimation(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(200);
            view.startAnimation(anim);
            view.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stores an intent App can use to reopen this call. CALL_STARTED is true so initPhone will
        // not dial, and CLEAR_TOP brings back an existing instance instead of stacking a new one.
        if (showNotification) {
            Intent intent = new Intent(this, CallActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(CallActivity.VIDEO_CALL, isVideoCall);
            intent.putExtra(CallActivity.INCOMING, isIncomingCall);
            intent.putExtra(CallActivity.NUMBER, number);
            intent.putExtra(CallActivity.TOTAL_TIME, mTotalTime);
            // POINT_TIME is saved so that, on reopening, the first tick counts the time spent away
            // as call time.
            intent.putExtra(CallActivity.POINT_TIME, mPointTime);
            intent.putExtra(CallActivity.CALL_CONNECTED, callConnected);
            intent.putExtra(CallActivity.CALL_STARTED, true);

            app.setCallIntent(intent);
        }
        //remove all handlers for updating time
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The incoming flag is read again from whichever intent the activity now holds.
        isIncomingCall = getIntent().getBooleanExtra(INCOMING, false);

        if (mTotalTime != 0) {
            mHandler.removeCallbacks(mUpdateTimeTask);
            mHandler.postDelayed(mUpdateTimeTask, 100);
        }

        // The screen is visible again, so the stored call intent is dropped. The next onPause
        // stores a fresh one.
        app.setCallIntent(null);

        if (mTotalTime != 0)
            reloadTimerTask();
    }

    /**
     * Clears the SDK listeners that capture this activity, so SDK callbacks no longer reach a
     * destroyed screen, and lets the proximity lock go.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mUpdateTimeTask);

        abtoPhone.setCallConnectedListener(null);
        abtoPhone.setCallErrorListener(null);
        abtoPhone.setCallDisconnectedListener(null);
        abtoPhone.setRemoteAlertingListener(null);
        abtoPhone.setOnCallHeldListener(null);
        abtoPhone.setCallTransferListener(null);
        abtoPhone.setToneReceivedListener(null);
        disableProximity();

        // Unbinding comes last. Bound views must not be used after this point.
        unbinder.unbind();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly. It closes the keypad, or hangs up, and the
        // disconnected listener then finishes the activity.
        if (dtmfLayout != null && dtmfLayout.getVisibility() == View.VISIBLE)
            onClickCloseDtmf();
        else
            try {
                abtoPhone.hangUp();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    @OnClick(R.id.ll_hold)
    public void onClickHold() {
        // Hold is ignored during video calls.
        if (isVideoCall) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        // Clicks within 2000 ms of the last accepted click are dropped. Example: with a click
        // accepted at t, a press at t+1500 is ignored and one at t+2000 is accepted.
        if (currentTime - lastClickTime < 2000) {
            return;
        }

        lastClickTime = currentTime;
        // The button look flips before holdRetriveCall toggles the call. The listener later sets
        // the status text.
        isHold = !isHold;

        ((ImageView) buttonHold.getChildAt(0)).setImageResource(isHold ? R.drawable.ic_unhold : R.drawable.ic_hold);
        ((TextView) buttonHold.getChildAt(1)).setText(isHold ? R.string.unhold : R.string.hold);
        buttonHold.setBackgroundResource(isHold ? R.color.colorPrimaryLight : R.color.transparent);
        try {
            abtoPhone.holdRetriveCall();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.ll_dtmf)
    public void onClickShowDtmf(){
        Log.e("ios", "onClickShowDtmf");
        // DTMF mode clears the typed text and hides the transfer label. Proximity is turned off so
        // the screen stays lit while typing.
        isTransferCall = false;
        etNumber.setText("");
        tvTransferCall.setVisibility(View.GONE);
        showAnimation(dtmfLayout);
        disableProximity();
    }
    @OnClick(R.id.ll_transfer_call)
    public void onClickTransferCall(){
        Log.e("ios", "onClickTransferCall");
        if (!isHold) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        // Transfer mode reuses the keypad. Its typed text becomes the transfer target instead of
        // being sent as tones.
        isTransferCall = true;
        etNumber.setText("");
        tvTransferCall.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)dtmfKeyboard.getLayoutParams();
        // The keyboard is made taller to fit the start-transfer button. onClickCloseDtmf restores
        // 380 dp.
        layoutParams.height=dpToPx(450);
        dtmfKeyboard.setLayoutParams(layoutParams);
        ibStartTransferCall.setVisibility(View.VISIBLE);

        showAnimation(dtmfLayout);
        disableProximity();
    }

    private int dpToPx(int dp) {
        // Uses the system display density and truncates the result. Example: at density 2.0, 450
        // dp becomes 900 px.
        return (int)(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @OnClick(R.id.ll_dtmf_close)
    public void onClickCloseDtmf() {
        Log.e("ios", "onClickCloseDtmf");
        if(!isHold && isTransferCall){
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        hideAnimation(dtmfLayout);
        // As on connect, only a connected audio call turns the screen off near the ear.
        if (callConnected && !isVideoCall)
            enableProximity();

        // Transfer mode is torn down only here, restoring the label, the button and the keyboard
        // height.
        if(isTransferCall){
            isTransferCall = false;
            tvTransferCall.setVisibility(View.GONE);
            ibStartTransferCall.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)dtmfKeyboard.getLayoutParams();
            layoutParams.height=dpToPx(380);
            dtmfKeyboard.setLayoutParams(layoutParams);
        }
    }

    @OnClick(R.id.ib_start_transfer_call)
    public void onClickStartTransferCall(){
            // The keypad closes first. onClickCloseDtmf does not clear etNumber, so the text read
            // next still holds the typed target. Empty text is passed on as is.
            onClickCloseDtmf();

            String number = etNumber.getText().toString();
            App.getApp().getAbtoPhone().callXfer(number);
    }

    @OnClick(R.id.ll_mute)
    public void onClickMute() {
        // The flag flips first; the button look, then the microphone, follow it.
        isMuted = !isMuted;
        showMuteStatus();
        try {
            abtoPhone.setMicrophoneMute(isMuted);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.ll_speaker)
    public void onClickSpeaker() {
        isSpeakerOn = !isSpeakerOn;
        showSpeakerStatus();
        try {
            abtoPhone.setSpeakerphoneOn(isSpeakerOn);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.button_pickup_audio)
    public void onClickPickUpAudio() {
        // Answering a video call with audio turns the speaker off first, because initPhone turned
        // it on for video.
        if (isVideoCall) {
            try {
                isSpeakerOn = false;
                showSpeakerStatus();
                abtoPhone.setSpeakerphoneOn(isSpeakerOn);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        answerCall(false);
    }

    @OnClick(R.id.button_pickup_video)
    public void onClickPickUpVideo() {
        answerCall(true);
    }

    @OnClick(R.id.button_hangup)
    public void onClickHangUp() {
        endCall();
    }

    @OnClick({R.id.tv_0,
            R.id.tv_1,
            R.id.tv_2,
            R.id.tv_3,
            R.id.tv_4,
            R.id.tv_5,
            R.id.tv_6,
            R.id.tv_7,
            R.id.tv_8,
            R.id.tv_9,
            R.id.tv_asterisk,
            R.id.tv_number_sign})
    public void onClickKeypad(ViewGroup layout) {
        String number = etNumber.getText().toString();
        // A key is appended only while the text is shorter than 16 characters, so 16 is the cap.
        // Example: 15 characters accept one more key, and 16 ignore it. Child 0 of the pressed
        // layout holds the symbol.
        if (number.length() < 16) {
            etNumber.setText(number + ((TextView) layout.getChildAt(0)).getText());
            etNumber.setSelection(etNumber.length());

            // In transfer mode, digits only build the target number.
            if(!isTransferCall)
                sendDTMFTone(layout.getId());
        }
    }

    /**
     * Maps each keypad view to the key code of its digit, * or #, which sendTone takes. An unmapped
     * id sends nothing.
     */
    private void sendDTMFTone(int keyId) {
        int key_val = -1;
        switch (keyId) {
            case R.id.tv_0:
                key_val = KeyEvent.KEYCODE_0;
                break;
            case R.id.tv_1:
                key_val = KeyEvent.KEYCODE_1;
                break;
            case R.id.tv_2:
                key_val = KeyEvent.KEYCODE_2;
                break;
            case R.id.tv_3:
                key_val = KeyEvent.KEYCODE_3;
                break;
            case R.id.tv_4:
                key_val = KeyEvent.KEYCODE_4;
                break;
            case R.id.tv_5:
                key_val = KeyEvent.KEYCODE_5;
                break;
            case R.id.tv_6:
                key_val = KeyEvent.KEYCODE_6;
                break;
            case R.id.tv_7:
                key_val = KeyEvent.KEYCODE_7;
                break;
            case R.id.tv_8:
                key_val = KeyEvent.KEYCODE_8;
                break;
            case R.id.tv_9:
                key_val = KeyEvent.KEYCODE_9;
                break;

            case R.id.tv_asterisk:
                key_val = KeyEvent.KEYCODE_STAR;
                break;
            case R.id.tv_number_sign:
                key_val = KeyEvent.KEYCODE_POUND;
                break;
        }
        // -1 marks an id with no mapping.
        if (key_val != -1) {
            try {
                abtoPhone.sendTone(key_val);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @OnLongClick(R.id.tv_0)
    public boolean onLongClickPlus() {
        String number = etNumber.getText().toString();
        // Uses the same 16-character cap as the keypad. Returning true consumes the long press, so
        // the click handler for 0 does not also append a digit or send a tone.
        if (number.length() < 16) {
            etNumber.setText(number + "+");
            etNumber.setSelection(etNumber.length());
        }
        return true;
    }

    @OnClick(R.id.iv_backspace)
    public void onClickBackSpace() {
        String number = etNumber.getText().toString();

        // Empty text is left alone. Otherwise the last character is removed and the cursor moves
        // to the end.
        if (number.length() > 0) {
            etNumber.setText(number.substring(0, number.length() - 1));
            etNumber.setSelection(etNumber.length());
        }
    }

    @OnLongClick(R.id.iv_backspace)
    public boolean onLongClickBackSpace() {
        // A long press clears the whole field. Returning true consumes it so the single-character
        // backspace does not also run.
        etNumber.setText("");
        return true;
    }

    private void showMuteStatus() {
        ((ImageView) buttonMute.getChildAt(0)).setImageResource(isMuted ? R.drawable.ic_mute_off : R.drawable.ic_mute_on);
        ((TextView) buttonMute.getChildAt(1)).setText(isMuted ? R.string.unmute : R.string.mute);
        // The highlighted background and the unmute label mark the muted state.
        buttonMute.setBackgroundResource(isMuted ? R.color.colorPrimaryLight : R.color.transparent);
    }

    private void showSpeakerStatus() {
        ((ImageView) buttonSpeaker.getChildAt(0)).setImageResource(isSpeakerOn ? R.drawable.ic_speaker_on : R.drawable.ic_speaker_off);
        ((TextView) buttonSpeaker.getChildAt(1)).setText(isSpeakerOn ? R.string.speaker : R.string.speaker_off);
        // The highlighted background marks the speaker as on.
        buttonSpeaker.setBackgroundResource(isSpeakerOn ? R.color.colorPrimaryLight : R.color.transparent);
    }

    @SuppressWarnings("unused")
    private ArrayList<String> scanDeviceForWavFiles() {
        String[] projection = {
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DURATION};
        Cursor cursor = null;
        ArrayList<String> tmpAudioFileList = new ArrayList<>();
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        try {
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            cursor = this.getContentResolver().query(uri, projection, selection, null,
                    MediaStore.Audio.Media.TITLE + " COLLATE LOCALIZED ASC");

            if (cursor != null) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    String path = cursor.getString(2);
                    cursor.moveToNext();
                    if ((path != null) && (path.endsWith(".wav"))) {
                        // path is a file to scan
                        tmpAudioFileList.add(path);
                    }
                }
            }

            for (String s : tmpAudioFileList) {
                App.log(s);
            }
        } catch (Exception e) {
            App.log(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tmpAudioFileList;
    }

    public void video(boolean videoCall) {
        // The flag is stored as well, so later handlers see the mode the layout shows.
        isVideoCall = videoCall;
        if (isVideoCall) {
            contactPhoto.setVisibility(View.GONE);
            outLay.setVisibility(View.VISIBLE);
            inLay.setVisibility(View.VISIBLE);
        } else {
            contactPhoto.setVisibility(View.VISIBLE);
            outLay.setVisibility(View.GONE);
            inLay.setVisibility(View.GONE);
        }
    }

    /**
     * withVideo decides both whether the answer carries video and which layout follows.
     */
    public void answerCall(boolean withVideo) {
        try {
            abtoPhone.answerCall(200, withVideo);
            // The video layout changes only when answerCall did not throw.
            video(withVideo);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void endCall() {
        try {
            // The timer stops before hangUp so the display freezes. Closing the screen is left to
            // the disconnected listener.
            mHandler.removeCallbacks(mUpdateTimeTask);
            abtoPhone.hangUp();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Volume down lowers and volume up raises the volume by one step. During a live call both
        // the voice call and music streams change; before connect only the ring stream changes.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // With no audio service, returning false leaves the key unhandled.
            if (audioManager == null)
                return false;
            int adj = keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ? -1 : 1;

            if (callConnected) {
                //проверяем тон и голос и изменяем громкость
                int voiceCallVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                int musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                // Only the voice call change shows the system volume UI; the music stream changes
                // silently.
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, voiceCallVolume + adj, AudioManager.FLAG_SHOW_UI);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume + adj, 0);
            } else {
                int ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);

                audioManager.setStreamVolume(AudioManager.STREAM_RING, ringVolume + adj, AudioManager.FLAG_SHOW_UI);
            }
            // Returning true consumes the key, so the system does not change the volume a second
            // time.
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
}
