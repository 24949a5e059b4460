/*
 * Stand-in for the partner subscription server ("/v2/user/activate", "/v2/user/manage/...") and the
 * receipts server ("ums/manage/add_product"). Not the real services: it keeps partner codes, the
 * users who redeemed them and the linked store receipts in memory and answers from what it holds.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class SubscriptionEndpoints implements BackendServer.Endpoints {

    /** One year, the term a partner code grants. */
    private static final long CODE_TERM_MILLIS = 365L * 24 * 60 * 60 * 1000;

    /** A partner code: who issued it, the plan it grants, whether the customer must give details. */
    public static final class Code {
        public final String partner;
        public final String plan;
        public final boolean requiresDetails;
        String usedBy;

        public Code(String partner, String plan, boolean requiresDetails) {
            this.partner = partner;
            this.plan = plan;
            this.requiresDetails = requiresDetails;
        }

        public boolean isUsed() {
            return usedBy != null;
        }
    }

    /** A user (udid) who activated a code. */
    public static final class User {
        public final String udid;
        public final Code code;
        public final String session;
        public final long activatedMillis;
        public JsonObject details;

        User(String udid, Code code, long activatedMillis) {
            this.udid = udid;
            this.code = code;
            this.session = UUID.randomUUID().toString();
            this.activatedMillis = activatedMillis;
        }

        long expirationMillis() {
            return activatedMillis + CODE_TERM_MILLIS;
        }

        boolean isPaying() {
            return System.currentTimeMillis() < expirationMillis() && (!code.requiresDetails || details != null);
        }
    }

    /** The valid codes, upper case. Each can be activated once. Empty: only a test puts a code here. */
    public static final Map<String, Code> CODES = new LinkedHashMap<>();
    public static final Map<String, User> USERS = new LinkedHashMap<>();
    /** Store receipts linked to a customer: purchase token to customer id. */
    public static final Map<String, String> RECEIPTS = new LinkedHashMap<>();

    @Override
    public String[] components() {
        return new String[]{"Subscription", "Receipts"};
    }

    @Override
    public void register(BackendServer server) {
        server.route("POST", "/v2/user/activate", this::activate);
        server.route("POST", "/v2/user/manage/user_det", request -> withUser(request, user ->
                user.details == null
                        ? BackendServer.Response.json(404, "{\"error\":\"no details\"}")
                        : BackendServer.Response.json(200, user.details)));
        server.route("PATCH", "/v2/user/manage/user_det", request -> withUser(request, user -> {
            JsonObject data = request.json().getAsJsonObject("data");
            boolean done = data != null && data.has("email") && !data.get("email").getAsString().isEmpty();
            if (done) {
                user.details = data;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("done", done);
            return BackendServer.Response.json(200, answer);
        }));
        server.route("POST", "/v2/user/manage/is_paying", request -> withUser(request, user ->
                answer("isPaid", user.isPaying())));
        server.route("POST", "/v2/user/manage/plan", request -> withUser(request, user -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("plan", user.code.plan);
            return BackendServer.Response.json(200, answer);
        }));
        server.route("POST", "/v2/user/manage/expiration", request -> withUser(request, user ->
                answer("expirationMillis", user.expirationMillis())));
        server.route("POST", "/v2/user/manage/purchase", request -> withUser(request, user ->
                answer("purchaseMillis", user.activatedMillis)));
        server.route("POST", "/v2/user/manage/grace_until", request -> withUser(request, user ->
                answer("graceUntilMillis", user.expirationMillis())));
        server.route("POST", "/ums/manage/add_product", this::addProduct);
    }

    private synchronized BackendServer.Response activate(BackendServer.Request request) {
        JsonObject body = request.json();
        String udid = string(body, "udid");
        String token = string(body, "token");
        Code code = token == null ? null : CODES.get(token.trim().toUpperCase());
        if (udid == null || code == null || (code.isUsed() && !code.usedBy.equals(udid))) {
            return BackendServer.Response.json(404, "{\"error\":\"invalid code\"}");
        }
        code.usedBy = udid;
        User user = new User(udid, code, System.currentTimeMillis());
        USERS.put(udid, user);
        JsonObject answer = new JsonObject();
        answer.addProperty("partner", code.partner);
        answer.addProperty("session", user.session);
        return BackendServer.Response.json(200, answer);
    }

    private synchronized BackendServer.Response addProduct(BackendServer.Request request) {
        String authorization = request.header("authorization");
        JsonObject body = request.json();
        String customer = string(body, "customer_id");
        String receipt = string(body, "receiptData");
        if (authorization == null || authorization.isEmpty() || !authorization.equals(customer)) {
            return BackendServer.Response.json(401, "{\"error\":\"unauthorized\"}");
        }
        if (receipt == null || !"google_play".equals(string(body, "store"))) {
            return BackendServer.Response.json(400, "{\"error\":\"bad receipt\"}");
        }
        String owner = RECEIPTS.get(receipt);
        if (owner != null && !owner.equals(customer)) {
            return BackendServer.Response.json(409, "{\"error\":\"receipt belongs to another account\"}");
        }
        RECEIPTS.put(receipt, customer);
        long now = System.currentTimeMillis();
        JsonObject answer = new JsonObject();
        answer.addProperty("active", true);
        answer.addProperty("purchaseMillis", now);
        answer.addProperty("expirationMillis", now + CODE_TERM_MILLIS);
        return BackendServer.Response.json(200, answer);
    }

    private interface UserHandler {
        BackendServer.Response handle(User user);
    }

    private synchronized BackendServer.Response withUser(BackendServer.Request request, UserHandler handler) {
        User user = USERS.get(string(request.json(), "udid"));
        return user == null ? BackendServer.Response.json(404, "{\"error\":\"unknown user\"}") : handler.handle(user);
    }

    private static BackendServer.Response answer(String name, Object value) {
        JsonObject answer = new JsonObject();
        if (value instanceof Boolean) {
            answer.addProperty(name, (Boolean) value);
        } else {
            answer.addProperty(name, (Number) value);
        }
        return BackendServer.Response.json(200, answer);
    }

    private static String string(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : null;
    }
}
