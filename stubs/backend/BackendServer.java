/*
 * Stand-in for the app's backend servers (security centre, VPN, partner subscription, receipts,
 * MyPermissions data and scripts, IP geo-information). Not the real services: a small HTTP server on
 * loopback that keeps what it is sent in memory and answers from it. Each of the app's servers has
 * its endpoints in its own Endpoints class in this package, listed in ENDPOINTS below. Tests and the README's start command
 * start it and point the app's components at it through ServerEnvironmentManager.forceUrlForComponent.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renlatec.common.network.ServerEnvironmentManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class BackendServer {

    /** One server's endpoints. */
    public interface Endpoints {
        /** The component names, as the app's BaseUrl gives them, that these endpoints serve. */
        String[] components();

        void register(BackendServer server);
    }

    /** Answers one request. */
    public interface Handler {
        Response handle(Request request) throws IOException;
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;
        public final String body;

        Request(HttpExchange exchange, String body) {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = exchange.getRequestURI().getQuery();
            headers = exchange.getRequestHeaders();
            this.body = body;
        }

        public JsonObject json() {
            return body == null || body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        }

        public String queryParam(String name) {
            if (query == null) {
                return null;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals(name)) {
                    return java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
            return null;
        }

        public String header(String name) {
            List<String> values = headers.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }
    }

    public static final class Response {
        final int status;
        final String contentType;
        final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(int status, Object body) {
            String text = body instanceof String ? (String) body : GSON.toJson(body);
            return new Response(status, "application/json", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Response text(int status, String contentType, String body) {
            return new Response(status, contentType, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static final Gson GSON = new Gson();

    /** The endpoints of each of the app's servers, asked in this order. */
    private static final List<Endpoints> ENDPOINTS = Arrays.asList(new SecurityCenterEndpoints(),
            new SubscriptionEndpoints(), new VpnEndpoints(), new MyPermissionsEndpoints());

    private static BackendServer sRunning;

    private final HttpServer mHttp;
    private final Map<String, Handler> mRoutes = new LinkedHashMap<>();

    private BackendServer(int port) throws IOException {
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mHttp.setExecutor(Executors.newCachedThreadPool());
        mHttp.createContext("/", this::dispatch);
    }

    /** Starts the server once, on a free loopback port, with every server's endpoints. */
    public static synchronized BackendServer start() throws IOException {
        if (sRunning == null) {
            BackendServer server = new BackendServer(0);
            for (Endpoints endpoints : ENDPOINTS) {
                endpoints.register(server);
            }
            server.mHttp.start();
            sRunning = server;
        }
        return sRunning;
    }

    /** Points every component that these endpoints serve at this server. Call after AppContext is set. */
    public void pointAppAtServer() {
        for (Endpoints endpoints : ENDPOINTS) {
            for (String component : endpoints.components()) {
                ServerEnvironmentManager.instance().forceUrlForComponent(component, baseUrl());
            }
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mHttp.getAddress().getPort() + "/";
    }

    /** Answers "METHOD /path" (the path without the query). */
    public void route(String method, String path, Handler handler) {
        mRoutes.put(method + " " + path, handler);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String body = read(exchange.getRequestBody());
            Request request = new Request(exchange, body);
            Handler handler = mRoutes.get(request.method + " " + request.path);
            if (handler == null) {
                handler = prefixHandler(request.method, request.path);
            }
            Response response = handler == null
                    ? Response.json(404, "{\"error\":\"not found\"}")
                    : handler.handle(request);
            exchange.getResponseHeaders().add("Content-Type", response.contentType);
            exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
            if (response.body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(response.body);
                }
            }
        } catch (RuntimeException e) {
            byte[] text = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, text.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(text);
            }
        } finally {
            exchange.close();
        }
    }

    /** Routes ending in "/*" answer every path under them. */
    private Handler prefixHandler(String method, String path) {
        for (Map.Entry<String, Handler> route : mRoutes.entrySet()) {
            String key = route.getKey();
            if (key.endsWith("/*") && (method + " " + path).startsWith(key.substring(0, key.length() - 1))) {
                return route.getValue();
            }
        }
        return null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
