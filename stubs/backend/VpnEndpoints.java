/*
 * Stand-in for the VPN backend (VPN users, server lists, server credentials with the .ovpn profile,
 * the data quota) and for the IP geo-information service. Answers from the server list that ships in
 * vpn_servers.json beside this file; the servers' addresses are loopback addresses, so the app's ping
 * of each server gets a real answer. Users, their quota use and issued logins are kept in memory.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class VpnEndpoints implements BackendServer.Endpoints {

    /** Component names of VpnNetworkConstants. */
    public static final String VPN_COMPONENT = "AldeFenVpn";
    public static final String IP_GEO_INFO_COMPONENT = "AldeFenIPGeoInfo";

    private static final String DATA_FILE = "vpn_servers.json";

    private static final class User {
        final String id;
        final String userName;
        final String password;
        final long quotaMb;

        User(String id, String userName, String password, long quotaMb) {
            this.id = id;
            this.userName = userName;
            this.password = password;
            this.quotaMb = quotaMb;
        }
    }

    private static final Map<String, User> USERS = new ConcurrentHashMap<>();
    /** Data used this month per user name, as the VPN servers report it. */
    private static final Map<String, Long> USED_MB = new ConcurrentHashMap<>();

    private final JsonObject mData = loadData();

    @Override
    public String[] components() {
        return new String[]{VPN_COMPONENT, IP_GEO_INFO_COMPONENT};
    }

    @Override
    public void register(BackendServer server) {
        server.route("POST", "/vpn/v1/users", this::registerUser);
        server.route("GET", "/vpn/v1/servers", request -> BackendServer.Response.json(200, serverList(false)));
        server.route("GET", "/vpn/v1/users/*", this::userServers);
        server.route("POST", "/vpn/v1/users/*", this::credentials);
        server.route("GET", "/geo/v1/ip", request -> BackendServer.Response.json(200, mData.getAsJsonObject("device_location")));
    }

    /** Data used by a VPN user this month, as the VPN servers would report it. */
    public static void recordUsage(String userName, long megabytes) {
        USED_MB.merge(userName, megabytes, Long::sum);
    }

    private BackendServer.Response registerUser(BackendServer.Request request) {
        JsonObject body = request.json();
        if (!body.has("userName") || !body.has("password")) {
            return BackendServer.Response.json(400, "{\"error\":\"userName and password are required\"}");
        }
        String userName = body.get("userName").getAsString();
        for (User user : USERS.values()) {
            if (user.userName.equals(userName)) {
                return BackendServer.Response.json(409, "{\"error\":\"user exists\"}");
            }
        }
        User user = new User(UUID.randomUUID().toString(), userName, body.get("password").getAsString(),
                mData.get("quota_mb").getAsLong());
        USERS.put(user.id, user);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", user.id);
        answer.addProperty("userName", user.userName);
        return BackendServer.Response.json(201, answer);
    }

    /** GET /vpn/v1/users/{id}/servers */
    private BackendServer.Response userServers(BackendServer.Request request) {
        String[] parts = request.path.split("/");
        if (parts.length != 6 || !parts[5].equals("servers")) {
            return BackendServer.Response.json(404, "{\"error\":\"not found\"}");
        }
        if (!USERS.containsKey(parts[4])) {
            return BackendServer.Response.json(401, "{\"error\":\"unknown user\"}");
        }
        return BackendServer.Response.json(200, serverList(true));
    }

    /** POST /vpn/v1/users/{id}/credentials */
    private BackendServer.Response credentials(BackendServer.Request request) {
        String[] parts = request.path.split("/");
        if (parts.length != 6 || !parts[5].equals("credentials")) {
            return BackendServer.Response.json(404, "{\"error\":\"not found\"}");
        }
        User user = USERS.get(parts[4]);
        if (user == null) {
            return BackendServer.Response.json(401, "{\"error\":\"unknown user\"}");
        }
        JsonObject server = findServer(request.json().has("server_id") ? request.json().get("server_id").getAsString() : null);
        if (server == null) {
            return BackendServer.Response.json(404, "{\"error\":\"unknown server\"}");
        }
        if (USED_MB.getOrDefault(user.userName, 0L) >= user.quotaMb) {
            return BackendServer.Response.json(402, "{\"error\":\"quota used up\"}");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("username", user.userName);
        answer.addProperty("password", user.password);
        answer.addProperty("ovpn", "client\n"
                + "dev tun\n"
                + "proto udp\n"
                + "remote " + server.get("ip").getAsString() + " 1194\n"
                + "auth-user-pass\n"
                + "<ca>\n"
                + "stand-in CA for " + server.get("server_id").getAsString() + "\n"
                + "</ca>\n");
        return BackendServer.Response.json(200, answer);
    }

    /** The shipped list; addresses only for subscribed, registered users. */
    private JsonObject serverList(boolean withAddresses) {
        JsonArray servers = new JsonArray();
        for (JsonElement element : mData.getAsJsonArray("servers")) {
            JsonObject server = element.getAsJsonObject().deepCopy();
            if (!withAddresses) {
                server.remove("ip");
            }
            servers.add(server);
        }
        JsonObject answer = new JsonObject();
        answer.add("servers", servers);
        return answer;
    }

    private JsonObject findServer(String serverId) {
        for (JsonElement element : mData.getAsJsonArray("servers")) {
            JsonObject server = element.getAsJsonObject();
            if (server.get("server_id").getAsString().equals(serverId)) {
                return server;
            }
        }
        return null;
    }

    private static JsonObject loadData() {
        try {
            InputStream resource = VpnEndpoints.class.getResourceAsStream(DATA_FILE);
            if (resource != null) {
                try (InputStream in = resource) {
                    return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                }
            }
            Path file = Paths.get("stubs", "backend", DATA_FILE);
            return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("VPN server list " + DATA_FILE + " not found", e);
        }
    }
}
