package com.syvinor.shake.internal

import io.socket.client.IO
import io.socket.client.Socket

internal class ChatSocketClient(
    private val serverUrl: String,
    private val newMessageListener: FetchTicketsListener,
    private val chatReconnectEventListener: ChatReconnectListener
) {

    companion object {
        private const val EVENT_TICKET_CHAT_ADDED = "ticket_chat_added"
        private const val EVENT_CONNECT = "connect"

        private const val TRANSPORT_WEBSOCKET = "websocket"
    }

    private var socket: Socket? = null

    /**
     * Does nothing if a socket is already connected. Every failure is logged and swallowed, so
     * callers get no error back.
     */
    fun connect(userId: String) {
        try {
            DebugModeLogger.info("Connecting chat web socket.")

            if (socket != null && socket!!.connected()) {
                return
            }

            // prepare request options
            val apiKey = ShakeGlobals.getApiKey()

            val options = IO.Options()
            // Identifies the user through the query string and authenticates with the API key
            // header; only the websocket transport is allowed.
            options.query = "app_user_id=$userId"
            options.extraHeaders = mapOf("X-API-KEY" to listOf(apiKey))
            options.transports = arrayOf(TRANSPORT_WEBSOCKET)

            // create web socket
            socket = IO.socket(serverUrl + "mobile", options)

            // subscribe to listeners
            socket!!.on(EVENT_TICKET_CHAT_ADDED, newMessageListener)

            // The listener is called once before connecting, and again through the connect event
            // on every later connect.
            chatReconnectEventListener.onReconnect()
            socket?.on(EVENT_CONNECT, chatReconnectEventListener)

            // connect to web socket
            socket?.connect()
            DebugModeLogger.info("Chat web socket connected.")
        } catch (e: Exception) {
            DebugModeLogger.error("Failed to connect chat websocket.", e)
        }
    }

    fun disconnect() {
        try {
            // Returns early only when there is no socket; an existing socket is disconnected and
            // cleared whether or not it is connected.
            if (socket == null) {
                return
            }

            socket?.disconnect()
            socket = null
            DebugModeLogger.info("Chat web socket disconnected.")
        } catch (e: Exception) {
            DebugModeLogger.error("Failed to disconnect socket server.", e)
        }
    }


}
