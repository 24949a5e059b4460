/*
 * Stand-in for the MyPermissions engine's servers and for the online services it scans. Not the real
 * services: it serves the service list (services.json), the JavaScript bridge and login script the
 * engine runs, permission translations, and for each online service a login page and the list of
 * apps the account authorised, from mypermissions_data.json beside this file. It keeps sessions,
 * authorised apps and reports in memory. Sign-in is not rebuilt: the login page accepts the
 * accounts the data file holds.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class MyPermissionsEndpoints implements BackendServer.Endpoints {

    /** The engine's server, the usage-tracking hosts it names (Parse, IP geo-information) and its connectivity probe. */
    @Override
    public String[] components() {
        return new String[]{"mypermissions", "mypermissions-parse", "mypermissions-ipgeo", "mypermissions-connectivity"};
    }

    private final JsonObject mData = loadJson("mypermissions_data.json");

    /** Accounts by "service/email". */
    private final Map<String, Account> mAccounts = new LinkedHashMap<>();

    /** Signed-in sessions: token to account. */
    private final Map<String, Account> mSessions = new LinkedHashMap<>();

    private final List<String> mReports = new ArrayList<>();

    private static final class Account {
        String service;
        String email;
        String password;
        String userId;
        String name;
        final List<String> authorized = new ArrayList<>();
    }

    public MyPermissionsEndpoints() {
        for (JsonElement element : mData.getAsJsonArray("accounts")) {
            JsonObject json = element.getAsJsonObject();
            Account account = new Account();
            account.service = json.get("service").getAsString();
            account.email = json.get("email").getAsString();
            account.password = json.get("password").getAsString();
            account.userId = json.get("userId").getAsString();
            account.name = json.get("name").getAsString();
            for (JsonElement app : json.getAsJsonArray("authorized")) {
                account.authorized.add(app.getAsString());
            }
            mAccounts.put(account.service + "/" + account.email, account);
        }
    }

    @Override
    public void register(BackendServer server) {
        server.route("GET", "/api/v1/mobile/permissions/services.json", this::services);
        server.route("GET", "/mp/scripts/bridge.js", request -> BackendServer.Response.text(200, "text/javascript", loadText("mypermissions_bridge.js")));
        server.route("GET", "/mp/scripts/login.js", request -> BackendServer.Response.text(200, "text/javascript", loadText("mypermissions_login.js")));
        server.route("GET", "/mp/translations/*", this::translations);
        server.route("GET", "/mp/services/*", this::serviceGet);
        server.route("POST", "/mp/services/*", this::servicePost);
        server.route("POST", "/mp/reports", this::report);
        server.route("GET", "/mp/ipcountry", request -> BackendServer.Response.json(200, "{\"country\":\"US\"}"));
        server.route("GET", "/json/", request -> BackendServer.Response.json(200, "{\"status\":\"success\",\"country\":\"United States\",\"city\":\"Springfield\"}"));
    }

    /** The reports the app sent, for a test to read. */
    public synchronized List<String> reports() {
        return new ArrayList<>(mReports);
    }

    private static String baseUrl(BackendServer.Request request) {
        return "http://" + request.header("Host");
    }

    private BackendServer.Response services(BackendServer.Request request) {
        String base = baseUrl(request);
        JsonObject body = new JsonObject();
        body.addProperty("version", mData.get("version").getAsString());
        JsonObject bridge = new JsonObject();
        bridge.addProperty("url", base + "/mp/scripts/bridge.js");
        body.add("bridge", bridge);
        JsonObject languages = new JsonObject();
        for (String language : mData.getAsJsonObject("translations").keySet()) {
            JsonObject url = new JsonObject();
            url.addProperty("url", base + "/mp/translations/" + language + ".json");
            languages.add(language, url);
        }
        body.add("languages", languages);
        JsonObject services = new JsonObject();
        for (Account account : mAccounts.values()) {
            JsonObject active = new JsonObject();
            active.addProperty("active", true);
            services.add(account.service, active);
        }
        body.add("services", services);
        JsonObject flags = new JsonObject();
        for (String flag : new String[]{"pfr", "evpn", "userTracker"}) {
            JsonObject platform = new JsonObject();
            platform.addProperty("android", false);
            flags.add(flag, platform);
        }
        body.add("featureFlags", flags);
        return BackendServer.Response.json(200, body);
    }

    private BackendServer.Response translations(BackendServer.Request request) {
        String file = request.path.substring("/mp/translations/".length());
        String language = file.endsWith(".json") ? file.substring(0, file.length() - 5) : file;
        JsonObject translations = mData.getAsJsonObject("translations").getAsJsonObject(language);
        return translations == null ? BackendServer.Response.json(404, "{}") : BackendServer.Response.json(200, translations);
    }

    /** "/mp/services/{service}/{rest...}" split into its parts. */
    private static String[] parts(BackendServer.Request request) {
        String[] parts = request.path.substring("/mp/services/".length()).split("/");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = URLDecoder.decode(parts[i], StandardCharsets.UTF_8);
        }
        return parts;
    }

    private synchronized Account sessionAccount(BackendServer.Request request, String service) {
        String cookie = request.header("Cookie");
        if (cookie == null) {
            return null;
        }
        for (String pair : cookie.split(";\\s*")) {
            if (pair.startsWith("session=")) {
                Account account = mSessions.get(pair.substring("session=".length()));
                return account != null && account.service.equals(service) ? account : null;
            }
        }
        return null;
    }

    private BackendServer.Response serviceGet(BackendServer.Request request) {
        String[] parts = parts(request);
        if (parts.length != 2) {
            return BackendServer.Response.json(404, "{\"error\":\"not found\"}");
        }
        String service = parts[0];
        switch (parts[1]) {
            case "login":
                return BackendServer.Response.text(200, "text/html", loginPage(service, null, null));
            case "me": {
                Account account = sessionAccount(request, service);
                if (account == null) {
                    return BackendServer.Response.json(401, "{\"error\":\"not signed in\"}");
                }
                JsonObject me = new JsonObject();
                me.addProperty("userId", account.userId);
                me.addProperty("name", account.name);
                return BackendServer.Response.json(200, me);
            }
            case "apps": {
                Account account = sessionAccount(request, service);
                if (account == null) {
                    return BackendServer.Response.json(401, "{\"error\":\"not signed in\"}");
                }
                return BackendServer.Response.json(200, authorizedApps(account));
            }
            default:
                return BackendServer.Response.json(404, "{\"error\":\"not found\"}");
        }
    }

    private synchronized JsonArray authorizedApps(Account account) {
        JsonArray apps = new JsonArray();
        JsonObject catalog = mData.getAsJsonObject("apps");
        for (String appId : account.authorized) {
            JsonObject app = appJson(catalog, appId);
            JsonArray alternatives = new JsonArray();
            JsonArray alternativeIds = mData.getAsJsonObject("alternatives").getAsJsonArray(appId);
            if (alternativeIds != null) {
                for (JsonElement alternativeId : alternativeIds) {
                    JsonObject alternative = appJson(catalog, alternativeId.getAsString());
                    JsonObject entry = new JsonObject();
                    entry.addProperty("appId", alternative.get("appId").getAsString());
                    entry.addProperty("name", alternative.get("name").getAsString());
                    entry.addProperty("iconUrl", alternative.get("iconUrl").getAsString());
                    entry.addProperty("mpNormalizedRiskLevel", alternative.get("risk").getAsFloat());
                    alternatives.add(entry);
                }
            }
            app.add("alternatives", alternatives);
            apps.add(app);
        }
        return apps;
    }

    private static JsonObject appJson(JsonObject catalog, String appId) {
        JsonObject app = catalog.getAsJsonObject(appId).deepCopy();
        app.addProperty("appId", appId);
        app.addProperty("iconUrl", "app-icon:" + appId);
        app.addProperty("description", app.get("name").getAsString() + " on the app store");
        return app;
    }

    private BackendServer.Response servicePost(BackendServer.Request request) {
        String[] parts = parts(request);
        String service = parts.length > 0 ? parts[0] : "";
        if (parts.length == 2 && parts[1].equals("login")) {
            return login(service, request.body);
        }
        Account account = sessionAccount(request, service);
        if (account == null) {
            return BackendServer.Response.json(401, "{\"error\":\"not signed in\"}");
        }
        // POST /mp/services/{service}/apps/{appId}/revoke: the app loses its access
        if (parts.length == 4 && parts[1].equals("apps") && parts[3].equals("revoke")) {
            synchronized (this) {
                if (!account.authorized.remove(parts[2])) {
                    return BackendServer.Response.json(404, "{\"error\":\"app not authorised\"}");
                }
            }
            return BackendServer.Response.json(200, "{\"revoked\":true}");
        }
        // POST /mp/services/{service}/oauth/authorize {"appId":..}: the user lets an app in
        if (parts.length == 3 && parts[1].equals("oauth") && parts[2].equals("authorize")) {
            String appId = request.json().get("appId").getAsString();
            if (!mData.getAsJsonObject("apps").has(appId)) {
                return BackendServer.Response.json(404, "{\"error\":\"unknown app\"}");
            }
            synchronized (this) {
                if (!account.authorized.contains(appId)) {
                    account.authorized.add(appId);
                }
            }
            return BackendServer.Response.json(200, "{\"authorized\":true}");
        }
        return BackendServer.Response.json(404, "{\"error\":\"not found\"}");
    }

    /** The login form posts email and password; a match signs the account in. */
    private BackendServer.Response login(String service, String body) {
        Map<String, String> form = new LinkedHashMap<>();
        if (body != null) {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        Account account;
        synchronized (this) {
            account = mAccounts.get(service + "/" + form.get("email"));
        }
        if (account == null || !account.password.equals(form.get("password"))) {
            return BackendServer.Response.text(401, "text/html", loginPage(service, null, "Wrong e-mail or password"));
        }
        String token = UUID.randomUUID().toString();
        synchronized (this) {
            mSessions.put(token, account);
        }
        return BackendServer.Response.text(200, "text/html", loginPage(service, token, null));
    }

    private static String loginPage(String service, String session, String error) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title>Sign in to ").append(service).append("</title></head><body>");
        if (session != null) {
            html.append("<div id=\"mp-session\" data-service=\"").append(service).append("\" data-session=\"").append(session)
                    .append("\">Signed in</div>");
        } else {
            if (error != null) {
                html.append("<p id=\"error\">").append(error).append("</p>");
            }
            html.append("<form method=\"post\" action=\"/mp/services/").append(service).append("/login\">")
                    .append("<input name=\"email\" type=\"email\"><input name=\"password\" type=\"password\">")
                    .append("<button type=\"submit\">Sign in</button></form>");
        }
        return html.append("</body></html>").toString();
    }

    private synchronized BackendServer.Response report(BackendServer.Request request) {
        mReports.add(request.body);
        return BackendServer.Response.json(200, "{\"received\":true}");
    }

    private static String loadText(String name) {
        try {
            InputStream resource = MyPermissionsEndpoints.class.getResourceAsStream(name);
            if (resource != null) {
                try (InputStream in = resource) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            Path file = Paths.get("stubs", "backend", name);
            return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(name + " not found", e);
        }
    }

    private static JsonObject loadJson(String name) {
        return JsonParser.parseString(loadText(name)).getAsJsonObject();
    }
}
