/*
 * Runs a scripted second SIP user agent over JAIN-SIP for tests. The stack's listener threads
 * enter through processRequest and processResponse: they reply automatically, update the shared
 * call state (ringing, calling, dialog) and append every message to received under the object's
 * monitor. Test threads act through call, answer, hangUp, hold, dtmf and message, and read results
 * through await and awaitResponse. Both take matches out of received and block on the same monitor
 * until record signals or WAIT runs out. The constructor must finish registering before anything
 * else is used, and close unregisters and stops the stack.
 */
package kr.dorretix;

import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.function.Predicate;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.header.CSeqHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ToHeader;
import javax.sip.message.Message;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

import gov.nist.javax.sip.SipStackImpl;
import gov.nist.javax.sip.address.AddressFactoryImpl;
import gov.nist.javax.sip.clientauthutils.AuthenticationHelper;
import gov.nist.javax.sip.clientauthutils.UserCredentials;
import gov.nist.javax.sip.header.HeaderFactoryImpl;
import gov.nist.javax.sip.message.MessageFactoryImpl;

/**
 * Test helper, the far end of calls and chats: a second SIP user agent (JAIN-SIP, UDP) registered
 * as one user of the test SIP server (SERVER). It rings (180) on an incoming INVITE and
 * waits for answer() or reject(); it answers re-INVITEs with the mirrored direction, a REFER with
 * 202 and a NOTIFY reporting referStatus, every other request with 200, and ACKs 2xx answers.
 * Everything it receives is recorded; await() and awaitResponse() wait for it with a bound.
 */
public class FarEnd implements SipListener, AutoCloseable {
    /**
     * The test SIP server; -Dsip.server=host:port points the tests at another one.
     */
    public static final String SERVER = System.getProperty("sip.server", "127.0.0.1:5060");
    /**
     * Milliseconds that take and awaitRinging block before failing the test.
     */
    private static final long WAIT = 10000;

    public final String user;
    /**
     * The status line the NOTIFY after a REFER reports.
     */
    public volatile String referStatus = "200 OK";

    private final String password;
    private final SipStackImpl stack;
    private final SipProvider provider;
    private final int port;
    private final AddressFactory af = new AddressFactoryImpl();
    private final HeaderFactory hf = new HeaderFactoryImpl();
    private final MessageFactory mf = new MessageFactoryImpl();
    private final AuthenticationHelper auth;
    /**
     * Guarded by this object's monitor: record appends from stack threads and take removes from
     * test threads, both synchronized.
     */
    private final List<Message> received = new ArrayList<>();
    /**
     * The incoming INVITE's server transaction, already answered with 180. It is set by
     * processRequest and cleared by awaitRinging or by a CANCEL.
     */
    private volatile ServerTransaction ringing;
    /**
     * Our own outgoing INVITE until its final response arrives; hangUp checks it to choose CANCEL
     * over BYE.
     */
    private volatile ClientTransaction calling;
    /**
     * The latest dialog, taken from our INVITE, an incoming INVITE or a 2xx answer. send builds
     * all in-dialog requests on it, so BYE, hold, dtmf and NOTIFY need a call first.
     */
    private volatile Dialog dialog;
    /**
     * Bumped once per out-of-dialog request; it also feeds the From tag, so the third request
     * carries CSeq 3 and tag fe3.
     */
    private long cseq;

    /**
     * Registers user with password, or throws when the server refuses.
     */
    public FarEnd(String user, String password) throws Exception {
        this.user = user;
        this.password = password;
        // Binding a throwaway socket and closing it yields a free local UDP port for the stack's
        // listening point to bind next.
        try (DatagramSocket socket = new DatagramSocket()) {
            port = socket.getLocalPort();
        }
        Properties properties = new Properties();
        // The port in the stack name keeps several FarEnd stacks in one JVM distinct, even for the
        // same user.
        properties.setProperty("javax.sip.STACK_NAME", "farend-" + user + "-" + port);
        stack = new SipStackImpl(properties);
        provider = stack.createSipProvider(stack.createListeningPoint("127.0.0.1", port, "udp"));
        provider.addSipListener(this);
        stack.start();
        // The realm from each challenge is reported as the SIP domain, so credentials fit whatever
        // realm the server names.
        auth = stack.getAuthenticationHelper((transaction, realm) -> new UserCredentials() {
            public String getUserName() {
                return FarEnd.this.user;
            }

            public String getPassword() {
                return FarEnd.this.password;
            }

            public String getSipDomain() {
                return realm;
            }
        }, hf);
        // If registration fails, the stack is stopped before rethrowing, so its threads and port
        // do not outlive the failed constructor.
        try {
            register(300);
        } catch (Throwable e) {
            stack.stop();
            throw e;
        }
    }

    private void register(int expires) throws Exception {
        // The request goes to the server, and the REGISTER's To equals its From (see request). A
        // 401/407 is answered in processResponse, so the 200 awaited here is the one that follows
        // the authenticated retry.
        Request request = request(Request.REGISTER, "sip:" + SERVER, "sip:" + user + "@127.0.0.1");
        request.addHeader(hf.createExpiresHeader(expires));
        provider.getNewClientTransaction(request).sendRequest();
        awaitResponse(Request.REGISTER, 200);
    }

    /**
     * Calls user to (e.g. "1001"), offering video when asked.
     */
    public void call(String to, boolean video) throws Exception {
        // The Request-URI routes through the server, while the To header names the user at
        // 127.0.0.1.
        Request invite = request(Request.INVITE, "sip:" + to + "@" + SERVER, "sip:" + to + "@127.0.0.1");
        invite.setContent(sdp(video, "sendrecv"), hf.createContentTypeHeader("application", "sdp"));
        // calling and dialog are set before sending, so a hangUp that follows right away already
        // has the transaction to CANCEL.
        calling = provider.getNewClientTransaction(invite);
        dialog = calling.getDialog();
        calling.sendRequest();
    }

    /**
     * Answers the ringing call with 200 and SDP, with a video line when asked and offered.
     */
    public void answer(boolean video) throws Exception {
        ServerTransaction invite = awaitRinging();
        Response ok = response(invite.getRequest(), 200);
        // Video is answered only when the caller asked for it and the offer contains an m=video
        // line; otherwise the answer is audio only.
        ok.setContent(sdp(video && body(invite.getRequest()).contains("m=video"), "sendrecv"), hf.createContentTypeHeader("application", "sdp"));
        invite.sendResponse(ok);
    }

    public void reject(int code) throws Exception {
        // Sends the given final status, e.g. 486, to the ringing INVITE, waiting up to WAIT for it
        // to ring.
        ServerTransaction invite = awaitRinging();
        invite.sendResponse(response(invite.getRequest(), code));
    }

    /**
     * BYE on an answered call, CANCEL on an own call not answered yet.
     */
    public void hangUp() throws Exception {
        // calling stays set until any final response to our INVITE, so a call that is only ringing
        // gets a CANCEL and an answered one gets a BYE.
        if (calling != null) {
            provider.getNewClientTransaction(calling.createCancel()).sendRequest();
        } else {
            send(Request.BYE, null, null);
        }
    }

    /**
     * Re-INVITE with a=sendonly (hold) or a=sendrecv (retrieve).
     */
    public void hold(boolean hold) throws Exception {
        // A hold or retrieve offer is always audio only, whatever the original call offered.
        send(Request.INVITE, "application/sdp", sdp(false, hold ? "sendonly" : "sendrecv"));
    }

    public void dtmf(char tone) throws Exception {
        // The tone goes in a SIP INFO with an application/dtmf-relay body giving the signal and a
        // 160 duration.
        send(Request.INFO, "application/dtmf-relay", "Signal=" + tone + "\r\nDuration=160\r\n");
    }

    public void message(String to, String text) throws Exception {
        // Sent outside any dialog; the server's reply is recorded and can be checked with
        // awaitResponse(Request.MESSAGE, 200).
        Request message = request(Request.MESSAGE, "sip:" + to + "@" + SERVER, "sip:" + to + "@127.0.0.1");
        message.setContent(text, hf.createContentTypeHeader("text", "plain"));
        provider.getNewClientTransaction(message).sendRequest();
    }

    /**
     * Waits for the next request of that method received and not awaited yet.
     */
    public Request await(String method) throws InterruptedException {
        // A match is removed, so each received request is returned once; repeated calls step
        // through requests of that method in arrival order.
        return (Request) take(m -> m instanceof Request && ((Request) m).getMethod().equals(method), method);
    }

    /**
     * Waits for a response with that code to a request of that method.
     */
    public Response awaitResponse(String method, int code) throws InterruptedException {
        // A response has no method of its own, so the method is read from its CSeq header.
        return (Response) take(m -> m instanceof Response && ((Response) m).getStatusCode() == code
                && ((CSeqHeader) m.getHeader(CSeqHeader.NAME)).getMethod().equals(method), code + " to " + method);
    }

    /**
     * Unregisters and stops.
     */
    @Override
    public void close() throws Exception {
        // The stack is stopped even when unregistering fails or times out in awaitResponse.
        try {
            register(0);
        } finally {
            stack.stop();
        }
    }

    public static String body(Message message) {
        // Returns an empty string for a message without a body; otherwise the raw bytes decoded as
        // UTF-8.
        return message.getRawContent() == null ? "" : new String(message.getRawContent(), StandardCharsets.UTF_8);
    }

    /**
     * Scans oldest first and removes the first match. With no match it waits for the time left,
     * which releases the monitor so record can append and notifyAll; each wake-up rescans.
     * Example: after 4000 ms without a match it waits at most 6000 ms more.
     */
    private synchronized Message take(Predicate<Message> match, String what) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT;
        while (true) {
            for (Iterator<Message> it = received.iterator(); it.hasNext(); ) {
                Message message = it.next();
                if (match.test(message)) {
                    it.remove();
                    return message;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                // The failure lists what did arrive, to show what came instead.
                throw new AssertionError(user + " received no " + what + "; got " + received);
            }
            wait(left);
        }
    }

    private synchronized void record(Message message) {
        received.add(message);
        notifyAll();
    }

    /**
     * Waits for the ringing call and takes it.
     */
    private synchronized ServerTransaction awaitRinging() throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT;
        while (ringing == null && System.currentTimeMillis() < end) {
            // Math.max keeps the wait at least 1 ms, because wait(0) would block with no timeout
            // if the deadline passed between the check and the call.
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        ServerTransaction invite = ringing;
        // Taking the transaction clears it, so a second answer or reject fails unless a new INVITE
        // rings.
        ringing = null;
        if (invite == null) {
            throw new AssertionError(user + " has no ringing call");
        }
        return invite;
    }

    @Override
    public void processRequest(RequestEvent event) {
        Request request = event.getRequest();
        String method = request.getMethod();
        try {
            // An ACK gets no response and needs no transaction, so it is only recorded.
            if (method.equals(Request.ACK)) {
                record(request);
                return;
            }
            // Requests the stack already matched to a transaction reuse it; any other request gets
            // a new server transaction.
            ServerTransaction transaction = event.getServerTransaction() != null
                    ? event.getServerTransaction() : provider.getNewServerTransaction(request);
            // A To tag means the INVITE belongs to an existing dialog, so it is a re-INVITE rather
            // than a new call.
            if (method.equals(Request.INVITE) && ((ToHeader) request.getHeader(ToHeader.NAME)).getTag() != null) {
                // A re-INVITE: mirror the direction (sendonly gets recvonly).
                String direction = body(request).contains("a=sendonly") ? "recvonly" : body(request).contains("a=inactive") ? "inactive" : "sendrecv";
                Response ok = response(request, 200);
                ok.setContent(sdp(false, direction), hf.createContentTypeHeader("application", "sdp"));
                transaction.sendResponse(ok);
            } else if (method.equals(Request.INVITE)) {
                // A new call: it keeps the dialog, sends 180, then publishes the transaction under
                // the monitor and wakes awaitRinging.
                dialog = transaction.getDialog();
                transaction.sendResponse(response(request, 180));
                synchronized (this) {
                    ringing = transaction;
                    notifyAll();
                }
            } else if (method.equals(Request.CANCEL)) {
                // The CANCEL itself gets 200, and the still-ringing INVITE is ended with 487 so
                // the caller sees the call stop.
                transaction.sendResponse(response(request, 200));
                ServerTransaction invite = ringing;
                ringing = null;
                if (invite != null) {
                    invite.sendResponse(response(invite.getRequest(), 487));
                }
            } else if (method.equals(Request.REFER)) {
                // The REFER is accepted with 202, then a NOTIFY on the same dialog reports the
                // result, by default a sipfrag of "SIP/2.0 200 OK".
                transaction.sendResponse(response(request, 202));
                send(Request.NOTIFY, "message/sipfrag", "SIP/2.0 " + referStatus + "\r\n");
            } else {
                transaction.sendResponse(response(request, 200));
            }
            // Requests are recorded only after the reply is sent, so a test that awaits one can
            // rely on the reply being out.
            record(request);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void processResponse(ResponseEvent event) {
        Response response = event.getResponse();
        int code = response.getStatusCode();
        String method = ((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getMethod();
        try {
            if (code == 401 || code == 407) {
                // The challenge is answered by resending with credentials and is never recorded,
                // so awaitResponse only sees the response to the retry.
                auth.handleChallenge(response, event.getClientTransaction(), provider, 5).sendRequest();
                return;
            }
            // Only a final response to our own INVITE clears calling; a 180 leaves it, so hangUp
            // still cancels.
            if (method.equals(Request.INVITE) && code >= 200 && event.getClientTransaction() == calling) {
                calling = null;
            }
            // Every 2xx to an INVITE, including re-INVITEs, is ACKed with the CSeq number taken
            // from that response.
            if (method.equals(Request.INVITE) && code / 100 == 2) {
                dialog = event.getDialog();
                dialog.sendAck(dialog.createAck(((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getSeqNumber()));
            }
            record(response);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void send(String method, String type, String body) throws Exception {
        // Needs dialog set by a call or an incoming INVITE; the dialog supplies the Call-ID, tags
        // and CSeq.
        Request request = dialog.createRequest(method);
        if (body != null) {
            // The type, such as "application/sdp", is split into type and subtype; a body always
            // comes with a type here.
            String[] mime = type.split("/");
            request.setContent(body, hf.createContentTypeHeader(mime[0], mime[1]));
        }
        if (method.equals(Request.NOTIFY)) {
            // A NOTIFY for a REFER needs an Event of refer and a terminated Subscription-State,
            // which ends the implicit subscription in this one NOTIFY.
            request.addHeader(hf.createEventHeader("refer"));
            request.addHeader(hf.createSubscriptionStateHeader("terminated;reason=noresource"));
        }
        // setHeader replaces any Contact from the dialog with this agent's own address and port.
        request.setHeader(contact());
        dialog.sendRequest(provider.getNewClientTransaction(request));
    }

    private Request request(String method, String target, String to) throws Exception {
        Address from = af.createAddress("sip:" + user + "@127.0.0.1");
        // Each request gets a new Call-ID and a Via on the local port. For REGISTER the To is the
        // From address, as registration requires.
        Request request = mf.createRequest(af.createURI(target), method,
                provider.getNewCallId(), hf.createCSeqHeader(++cseq, method), hf.createFromHeader(from, "fe" + cseq),
                hf.createToHeader(method.equals(Request.REGISTER) ? from : af.createAddress(to), null),
                new ArrayList<>(Collections.singletonList(hf.createViaHeader("127.0.0.1", port, "udp", null))),
                hf.createMaxForwardsHeader(70));
        request.addHeader(contact());
        return request;
    }

    private Response response(Request request, int code) throws Exception {
        Response response = mf.createResponse(code, request);
        ToHeader to = (ToHeader) response.getHeader(ToHeader.NAME);
        // A missing To tag becomes "fe" plus the user, e.g. fe1002, so every response this agent
        // creates carries the same tag for that user.
        if (to.getTag() == null) {
            to.setTag("fe" + user);
        }
        response.addHeader(contact());
        return response;
    }

    private javax.sip.header.ContactHeader contact() throws Exception {
        // The contact carries the listening port, so requests within the dialog come back to this
        // stack.
        return hf.createContactHeader(af.createAddress("<sip:" + user + "@127.0.0.1:" + port + ">"));
    }

    /**
     * PCMU audio, and H264 video when asked.
     */
    private static String sdp(boolean video, String direction) {
        // The o= version comes from nanoTime modulo 100000, so successive offers usually differ.
        // Audio is payload 0 PCMU on port 5000, video payload 99 H264 on 5002, and each media line
        // gets the same direction.
        return "v=0\r\no=- 1 " + System.nanoTime() % 100000 + " IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n"
                + "m=audio 5000 RTP/AVP 0\r\na=rtpmap:0 PCMU/8000\r\na=" + direction + "\r\n"
                + (video ? "m=video 5002 RTP/AVP 99\r\na=rtpmap:99 H264/90000\r\na=" + direction + "\r\n" : "");
    }

    /**
     * Timeouts, I/O errors and terminations are ignored; a missing reply shows up as take's
     * AssertionError instead.
     */
    @Override
    public void processTimeout(TimeoutEvent event) {
    }

    @Override
    public void processIOException(IOExceptionEvent event) {
    }

    @Override
    public void processTransactionTerminated(TransactionTerminatedEvent event) {
    }

    @Override
    public void processDialogTerminated(DialogTerminatedEvent event) {
    }
}
