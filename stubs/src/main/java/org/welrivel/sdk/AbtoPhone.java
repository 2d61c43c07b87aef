package org.welrivel.sdk;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.Header;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ProxyAuthenticateHeader;
import javax.sip.header.ProxyAuthorizationHeader;
import javax.sip.header.ReferToHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.Message;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

import gov.nist.javax.sip.SipStackImpl;
import gov.nist.javax.sip.address.AddressFactoryImpl;
import gov.nist.javax.sip.header.HeaderFactoryImpl;
import gov.nist.javax.sip.message.MessageFactoryImpl;

import org.welrivel.api.SipManager;
import org.welrivel.api.SipMessage;
import org.welrivel.api.SipProfile;
import org.welrivel.service.ABTOSipService;
import org.welrivel.utils.CallLog;
import org.welrivel.utils.Log;

/**
 * Stands in for the VoIP SDK's phone. Signalling is real SIP, handed to JAIN-SIP and sent to the
 * server each account names (its domain, host[:port]). There is no media: no RTP, no audio or
 * video capture, no codec at work; calls carry SDP offers and answers but no sound.
 * <p>
 * The SIP stack runs on its own threads; this class keeps its state on one worker thread, to which
 * the public methods and the stack's events hand their work. Every listener is posted to the main
 * Looper. One call at a time.
 */
public class AbtoPhone implements SipListener {
    private static final String TAG = "AbtoPhone";

    public interface OnInitializeListener {
        enum InitializeState {
            SUCCESS,
            FAIL
        }

        void onInitializeState(InitializeState state, String message);
    }

    public interface OnNetworkEventListener {
        void onNetworkStateChanged(boolean isConnected, String reason);
    }

    public interface OnCallLogAddedListener {
        void onCallLogAdded(int callLogId);
    }

    public interface OnIncomingCallListener {
        void onIncomingCall(String remoteContact, long accountId);
    }

    public interface OnCallConnectedListener {
        void onCallConnected(String remoteContact);
    }

    public interface OnCallDisconnectedListener {
        void onCallDisconnected(String remoteContact, int callId, int statusCode);
    }

    public interface OnCallErrorListener {
        void onCallError(String remoteContact, int statusCode, String statusText);
    }

    public interface OnRemoteAlertingListener {
        void onRemoteAlerting(int callId, int statusCode);
    }

    public interface OnToneReceivedListener {
        void onToneReceived(char tone);
    }

    /**
     * The registration of one account.
     */
    private static class Reg {
        final SipProfile account;
        final String callId = Long.toHexString(new Random().nextLong());
        long cseq;
        int nonceCount;
        boolean registered;
        boolean leaving;
        WWWAuthenticateHeader challenge;
        ClientTransaction pending;
        ScheduledFuture<?> refresh;

        Reg(SipProfile account) {
            this.account = account;
        }
    }

    private class Call {
        final int id = ++lastCallId;
        final SipProfile account;
        final boolean incoming;
        final String remote;
        final long date = System.currentTimeMillis();
        String callId;
        String tag;
        ClientTransaction invite;
        ServerTransaction serverInvite;
        Dialog dialog;
        boolean video;
        boolean answered;
        boolean connected;
        boolean localHangup;
        boolean localHold;
        boolean ended;
        long connectedAt;
        int sdpVersion = 1;

        Call(SipProfile account, boolean incoming, String remote) {
            this.account = account;
            this.incoming = incoming;
            this.remote = remote;
        }
    }

    private static Context context;
    private final AbtoPhoneCfg config;
    private final SdkProvider provider;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "sdk-sip");
        thread.setDaemon(true);
        return thread;
    });
    private final AddressFactory addresses = new AddressFactoryImpl();
    private final HeaderFactory headers = new HeaderFactoryImpl();
    private final MessageFactory messages = new MessageFactoryImpl();
    private final Random random = new Random();
    private final Map<Long, Reg> regs = new HashMap<>();
    private SipStack stack;
    private SipProvider sip;
    private ListeningPoint listeningPoint;
    private int stacks;
    private int lastCallId;
    private volatile Call call;
    private BroadcastReceiver networkReceiver;
    private Ringtone ringtone;
    private ToneGenerator ringback;

    private OnInitializeListener initializeListener;
    private OnRegistrationListener registrationListener;
    private OnNetworkEventListener networkListener;
    private OnCallLogAddedListener callLogAddedListener;
    private OnIncomingCallListener incomingCallListener;
    private OnCallConnectedListener callConnectedListener;
    private OnCallDisconnectedListener callDisconnectedListener;
    private OnCallErrorListener callErrorListener;
    private OnCallTransferListener callTransferListener;
    private OnCallHeldListener callHeldListener;
    private OnRemoteAlertingListener remoteAlertingListener;
    private OnToneReceivedListener toneReceivedListener;
    private OnTextMessageListener textMessageListener;

    AbtoPhone(Context app, SdkProvider provider) {
        context = app;
        this.provider = provider;
        config = new AbtoPhoneCfg(app);
    }

    /**
     * The application.
     */
    public static Context getContext() {
        return context;
    }

    public AbtoPhoneCfg getConfig() {
        return config;
    }

    // ---- lifecycle

    /**
     * Starts the SIP stack with the config (an earlier start is stopped first, with its accounts)
     * and the SDK's service, then reports SUCCESS, or FAIL with the reason.
     */
    public void initialize() {
        run(this::start);
    }

    /**
     * When started: stops and starts again with the current config. Accounts are dropped and
     * SUCCESS is reported again. Before initialize() it does nothing.
     */
    public void restartSip() {
        run(() -> {
            if (stack != null) {
                start();
            }
        });
    }

    /**
     * Unregisters, stops the stack and the service, drops the accounts.
     */
    public void destroy() throws RemoteException {
        run(() -> {
            stop();
            context.stopService(new Intent(context, ABTOSipService.class));
            if (networkReceiver != null) {
                context.unregisterReceiver(networkReceiver);
                networkReceiver = null;
            }
        });
    }

    private void start() {
        stop();
        try {
            Properties properties = new Properties();
            properties.setProperty("javax.sip.STACK_NAME", "sdk" + ++stacks);
            stack = new SipStackImpl(properties);
            int port = config.getSipPort();
            if (port == 0) {
                try (DatagramSocket socket = new DatagramSocket()) {
                    port = socket.getLocalPort();
                }
            }
            listeningPoint = stack.createListeningPoint("0.0.0.0", port, config.getSignallingTransport().name().toLowerCase());
            sip = stack.createSipProvider(listeningPoint);
            sip.addSipListener(this);
            stack.start();
        } catch (Exception e) {
            Log.e(TAG, "initialize", e);
            stop();
            String reason = e.getCause() != null ? e.getCause().getMessage() : e.getMessage();
            fire(() -> initializeListener, l -> l.onInitializeState(OnInitializeListener.InitializeState.FAIL, reason));
            return;
        }
        context.startService(new Intent(context, ABTOSipService.class));
        if (networkReceiver == null) {
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    NetworkInfo info = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                    boolean connected = info != null && info.isConnected();
                    String reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
                    String text = reason != null ? reason : connected ? info.getTypeName() : "No network";
                    fire(() -> networkListener, l -> l.onNetworkStateChanged(connected, text));
                }
            };
            context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        fire(() -> initializeListener, l -> l.onInitializeState(OnInitializeListener.InitializeState.SUCCESS, ""));
    }

    /**
     * Ends a call, unregisters (without waiting for the answers) and stops the stack.
     */
    private void stop() {
        if (call != null) {
            Call c = call;
            hangUp(c);
            end(c, 487, "Request Terminated");
        }
        for (Reg reg : regs.values()) {
            if (reg.refresh != null) {
                reg.refresh.cancel(false);
            }
            reg.pending = null;
            try {
                if (reg.registered && reg.account.expires > 0) {
                    sip.sendRequest(register(reg, 0));
                }
            } catch (Exception e) {
                Log.e(TAG, "unregister", e);
            }
        }
        regs.clear();
        for (SipProfile account : config.getAccounts()) {
            config.removeAccount(account.id);
        }
        if (stack != null) {
            stack.stop();
        }
        stack = null;
        sip = null;
    }

    // ---- registration

    /**
     * REGISTERs every account of the config that is not registered yet.
     */
    public void register() throws RemoteException {
        run(() -> {
            for (SipProfile account : config.getAccounts()) {
                Reg reg = regs.computeIfAbsent(account.id, id -> new Reg(account));
                if (reg.registered || reg.pending != null || reg.leaving) {
                    continue;
                }
                if (account.expires == 0) {
                    reg.registered = true;
                    fire(() -> registrationListener, l -> l.onRegistered(account.id));
                } else {
                    sendRegister(reg, account.expires);
                }
            }
        });
    }

    public void unregister() throws RemoteException {
        run(() -> {
            for (SipProfile account : config.getAccounts()) {
                unregisterNow(account.id);
            }
        });
    }

    public void unregister(long accountId) throws RemoteException {
        run(() -> unregisterNow(accountId));
    }

    private void unregisterNow(long id) {
        Reg reg = regs.get(id);
        if (reg != null && (reg.registered || reg.pending != null) && reg.account.expires > 0 && sip != null) {
            if (reg.refresh != null) {
                reg.refresh.cancel(false);
            }
            reg.leaving = true;
            sendRegister(reg, 0);
        } else if (config.getAccount(id) != null) {
            regs.remove(id);
            config.removeAccount(id);
            fire(() -> registrationListener, l -> l.onUnRegistered(id));
        }
    }

    /**
     * The default account: the last one added as default, else the first.
     */
    public long getCurrentAccountId() {
        return config.getDefaultAccountId();
    }

    private Request register(Reg reg, int expires) throws Exception {
        SipProfile account = reg.account;
        Request request = request(Request.REGISTER, account, account.reg_uri, reg.callId, ++reg.cseq);
        request.addHeader(headers.createExpiresHeader(expires));
        if (reg.challenge != null) {
            authorize(request, reg);
        }
        return request;
    }

    private void sendRegister(Reg reg, int expires) {
        try {
            ClientTransaction transaction = sip.getNewClientTransaction(register(reg, expires));
            transaction.setApplicationData(reg);
            reg.pending = transaction;
            transaction.sendRequest();
            // No final answer within the register timeout fails the registration with 408.
            worker.schedule(() -> {
                if (reg.pending == transaction) {
                    reg.pending = null;
                    registered(reg, 408, "Request Timeout");
                }
            }, config.getRegisterTimeout(), TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            Log.e(TAG, "register", e);
            reg.pending = null;
            registered(reg, 408, String.valueOf(e.getMessage()));
        }
    }

    private void onRegisterResponse(Reg reg, ClientTransaction transaction, Response response) {
        int code = response.getStatusCode();
        if (code < 200 || reg.pending != transaction) {
            return;
        }
        reg.pending = null;
        Request request = transaction.getRequest();
        if (code == 401 || code == 407) {
            WWWAuthenticateHeader challenge = (WWWAuthenticateHeader) response.getHeader(
                    code == 401 ? WWWAuthenticateHeader.NAME : ProxyAuthenticateHeader.NAME);
            boolean tried = request.getHeader(AuthorizationHeader.NAME) != null
                    || request.getHeader(ProxyAuthorizationHeader.NAME) != null;
            // Credentials already sent and refused fail, unless only their nonce had expired (a stale
            // challenge, or one with another nonce than the credentials carried).
            if (challenge != null && (!tried || challenge.isStale()
                    || !challenge.getNonce().equals(reg.challenge.getNonce()))) {
                reg.challenge = challenge;
                reg.nonceCount = 0;
                sendRegister(reg, ((ExpiresHeader) request.getHeader(ExpiresHeader.NAME)).getExpires());
                return;
            }
        }
        registered(reg, code, response.getReasonPhrase());
    }

    /**
     * The end of a REGISTER: reports the account registered (and schedules the refresh), failed, or
     * unregistered when it was leaving.
     */
    private void registered(Reg reg, int code, String reason) {
        long id = reg.account.id;
        if (reg.leaving) {
            regs.remove(id);
            config.removeAccount(id);
            fire(() -> registrationListener, l -> l.onUnRegistered(id));
        } else if (code / 100 == 2) {
            reg.registered = true;
            reg.refresh = worker.schedule(() -> catching(() -> sendRegister(reg, reg.account.expires)),
                    reg.account.expires * 900L, TimeUnit.MILLISECONDS);
            fire(() -> registrationListener, l -> l.onRegistered(id));
        } else {
            reg.registered = false;
            fire(() -> registrationListener, l -> l.onRegistrationFailed(id, code, reason));
        }
    }

    /**
     * Adds digest credentials for the last challenge (MD5, with qop "auth" when offered).
     */
    private void authorize(Request request, Reg reg) throws Exception {
        WWWAuthenticateHeader challenge = reg.challenge;
        SipProfile account = reg.account;
        String user = account.auth_id != null && !account.auth_id.isEmpty() ? account.auth_id : account.username;
        String ha1 = md5(user + ":" + challenge.getRealm() + ":" + account.password);
        String ha2 = md5(request.getMethod() + ":" + request.getRequestURI());
        AuthorizationHeader auth = challenge instanceof ProxyAuthenticateHeader
                ? headers.createProxyAuthorizationHeader("Digest") : headers.createAuthorizationHeader("Digest");
        auth.setUsername(user);
        auth.setRealm(challenge.getRealm());
        auth.setNonce(challenge.getNonce());
        auth.setURI(request.getRequestURI());
        auth.setAlgorithm("MD5");
        if (challenge.getOpaque() != null) {
            auth.setOpaque(challenge.getOpaque());
        }
        if (challenge.getQop() != null && challenge.getQop().contains("auth")) {
            String cnonce = Long.toHexString(random.nextLong());
            int nc = ++reg.nonceCount;
            auth.setQop("auth");
            auth.setCNonce(cnonce);
            auth.setNonceCount(nc);
            auth.setResponse(md5(ha1 + ":" + challenge.getNonce() + ":" + String.format("%08x", nc) + ":" + cnonce + ":auth:" + ha2));
        } else {
            auth.setResponse(md5(ha1 + ":" + challenge.getNonce() + ":" + ha2));
        }
        request.setHeader(auth);
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    // ---- calls

    public void startCall(String number, long accountId) throws RemoteException {
        run(() -> dial(number, accountId, false));
    }

    public void startVideoCall(String number, long accountId) throws RemoteException {
        run(() -> dial(number, accountId, true));
    }

    /**
     * INVITEs sip:number@domain of the account (a number holding '@' is used as given).
     */
    private void dial(String number, long accountId, boolean video) {
        SipProfile account = config.getAccount(accountId);
        String target = (number.startsWith("sip:") ? "" : "sip:") + number + (number.contains("@") || account == null ? "" : "@" + domain(account));
        Call c = new Call(account, false, target);
        c.video = video;
        try {
            if (call != null || account == null || sip == null) {
                throw new IllegalStateException(call != null ? "Busy Here" : "Not initialized");
            }
            c.callId = newCallId(account);
            Request invite = request(Request.INVITE, account, target, c.callId, 1);
            invite.setContent(Sdp.offer(localIp(account), c.sdpVersion, config.getEnabledCodecs(), video, "sendrecv"), type("application/sdp"));
            c.invite = sip.getNewClientTransaction(invite);
            c.dialog = c.invite.getDialog();
            call = c;
            c.invite.sendRequest();
        } catch (Exception e) {
            Log.e(TAG, "call", e);
            int code = "Busy Here".equals(e.getMessage()) ? 486 : 500;
            fire(() -> callErrorListener, l -> l.onCallError(target, code, String.valueOf(e.getMessage())));
            end(c, code, String.valueOf(e.getMessage()));
        }
    }

    private void onInviteResponse(Call c, ClientTransaction transaction, ResponseEvent event) throws Exception {
        Response response = event.getResponse();
        int code = response.getStatusCode();
        if (transaction != c.invite) {
            // The answer to a hold or retrieve re-INVITE.
            if (code / 100 == 2) {
                ack(event);
                c.localHold = (Boolean) transaction.getApplicationData();
                OnCallHeldListener.HoldState state = c.localHold ? OnCallHeldListener.HoldState.LOCAL_HOLD : OnCallHeldListener.HoldState.ACTIVE;
                fire(() -> callHeldListener, l -> l.onCallHeld(state));
            }
        } else if (code < 200) {
            if ((code == 180 || code == 183) && config.isRingbacktoneEnabled()) {
                main.post(() -> {
                    if (ringback == null && call == c) {
                        ringback = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80);
                        ringback.startTone(ToneGenerator.TONE_SUP_RINGTONE);
                    }
                });
            }
            fire(() -> remoteAlertingListener, l -> l.onRemoteAlerting(c.id, code));
        } else if (code / 100 == 2) {
            c.dialog = event.getDialog();
            ack(event);
            if (c.localHangup) {
                // Answered while it was being cancelled.
                send(c, Request.BYE, null, null, null);
            } else if (!c.connected) {
                c.video = c.video && Sdp.hasVideo(content(response));
                connected(c);
            }
        } else {
            if (!c.localHangup) {
                fire(() -> callErrorListener, l -> l.onCallError(c.remote, code, response.getReasonPhrase()));
            }
            end(c, code, response.getReasonPhrase());
        }
    }

    private void ack(ResponseEvent event) throws Exception {
        Dialog dialog = event.getDialog();
        dialog.sendAck(dialog.createAck(((CSeqHeader) event.getResponse().getHeader(CSeqHeader.NAME)).getSeqNumber()));
    }

    /**
     * An INVITE outside a call: 180 Ringing, the ringtone, the incoming call listener. A second
     * call while busy gets 486.
     */
    private void onInvite(ServerTransaction transaction, Request invite) throws Exception {
        SipProfile account = accountOf(invite);
        if (account == null || call != null) {
            transaction.sendResponse(response(invite, account == null ? 404 : 486, null));
            return;
        }
        SipURI from = (SipURI) ((FromHeader) invite.getHeader(FromHeader.NAME)).getAddress().getURI();
        Call c = new Call(account, true, "sip:" + from.getUser() + "@" + hostPort(from));
        c.callId = callId(invite);
        c.tag = Long.toHexString(random.nextLong());
        c.serverInvite = transaction;
        c.dialog = transaction.getDialog();
        c.video = Sdp.hasVideo(content(invite));
        call = c;
        Response ringing = response(invite, 180, c.tag);
        ringing.addHeader(contact(account));
        transaction.sendResponse(ringing);
        main.post(() -> {
            if (call == c) {
                ringtone = RingtoneManager.getRingtone(context, Uri.parse(config.getRingtone()));
                if (ringtone != null) {
                    ringtone.play();
                }
            }
        });
        fire(() -> incomingCallListener, l -> l.onIncomingCall(c.remote, account.id));
    }

    /**
     * Whether the call has an active video line: offered, for an incoming call not answered yet;
     * agreed by both sides once answered.
     */
    public boolean isVideoCall() {
        Call c = call;
        return c != null && c.video;
    }

    /**
     * 200 answers the incoming call (with video only when asked and offered); any other code
     * rejects it.
     */
    public void answerCall(int code, boolean video) throws RemoteException {
        run(() -> {
            Call c = call;
            if (c == null || !c.incoming || c.answered) {
                return;
            }
            if (code / 100 != 2) {
                reject(c, code);
                return;
            }
            c.answered = true;
            c.video = c.video && video;
            Request invite = c.serverInvite.getRequest();
            Response ok = response(invite, 200, c.tag);
            ok.addHeader(contact(c.account));
            ok.setContent(Sdp.answer(localIp(c.account), c.sdpVersion, content(invite), config.getEnabledCodecs(), c.video), type("application/sdp"));
            stopSounds();
            c.serverInvite.sendResponse(ok);
        });
    }

    private void reject(Call c, int code) throws Exception {
        Response response = response(c.serverInvite.getRequest(), code, c.tag);
        c.localHangup = true;
        c.serverInvite.sendResponse(response);
        end(c, code, response.getReasonPhrase());
    }

    /**
     * CANCEL before an answer, BYE after it; an incoming call not answered yet is rejected (603).
     */
    public void hangUp() throws RemoteException {
        run(() -> {
            Call c = call;
            if (c != null) {
                hangUp(c);
            }
        });
    }

    private void hangUp(Call c) {
        if (c.localHangup) {
            return;
        }
        try {
            if (c.incoming && !c.answered) {
                reject(c, 603);
                return;
            }
            c.localHangup = true;
            if (c.incoming || c.connected) {
                send(c, Request.BYE, null, null, null);
            } else {
                sip.getNewClientTransaction(c.invite.createCancel()).sendRequest();
            }
        } catch (Exception e) {
            Log.e(TAG, "hang up", e);
        }
        // The answer to the BYE or CANCEL ends the call; without one it ends after the timeout.
        worker.schedule(() -> end(c, c.connected ? 200 : 487, c.connected ? "OK" : "Request Terminated"),
                config.getHangupTimeout(), TimeUnit.MILLISECONDS);
    }

    private void connected(Call c) {
        c.connected = true;
        c.connectedAt = System.currentTimeMillis();
        stopSounds();
        fire(() -> callConnectedListener, l -> l.onCallConnected(c.remote));
    }

    /**
     * Writes the call-log row and reports it, then the disconnection. An incoming call that ends
     * unanswered without a local hang-up is a missed call.
     */
    private void end(Call c, int code, String reason) {
        if (c.ended) {
            return;
        }
        c.ended = true;
        if (call == c) {
            call = null;
        }
        stopSounds();
        ContentValues row = new ContentValues();
        row.put(android.provider.CallLog.Calls.NUMBER, c.remote);
        row.put(android.provider.CallLog.Calls.DATE, c.date);
        // Whole seconds, rounded up: 0 only for a call that never connected.
        row.put(android.provider.CallLog.Calls.DURATION, c.connected ? (System.currentTimeMillis() - c.connectedAt + 999) / 1000 : 0);
        row.put(android.provider.CallLog.Calls.TYPE, !c.incoming ? android.provider.CallLog.Calls.OUTGOING_TYPE
                : c.connected || c.localHangup ? android.provider.CallLog.Calls.INCOMING_TYPE : android.provider.CallLog.Calls.MISSED_TYPE);
        row.put(SipManager.CALLLOG_PROFILE_ID_FIELD, c.account != null ? c.account.id : -1);
        row.put(SipManager.CALLLOG_STATUS_CODE_FIELD, code);
        row.put(SipManager.CALLLOG_STATUS_TEXT_FIELD, reason);
        row.put(SipManager.CALLLOG_IS_LOCAL_HANGUP_FIELD, c.localHangup ? 1 : 0);
        int rowId = (int) Long.parseLong(provider.insert(SipManager.CALLLOG_URI, row).getLastPathSegment());
        fire(() -> callLogAddedListener, l -> l.onCallLogAdded(rowId));
        fire(() -> callDisconnectedListener, l -> l.onCallDisconnected(c.remote, c.id, code));
    }

    private void stopSounds() {
        main.post(() -> {
            if (ringtone != null) {
                ringtone.stop();
                ringtone = null;
            }
            if (ringback != null) {
                ringback.release();
                ringback = null;
            }
        });
    }

    /**
     * Holds the call (re-INVITE with a=sendonly) or takes it back (a=sendrecv); the answer reports
     * LOCAL_HOLD or ACTIVE.
     */
    public void holdRetriveCall() throws RemoteException {
        run(() -> {
            Call c = call;
            if (c != null && c.connected) {
                String sdp = Sdp.offer(localIp(c.account), ++c.sdpVersion, config.getEnabledCodecs(), c.video,
                        c.localHold ? "sendrecv" : "sendonly");
                send(c, Request.INVITE, null, "application/sdp", sdp).setApplicationData(!c.localHold);
            }
        });
    }

    /**
     * A re-INVITE from the other side: sendonly or inactive holds the call, otherwise it is active.
     */
    private void onReInvite(Call c, ServerTransaction transaction, Request invite) throws Exception {
        String offer = content(invite);
        String direction = Sdp.direction(offer);
        Response ok = response(invite, 200, null);
        ok.addHeader(contact(c.account));
        ok.setContent(Sdp.answer(localIp(c.account), ++c.sdpVersion, offer, config.getEnabledCodecs(), c.video), type("application/sdp"));
        transaction.sendResponse(ok);
        OnCallHeldListener.HoldState state = direction.equals("sendonly") || direction.equals("inactive")
                ? OnCallHeldListener.HoldState.REMOTE_HOLD : OnCallHeldListener.HoldState.ACTIVE;
        fire(() -> callHeldListener, l -> l.onCallHeld(state));
    }

    /**
     * Android key codes 7..16 are '0'..'9', 17 '*' and 18 '#': sent as SIP INFO
     * application/dtmf-relay.
     */
    public void sendTone(int keyCode) throws RemoteException {
        if (keyCode < 7 || keyCode > 18) {
            return;
        }
        char tone = keyCode == 17 ? '*' : keyCode == 18 ? '#' : (char) ('0' + keyCode - 7);
        run(() -> {
            Call c = call;
            if (c != null && c.connected) {
                send(c, Request.INFO, null, "application/dtmf-relay", "Signal=" + tone + "\r\nDuration=160\r\n");
            }
        });
    }

    /**
     * Transfers the call (REFER) to number at the account's domain; the other side's NOTIFYs
     * report its progress.
     */
    public void callXfer(String number) {
        run(() -> {
            Call c = call;
            if (c != null && c.connected) {
                String target = (number.startsWith("sip:") ? "" : "sip:") + number + (number.contains("@") ? "" : "@" + domain(c.account));
                send(c, Request.REFER, headers.createReferToHeader(addresses.createAddress(target)), null, null);
            }
        });
    }

    public void setSpeakerphoneOn(boolean on) throws RemoteException {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(on);
    }

    public void setMicrophoneMute(boolean mute) throws RemoteException {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setMicrophoneMute(mute);
    }

    /**
     * Sends a request in the call's dialog, with an extra header and a body when given.
     */
    private ClientTransaction send(Call c, String method, Header extra, String contentType, String body) throws Exception {
        Request request = c.dialog.createRequest(method);
        // The stack's own Contact would carry the wildcard address the stack listens on.
        request.setHeader(contact(c.account));
        if (extra != null) {
            request.addHeader(extra);
        }
        if (body != null) {
            request.setContent(body, type(contentType));
        }
        ClientTransaction transaction = sip.getNewClientTransaction(request);
        c.dialog.sendRequest(transaction);
        return transaction;
    }

    // ---- messages

    /**
     * Stores an outgoing row, then sends a SIP MESSAGE (text/plain); its final status code goes to
     * the row's status.
     */
    public void sendTextMessage(long accountId, String text, String to) throws RemoteException {
        SipProfile account = config.getAccount(accountId);
        if (account == null) {
            return;
        }
        String target = "sip:" + to + "@" + domain(account);
        ContentValues row = new ContentValues();
        row.put("sender", SipMessage.SELF);
        row.put("receiver", to);
        row.put("contact", to);
        row.put("full_sender", "<sip:" + account.username + "@" + domain(account) + ">");
        row.put("full_receiver", "<" + target + ">");
        row.put("body", text);
        row.put("date", System.currentTimeMillis());
        row.put("read", 1);
        row.put("status", 0);
        long rowId = Long.parseLong(provider.insert(SipMessage.MESSAGE_URI, row).getLastPathSegment());
        run(() -> {
            try {
                Request message = request(Request.MESSAGE, account, target, newCallId(account), 1);
                message.setContent(text, type("text/plain;charset=UTF-8"));
                ClientTransaction transaction = sip.getNewClientTransaction(message);
                transaction.setApplicationData(rowId);
                transaction.sendRequest();
            } catch (Exception e) {
                Log.e(TAG, "message", e);
                setMessageStatus(rowId, 500);
            }
        });
    }

    private void setMessageStatus(long rowId, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        provider.update(SipMessage.MESSAGE_URI, values, "_id = " + rowId, null);
    }

    /**
     * An incoming MESSAGE: 200, an unread row, then the in-message listener.
     */
    private void onMessage(ServerTransaction transaction, Request request) throws Exception {
        SipProfile account = accountOf(request);
        transaction.sendResponse(response(request, account == null ? 404 : 200, null));
        if (account == null) {
            return;
        }
        SipURI from = (SipURI) ((FromHeader) request.getHeader(FromHeader.NAME)).getAddress().getURI();
        String fromUri = "sip:" + from.getUser() + "@" + hostPort(from);
        String toUri = "sip:" + account.username + "@" + domain(account);
        String body = content(request);
        ContentValues row = new ContentValues();
        row.put("sender", from.getUser());
        row.put("receiver", account.username);
        row.put("contact", from.getUser());
        row.put("full_sender", "<" + fromUri + ">");
        row.put("full_receiver", "<" + toUri + ">");
        row.put("body", body);
        row.put("date", System.currentTimeMillis());
        row.put("read", 0);
        row.put("status", 200);
        provider.insert(SipMessage.MESSAGE_URI, row);
        fire(() -> textMessageListener, l -> l.onTextMessageReceived(fromUri, toUri, body));
    }

    /**
     * Unread messages whose full receiver is e.g. "<sip:1001@127.0.0.1>", newest first.
     */
    public List<SipMessage> getUnreadedMessages(String fullReceiver) {
        List<SipMessage> list = new ArrayList<>();
        try (Cursor cursor = provider.query(SipMessage.MESSAGE_URI, null, "full_receiver = ? AND read = 0", new String[]{fullReceiver}, null)) {
            while (cursor.moveToNext()) {
                list.add(new SipMessage(cursor));
            }
        }
        return list;
    }

    public void setMessageRead(SipMessage message, boolean read) {
        ContentValues values = new ContentValues();
        values.put("read", read ? 1 : 0);
        provider.update(SipMessage.MESSAGE_URI, values, "_id = " + message.getId(), null);
    }

    public void removeMessage(long id) {
        provider.delete(SipMessage.MESSAGE_URI, "_id = " + id, null);
    }

    // ---- call logs

    public CallLog getCallLogById(int id) {
        try (Cursor cursor = provider.query(SipManager.CALLLOG_URI, null, "_id = " + id, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ContentValues row = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, row);
            return new CallLog(row);
        }
    }

    public void removeAllCallLogs() {
        provider.delete(SipManager.CALLLOG_URI, null, null);
    }

    // ---- SIP events, handed to the worker

    @Override
    public void processRequest(RequestEvent event) {
        run(() -> onRequest(event));
    }

    private void onRequest(RequestEvent event) throws Exception {
        Request request = event.getRequest();
        String method = request.getMethod();
        Call c = call != null && call.callId.equals(callId(request)) ? call : null;
        if (method.equals(Request.ACK)) {
            if (c != null && c.answered && !c.connected) {
                connected(c);
            }
            return;
        }
        ServerTransaction transaction = event.getServerTransaction() != null
                ? event.getServerTransaction() : sip.getNewServerTransaction(request);
        switch (method) {
            case Request.INVITE:
                if (c != null) {
                    onReInvite(c, transaction, request);
                } else {
                    onInvite(transaction, request);
                }
                break;
            case Request.CANCEL:
                transaction.sendResponse(response(request, 200, null));
                if (c != null && c.incoming && !c.answered) {
                    c.serverInvite.sendResponse(response(c.serverInvite.getRequest(), 487, c.tag));
                    end(c, 487, "Request Terminated");
                }
                break;
            case Request.BYE:
                transaction.sendResponse(response(request, c != null ? 200 : 481, null));
                if (c != null) {
                    end(c, 200, "OK");
                }
                break;
            case Request.MESSAGE:
                onMessage(transaction, request);
                break;
            case Request.INFO:
                transaction.sendResponse(response(request, 200, null));
                String body = content(request);
                if (c != null && body.contains("Signal=")) {
                    char tone = body.substring(body.indexOf("Signal=") + 7).trim().charAt(0);
                    fire(() -> toneReceivedListener, l -> l.onToneReceived(tone));
                }
                break;
            case Request.REFER:
                transaction.sendResponse(response(request, c != null ? 202 : 481, null));
                if (c != null) {
                    String target = ((ReferToHeader) request.getHeader(ReferToHeader.NAME)).getAddress().getURI().toString();
                    fire(() -> callTransferListener, l -> l.onCallTransferRequest(c.id, target));
                }
                break;
            case Request.NOTIFY:
                transaction.sendResponse(response(request, 200, null));
                // The body of a transfer's NOTIFY is a sipfrag status line, e.g. "SIP/2.0 200 OK".
                String[] status = content(request).trim().split(" ", 3);
                if (c != null && status.length == 3 && status[0].startsWith("SIP/")) {
                    int code = Integer.parseInt(status[1]);
                    String text = status[2].split("\r?\n")[0];
                    fire(() -> callTransferListener, l -> l.onCallTransferState(c.id, code, text));
                }
                break;
            default:
                transaction.sendResponse(response(request, 501, null));
        }
    }

    @Override
    public void processResponse(ResponseEvent event) {
        run(() -> onResponse(event));
    }

    private void onResponse(ResponseEvent event) throws Exception {
        ClientTransaction transaction = event.getClientTransaction();
        Response response = event.getResponse();
        int code = response.getStatusCode();
        if (transaction == null) {
            return;
        }
        Object data = transaction.getApplicationData();
        if (data instanceof Reg) {
            onRegisterResponse((Reg) data, transaction, response);
            return;
        }
        if (data instanceof Long) {
            if (code >= 200) {
                setMessageStatus((Long) data, code);
            }
            return;
        }
        Call c = call;
        String method = transaction.getRequest().getMethod();
        if (c == null || !c.callId.equals(callId(response))) {
            // A call dropped here was answered after all.
            if (method.equals(Request.INVITE) && code / 100 == 2) {
                ack(event);
                Request bye = event.getDialog().createRequest(Request.BYE);
                event.getDialog().sendRequest(sip.getNewClientTransaction(bye));
            }
        } else if (method.equals(Request.INVITE)) {
            onInviteResponse(c, transaction, event);
        } else if (method.equals(Request.BYE) && code >= 200) {
            end(c, 200, "OK");
        }
    }

    @Override
    public void processTimeout(TimeoutEvent event) {
        run(() -> {
            ClientTransaction transaction = event.getClientTransaction();
            Call c = call;
            if (transaction == null) {
                return;
            }
            if (transaction.getApplicationData() instanceof Long) {
                setMessageStatus((Long) transaction.getApplicationData(), 408);
            } else if (c != null && transaction == c.invite && !c.connected) {
                fire(() -> callErrorListener, l -> l.onCallError(c.remote, 408, "Request Timeout"));
                end(c, 408, "Request Timeout");
            }
        });
    }

    @Override
    public void processIOException(IOExceptionEvent event) {
        Log.e(TAG, "I/O error with " + event.getHost() + ":" + event.getPort());
    }

    @Override
    public void processTransactionTerminated(TransactionTerminatedEvent event) {
    }

    @Override
    public void processDialogTerminated(DialogTerminatedEvent event) {
    }

    // ---- helpers

    private interface Task {
        void run() throws Exception;
    }

    /**
     * Runs the task on the worker thread.
     */
    private void run(Task task) {
        worker.execute(() -> catching(task));
    }

    private void catching(Task task) {
        try {
            task.run();
        } catch (Exception e) {
            Log.e(TAG, "SIP", e);
        }
    }

    /**
     * Calls the listener (as set at that time) on the main thread.
     */
    private <T> void fire(Supplier<T> listener, Consumer<T> call) {
        main.post(() -> {
            T l = listener.get();
            if (l != null) {
                call.accept(l);
            }
        });
    }

    /**
     * A request outside a dialog from the account to target (for REGISTER the account's
     * server), with Via and Contact on the local address that routes to the account's server.
     */
    private Request request(String method, SipProfile account, String target, String callId, long cseq) throws Exception {
        SipURI uri = (SipURI) addresses.createURI(target);
        if (listeningPoint.getTransport().equals("tcp")) {
            uri.setTransportParam("tcp");
        }
        Address from = addresses.createAddress("sip:" + account.username + "@" + domain(account));
        if (account.display_name != null && !account.display_name.isEmpty()) {
            from.setDisplayName(account.display_name);
        }
        Address to = method.equals(Request.REGISTER) ? from : addresses.createAddress(target);
        Request request = messages.createRequest(uri, method, headers.createCallIdHeader(callId),
                headers.createCSeqHeader(cseq, method), headers.createFromHeader(from, Long.toHexString(random.nextLong())),
                headers.createToHeader(to, null),
                Collections.singletonList(headers.createViaHeader(localIp(account), listeningPoint.getPort(),
                        listeningPoint.getTransport(), "z9hG4bK" + Long.toHexString(random.nextLong()))),
                headers.createMaxForwardsHeader(70));
        request.addHeader(contact(account));
        if (!config.getUserAgent().isEmpty()) {
            request.addHeader(headers.createUserAgentHeader(Collections.singletonList(config.getUserAgent())));
        }
        return request;
    }

    private javax.sip.header.ContactHeader contact(SipProfile account) throws Exception {
        String transport = listeningPoint.getTransport().equals("tcp") ? ";transport=tcp" : "";
        return headers.createContactHeader(addresses.createAddress(
                "<sip:" + account.username + "@" + localIp(account) + ":" + listeningPoint.getPort() + transport + ">"));
    }

    /**
     * A response; a To tag is added when the request has none.
     */
    private Response response(Request request, int code, String tag) throws Exception {
        Response response = messages.createResponse(code, request);
        ToHeader to = (ToHeader) response.getHeader(ToHeader.NAME);
        if (to.getTag() == null) {
            to.setTag(tag != null ? tag : Long.toHexString(random.nextLong()));
        }
        return response;
    }

    /**
     * The account a request is for: by the user of its request URI (the contact registered),
     * else of its To header.
     */
    private SipProfile accountOf(Request request) {
        String user = ((SipURI) request.getRequestURI()).getUser();
        String toUser = ((SipURI) ((ToHeader) request.getHeader(ToHeader.NAME)).getAddress().getURI()).getUser();
        for (SipProfile account : config.getAccounts()) {
            if (account.username.equals(user)) {
                return account;
            }
        }
        for (SipProfile account : config.getAccounts()) {
            if (account.username.equals(toUser)) {
                return account;
            }
        }
        return null;
    }

    /**
     * The local address that routes to the account's server.
     */
    private static String localIp(SipProfile account) {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.connect(InetAddress.getByName(domain(account).split(":")[0]), 5060);
            return socket.getLocalAddress().getHostAddress();
        } catch (Exception e) {
            return "127.0.0.1";
        }
    }

    /**
     * The account's server, host[:port].
     */
    private static String domain(SipProfile account) {
        return account.reg_uri.substring(4);
    }

    private String newCallId(SipProfile account) {
        return Long.toHexString(random.nextLong()) + "@" + localIp(account);
    }

    private static String hostPort(SipURI uri) {
        return uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "");
    }

    private static String callId(Message message) {
        return ((CallIdHeader) message.getHeader(CallIdHeader.NAME)).getCallId();
    }

    private static String content(Message message) {
        byte[] raw = message.getRawContent();
        return raw == null ? "" : new String(raw, StandardCharsets.UTF_8);
    }

    private ContentTypeHeader type(String mime) throws Exception {
        String[] parts = mime.split("[/;]");
        ContentTypeHeader header = headers.createContentTypeHeader(parts[0], parts[1]);
        if (parts.length > 2) {
            header.setParameter(parts[2].split("=")[0], parts[2].split("=")[1]);
        }
        return header;
    }

    // ---- listeners, each called on the main thread; null removes one

    public void setInitializeListener(OnInitializeListener listener) {
        initializeListener = listener;
    }

    public void setRegistrationStateListener(OnRegistrationListener listener) {
        registrationListener = listener;
    }

    public void setNetworkEventListener(OnNetworkEventListener listener) {
        networkListener = listener;
    }

    public void setCallLogAddedListener(OnCallLogAddedListener listener) {
        callLogAddedListener = listener;
    }

    public void setIncomingCallListener(OnIncomingCallListener listener) {
        incomingCallListener = listener;
    }

    public void setCallConnectedListener(OnCallConnectedListener listener) {
        callConnectedListener = listener;
    }

    public void setCallDisconnectedListener(OnCallDisconnectedListener listener) {
        callDisconnectedListener = listener;
    }

    public void setCallErrorListener(OnCallErrorListener listener) {
        callErrorListener = listener;
    }

    public void setCallTransferListener(OnCallTransferListener listener) {
        callTransferListener = listener;
    }

    public void setOnCallHeldListener(OnCallHeldListener listener) {
        callHeldListener = listener;
    }

    public void setRemoteAlertingListener(OnRemoteAlertingListener listener) {
        remoteAlertingListener = listener;
    }

    public void setToneReceivedListener(OnToneReceivedListener listener) {
        toneReceivedListener = listener;
    }

    public void setInMessageListener(OnTextMessageListener listener) {
        textMessageListener = listener;
    }
}
