/*
 * Stand-in for the feedback SDK's live chat socket server (the socket.io namespace "/mobile" that
 * com.syvinor.shake.internal.ChatSocketClient connects to at com.syvinor.shake.BuildConfig.SHAKE_SOCKET_URL).
 * The real server is not available here; this one is a socket.io server on localhost (netty-socketio)
 * that refuses connections without the configured X-API-KEY, keeps each app user's connections by the
 * app_user_id the client sends, and pushes "ticket_chat_added" to a user when the ticket server adds a reply to
 * one of the user's tickets.
 */
package stubs.shake;

import com.corundumstudio.socketio.AuthorizationResult;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ShakeChatSocket {

    private final SocketIOServer server;
    private final Map<String, List<SocketIOClient>> clients = new LinkedHashMap<>();

    public ShakeChatSocket(String baseUrl, String apiKey, ShakeServer tickets) {
        URI uri = URI.create(baseUrl);
        Configuration config = new Configuration();
        config.setHostname(uri.getHost());
        config.setPort(uri.getPort());
        config.setTransports(Transport.WEBSOCKET);
        config.setBossThreads(1);
        config.setWorkerThreads(1);
        config.setAuthorizationListener(data -> apiKey.equals(data.getHttpHeaders().get("X-API-KEY"))
                ? AuthorizationResult.SUCCESSFUL_AUTHORIZATION : AuthorizationResult.FAILED_AUTHORIZATION);
        server = new SocketIOServer(config);
        tickets.addReplyListener(this::ticketChatAdded);
        SocketIONamespace mobile = server.addNamespace("/mobile");
        mobile.addConnectListener(client -> {
            String userId = client.getHandshakeData().getSingleUrlParam("app_user_id");
            synchronized (clients) {
                clients.computeIfAbsent(userId, id -> new ArrayList<>()).add(client);
            }
        });
        mobile.addDisconnectListener(client -> {
            synchronized (clients) {
                for (List<SocketIOClient> list : clients.values()) {
                    list.remove(client);
                }
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop();
    }

    public boolean isConnected(String userId) {
        synchronized (clients) {
            List<SocketIOClient> list = clients.get(userId);
            return list != null && !list.isEmpty();
        }
    }

    /** Pushes a new chat message of a ticket to every connection of the ticket's app user. */
    private void ticketChatAdded(ShakeServer.Ticket ticket, ShakeServer.Message message) {
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("ticket_id", ticket.id);
        event.put("message_id", message.id);
        event.put("message", message.text);
        List<SocketIOClient> targets;
        synchronized (clients) {
            targets = new ArrayList<>(clients.getOrDefault(ticket.appUserId, new ArrayList<>()));
        }
        for (SocketIOClient client : targets) {
            client.sendEvent("ticket_chat_added", event);
        }
    }
}
