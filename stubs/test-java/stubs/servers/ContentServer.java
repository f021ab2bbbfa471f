/*
 * Stand-in for the app's content server, on localhost at BuildConfig.CONTENT_SERVER_URL. Serves
 * the small lesson data set shipped in stubs/data/content (themes, topics, modules, lessons and
 * the assessment; the Love and Euro Cup topics, tagged for the lobby's tiles, hold those tiles'
 * levels.json levels as lessons): the contents list, each lesson as JSON or as a .tgz holding
 * <lesson folder>/lesson.json (the resource path less its module folder, which the app extracts
 * into) with an audio file (a tone as long as its sentence) for each exercise's speaking content,
 * question (conversation content) and listening option, the audio files, the assessment resource
 * and the word of the day (a speaking exercise); the word-list event lessons of
 * stubs/data/content/word_event_list, each as a .tgz holding <lesson id>/lesson.json; and the
 * karaoke songs of stubs/data/content/karaoke: a song's lyrics (karaoke/<id>.json) and its track
 * (karaoke/<id>.wav), a silent 8 kHz A-law WAV lasting to 2.5 s after its last line ends.
 */
package stubs.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class ContentServer extends JsonServer {
    private final File dataDir;

    public ContentServer() {
        this(new File(System.getProperty("stubs.data", "stubs/data"), "content"));
    }

    public ContentServer(File dataDir) {
        this.dataDir = dataDir;
    }

    private JsonElement read(String name) throws IOException {
        File file = new File(dataDir, name);
        if (!file.isFile()) {
            return null;
        }
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private JsonObject lessonInfo(String lessonId) throws IOException {
        JsonObject contents = read("contents.json").getAsJsonObject();
        for (JsonElement m : contents.getAsJsonArray("modules")) {
            for (JsonElement l : m.getAsJsonObject().getAsJsonArray("lessons")) {
                if (lessonId.equals(str(l.getAsJsonObject(), "lesson_id"))) {
                    return l.getAsJsonObject();
                }
            }
        }
        return null;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = path(request);
        try {
            if (path.equals("v1/modules/download")) {
                return json(200, read("contents.json"));
            }
            if (path.equals("v1/assessment/download") || path.startsWith("v1/assessment/download/")) {
                return json(200, read("assessment.json"));
            }
            if (path.equals("v1/download")) {
                return wordOfTheDay(query(request, "date"));
            }
            if (path.startsWith("lessons/") && path.endsWith(".wav")) {
                String[] parts = path.split("/");
                JsonObject lesson = parts.length == 3 ? lesson(parts[1]) : null;
                String sentence = lesson == null ? null : sentenceOf(lesson, parts[2]);
                if (sentence == null) {
                    return error(404, "No such audio");
                }
                return new MockResponse().setResponseCode(200).setHeader("Content-Type", "audio/wav")
                        .setBody(new Buffer().write(SpeechServer.tone(sentence)));
            }
            if (path.startsWith("lessons/") && path.endsWith(".json")) {
                JsonObject lesson = lesson(path.substring("lessons/".length(), path.length() - ".json".length()));
                return lesson == null ? error(404, "No such lesson") : json(200, lesson);
            }
            if (path.startsWith("lessons/") && path.endsWith(".tgz")) {
                String lessonId = path.substring("lessons/".length(), path.length() - ".tgz".length());
                JsonObject lesson = lesson(lessonId);
                JsonObject info = lessonInfo(lessonId);
                if (lesson == null || info == null) {
                    return error(404, "No such lesson");
                }
                String resourcePath = str(info, "resource_path");
                return tgz(resourcePath.substring(resourcePath.indexOf('/') + 1) + "/", lesson);
            }
            if (path.startsWith("karaoke/") && (path.endsWith(".json") || path.endsWith(".wav"))) {
                JsonElement song = read(path.substring(0, path.lastIndexOf('.')) + ".json");
                if (song == null) {
                    return error(404, "No such song");
                }
                return path.endsWith(".json") ? json(200, song) : new MockResponse().setResponseCode(200)
                        .setHeader("Content-Type", "audio/wav").setBody(new Buffer().write(track(song.getAsJsonObject())));
            }
            if (path.startsWith("word_event_list/") && path.endsWith(".tgz")) {
                String lessonId = path.substring("word_event_list/".length(), path.length() - ".tgz".length());
                JsonObject lesson = lesson("word_event_list", lessonId);
                return lesson == null ? error(404, "No such word list") : tgz(lessonId + "/", lesson);
            }
            return error(404, "Unknown path " + path);
        } catch (IOException | RuntimeException e) {
            return error(500, e.toString());
        }
    }

    /**
     * A lesson of the data set with its reference audio filled in: each exercise's audio_path names
     * the file in the lesson folder and audio_link where this server serves it.
     */
    private JsonObject lesson(String lessonId) throws IOException {
        return lesson("lessons", lessonId);
    }

    private JsonObject lesson(String folder, String lessonId) throws IOException {
        JsonElement e = read(folder + "/" + lessonId + ".json");
        if (e == null) {
            return null;
        }
        JsonObject lesson = e.getAsJsonObject();
        for (JsonElement x : lesson.getAsJsonArray("exercises")) {
            JsonObject exercise = x.getAsJsonObject();
            int id = exercise.get("id").getAsInt();
            addAudio(exercise.getAsJsonObject("speaking_content"), folder, lessonId, "audio_" + id + ".wav");
            addAudio(exercise.getAsJsonObject("conversation_content"), folder, lessonId, "question_" + id + ".wav");
            JsonObject listening = exercise.getAsJsonObject("listening_content");
            if (listening != null) {
                for (JsonElement item : listening.getAsJsonArray("items")) {
                    addAudio(item.getAsJsonObject(), folder, lessonId,
                            "option_" + id + "_" + item.getAsJsonObject().get("index").getAsInt() + ".wav");
                }
            }
        }
        return lesson;
    }

    /** The lesson as a .tgz: dir + lesson.json and a tone for each audio file it names. */
    private static MockResponse tgz(String dir, JsonObject lesson) throws IOException {
        ByteArrayOutputStream tgz = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(tgz)) {
            tarEntry(gz, dir + "lesson.json", lesson.toString().getBytes(StandardCharsets.UTF_8));
            for (JsonObject media : media(lesson)) {
                tarEntry(gz, dir + str(media, "audio_path"), SpeechServer.tone(str(media, "sentence")));
            }
            gz.write(new byte[1024]);
        }
        return new MockResponse().setResponseCode(200)
                .setHeader("Content-Type", "application/gzip")
                .setBody(new Buffer().write(tgz.toByteArray()));
    }

    private void addAudio(JsonObject content, String folder, String lessonId, String file) {
        if (content != null && !content.has("audio_path")) {
            content.addProperty("audio_path", file);
            content.addProperty("audio_link", url(folder + "/" + lessonId + "/" + file));
        }
    }

    /** Every part of a lesson that names an audio file: speaking, question and listening option. */
    private static List<JsonObject> media(JsonObject lesson) {
        List<JsonObject> media = new ArrayList<>();
        for (JsonElement x : lesson.getAsJsonArray("exercises")) {
            JsonObject exercise = x.getAsJsonObject();
            for (String part : new String[]{"speaking_content", "conversation_content"}) {
                if (exercise.getAsJsonObject(part) != null) {
                    media.add(exercise.getAsJsonObject(part));
                }
            }
            JsonObject listening = exercise.getAsJsonObject("listening_content");
            if (listening != null) {
                for (JsonElement item : listening.getAsJsonArray("items")) {
                    media.add(item.getAsJsonObject());
                }
            }
        }
        return media;
    }

    private static String sentenceOf(JsonObject lesson, String audioFile) {
        for (JsonObject media : media(lesson)) {
            if (audioFile.equals(str(media, "audio_path"))) {
                return str(media, "sentence");
            }
        }
        return null;
    }

    /** A silent A-law track (8 kHz, one byte a sample) lasting to 2.5 s after the song's last line ends. */
    private static byte[] track(JsonObject song) {
        long endMs = 0;
        for (JsonElement line : song.getAsJsonArray("singalong")) {
            String[] time = str(line.getAsJsonObject(), "end_time").split(":");
            endMs = Math.max(endMs, Long.parseLong(time[0]) * 60000 + Math.round(Double.parseDouble(time[1]) * 1000));
        }
        int rate = 8000;
        int dataBytes = (int) ((endMs + 2500) * rate / 1000);
        ByteArrayOutputStream wav = new ByteArrayOutputStream(44 + dataBytes);
        SpeechServer.writeWavHeader(wav, 6, rate, 8, dataBytes);
        for (int i = 0; i < dataBytes; i++) {
            wav.write(0xD5);
        }
        return wav.toByteArray();
    }

    /** The word of the day: one exercise of the data set, chosen by the date. */
    private MockResponse wordOfTheDay(String date) throws IOException {
        if (date == null || date.isEmpty()) {
            return error(400, "date is required");
        }
        JsonArray all = new JsonArray();
        File[] files = new File(dataDir, "lessons").listFiles((d, n) -> n.endsWith(".json"));
        if (files != null) {
            java.util.Arrays.sort(files);
            for (File f : files) {
                for (JsonElement x : read("lessons/" + f.getName()).getAsJsonObject().getAsJsonArray("exercises")) {
                    if (x.getAsJsonObject().has("speaking_content") && !x.getAsJsonObject().has("conversation_content")) {
                        all.add(x);
                    }
                }
            }
        }
        if (all.size() == 0) {
            return error(404, "No content");
        }
        JsonObject exercise = all.get(Math.floorMod(date.hashCode(), all.size())).getAsJsonObject();
        JsonObject speaking = exercise.getAsJsonObject("speaking_content");
        JsonObject challenge = new JsonObject();
        challenge.addProperty("sentence", str(speaking, "sentence"));
        challenge.addProperty("transcription", str(speaking, "transcription"));
        challenge.add("phonemes", speaking.get("phonemes"));
        challenge.add("stress_markers", speaking.get("stress_markers"));
        challenge.add("description", speaking.get("description"));
        challenge.addProperty("global_hint", str(speaking, "global_hint"));
        JsonObject o = new JsonObject();
        o.addProperty("challenge_id", "wad_" + date);
        o.addProperty("date", date);
        o.add("challenge", challenge);
        o.addProperty("game_type", str(exercise, "game_type"));
        return json(200, o);
    }

    /** One tar entry (header, content, padding) for a regular file. */
    static void tarEntry(GZIPOutputStream gz, String name, byte[] content) throws IOException {
        byte[] header = new byte[512];
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(n, 0, header, 0, Math.min(n.length, 100));
        octal(header, 100, 8, 0644);
        octal(header, 108, 8, 0);
        octal(header, 116, 8, 0);
        octal(header, 124, 12, content.length);
        octal(header, 136, 12, System.currentTimeMillis() / 1000);
        header[156] = '0';
        byte[] magic = "ustar\u000000".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(magic, 0, header, 257, magic.length);
        for (int i = 148; i < 156; i++) {
            header[i] = ' ';
        }
        long sum = 0;
        for (byte b : header) {
            sum += b & 0xff;
        }
        octal(header, 148, 7, sum);
        header[155] = ' ';
        gz.write(header);
        gz.write(content);
        gz.write(new byte[(512 - content.length % 512) % 512]);
    }

    private static void octal(byte[] buf, int offset, int length, long value) {
        String s = Long.toOctalString(value);
        while (s.length() < length - 1) {
            s = "0" + s;
        }
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(b, 0, buf, offset, length - 1);
        buf[offset + length - 1] = 0;
    }
}
