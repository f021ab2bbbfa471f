/*
 * Stand-in for the Parse backend that the Parse SDK signs users up and in with. The real server is
 * not available here; this one keeps users in memory and answers the SDK's REST calls (sign-up:
 * POST users, log-in: POST login with the JSON body the SDK sends, log-out: POST logout, current user:
 * GET users/me) on localhost, at the address of BuildConfig.PARSE_SERVER_URL.
 */
package stubs.parse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public final class ParseServer {
    private final Map<String, JSONObject> usersByName = new HashMap<>();
    private final Map<String, JSONObject> usersBySession = new HashMap<>();
    private final HttpServer server;
    private final String path;

    public ParseServer(String serverUrl) throws IOException {
        URI uri = URI.create(serverUrl);
        path = uri.getPath().endsWith("/") ? uri.getPath() : uri.getPath() + "/";
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(path, this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Unlike a Parse server, no request here needs an X-Parse-Application-Id header or any key.
     * Log-in is taken only as a POST with a JSON body, while a Parse server also takes GET login
     * with query parameters.
     */
    private synchronized void handle(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestURI().getPath().substring(path.length());
        String method = exchange.getRequestMethod();
        try {
            if (method.equals("POST") && route.equals("users")) {
                signUp(exchange, body(exchange));
            } else if (method.equals("POST") && route.equals("login")) {
                // The SDK posts its log-in parameters as JSON (with "_method": "GET"), as a Parse server takes them.
                JSONObject body = body(exchange);
                logIn(exchange, body.optString("username", null), body.optString("password", null));
            } else if (method.equals("POST") && route.equals("logout")) {
                usersBySession.remove(exchange.getRequestHeaders().getFirst("X-Parse-Session-Token"));
                send(exchange, 200, new JSONObject());
            } else if (method.equals("GET") && route.equals("users/me")) {
                JSONObject user = usersBySession.get(exchange.getRequestHeaders().getFirst("X-Parse-Session-Token"));
                if (user == null) {
                    send(exchange, 404, error(209, "invalid session token"));
                } else {
                    send(exchange, 200, publicUser(user));
                }
            } else {
                send(exchange, 404, error(119, "unsupported by this stand-in: " + method + " " + route));
            }
        } catch (JSONException e) {
            send(exchange, 400, "{\"code\":107,\"error\":\"invalid JSON\"}");
        }
    }

    private void signUp(HttpExchange exchange, JSONObject body) throws IOException, JSONException {
        String username = body.optString("username", null);
        // Both a missing username and a missing password get code 200 here, where a Parse server
        // answers a missing password with code 201.
        if (username == null || body.optString("password", null) == null) {
            send(exchange, 400, error(200, "username and password required"));
            return;
        }
        if (usersByName.containsKey(username)) {
            send(exchange, 400, error(202, "Account already exists for this username."));
            return;
        }
        JSONObject user = new JSONObject(body.toString());
        user.put("objectId", UUID.randomUUID().toString().substring(0, 10));
        user.put("createdAt", now());
        user.put("sessionToken", "r:" + UUID.randomUUID());
        usersByName.put(username, user);
        usersBySession.put(user.getString("sessionToken"), user);
        JSONObject answer = new JSONObject();
        answer.put("objectId", user.get("objectId"));
        answer.put("createdAt", user.get("createdAt"));
        answer.put("sessionToken", user.get("sessionToken"));
        send(exchange, 201, answer);
    }

    private void logIn(HttpExchange exchange, String username, String password) throws IOException, JSONException {
        JSONObject user = username == null ? null : usersByName.get(username);
        if (user == null || !user.optString("password").equals(password)) {
            send(exchange, 404, error(101, "Invalid username/password."));
            return;
        }
        String session = "r:" + UUID.randomUUID();
        user.put("sessionToken", session);
        usersBySession.put(session, user);
        send(exchange, 200, publicUser(user));
    }

    private static JSONObject publicUser(JSONObject user) throws JSONException {
        JSONObject copy = new JSONObject(user.toString());
        copy.remove("password");
        return copy;
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("error", message);
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static JSONObject body(HttpExchange exchange) throws IOException, JSONException {
        return new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
