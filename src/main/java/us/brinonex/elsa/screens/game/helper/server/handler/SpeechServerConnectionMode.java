package us.brinonex.elsa.screens.game.helper.server.handler;

/**
 * Transport a speech server handler uses; SpeechServerHandlerWebSocket always reports WEBSOCKET.
 */
public enum SpeechServerConnectionMode {

    WEBSOCKET,
    TCP
}
