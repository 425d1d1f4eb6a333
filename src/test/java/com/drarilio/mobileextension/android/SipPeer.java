/*
 * Plays a SIP server on a loopback UDP socket bound to a free port. A daemon thread reads every
 * datagram, queues responses and requests separately, and answers REGISTER and MESSAGE itself.
 * Tests take messages out of the queues with awaitRequest and awaitResponse, and send their own
 * with reply or send. The static helpers parse and build raw SIP text and are shared with the
 * tests.
 */
package com.drarilio.mobileextension.android;

import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A SIP peer for tests over UDP on 127.0.0.1: answers REGISTER with a digest challenge (then 200 or
 * 403 by the password) and MESSAGE with 200; queues every request and response it receives.
 */
public class SipPeer {
    public static final String REALM = "peer";
    public static final String NONCE = "5ea1ed";

    /**
     * volatile because a test may change it while the receive thread checks credentials.
     */
    public volatile String password;
    /**
     * Filled by the receive thread and drained by the await methods, which remove each message
     * they return.
     */
    public final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    public final BlockingQueue<String> responses = new LinkedBlockingQueue<>();
    private final DatagramSocket socket;

    public SipPeer(String password) throws Exception {
        this.password = password;
        // Port 0 lets the system pick a free port, which port() reports.
        socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::receive, "SipPeer");
        thread.setDaemon(true);
        // A daemon thread, so an unclosed peer does not keep the test JVM alive.
        thread.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public String domain() {
        return "127.0.0.1:" + port();
    }

    private void receive() {
        // One buffer is reused; each packet is copied into a new String before the next receive.
        byte[] buffer = new byte[65535];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String raw = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                // Responses are recognised by their start line; blank datagrams such as
                // keep-alives are dropped.
                if (raw.startsWith("SIP/2.0")) {
                    responses.add(raw);
                } else if (!raw.trim().isEmpty()) {
                    requests.add(raw);
                    // The request is queued before it is answered, so tests can also check
                    // REGISTER and MESSAGE.
                    answer(raw);
                }
            } catch (Exception e) {
                // close() makes receive throw, and that exception ends the loop quietly; other
                // errors are printed and reading goes on.
                if (!socket.isClosed()) e.printStackTrace();
            }
        }
    }

    /** The automatic answers; other methods are only queued for the test. */
    protected void answer(String raw) throws Exception {
        String method = method(raw);
        if ("MESSAGE".equals(method)) {
            reply(raw, 200, "OK", null, null);
        } else if ("REGISTER".equals(method)) {
            String auth = header(raw, "Authorization");
            // A REGISTER without credentials gets the challenge with the fixed REALM and NONCE.
            if (auth == null) {
                reply(raw, 401, "Unauthorized", "WWW-Authenticate: Digest realm=\"" + REALM + "\", nonce=\""
                        + NONCE + "\", algorithm=MD5", null);
            } else if (digest(param(auth, "username"), method, param(auth, "uri")).equals(param(auth, "response"))) {
                // Reached when the response hash in the Authorization header equals the one
                // computed with the current password; the reply echoes the Contact and any Expires
                // header.
                String expires = header(raw, "Expires");
                reply(raw, 200, "OK", "Contact: " + header(raw, "Contact")
                        + (expires == null ? "" : "\r\nExpires: " + expires), null);
            } else {
                // A wrong password gets 403 rather than a new challenge.
                reply(raw, 403, "Forbidden", null, null);
            }
        }
    }

    private String digest(String user, String method, String uri) throws Exception {
        // Digest without qop: the md5 of three parts joined by colons, namely md5 of
        // user:realm:password, the nonce, and md5 of method:uri. The client's username and uri are
        // used as sent.
        return md5(md5(user + ":" + REALM + ":" + password) + ":" + NONCE + ":" + md5(method + ":" + uri));
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // %032x keeps leading zeros, so every hash is 32 lowercase hex digits.
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** The first request of this method that arrived, taken from the queue, or null after the timeout. */
    public String awaitRequest(String method, long timeoutMs) throws InterruptedException {
        return await(requests, method, timeoutMs);
    }

    /** The first response whose CSeq names this method, taken from the queue, or null after the timeout. */
    public String awaitResponse(String method, long timeoutMs) throws InterruptedException {
        return await(responses, method, timeoutMs);
    }

    private static String await(BlockingQueue<String> queue, String method, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        // do-while makes at least one pass, so a timeout of 0 still checks the queue once; between
        // passes the loop sleeps 10 ms.
        do {
            for (Iterator<String> it = queue.iterator(); it.hasNext(); ) {
                String raw = it.next();
                String cseq = header(raw, "CSeq");
                // Matched on the CSeq method rather than the start line, so
                // awaitResponse("INVITE") finds any response to an INVITE, whatever its code.
                if (cseq != null && cseq.endsWith(" " + method)) {
                    it.remove();
                    return raw;
                }
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** Answers a request: its Via, From, To (with a tag), Call-ID and CSeq, then extra header lines and the body. */
    public void reply(String rawRequest, int code, String reason, String extraHeaders, String body) throws Exception {
        StringBuilder out = new StringBuilder("SIP/2.0 " + code + " " + reason + "\r\n");
        for (String line : headerLines(rawRequest)) {
            // A line without a colon gives an empty name and is not copied; every header not
            // listed here, such as Contact or Max-Forwards, is dropped.
            String name = line.substring(0, Math.max(0, line.indexOf(':'))).trim();
            if (name.equalsIgnoreCase("Via") || name.equalsIgnoreCase("From") || name.equalsIgnoreCase("Call-ID")
                    || name.equalsIgnoreCase("CSeq")) {
                out.append(line).append("\r\n");
            } else if (name.equalsIgnoreCase("To")) {
                // A 100 gets no tag; every other reply tags To with the peer's port, so repeated
                // replies to one request share one tag.
                out.append(line).append(line.contains(";tag=") || code == 100 ? "" : ";tag=" + port()).append("\r\n");
            }
        }
        if (extraHeaders != null && !extraHeaders.isEmpty()) out.append(extraHeaders.trim()).append("\r\n");
        // Sent back to the address in the top Via.
        send(content(out, body), via(rawRequest));
    }

    /** Sends a message as it is given, with Content-Length set from the body (after the empty line). */
    public void send(String rawMessage, InetSocketAddress to) throws Exception {
        byte[] data = rawMessage.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(data, data.length, to));
    }

    /** Head (lines ending in CRLF, no Content-Length) plus body, with the Content-Length and empty line. */
    public static String content(CharSequence head, String body) {
        String text = body == null ? "" : body;
        // Content-Length counts UTF-8 bytes, so a body with non-ASCII text gets a length greater
        // than its character count.
        return head + "Content-Length: " + text.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n" + text;
    }

    /** Where an answer goes: the top Via's sent-by (its rport when the sender asked for one with a value). */
    public static InetSocketAddress via(String raw) {
        Matcher m = Pattern.compile("SIP/2\\.0/\\w+ ([^:;\\s]+)(?::(\\d+))?").matcher(header(raw, "Via"));
        m.find();
        Matcher rport = Pattern.compile(";rport=(\\d+)").matcher(header(raw, "Via"));
        int port = rport.find() ? Integer.parseInt(rport.group(1)) : m.group(2) == null ? 5060 : Integer.parseInt(m.group(2));
        return new InetSocketAddress(m.group(1), port);
    }

    public static String method(String raw) {
        // For a response this gives SIP/2.0.
        return raw.substring(0, raw.indexOf(' '));
    }

    /** The value of the first header of this name (case-insensitive), or null. */
    public static String header(String raw, String name) {
        for (String line : headerLines(raw)) {
            int colon = line.indexOf(':');
            // Only the first match counts, so with several Via lines it returns the top one.
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) return line.substring(colon + 1).trim();
        }
        return null;
    }

    /** A parameter of a header value such as Digest username="x", nonce="y". */
    public static String param(String value, String name) {
        // The name must follow the start of the value, whitespace, a comma or a semicolon, so
        // asking for nonce does not match inside cnonce. For example, username in Digest
        // username="100", realm="peer" gives 100.
        Matcher m = Pattern.compile("(?:^|[\\s,;])" + name + "=\"?([^\",;]*)\"?").matcher(value);
        return m.find() ? m.group(1) : null;
    }

    public static String body(String raw) {
        int end = raw.indexOf("\r\n\r\n");
        // Empty when the message has no blank line.
        return end < 0 ? "" : raw.substring(end + 4);
    }

    private static String[] headerLines(String raw) {
        int end = raw.indexOf("\r\n\r\n");
        String head = end < 0 ? raw : raw.substring(0, end);
        String[] lines = head.split("\r\n");
        // Drops the start line, leaving only the header lines.
        return java.util.Arrays.copyOfRange(lines, 1, lines.length);
    }

    public void close() {
        socket.close();
    }
}
