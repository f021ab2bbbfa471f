/*
 * Stand-in for the app's Firestore functions server, on localhost at BuildConfig.FIRESTORE_PROD_URL:
 * deleting a custom list (api/v1/custom-list/{id}). It acts on the in-process Firestore stand-in
 * and only for the list's author, named by the x-firebase-token id token. Weekly challenges
 * (api/v1/weekly-challenges) are the ones a test hands it; with none, 404. Raffle draws are not
 * served (404).
 */
package stubs.servers;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class FirestoreFunctionsServer extends JsonServer {
    private volatile JsonObject weeklyChallenges;

    public void setWeeklyChallenges(JsonObject weeklyChallenges) {
        this.weeklyChallenges = weeklyChallenges;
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
            JsonObject challenges = weeklyChallenges;
            return challenges == null ? error(404, "No weekly challenges") : json(200, challenges);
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
