/*
 * Stand-in for the app's generic server, on localhost at BuildConfig.BASE_URL_PROD: link
 * references (v1/url: the reference id is derived from the link) and lesson recommendations
 * (the first lessons of the content data set in stubs/data/content, in module order).
 */
package stubs.servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class GenericServer extends JsonServer {
    private final File contents;

    public GenericServer() {
        this(new File(new File(System.getProperty("stubs.data", "stubs/data"), "content"), "contents.json"));
    }

    public GenericServer(File contents) {
        this.contents = contents;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = path(request);
        if (path.equals("v1/url")) {
            String url = query(request, "url");
            if (url == null || url.isEmpty()) {
                return error(400, "url is required");
            }
            JsonObject data = new JsonObject();
            data.addProperty("id", UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)).toString());
            JsonObject o = new JsonObject();
            o.add("data", data);
            return json(200, o);
        }
        if (path.equals("recommendation/recommend")) {
            String n = query(request, "number");
            int number;
            try {
                number = n == null ? 3 : Integer.parseInt(n);
            } catch (NumberFormatException e) {
                return error(400, "number must be a number");
            }
            try {
                JsonObject all = JsonParser.parseString(new String(Files.readAllBytes(contents.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
                JsonArray out = new JsonArray();
                for (JsonElement m : all.getAsJsonArray("modules")) {
                    for (JsonElement l : m.getAsJsonObject().getAsJsonArray("lessons")) {
                        if (out.size() >= number) {
                            break;
                        }
                        JsonObject r = new JsonObject();
                        r.addProperty("lesson_id", str(l.getAsJsonObject(), "lesson_id"));
                        r.addProperty("module_id", str(m.getAsJsonObject(), "module_id"));
                        r.addProperty("is_played", false);
                        r.addProperty("stars", 0);
                        out.add(r);
                    }
                }
                return json(200, out);
            } catch (IOException | RuntimeException e) {
                return error(500, e.toString());
            }
        }
        return error(404, "Unknown path " + path);
    }
}
