/*
 * Stand-in for the feedback SDK's server (com.syvinor.shake.internal.ShakeApiService). The real
 * server is not available here; this one keeps everything it receives in memory and answers the
 * SDK's calls on localhost, at the address of com.syvinor.shake.BuildConfig.SHAKE_API_URL: app
 * registration, app users, tickets (feedback and crash reports), file uploads, tickets sync,
 * replies and read marks. Requests without the configured X-API-KEY get 401.
 */
package stubs.shake;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ShakeServer {

    /** A file the SDK uploaded. */
    public static final class StoredFile {
        public final String name;
        public final String contentType;
        public final byte[] content;
        public final String url;

        StoredFile(String name, String contentType, byte[] content, String url) {
            this.name = name;
            this.contentType = contentType;
            this.content = content;
            this.url = url;
        }
    }

    /** A message of a ticket's chat; userId null means the support side wrote it. */
    public static final class Message {
        public final String id;
        public final String ticketId;
        public final String userId;
        public final String text;
        public final String created;
        public final long createdMillis;
        public boolean read;

        Message(String id, String ticketId, String userId, String text, long createdMillis) {
            this.id = id;
            this.ticketId = ticketId;
            this.userId = userId;
            this.text = text;
            this.createdMillis = createdMillis;
            this.created = format(createdMillis);
        }
    }

    /** A received report, with the ticket it opened. */
    public static final class Ticket {
        public final String id;
        public final String appUserId;
        public final String type;
        public final JSONObject report;
        public final String title;
        public final long createdMillis;
        public long modifiedMillis;
        public final List<Message> messages = new ArrayList<>();

        Ticket(String id, String appUserId, String type, JSONObject report, String title, long createdMillis) {
            this.id = id;
            this.appUserId = appUserId;
            this.type = type;
            this.report = report;
            this.title = title;
            this.createdMillis = createdMillis;
            this.modifiedMillis = createdMillis;
        }
    }

    private static final Pattern USER_PATH =
            Pattern.compile("/api/2\\.0/user_model/app_user/([^/]+)(/tickets_sync|/tickets/reply|/tickets/read)?");

    private final String apiKey;
    private final HttpServer server;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, Ticket> tickets = new LinkedHashMap<>();
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private int nextId = 1;
    private long lastMillis;
    private final List<BiConsumer<Ticket, Message>> replyListeners = new ArrayList<>();

    public ShakeServer(String baseUrl, String apiKey) throws IOException {
        this.apiKey = apiKey;
        URI uri = URI.create(baseUrl);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<Ticket> getTickets() {
        return new ArrayList<>(tickets.values());
    }

    public synchronized List<StoredFile> getFiles() {
        return new ArrayList<>(files.values());
    }

    public synchronized StoredFile getFileByUrl(String url) {
        for (StoredFile file : files.values()) {
            if (file.url.equals(url)) {
                return file;
            }
        }
        return null;
    }

    public synchronized Map<String, JSONObject> getUsers() {
        return new LinkedHashMap<>(users);
    }

    /** Called with each reply the support side adds, as the live chat pushes it. */
    public synchronized void addReplyListener(BiConsumer<Ticket, Message> listener) {
        replyListeners.add(listener);
    }

    /** The support side answers a ticket; the listeners get it, and the next tickets sync of its user brings it. */
    public synchronized Message reply(String ticketId, String text) {
        Ticket ticket = tickets.get(ticketId);
        if (ticket == null) {
            throw new IllegalArgumentException("No ticket " + ticketId);
        }
        Message message = new Message(newId("m"), ticketId, null, text, now());
        ticket.messages.add(message);
        ticket.modifiedMillis = message.createdMillis;
        for (BiConsumer<Ticket, Message> listener : replyListeners) {
            listener.accept(ticket, message);
        }
        return message;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            if (!apiKey.equals(exchange.getRequestHeaders().getFirst("X-API-KEY"))) {
                send(exchange, 401, new JSONObject().put("error", "invalid api key"));
                return;
            }
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());

            if (path.equals("/api/2.0/issue_tracking/apps") && method.equals("GET")) {
                send(exchange, 200, new JSONObject().put("enabled", true));
            } else if (path.equals("/api/2.0/issue_tracking/apps") && method.equals("POST")) {
                receiveReport(exchange, "feedback", body);
            } else if (path.equals("/api/2.0/crash_reporting/apps") && method.equals("POST")) {
                receiveReport(exchange, "crash", body);
            } else if ((path.equals("/api/2.0/files") || path.equals("/api/2.0/files/crash_report"))
                    && method.equals("POST")) {
                receiveFile(exchange, body);
            } else if (path.equals("/api/2.0/user_model/app_user") && method.equals("POST")) {
                JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
                String id = newId("u");
                JSONObject user = userJson(id, request);
                users.put(id, user);
                send(exchange, 200, user);
            } else if (path.equals("/api/2.0/user_model/app_user") && method.equals("DELETE")) {
                String token = query(exchange.getRequestURI(), "device_token");
                users.values().removeIf(user -> token != null && token.equals(user.optString("device_token", null)));
                send(exchange, 200, new JSONObject());
            } else {
                Matcher matcher = USER_PATH.matcher(path);
                if (!matcher.matches()) {
                    send(exchange, 404, new JSONObject().put("error", "not found"));
                    return;
                }
                String userId = matcher.group(1);
                String action = matcher.group(2);
                if (!users.containsKey(userId)) {
                    send(exchange, 404, new JSONObject().put("error", "no such user"));
                } else if (action == null && method.equals("POST")) {
                    JSONObject user = userJson(userId, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                    users.put(userId, user);
                    send(exchange, 200, user);
                } else if ("/tickets_sync".equals(action) && method.equals("GET")) {
                    String lastSync = query(exchange.getRequestURI(), "last_sync");
                    send(exchange, 200, ticketsSync(userId, lastSync == null ? 0L : Long.parseLong(lastSync)));
                } else if ("/tickets/reply".equals(action) && method.equals("POST")) {
                    JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
                    Ticket ticket = tickets.get(request.optString("ticket_id"));
                    if (ticket == null || !ticket.appUserId.equals(userId)) {
                        send(exchange, 404, new JSONObject().put("error", "no such ticket"));
                        return;
                    }
                    Message message = new Message(newId("m"), ticket.id, userId, request.optString("message"), now());
                    message.read = true;
                    ticket.messages.add(message);
                    ticket.modifiedMillis = message.createdMillis;
                    send(exchange, 200, messageJson(message));
                } else if ("/tickets/read".equals(action) && method.equals("POST")) {
                    JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
                    Ticket ticket = tickets.get(request.optString("ticket_id"));
                    if (ticket == null || !ticket.appUserId.equals(userId)) {
                        send(exchange, 404, new JSONObject().put("error", "no such ticket"));
                        return;
                    }
                    for (Message message : ticket.messages) {
                        message.read = true;
                    }
                    send(exchange, 200, new JSONObject().put("ticket_id", ticket.id).put("read", true));
                } else {
                    send(exchange, 404, new JSONObject().put("error", "not found"));
                }
            }
        } catch (JSONException | RuntimeException e) {
            try {
                send(exchange, 400, new JSONObject().put("error", String.valueOf(e.getMessage())));
            } catch (JSONException ignored) {
                exchange.close();
            }
        }
    }

    private void receiveReport(HttpExchange exchange, String type, byte[] body) throws IOException, JSONException {
        JSONObject report = new JSONObject(new String(body, StandardCharsets.UTF_8));
        String title = "";
        JSONArray fields = report.optJSONArray("custom_fields");
        if (fields != null) {
            for (int i = 0; i < fields.length(); i++) {
                JSONObject field = fields.getJSONObject(i);
                if ("title".equals(field.optString("type"))) {
                    title = field.optString("value");
                    break;
                }
            }
        }
        String id = newId("t");
        Ticket ticket = new Ticket(id, report.optString("app_user_id", ""), type, report, title, now());
        String chatMessage = report.optString("chat_message", "");
        if (!chatMessage.isEmpty()) {
            Message message = new Message(newId("m"), id, ticket.appUserId, chatMessage, ticket.createdMillis);
            message.read = true;
            ticket.messages.add(message);
        }
        tickets.put(id, ticket);
        send(exchange, 200, new JSONObject().put("id", id));
    }

    private void receiveFile(HttpExchange exchange, byte[] body) throws IOException, JSONException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundaryMatcher = Pattern.compile("boundary=([^;]+)").matcher(contentType == null ? "" : contentType);
        if (!boundaryMatcher.find()) {
            send(exchange, 400, new JSONObject().put("error", "multipart body expected"));
            return;
        }
        String data = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundaryMatcher.group(1).replace("\"", "");
        for (String part : data.split(Pattern.quote(delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            Matcher type = Pattern.compile("(?i)Content-Type: *([^\r\n]+)").matcher(headers);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String id = newId("f");
            String url = "http://" + exchange.getLocalAddress().getHostString() + ":"
                    + exchange.getLocalAddress().getPort() + "/files/" + id + "/" + name.group(1);
            files.put(id, new StoredFile(name.group(1), type.find() ? type.group(1).trim() : null,
                    content.getBytes(StandardCharsets.ISO_8859_1), url));
            send(exchange, 200, new JSONObject().put("url", url));
            return;
        }
        send(exchange, 400, new JSONObject().put("error", "no file part"));
    }

    private JSONObject ticketsSync(String userId, long lastSync) throws JSONException {
        JSONArray ticketArray = new JSONArray();
        for (Ticket ticket : tickets.values()) {
            if (!ticket.appUserId.equals(userId) || ticket.modifiedMillis <= lastSync) {
                continue;
            }
            JSONArray messages = new JSONArray();
            for (Message message : ticket.messages) {
                if (message.createdMillis > lastSync) {
                    messages.put(messageJson(message));
                }
            }
            ticketArray.put(new JSONObject()
                    .put("id", ticket.id)
                    .put("created", format(ticket.createdMillis))
                    .put("title", ticket.title)
                    .put("type", ticket.type)
                    .put("messages", messages));
        }
        JSONArray participants = new JSONArray();
        participants.put(new JSONObject().put("id", userId).put("name", "You").put("role", "MOBILE_SDK"));
        return new JSONObject().put("users", participants).put("tickets", ticketArray);
    }

    private static JSONObject messageJson(Message message) throws JSONException {
        JSONObject json = new JSONObject()
                .put("id", message.id)
                .put("created", message.created)
                .put("message", message.text)
                .put("is_read", message.read);
        if (message.userId != null) {
            json.put("user_id", message.userId);
        }
        return json;
    }

    private static JSONObject userJson(String id, JSONObject request) throws JSONException {
        JSONObject user = new JSONObject().put("id", id);
        if (request.has("end_user_id")) {
            user.put("end_user_id", request.get("end_user_id"));
        }
        if (request.has("metadata")) {
            user.put("metadata", request.get("metadata"));
        }
        if (request.has("device_token")) {
            user.put("device_token", request.get("device_token"));
        }
        return user;
    }

    private String newId(String prefix) {
        return prefix + (nextId++);
    }

    private long now() {
        long millis = System.currentTimeMillis();
        if (millis <= lastMillis) {
            millis = lastMillis + 1;
        }
        lastMillis = millis;
        return millis;
    }

    private static String format(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'000'Z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static String query(URI uri, String key) {
        String raw = uri.getRawQuery();
        if (raw == null) {
            return null;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, JSONObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
