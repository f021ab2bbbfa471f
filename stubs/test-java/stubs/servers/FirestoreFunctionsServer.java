/*
 * Stand-in for the app's Firestore functions server, on localhost at BuildConfig.FIRESTORE_PROD_URL:
 * deleting a custom list (api/v1/custom-list/{id}). It acts on the in-process Firestore stand-in
 * and only for the list's author, named by the x-firebase-token id token. Weekly challenges
 * (api/v1/weekly-challenges): a four-week event it holds itself, dated from the clock: one
 * challenge a week (UTC, Monday to Monday), the current week's active, the later ones pending,
 * with the event's prizes and its rules page (api/v1/weekly-challenges/rules), which lists the
 * weeks. Raffle draws are not served (404).
 */
package stubs.servers;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class FirestoreFunctionsServer extends JsonServer {
    private static final long WEEK = 7L * 24 * 60 * 60 * 1000;
    /** The event's weekly challenges in order: type, goal. */
    private static final String[][] WEEKS = {{"complete_lesson", "3"}, {"practice_minutes", "30"},
            {"create_study_set", "1"}, {"invite_friend", "2"}};
    /** The event's prizes in order: value, text key. */
    private static final String[][] PRIZES = {{"$50", "weekly_challenge_first_prize"}, {"$20", "weekly_challenge_second_prize"}};

    /** The event: this week's challenge and the next ones, each numbered by its week since the epoch. */
    private JsonObject weeklyChallenges(long now) {
        long monday = Instant.parse(ClubServer.weekStart(false)).toEpochMilli();
        JsonArray challenges = new JsonArray();
        for (int i = 0; i < WEEKS.length; i++) {
            long start = monday + i * WEEK;
            JsonObject challenge = new JsonObject();
            challenge.addProperty("id", (int) (start / WEEK));
            challenge.addProperty("type", WEEKS[i][0]);
            challenge.addProperty("status", i == 0 ? "active" : "pending");
            challenge.addProperty("goal", Integer.parseInt(WEEKS[i][1]));
            challenge.addProperty("start_date", start);
            challenge.addProperty("end_date", start + WEEK - 1);
            challenge.addProperty("current_timestamp", now);
            challenge.addProperty("feature_id", "weekly_challenge_" + challenge.get("id").getAsInt());
            challenge.addProperty("min_phrases_count", 5);
            challenges.add(challenge);
        }
        JsonArray prizes = new JsonArray();
        for (int i = 0; i < PRIZES.length; i++) {
            JsonObject prize = new JsonObject();
            prize.addProperty("icon_url", "");
            prize.addProperty("prize_value", PRIZES[i][0]);
            prize.addProperty("order", i + 1);
            prize.addProperty("title_lokalise_key", PRIZES[i][1]);
            prizes.add(prize);
        }
        JsonObject eventInfo = new JsonObject();
        eventInfo.addProperty("event_prize", PRIZES[0][0]);
        eventInfo.addProperty("winner_announce_url", "");
        eventInfo.addProperty("rules_url", url("api/v1/weekly-challenges/rules"));
        eventInfo.add("prizes", prizes);
        JsonObject body = new JsonObject();
        body.add("event_info", eventInfo);
        body.add("challenges", challenges);
        return body;
    }

    /** The rules page: each week's challenge, its goal and its dates. */
    private MockResponse rules(JsonObject event) {
        StringBuilder page = new StringBuilder("<html><body><h1>Weekly challenge rules</h1><ol>");
        for (JsonElement e : event.getAsJsonArray("challenges")) {
            JsonObject c = e.getAsJsonObject();
            page.append("<li>").append(str(c, "type")).append(": reach ").append(c.get("goal").getAsInt()).append(" between ")
                    .append(Instant.ofEpochMilli(c.get("start_date").getAsLong())).append(" and ")
                    .append(Instant.ofEpochMilli(c.get("end_date").getAsLong())).append("</li>");
        }
        return new MockResponse().setResponseCode(200).setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody(page.append("</ol></body></html>").toString());
    }

    private static String userOf(String idToken) {
        if (idToken == null) {
            return null;
        }
        String[] parts = idToken.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            // Only the payload segment of the id token is base64url-decoded and read, with no
            // check of its signature, issuer, audience or expiry, all of which Firebase Admin's
            // verifyIdToken checks; any well-formed token naming a user_id passes.
            JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            return str(claims, "user_id");
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = path(request);
        if ("GET".equals(request.getMethod()) && path.equals("api/v1/weekly-challenges")) {
            return json(200, weeklyChallenges(System.currentTimeMillis()));
        }
        if ("GET".equals(request.getMethod()) && path.equals("api/v1/weekly-challenges/rules")) {
            return rules(weeklyChallenges(System.currentTimeMillis()));
        }
        if ("DELETE".equals(request.getMethod()) && path.startsWith("api/v1/custom-list/")) {
            String listId = path.substring("api/v1/custom-list/".length());
            String user = userOf(request.getHeader("x-firebase-token"));
            if (user == null) {
                return error(401, "Not signed in");
            }
            try {
                FirebaseFirestore store = FirebaseFirestore.getInstance();
                DocumentSnapshot list = Tasks.await(store.collection("custom_list").document(listId).get());
                if (!list.exists()) {
                    return error(404, "No such list");
                }
                if (!user.equals(list.getString("author_id"))) {
                    return error(403, "Only the author can delete the list");
                }
                WriteBatch batch = store.batch();
                for (DocumentSnapshot phrase : Tasks.await(store.collection("custom_list/" + listId + "/phrases").get()).getDocuments()) {
                    batch.delete(phrase.getReference());
                }
                for (DocumentSnapshot member : Tasks.await(store.collection("custom_list/" + listId + "/users").get()).getDocuments()) {
                    batch.delete(member.getReference());
                }
                batch.delete(list.getReference());
                Tasks.await(batch.commit());
                JsonObject o = new JsonObject();
                o.addProperty("success", true);
                return json(200, o);
            } catch (Exception e) {
                return error(500, e.toString());
            }
        }
        return error(404, "Unknown path " + path);
    }
}
