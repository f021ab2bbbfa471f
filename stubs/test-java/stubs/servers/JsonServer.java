/*
 * Base of the local stand-ins for the app's servers (stubs/README.md): a MockWebServer on
 * localhost whose dispatcher computes every answer from the request and the server's own state.
 */
package stubs.servers;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public abstract class JsonServer extends Dispatcher {
    protected static final Gson GSON = new Gson();

    private MockWebServer server;

    /** Starts on localhost at the port of the given base URL (e.g. http://localhost:18483/). */
    public void start(String baseUrl) throws IOException {
        start(URI.create(baseUrl).getPort());
    }

    public void start(int port) throws IOException {
        server = new MockWebServer();
        server.setDispatcher(this);
        server.start(InetAddress.getByName("localhost"), port);
    }

    public void stop() throws IOException {
        if (server != null) {
            server.shutdown();
            server = null;
        }
    }

    public String url(String path) {
        return server.url(path).toString();
    }

    protected static MockResponse json(int code, Object body) {
        String text = body instanceof JsonElement ? body.toString() : GSON.toJson(body);
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(text);
    }

    protected static MockResponse error(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("status", code);
        body.addProperty("message", message);
        return json(code, body);
    }

    protected static JsonObject body(RecordedRequest request) {
        String text = request.getBody().readUtf8();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    protected static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The request path without the query and without the leading slash. */
    protected static String path(RecordedRequest request) {
        String p = request.getRequestUrl() != null ? request.getRequestUrl().encodedPath() : request.getPath();
        return p.startsWith("/") ? p.substring(1) : p;
    }

    protected static String query(RecordedRequest request, String name) {
        return request.getRequestUrl() != null ? request.getRequestUrl().queryParameter(name) : null;
    }
}
