// Stand-in for the KYC server, which is not in this repository and which no registry serves: a
// small working replacement. It speaks SignalR's JSON protocol on /kycHub (negotiate, WebSocket,
// handshake, invocations, pings) and takes the app's answers on /api/kyc/..., checking each one
// and pushing the next proof request, the same one again with comment.error set, a problem report
// or completion.
//
// Start: KycServer [port] [steps]; or the settings kyc.port (default 5000) and kyc.steps (proof
// types in order, comma-separated; default: every type the app routes).
package kycserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

public class KycServer {
    public static final List<String> DEFAULT_STEPS = Arrays.asList("TermsAndConditions", "DocumentType",
            "FrontIDCard", "BackIDCard", "ProofOfAddress", "ProofOfLiveness", "Email", "EmailCode", "Phone", "PhoneCode");
    private static final Map<String, String> ENDPOINTS = new HashMap<>();
    static {
        String[] pairs = {"terms-and-conditions", "TermsAndConditions", "document-type", "DocumentType",
                "front-id", "FrontIDCard", "back-id", "BackIDCard", "proof-of-address", "ProofOfAddress",
                "liveness", "ProofOfLiveness", "email", "Email", "email-code", "EmailCode", "phone", "Phone",
                "phone-code", "PhoneCode"};
        for (int i = 0; i < pairs.length; i += 2) {
            ENDPOINTS.put(pairs[i], pairs[i + 1]);
        }
    }
    private static final char RS = 0x1E;

    /** One KYC session: its hub socket and where it stands in the steps. */
    private static class Session {
        final String id;
        WebSocket socket;
        int step = -1;
        String proofId;
        String documentType = "";
        String code;

        Session(String id) {
            this.id = id;
        }
    }

    private final List<String> steps;
    private final MockWebServer server = new MockWebServer();
    private final ScheduledExecutorService pinger = Executors.newSingleThreadScheduledExecutor();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Session> byToken = new HashMap<>();
    private final Map<String, Session> byProofId = new HashMap<>();
    private volatile String lastCode;

    public KycServer(List<String> steps) {
        this.steps = steps;
        // Its console is for the codes and the hub messages, not for every request.
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("kyc.port", "5000"));
        String steps = args.length > 1 ? args[1] : System.getProperty("kyc.steps", String.join(",", DEFAULT_STEPS));
        KycServer kycServer = new KycServer(Arrays.asList(steps.split(",")));
        kycServer.start(port);
        System.out.println("KYC server on " + kycServer.url() + ", steps " + steps);
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public void start(int port) throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return handle(request);
                } catch (RuntimeException e) {
                    return new MockResponse().setResponseCode(400).setBody(String.valueOf(e.getMessage()));
                }
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), port);
        pinger.scheduleAtFixedRate(this::ping, 15, 15, TimeUnit.SECONDS);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** The last email or SMS code this server generated (it prints each on its console). */
    public String lastCode() {
        return lastCode;
    }

    public void shutdown() throws IOException {
        pinger.shutdownNow();
        synchronized (this) {
            for (Session session : sessions.values()) {
                if (session.socket != null) {
                    session.socket.close(1000, "server stopped");
                }
            }
        }
        server.shutdown();
    }

    private MockResponse handle(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        if (path.equals("/kycHub/negotiate") && "POST".equals(request.getMethod())) {
            return negotiate(request.getRequestUrl().queryParameter("session"));
        }
        if (path.equals("/kycHub")) {
            Session session;
            synchronized (this) {
                session = byToken.get(request.getRequestUrl().queryParameter("id"));
            }
            if (session == null || !"websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
                return new MockResponse().setResponseCode(404);
            }
            return new MockResponse().withWebSocketUpgrade(hubListener(session));
        }
        if (path.startsWith("/api/kyc/") && "POST".equals(request.getMethod())
                && ENDPOINTS.containsKey(path.substring("/api/kyc/".length()))) {
            return answer(ENDPOINTS.get(path.substring("/api/kyc/".length())), request);
        }
        return new MockResponse().setResponseCode(404);
    }

    private synchronized MockResponse negotiate(String sessionId) {
        if (sessionId == null || sessionId.isEmpty()) {
            return new MockResponse().setResponseCode(404).setBody("no session");
        }
        Session session = sessions.computeIfAbsent(sessionId, Session::new);
        String token = UUID.randomUUID().toString();
        byToken.put(token, session);
        JsonObject body = new JsonObject();
        // The client's negotiateVersion query parameter is not read, so every answer is version 1
        // with a connectionToken. A SignalR server answers version 0, with no connectionToken, to
        // a client that asks for no version or for 0. Such a client then connects with its
        // connectionId, which byToken does not hold, so the upgrade gets 404.
        body.addProperty("negotiateVersion", 1);
        body.addProperty("connectionId", UUID.randomUUID().toString());
        body.addProperty("connectionToken", token);
        JsonArray transports = new JsonArray();
        JsonObject webSockets = new JsonObject();
        webSockets.addProperty("transport", "WebSockets");
        webSockets.add("transferFormats", new JsonArray());
        webSockets.getAsJsonArray("transferFormats").add("Text");
        transports.add(webSockets);
        body.add("availableTransports", transports);
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    private WebSocketListener hubListener(Session session) {
        return new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                onMessage(webSocket, bytes.utf8());
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                for (String record : text.split(String.valueOf(RS))) {
                    if (record.trim().isEmpty()) {
                        continue;
                    }
                    JsonObject message = new JsonParser().parse(record).getAsJsonObject();
                    // Only the handshake record is acted on; pings, invocations and close messages
                    // from the client are dropped. An invocation carrying an invocationId
                    // therefore never gets the completion message that a SignalR hub would send
                    // back.
                    if (message.has("protocol")) {
                        // The handshake is accepted without reading the protocol or version it
                        // names. A SignalR server answers with an error for a protocol it does not
                        // support; here even a messagepack request gets the JSON success record
                        // "{}".
                        webSocket.send("{}" + RS);
                        synchronized (KycServer.this) {
                            session.socket = webSocket;
                            if (session.step < 0) {
                                advance(session);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                forget(session, webSocket);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
                forget(session, webSocket);
            }
        };
    }

    private synchronized void forget(Session session, WebSocket webSocket) {
        if (session.socket == webSocket) {
            session.socket = null;
        }
    }

    private synchronized void ping() {
        for (Session session : sessions.values()) {
            if (session.socket != null) {
                session.socket.send("{\"type\":6}" + RS);
            }
        }
    }

    private MockResponse answer(String proofType, RecordedRequest request) {
        Map<String, String> fields = proofType.equals("ProofOfLiveness") ? multipart(request) : json(request);
        if (fields == null || fields.get("ProofRequestId") == null) {
            return new MockResponse().setResponseCode(400).setBody("expected ProofRequestId");
        }
        synchronized (this) {
            Session session = byProofId.get(fields.get("ProofRequestId"));
            if (session == null) {
                return new MockResponse().setResponseCode(404).setBody("unknown proof request");
            }
            if (!fields.get("ProofRequestId").equals(session.proofId) || !proofType.equals(steps.get(session.step))) {
                invoke(session, "ProblemReportMessageReceived", null);
                return new MockResponse().setBody("not asked for");
            }
            String error = check(session, proofType, fields);
            if (error == null) {
                advance(session);
            } else {
                push(session, error);
            }
            return new MockResponse().setBody(error == null ? "accepted" : "error " + error);
        }
    }

    /** Returns the error code for a wrong answer, or null. */
    private String check(Session session, String proofType, Map<String, String> fields) {
        switch (proofType) {
            case "DocumentType":
                String type = fields.getOrDefault("DocumentType", "");
                if (!Arrays.asList("IDCard", "Passport", "ResidencePermit").contains(type)) {
                    return "2001";
                }
                session.documentType = type;
                return null;
            case "FrontIDCard":
            case "BackIDCard":
                return isImage(decode(fields.get("Data"))) ? null : "2002";
            case "ProofOfAddress":
                byte[] file = decode(fields.get("Data"));
                boolean pdf = "application/pdf".equals(fields.get("MimeType"));
                boolean ok = pdf ? file != null && new String(file, 0, Math.min(file.length, 5), StandardCharsets.ISO_8859_1).equals("%PDF-") : isImage(file);
                return ok && !fields.getOrDefault("documentType", "").isEmpty() ? null : "2002";
            case "ProofOfLiveness":
                return fields.getOrDefault("Video", "").isEmpty() ? "3001" : null;
            case "Email":
                if (!fields.getOrDefault("email", "").matches("[^@\\s]+@[^@\\s]+")) {
                    return "401";
                }
                sendCode(session, fields.get("email"));
                return null;
            case "Phone":
                if (!fields.getOrDefault("Phone", "").matches("\\(\\d{1,4}\\)\\d{4,15}")) {
                    return "403";
                }
                sendCode(session, fields.get("Phone"));
                return null;
            case "EmailCode":
                return fields.getOrDefault("emailcode", "").equals(session.code) ? null : "402";
            case "PhoneCode":
                return fields.getOrDefault("PhoneCode", "").equals(session.code) ? null : "404";
            default:
                return null;
        }
    }

    private void sendCode(Session session, String to) {
        session.code = String.format("%06d", random.nextInt(1_000_000));
        lastCode = session.code;
        System.out.println("KYC server: code for " + to + ": " + session.code);
    }

    private static byte[] decode(String data) {
        try {
            return data == null || data.isEmpty() ? null : Base64.getDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** A picture a person could read: it decodes, and is at least 16 pixels each way. */
    private static boolean isImage(byte[] data) {
        try {
            BufferedImage image = data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
            return image != null && image.getWidth() >= 16 && image.getHeight() >= 16;
        } catch (IOException e) {
            return false;
        }
    }

    /** Moves the session to its next step (a passport has no back side) or completes it. */
    private void advance(Session session) {
        session.step++;
        if (session.step < steps.size() && steps.get(session.step).equals("BackIDCard") && session.documentType.equals("Passport")) {
            session.step++;
        }
        if (session.step >= steps.size()) {
            session.proofId = null;
            invoke(session, "OperationCompletedMessageReceived", null);
            return;
        }
        session.proofId = UUID.randomUUID().toString();
        byProofId.put(session.proofId, session);
        push(session, null);
    }

    private void push(Session session, String error) {
        JsonObject proof = new JsonObject();
        proof.addProperty("proofId", session.proofId);
        proof.addProperty("proofType", steps.get(session.step));
        JsonObject comment = new JsonObject();
        if (error != null) {
            comment.addProperty("error", error);
        }
        if (!session.documentType.isEmpty()) {
            JsonObject data = new JsonObject();
            data.addProperty("documentType", session.documentType);
            comment.add("data", data);
        }
        proof.add("comment", comment);
        invoke(session, "ProofRequestMessageReceived", proof);
    }

    private void invoke(Session session, String target, JsonElement argument) {
        JsonObject message = new JsonObject();
        message.addProperty("type", 1);
        message.addProperty("target", target);
        JsonArray arguments = new JsonArray();
        if (argument != null) {
            arguments.add(argument);
        }
        message.add("arguments", arguments);
        System.out.println("KYC server -> " + session.id + ": " + message);
        if (session.socket != null) {
            session.socket.send(message.toString() + RS);
        }
    }

    private static Map<String, String> json(RecordedRequest request) {
        try {
            Map<String, String> fields = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : new JsonParser().parse(request.getBody().readUtf8()).getAsJsonObject().entrySet()) {
                fields.put(entry.getKey(), entry.getValue().isJsonPrimitive() ? entry.getValue().getAsString() : entry.getValue().toString());
            }
            return fields;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The parts of a multipart/form-data body, each as ISO-8859-1 text so bytes stay as they are. */
    private static Map<String, String> multipart(RecordedRequest request) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(request.getHeader("Content-Type")));
        if (!boundary.find()) {
            return null;
        }
        String body = new String(request.getBody().readByteArray(), StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        for (String part : body.split("--" + Pattern.quote(boundary.group(1)))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(end < 0 ? "" : part.substring(0, end));
            if (name.find()) {
                String value = part.substring(end + 4);
                fields.put(name.group(1), value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
            }
        }
        return fields;
    }
}
