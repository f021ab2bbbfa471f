/*
 * Stand-in for the speech server, on localhost at BuildConfig.SPEECH_SERVER_URL (REST) and
 * SPEECH_SERVER_WEB_SOCKET_URL (streaming). Speech scoring is not rebuilt: each stream is
 * answered in the shape the app parses, computed from what was sent — the sentence of the
 * start_stream message and the amount of audio received, leaving out packets no bigger than one of
 * silence. No audio means no speech; the more audio per word (up to 4000 bytes a word), the higher
 * the nativeness score, and every word of the
 * sentence (its sounds, prominence and duration) is marked normal (60+), warning (40+) or error by
 * it. Each scored sound carries that score as a fraction (0 to 1), its text as transcription, its
 * share of the audio as times, and no error type (no substitution is recognised). Each stress range
 * the start_stream message asks about (stress_marker_ranges) comes back as a word stress marker on
 * its word, heard stressed (high) when there is speech; its score is how long the sentence's
 * letters were held, full at 0.25 s a letter, and it is the target stress score and (60+: correct)
 * the stream's score.
 * Text-to-speech answers a WAV tone as long as the text. Payments are refused.
 */
package stubs.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.ByteString;

public class SpeechServer extends JsonServer {
    private static final Pattern WORD = Pattern.compile("[A-Za-z']+");
    private static final int BYTES_PER_WORD = 4000;
    /** The most an audio packet of silence takes (the app's packet of 500 ms of silence is about 110 bytes). */
    private static final int SILENT_PACKET_BYTES = 256;
    /** How long a stressed sound is held, a letter. */
    private static final float STRESSED_SECONDS_PER_CHAR = 0.25f;
    /** How long the audio frame the app sends after last_packet is waited for (its stream timeout is 20 s or more). */
    private static final long FINAL_FRAME_WAIT_MS = 2000;
    private static final Timer FINAL_FRAME_TIMER = new Timer("SpeechServer final frame", true);

    private final Map<String, String> ttsJobs = new HashMap<>();

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        String path = path(request);
        if ("websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
            return new MockResponse().withWebSocketUpgrade(new Stream());
        }
        switch (path) {
            case "version": {
                JsonObject o = new JsonObject();
                o.addProperty("android_min_version_supported", 1);
                o.addProperty("success", true);
                return json(200, o);
            }
            case "compute_dictionary":
                return json(200, dictionary(body(request)));
            case "tts": {
                String sentence = str(body(request), "sentence");
                JsonObject o = new JsonObject();
                if (sentence == null || sentence.isEmpty()) {
                    o.addProperty("success", false);
                    return json(400, o);
                }
                String id = UUID.randomUUID().toString();
                ttsJobs.put(id, sentence);
                o.addProperty("tts_id", id);
                o.addProperty("success", true);
                return json(200, o);
            }
            case "tts_url": {
                String id = str(body(request), "tts_id");
                JsonObject o = new JsonObject();
                boolean known = id != null && ttsJobs.containsKey(id);
                o.addProperty("success", known);
                if (known) {
                    o.addProperty("tts_url", url("tts/" + id + ".wav"));
                } else {
                    o.addProperty("error_message", "Unknown tts id");
                }
                return json(known ? 200 : 404, o);
            }
            case "1/instamojo/payment-request":
            case "1/instamojo/confirm-payment":
                return error(403, "Payments are not available");
            default:
                if (path.startsWith("tts/") && path.endsWith(".wav")) {
                    String text = ttsJobs.get(path.substring(4, path.length() - 4));
                    if (text == null) {
                        return error(404, "Unknown tts audio");
                    }
                    return new MockResponse().setResponseCode(200).setHeader("Content-Type", "audio/wav")
                            .setBody(new Buffer().write(tone(text)));
                }
                return error(404, "Unknown path " + path);
        }
    }

    private JsonObject dictionary(JsonObject query) {
        String sentence = str(query, "sentence");
        JsonObject o = new JsonObject();
        if (sentence == null || sentence.trim().isEmpty()) {
            o.addProperty("success", false);
            return o;
        }
        String id = UUID.randomUUID().toString();
        ttsJobs.put(id, sentence);
        o.addProperty("success", true);
        o.addProperty("sentence", sentence);
        JsonArray transcript = new JsonArray();
        Matcher m = WORD.matcher(sentence);
        while (m.find()) {
            JsonObject word = new JsonObject();
            word.addProperty("word", m.group());
            word.addProperty("start_index", m.start());
            word.addProperty("end_index", m.end() - 1);
            transcript.add(word);
        }
        o.add("transcript", transcript);
        o.addProperty("tts_url", url("tts/" + id + ".wav"));
        o.add("definitions", new JsonArray());
        return o;
    }

    /** 16 kHz mono 16-bit WAV, a 440 Hz tone of 80 ms per character. */
    static byte[] tone(String text) {
        int samples = 16000 * 80 / 1000 * Math.max(1, text.length());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeWavHeader(out, 1, 16000, 16, samples * 2);
        for (int i = 0; i < samples; i++) {
            writeShort(out, (int) (Math.sin(2 * Math.PI * 440 * i / 16000.0) * 8000));
        }
        return out.toByteArray();
    }

    /** The header of a one-channel WAV: its format (1: PCM, 6: A-law), sample rate, bits a sample and data length. */
    static void writeWavHeader(ByteArrayOutputStream out, int format, int rate, int bitsPerSample, int dataLength) {
        int blockAlign = bitsPerSample / 8;
        writeAscii(out, "RIFF");
        writeInt(out, 36 + dataLength);
        writeAscii(out, "WAVEfmt ");
        writeInt(out, 16);
        writeShort(out, format);
        writeShort(out, 1);
        writeInt(out, rate);
        writeInt(out, rate * blockAlign);
        writeShort(out, blockAlign);
        writeShort(out, bitsPerSample);
        writeAscii(out, "data");
        writeInt(out, dataLength);
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        for (char c : s.toCharArray()) {
            out.write(c);
        }
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
    }

    private static void writeShort(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
    }

    /**
     * The decoding result for a sentence, the stress ranges asked about (pairs of start and end
     * index, or null) and the number of audio bytes received for it in packets that carry sound.
     */
    static JsonObject decode(String sentence, JsonArray stressRanges, long audioBytes, int packets) {
        int words = 0;
        Matcher m = WORD.matcher(sentence == null ? "" : sentence);
        JsonArray phonemes = new JsonArray();
        JsonArray wordResults = new JsonArray();
        JsonArray prominence = new JsonArray();
        while (m.find()) {
            words++;
        }
        float score = words == 0 ? 0 : Math.min(100f, 100f * audioBytes / (words * (float) BYTES_PER_WORD));
        boolean hasSpeech = audioBytes > 0;
        String type = score >= 60 ? "normal" : score >= 40 ? "warning" : "error";
        float secondsPerChar = sentence == null || sentence.isEmpty() ? 0 : audioBytes / 32000f / sentence.length();
        m.reset();
        while (m.find()) {
            JsonObject p = new JsonObject();
            p.addProperty("score_type", hasSpeech ? type : "empty");
            p.addProperty("start_index", m.start());
            p.addProperty("end_index", m.end() - 1);
            p.addProperty("word_start_index", m.start());
            p.addProperty("word_end_index", m.end() - 1);
            p.addProperty("nativeness_score", score / 100);
            p.addProperty("nativeness_score_user", score / 100);
            p.addProperty("trans", m.group());
            p.addProperty("trans_alphabet", m.group());
            p.addProperty("start_time", m.start() * secondsPerChar);
            p.addProperty("end_time", m.end() * secondsPerChar);
            p.addProperty("error_type", "");
            p.addProperty("error_type_arpabet", "");
            p.add("feedback", new JsonArray());
            phonemes.add(p);
            JsonObject w = new JsonObject();
            w.addProperty("start_index", m.start());
            w.addProperty("end_index", m.end() - 1);
            w.addProperty("decoded", hasSpeech);
            w.add("feedback", new JsonArray());
            wordResults.add(w);
            JsonObject pm = new JsonObject();
            pm.addProperty("start_index", m.start());
            pm.addProperty("end_index", m.end() - 1);
            pm.addProperty("word_start_index", m.start());
            pm.addProperty("word_end_index", m.end() - 1);
            pm.addProperty("prominence", hasSpeech ? type : "empty");
            pm.addProperty("duration", hasSpeech ? type : "empty");
            prominence.add(pm);
        }
        String overall = score >= 60 ? "correct" : score >= 40 ? "almost_correct" : "incorrect";
        float stress = Math.min(100f, 100f * secondsPerChar / STRESSED_SECONDS_PER_CHAR);
        String stressType = stress >= 60 ? "correct" : stress >= 40 ? "almost_correct" : "incorrect";
        JsonArray stressMarkers = new JsonArray();
        for (int i = 0; stressRanges != null && i < stressRanges.size(); i++) {
            int start = stressRanges.get(i).getAsJsonArray().get(0).getAsInt();
            int end = stressRanges.get(i).getAsJsonArray().get(1).getAsInt();
            m.reset();
            while (m.find()) {
                if (m.start() <= start && end < m.end()) {
                    JsonObject marker = new JsonObject();
                    marker.addProperty("word_start_index", m.start());
                    marker.addProperty("word_end_index", m.end() - 1);
                    marker.addProperty("start_index", start);
                    marker.addProperty("end_index", end);
                    marker.addProperty("score_type", hasSpeech ? "high" : "empty");
                    marker.addProperty("nativeness_score", stress);
                    marker.addProperty("nativeness_score_user", stress);
                    marker.addProperty("word", m.group());
                    stressMarkers.add(marker);
                }
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("last_packet_index_processed", Math.max(0, packets - 1));
        r.addProperty("recognized_index", Math.max(0, packets - 1));
        r.addProperty("missing_packet", -1);
        r.addProperty("num_lost_packets", 0);
        r.add("phonemes", phonemes);
        r.add("word_stress_markers", stressMarkers);
        if (stressMarkers.size() > 0) {
            r.addProperty("target_stress_score_percentage", stress);
            r.addProperty("target_stress_score_count", stressMarkers.size());
            r.addProperty("target_stress_score_type", stressType);
        }
        r.addProperty("stream_finished", true);
        r.addProperty("stream_restarted", false);
        r.addProperty("stream_score_type", (stressMarkers.size() > 0 ? stress : score) >= 60 ? "correct" : "incorrect");
        r.addProperty("nativeness_score_percentage", score);
        r.addProperty("nativeness_score_percentage_user", score);
        r.addProperty("target_phones_score_percentage", score);
        r.addProperty("target_phones_score_percentage_user", score);
        r.addProperty("target_phones_score_count", words);
        r.addProperty("target_phones_score_type_user", overall);
        r.addProperty("score_type_user", overall);
        r.addProperty("stream_score_type_user", overall);
        r.addProperty("nativeness_score_type", overall);
        r.addProperty("phoneme_score_type", overall);
        r.addProperty("has_speech", hasSpeech);
        r.addProperty("sentence_decoded", hasSpeech);
        r.addProperty("success", true);
        r.add("word_feedback_results", wordResults);
        r.add("word_prominence_markers", prominence);
        r.addProperty("sentence_prominence_score_percentage", score);
        r.addProperty("sentence_prominence_score_count", words);
        r.addProperty("sentence_prominence_score_type", overall);
        return r;
    }

    /**
     * One websocket connection: start_stream, binary audio packets, last_packet. The app sends
     * last_packet before the final packet, so the stream is decoded once the packet that follows
     * it is counted, or with the packets counted when none follows within FINAL_FRAME_WAIT_MS.
     */
    private static final class Stream extends WebSocketListener {
        private String sentence;
        private JsonArray stressRanges;
        /** The bytes of the audio packets that carry sound. */
        private long audioBytes;
        private int packets;
        /** The last_packet still to be decoded, or null. */
        private Object lastPacket;

        private static String message(String type, Object data) {
            JsonObject o = new JsonObject();
            o.addProperty("type", type);
            if (data instanceof JsonObject) {
                o.add("data", (JsonObject) data);
            }
            return o.toString();
        }

        @Override
        public void onOpen(WebSocket socket, Response response) {
            socket.send(message("ELSA:wsConnect", null));
        }

        @Override
        public synchronized void onMessage(WebSocket socket, String text) {
            JsonObject o;
            try {
                o = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                socket.send(message("ELSA:error", null));
                return;
            }
            String type = str(o, "type");
            if ("ELSA:start_stream".equals(type)) {
                JsonObject data = o.has("data") ? o.getAsJsonObject("data") : new JsonObject();
                JsonObject info = data.has("streamInfo") ? data.getAsJsonObject("streamInfo")
                        : data.has("stream_info") ? data.getAsJsonObject("stream_info") : new JsonObject();
                sentence = str(info, "sentence");
                stressRanges = info.has("stress_marker_ranges") && info.get("stress_marker_ranges").isJsonArray()
                        ? info.getAsJsonArray("stress_marker_ranges") : null;
                audioBytes = 0;
                packets = 0;
                lastPacket = null;
                JsonObject result = new JsonObject();
                result.addProperty("stream_id", UUID.randomUUID().toString());
                result.addProperty("server_region", "local");
                result.addProperty("server_hostname", "localhost");
                socket.send(message("ELSA:start_stream_result", result));
            } else if ("ELSA:last_packet".equals(type)) {
                if (sentence == null) {
                    socket.send(message("ELSA:error", null));
                    return;
                }
                Object marker = lastPacket = new Object();
                FINAL_FRAME_TIMER.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        decodeOnce(socket, marker);
                    }
                }, FINAL_FRAME_WAIT_MS);
            }
        }

        /** Decodes the stream once for its last_packet, if that is still to be decoded. */
        private synchronized void decodeOnce(WebSocket socket, Object marker) {
            if (marker != null && marker == lastPacket) {
                lastPacket = null;
                socket.send(message("ELSA:decoding_result", decode(sentence, stressRanges, audioBytes, packets)));
            }
        }

        @Override
        public synchronized void onMessage(WebSocket socket, ByteString bytes) {
            if (sentence == null) {
                socket.send(message("ELSA:error", null));
                return;
            }
            audioBytes += bytes.size() > SILENT_PACKET_BYTES ? bytes.size() : 0;
            JsonObject ack = new JsonObject();
            ack.addProperty("index", packets++);
            socket.send(message("ELSA:audioACK", ack));
            decodeOnce(socket, lastPacket);
        }
    }
}
