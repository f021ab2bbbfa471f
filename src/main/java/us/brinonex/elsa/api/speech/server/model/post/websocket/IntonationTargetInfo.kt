package us.brinonex.elsa.api.speech.server.model.post.websocket

/**
 * One intonation target of a sentence, sent with the stream info of an intonation game.
 */
class IntonationTargetInfo
