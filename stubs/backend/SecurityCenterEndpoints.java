/*
 * Stand-in for the security centre server (user registration, recovery e-mail, password recovery):
 * part of the loopback BackendServer. Keeps users, tokens and the e-mails it "sends" in memory and
 * answers from them. No real e-mail goes out: each mail is kept in an outbox that tests read.
 */
package backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SecurityCenterEndpoints implements BackendServer.Endpoints {

    /** One sent e-mail: to whom, what for ("confirm" or "reset") and the link in it. */
    public static final class Mail {
        public final String to;
        public final String kind;
        public final String link;

        Mail(String to, String kind, String link) {
            this.to = to;
            this.kind = kind;
            this.link = link;
        }
    }

    private static final class User {
        final String id;
        final String token;
        String email = "";
        boolean confirmed;
        /** The vault key P, base64, sent with the recovery e-mail. */
        String kay;

        User(String id, String token) {
            this.id = id;
            this.token = token;
        }
    }

    private static final Map<String, User> USERS = new ConcurrentHashMap<>();
    /** Code of a confirmation link → user id. */
    private static final Map<String, String> CONFIRM_CODES = new ConcurrentHashMap<>();
    /** Code of a password-reset link → user id. */
    private static final Map<String, String> RESET_CODES = new ConcurrentHashMap<>();
    /** Secondary token of a checked reset link → user id. */
    private static final Map<String, String> SEC_TOKENS = new ConcurrentHashMap<>();
    private static final List<Mail> OUTBOX = new ArrayList<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Mail links point, as the real service's do, at a host that the app's link door
     * (LinkInterceptorActivity) takes for verification links; the app reads the code from the
     * link's path and sends it to the endpoints here.
     */
    private static final String LINK_BASE = "https://ums.vendor-two.example/";

    @Override
    public String[] components() {
        return new String[]{"SecurityCenter"};
    }

    @Override
    public void register(BackendServer server) {
        server.route("POST", "/sc/*", this::handle);
        server.route("GET", "/sc/*", this::handle);
        server.route("PUT", "/sc/*", this::handle);
    }

    /** The e-mails sent so far, oldest first. */
    public static synchronized List<Mail> outbox() {
        return new ArrayList<>(OUTBOX);
    }

    /** The link of the last e-mail of that kind sent to that address, or null. */
    public static synchronized String lastLink(String to, String kind) {
        for (int i = OUTBOX.size() - 1; i >= 0; i--) {
            Mail mail = OUTBOX.get(i);
            if (mail.to.equals(to) && mail.kind.equals(kind)) {
                return mail.link;
            }
        }
        return null;
    }

    private BackendServer.Response handle(BackendServer.Request request) {
        String[] parts = request.path.substring("/sc/v1/".length()).split("/");
        if (parts[0].equals("users")) {
            if (parts.length == 1 && request.method.equals("POST")) {
                User user = new User(randomCode(), randomCode());
                USERS.put(user.id, user);
                return BackendServer.Response.json(200, userJson(user));
            }
            User user = USERS.get(parts[1]);
            if (user == null) {
                return BackendServer.Response.json(404, "{\"error\":\"no such user\"}");
            }
            if (!user.token.equals(token(request.header("Authorization")))) {
                return BackendServer.Response.json(401, "{\"error\":\"unauthorized\"}");
            }
            String action = parts.length == 2 ? "" : String.join("/", Arrays.copyOfRange(parts, 2, parts.length));
            switch (request.method + " " + action) {
                case "GET ":
                    return BackendServer.Response.json(200, userJson(user));
                case "PUT email": {
                    JsonObject body = request.json();
                    String email = body.has("email") ? body.get("email").getAsString() : "";
                    if (!email.contains("@")) {
                        return BackendServer.Response.json(400, "{\"error\":\"bad email\"}");
                    }
                    user.email = email;
                    user.confirmed = false;
                    if (body.has("kay")) {
                        user.kay = body.get("kay").getAsString();
                    }
                    sendConfirmation(user);
                    return BackendServer.Response.json(200, "{}");
                }
                case "POST email/resend":
                    if (user.email.isEmpty()) {
                        return BackendServer.Response.json(409, "{\"error\":\"no email\"}");
                    }
                    sendConfirmation(user);
                    return BackendServer.Response.json(200, "{}");
                case "POST password/recovery": {
                    if (user.email.isEmpty() || !user.confirmed) {
                        return BackendServer.Response.json(409, "{\"error\":\"no confirmed email\"}");
                    }
                    String code = randomCode();
                    RESET_CODES.put(code, user.id);
                    mail(user.email, "reset", LINK_BASE + "otp2/" + code);
                    return BackendServer.Response.json(200, "{}");
                }
                default:
                    return BackendServer.Response.json(404, "{\"error\":\"not found\"}");
            }
        }
        if (request.path.startsWith("/sc/v1/email/validate/") && request.method.equals("POST")) {
            String userId = CONFIRM_CODES.get(parts[2]);
            User user = userId == null ? null : USERS.get(userId);
            if (user == null || !user.token.equals(token(request.header("Authorization")))) {
                return BackendServer.Response.json(404, "{\"error\":\"invalid link\"}");
            }
            if (!"true".equals(request.queryParam("dryRun"))) {
                user.confirmed = true;
                CONFIRM_CODES.remove(parts[2]);
            }
            return BackendServer.Response.json(200, "{}");
        }
        if (request.path.startsWith("/sc/v1/password/link/") && request.method.equals("POST")) {
            String userId = RESET_CODES.get(parts[2]);
            User user = userId == null ? null : USERS.get(userId);
            if (user == null || !user.token.equals(token(request.header("Authorization")))) {
                return BackendServer.Response.json(404, "{\"error\":\"invalid link\"}");
            }
            JsonObject ext = new JsonObject();
            if (!"true".equals(request.queryParam("dryRun"))) {
                RESET_CODES.remove(parts[2]);
                String secToken = randomCode();
                SEC_TOKENS.put(secToken, user.id);
                ext.addProperty("otp", secToken);
            }
            JsonObject answer = new JsonObject();
            answer.add("ext", ext);
            return BackendServer.Response.json(200, answer.toString());
        }
        if (request.path.equals("/sc/v1/password/renew") && request.method.equals("POST")) {
            JsonObject body = request.json();
            String userId = body.has("secToken") ? SEC_TOKENS.remove(body.get("secToken").getAsString()) : null;
            User user = userId == null ? null : USERS.get(userId);
            if (user == null || user.kay == null || !body.has("password")) {
                return BackendServer.Response.json(403, "{\"error\":\"invalid token\"}");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("kay", wrapKay(user.kay, body.get("password").getAsString()));
            return BackendServer.Response.json(200, answer.toString());
        }
        return BackendServer.Response.json(404, "{\"error\":\"not found\"}");
    }

    private void sendConfirmation(User user) {
        String code = randomCode();
        CONFIRM_CODES.put(code, user.id);
        mail(user.email, "confirm", LINK_BASE + "otp/" + code);
    }

    private static synchronized void mail(String to, String kind, String link) {
        OUTBOX.add(new Mail(to, kind, link));
    }

    private static JsonObject userJson(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("userId", user.id);
        json.addProperty("token", user.token);
        json.addProperty("email", user.email);
        json.addProperty("confirmedEmail", user.confirmed);
        return json;
    }

    private static String token(String authorization) {
        if (authorization == null) {
            return "";
        }
        return authorization.startsWith("Basic ") ? authorization.substring("Basic ".length()) : authorization;
    }

    /**
     * The key P (its base64 text, padded with line breaks to whole AES blocks) encrypted with the
     * new password's bytes, zero-padded to 32, as the app's CryptoManager unwraps it; base64.
     */
    private static String wrapKay(String kayBase64, String password) {
        try {
            byte[] text = kayBase64.getBytes(StandardCharsets.US_ASCII);
            byte[] padded = Arrays.copyOf(text, (text.length + 15) / 16 * 16);
            Arrays.fill(padded, text.length, padded.length, (byte) '\n');
            byte[] passBytes = password.getBytes();
            byte[] key = Arrays.copyOf(passBytes, Math.max(32, passBytes.length));
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(padded));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomCode() {
        byte[] bytes = new byte[12];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
