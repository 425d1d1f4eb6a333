// Stands in for the SIP SDK (org.welrivel): SIP signalling over JAIN-SIP: the stack, REGISTER with digest auth, MESSAGE.
package org.welrivel.sdk;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.welrivel.api.SipMessage;
import org.welrivel.api.SipProfile;
import org.welrivel.utils.Log;

import java.math.BigInteger;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.sip.ClientTransaction;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipException;
import javax.sip.SipFactory;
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
import javax.sip.header.ContactHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ProxyAuthenticateHeader;
import javax.sip.header.ProxyAuthorizationHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * Registration state is kept on the main thread: responses and timers are posted there. Requests
 * of calls go to CallEngine on the stack's thread.
 */
class SipCore implements SipListener {
    private static final String TAG = "SipCore";
    static final String LOCAL_HOST = "127.0.0.1";
    private static final List<String> CALL_METHODS =
            Arrays.asList(Request.INVITE, Request.ACK, Request.BYE, Request.CANCEL, Request.INFO);
    private static int starts;

    private final AbtoPhone phone;
    private final AbtoPhoneCfg cfg;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    /** The REGISTER transaction awaited per account id; a response to any other is stale. */
    private final Map<Long, ClientTransaction> pending = new HashMap<>();
    private final Map<Long, String> callIds = new HashMap<>();
    private long cseq = 1;
    private SipStack stack;
    private volatile SipProvider provider;
    private AddressFactory addresses;
    private HeaderFactory headers;
    private MessageFactory messages;
    private String transport = "udp";
    private int port;

    SipCore(AbtoPhone phone) {
        this.phone = phone;
        cfg = phone.getConfig();
    }

    // ---- stack ----

    boolean isRunning() {
        return provider != null;
    }

    /** The stack name is new for every start, as JAIN-SIP keeps stacks by name. */
    void start() throws Exception {
        SipFactory factory = SipFactory.getInstance();
        factory.setPathName("gov.nist");
        Properties properties = new Properties();
        properties.setProperty("javax.sip.STACK_NAME", "welrivel-" + (++starts));
        stack = factory.createSipStack(properties);
        addresses = factory.createAddressFactory();
        headers = factory.createHeaderFactory();
        messages = factory.createMessageFactory();
        transport = cfg.getSignallingTransport().name().toLowerCase(Locale.ROOT);
        port = cfg.getSipPort() > 0 ? cfg.getSipPort() : freePort();
        SipProvider sipProvider = stack.createSipProvider(stack.createListeningPoint(LOCAL_HOST, port, transport));
        sipProvider.addSipListener(this);
        stack.start();
        provider = sipProvider;
        cfg.portInUse = port;
        Log.d(TAG, "SIP stack started on " + LOCAL_HOST + ":" + port + " " + transport);
    }

    private static int freePort() throws Exception {
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName(LOCAL_HOST))) {
            return socket.getLocalPort();
        }
    }

    /** Ends the calls, stops the stack; the accounts stay but are no longer active. */
    void stop() {
        if (stack == null) return;
        if (provider != null) phone.calls.stop();
        provider = null;
        cfg.portInUse = 0;
        main.removeCallbacksAndMessages(null);
        pending.clear();
        for (SipProfile account : cfg.accounts()) {
            account.active = false;
        }
        stack.stop();
        stack = null;
    }

    SipProvider provider() {
        return provider;
    }

    AddressFactory addresses() {
        return addresses;
    }

    HeaderFactory headers() {
        return headers;
    }

    MessageFactory messages() {
        return messages;
    }

    /** The host of the account's address: its domain, with this phone's port when registration is disabled. */
    private String host(SipProfile account) {
        return account.expire == 0 ? account.domain + ":" + port : account.domain;
    }

    ContactHeader contact(SipProfile account) {
        try {
            SipURI uri = addresses.createSipURI(account.username, LOCAL_HOST);
            uri.setPort(port);
            if (!"udp".equals(transport)) uri.setTransportParam(transport);
            return headers.createContactHeader(addresses.createAddress(uri));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Sets the configured User-Agent on the request; none when it is empty or not a valid header. */
    void setUserAgent(Request request) {
        String agent = cfg.getUserAgent();
        if (agent == null || agent.trim().isEmpty()) return;
        try {
            request.setHeader(headers.createUserAgentHeader(Collections.singletonList(agent.trim())));
        } catch (Exception e) {
            // no User-Agent header
        }
    }

    /** sip:number@domain; a number that already is a SIP address is used as it is. */
    SipURI targetUri(String number, SipProfile account) {
        try {
            SipURI uri;
            if (number.startsWith("sip:") || number.startsWith("sips:")) {
                uri = (SipURI) addresses.createURI(number);
            } else if (number.contains("@")) {
                uri = (SipURI) addresses.createURI("sip:" + number);
            } else {
                uri = addresses.createSipURI(number, host(account));
            }
            if (!"udp".equals(transport) && uri.getTransportParam() == null) uri.setTransportParam(transport);
            return uri;
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad SIP address " + number, e);
        }
    }

    /**
     * A copy of the challenged request with a new branch, CSeq + 1 and the MD5 digest answer
     * (Authorization for 401, Proxy-Authorization for 407), user being the auth id or the login.
     */
    Request authorize(Request original, Response challenge, SipProfile account) {
        try {
            Request request = (Request) original.clone();
            ((ViaHeader) request.getHeader(ViaHeader.NAME)).removeParameter("branch");
            CSeqHeader seq = (CSeqHeader) request.getHeader(CSeqHeader.NAME);
            seq.setSeqNumber(seq.getSeqNumber() + 1);
            boolean proxy = challenge.getStatusCode() == Response.PROXY_AUTHENTICATION_REQUIRED;
            WWWAuthenticateHeader c = (WWWAuthenticateHeader) challenge.getHeader(
                    proxy ? ProxyAuthenticateHeader.NAME : WWWAuthenticateHeader.NAME);
            String user = account.authId == null || account.authId.isEmpty() ? account.username : account.authId;
            String ha1 = md5(user + ":" + c.getRealm() + ":" + account.password);
            String ha2 = md5(request.getMethod() + ":" + request.getRequestURI());
            AuthorizationHeader auth = proxy ? headers.createProxyAuthorizationHeader("Digest")
                    : headers.createAuthorizationHeader("Digest");
            auth.setUsername(user);
            auth.setRealm(c.getRealm());
            auth.setNonce(c.getNonce());
            auth.setURI(request.getRequestURI());
            auth.setAlgorithm("MD5");
            if (c.getOpaque() != null) auth.setOpaque(c.getOpaque());
            if (c.getQop() != null && c.getQop().contains("auth")) {
                String cnonce = Long.toHexString(random.nextLong());
                auth.setQop("auth");
                auth.setNonceCount(1);
                auth.setCNonce(cnonce);
                auth.setResponse(md5(ha1 + ":" + c.getNonce() + ":00000001:" + cnonce + ":auth:" + ha2));
            } else {
                auth.setResponse(md5(ha1 + ":" + c.getNonce() + ":" + ha2));
            }
            request.removeHeader(auth.getName());
            request.addHeader(auth);
            return request;
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot answer the challenge", e);
        }
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static boolean challenged(int code, Request request) {
        return (code == Response.UNAUTHORIZED || code == Response.PROXY_AUTHENTICATION_REQUIRED)
                && request.getHeader(AuthorizationHeader.NAME) == null
                && request.getHeader(ProxyAuthorizationHeader.NAME) == null;
    }

    List<ViaHeader> vias() throws Exception {
        List<ViaHeader> vias = new ArrayList<>();
        vias.add(headers.createViaHeader(LOCAL_HOST, port, transport, null));
        return vias;
    }

    private Address address(SipProfile account) throws Exception {
        SipURI uri = addresses.createSipURI(account.username, host(account));
        return account.displayName == null || account.displayName.isEmpty()
                ? addresses.createAddress(uri) : addresses.createAddress(account.displayName, uri);
    }

    String tag() {
        return Long.toHexString(random.nextLong());
    }

    // ---- registration ----

    void registerAll() {
        for (SipProfile account : cfg.accounts()) {
            register(account, false);
        }
    }

    /** An active account sends REGISTER with expiry 0; any other is dropped at once. */
    void unregister(SipProfile account) {
        if (account.active && account.expire > 0) {
            register(account, true);
        } else {
            main.removeCallbacksAndMessages(account);
            pending.remove(account.id);
            cfg.removeAccount(account.id);
            if (account.active) {
                account.active = false;
                report(() -> phone.registrationListener.onUnRegistered(account.id));
            }
        }
    }

    private void register(SipProfile account, boolean unregistering) {
        main.removeCallbacksAndMessages(account);
        if (!unregistering && account.expire == 0) {
            // Registration disabled: the account works at once on this phone's address.
            account.active = true;
            report(() -> phone.registrationListener.onRegistered(account.id));
            return;
        }
        try {
            if (!isRunning()) throw new SipException("SIP stack not started");
            SipURI registrar = addresses.createSipURI(null, account.domain);
            if (!"udp".equals(transport)) registrar.setTransportParam(transport);
            String callId = callIds.get(account.id);
            if (callId == null) {
                callId = provider.getNewCallId().getCallId();
                callIds.put(account.id, callId);
            }
            Address aor = address(account);
            Request request = messages.createRequest(registrar, Request.REGISTER, headers.createCallIdHeader(callId),
                    headers.createCSeqHeader(cseq++, Request.REGISTER), headers.createFromHeader(aor, tag()),
                    headers.createToHeader(aor, null), vias(), headers.createMaxForwardsHeader(70));
            request.addHeader(contact(account));
            request.addHeader(headers.createExpiresHeader(unregistering ? 0 : account.expire));
            setUserAgent(request);
            send(account, request);
        } catch (Exception e) {
            Log.e(TAG, "REGISTER not sent", e);
            finish(account, unregistering, Response.SERVICE_UNAVAILABLE, String.valueOf(e.getMessage()));
        }
    }

    /** Sends the REGISTER; no final answer within the register timeout counts as 408. */
    private void send(SipProfile account, Request request) throws Exception {
        ClientTransaction transaction = provider.getNewClientTransaction(request);
        transaction.setApplicationData(account);
        pending.put(account.id, transaction);
        transaction.sendRequest();
        boolean unregistering = isUnregister(request);
        main.postAtTime(() -> {
            if (pending.get(account.id) == transaction) {
                finish(account, unregistering, Response.REQUEST_TIMEOUT, "Request Timeout");
            }
        }, account, SystemClock.uptimeMillis() + cfg.getRegisterTimeout());
    }

    private static boolean isUnregister(Request request) {
        return ((ExpiresHeader) request.getHeader(ExpiresHeader.NAME)).getExpires() == 0;
    }

    private void registerResponse(ClientTransaction transaction, Response response) {
        SipProfile account = (SipProfile) transaction.getApplicationData();
        int code = response.getStatusCode();
        if (pending.get(account.id) != transaction || code < 200) return;
        Request request = transaction.getRequest();
        if (challenged(code, request)) {
            try {
                Request retry = authorize(request, response, account);
                // The next REGISTER of this Call-ID must take a higher CSeq than this answer.
                cseq = Math.max(cseq, ((CSeqHeader) retry.getHeader(CSeqHeader.NAME)).getSeqNumber() + 1);
                send(account, retry);
                return;
            } catch (Exception e) {
                Log.e(TAG, "REGISTER not authorized", e);
            }
        }
        finish(account, isUnregister(request), code, response.getReasonPhrase());
    }

    /**
     * The end of a REGISTER: unregistering drops the account; a 2xx makes it active and is
     * refreshed before the expiry runs out; anything else is a failure.
     */
    private void finish(SipProfile account, boolean unregistering, int code, String text) {
        pending.remove(account.id);
        main.removeCallbacksAndMessages(account);
        if (cfg.getAccount(account.id) != account) return;
        if (unregistering) {
            account.active = false;
            cfg.removeAccount(account.id);
            report(() -> phone.registrationListener.onUnRegistered(account.id));
        } else if (code / 100 == 2) {
            account.active = true;
            main.postAtTime(() -> register(account, false), account,
                    SystemClock.uptimeMillis() + account.expire * 900L);
            report(() -> phone.registrationListener.onRegistered(account.id));
        } else {
            account.active = false;
            report(() -> phone.registrationListener.onRegistrationFailed(account.id, code, text));
        }
    }

    private void report(Runnable call) {
        phone.post(() -> {
            if (phone.registrationListener != null) call.run();
        });
    }

    // ---- messages ----

    void sendMessage(SipProfile account, String text, String number) throws Exception {
        if (!isRunning()) throw new SipException("SIP stack not started");
        SipURI target = targetUri(number, account);
        FromHeader from = headers.createFromHeader(address(account), tag());
        Request request = messages.createRequest(target, Request.MESSAGE, provider.getNewCallId(),
                headers.createCSeqHeader(1L, Request.MESSAGE), from, headers.createToHeader(addresses.createAddress(target), null),
                vias(), headers.createMaxForwardsHeader(70), headers.createContentTypeHeader("text", "plain"),
                text.getBytes(StandardCharsets.UTF_8));
        setUserAgent(request);
        ClientTransaction transaction = provider.getNewClientTransaction(request);
        transaction.setApplicationData(account);
        transaction.sendRequest();
        store(SipMessage.SELF, from.getAddress().toString(), target.getUser(), target.toString(), target.toString(),
                text, "text/plain", true);
    }

    private void store(String from, String fullFrom, String to, String fullTo, String contact, String body,
                       String mimeType, boolean read) {
        ContentValues values = new ContentValues();
        values.put("sender", from);
        values.put("full_sender", fullFrom);
        values.put("receiver", to);
        values.put("full_receiver", fullTo);
        values.put("contact", contact);
        values.put("body", body);
        values.put("mime_type", mimeType);
        values.put("date", System.currentTimeMillis());
        values.put("read", read ? 1 : 0);
        AbtoPhone.db().insert(AbtoPhone.messagesUri(), values);
    }

    /** Answers 200, stores the message as unread and tells the incoming-message listener. */
    private void receiveMessage(RequestEvent event) {
        if (!respond(event, Response.OK)) return;
        Request request = event.getRequest();
        Address from = ((FromHeader) request.getHeader(FromHeader.NAME)).getAddress();
        Address to = ((ToHeader) request.getHeader(ToHeader.NAME)).getAddress();
        ContentTypeHeader type = (ContentTypeHeader) request.getHeader(ContentTypeHeader.NAME);
        byte[] body = request.getRawContent();
        store(user(from), from.toString(), user(to), to.toString(), from.getURI().toString(),
                body == null ? "" : new String(body, StandardCharsets.UTF_8),
                type == null ? "text/plain" : type.getContentType() + "/" + type.getContentSubType(), false);
        phone.post(() -> {
            if (phone.incomingMessageListener != null) phone.incomingMessageListener.onMessageReceived();
        });
    }

    private static String user(Address address) {
        return address.getURI() instanceof SipURI ? ((SipURI) address.getURI()).getUser() : address.getURI().toString();
    }

    /** False when no answer went out, e.g. for a retransmission that already has its transaction. */
    private boolean respond(RequestEvent event, int code) {
        try {
            ServerTransaction transaction = event.getServerTransaction();
            if (transaction == null) {
                transaction = ((SipProvider) event.getSource()).getNewServerTransaction(event.getRequest());
            }
            transaction.sendResponse(messages.createResponse(code, event.getRequest()));
            return true;
        } catch (Exception e) {
            Log.e(TAG, "No " + code + " sent", e);
            return false;
        }
    }

    // ---- SipListener ----

    @Override
    public void processRequest(RequestEvent event) {
        String method = event.getRequest().getMethod();
        if (CALL_METHODS.contains(method)) {
            phone.calls.processRequest(event);
        } else if (Request.MESSAGE.equals(method)) {
            receiveMessage(event);
        } else {
            respond(event, Request.OPTIONS.equals(method) ? Response.OK : Response.METHOD_NOT_ALLOWED);
        }
    }

    @Override
    public void processResponse(ResponseEvent event) {
        Response response = event.getResponse();
        ClientTransaction transaction = event.getClientTransaction();
        String method = ((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getMethod();
        if (CALL_METHODS.contains(method)) {
            phone.calls.processResponse(event);
        } else if (transaction == null) {
            Log.d(TAG, "Stray response " + response.getStatusCode() + " " + method);
        } else if (Request.REGISTER.equals(method)) {
            phone.post(() -> registerResponse(transaction, response));
        } else if (Request.MESSAGE.equals(method) && challenged(response.getStatusCode(), transaction.getRequest())) {
            try {
                SipProfile account = (SipProfile) transaction.getApplicationData();
                ClientTransaction retry = provider.getNewClientTransaction(authorize(transaction.getRequest(), response, account));
                retry.setApplicationData(account);
                retry.sendRequest();
            } catch (Exception e) {
                Log.e(TAG, "MESSAGE not authorized", e);
            }
        } else if (response.getStatusCode() >= 300) {
            Log.e(TAG, method + " refused: " + response.getStatusCode() + " " + response.getReasonPhrase());
        }
    }

    @Override
    public void processTimeout(TimeoutEvent event) {
        if (!event.isServerTransaction()
                && CALL_METHODS.contains(event.getClientTransaction().getRequest().getMethod())) {
            phone.calls.processTimeout(event);
        }
    }

    @Override
    public void processIOException(IOExceptionEvent event) {
        Log.e(TAG, "SIP I/O error towards " + event.getHost() + ":" + event.getPort());
    }

    @Override
    public void processTransactionTerminated(TransactionTerminatedEvent event) {
    }

    @Override
    public void processDialogTerminated(DialogTerminatedEvent event) {
    }
}
