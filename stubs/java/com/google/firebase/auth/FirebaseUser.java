// Stand-in for Firebase Authentication's signed-in user (not served by Maven Central). Its id
// token is an unsigned JWT naming the user (user_id, sub), issued locally.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class FirebaseUser {
    private final String uid;
    private final String email;
    private final String displayName;
    private final FirebaseUserMetadata metadata;

    FirebaseUser(String uid, String email, String displayName, FirebaseUserMetadata metadata) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
        this.metadata = metadata;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Sign-in here carries no profile picture.
     */
    public android.net.Uri getPhotoUrl() {
        return null;
    }

    public FirebaseUserMetadata getMetadata() {
        return metadata;
    }

    /**
     * forceRefresh is ignored and every call builds a new token, while the real SDK caches a
     * signed token until it nears expiry.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        try {
            long now = System.currentTimeMillis() / 1000;
            JSONObject claims = new JSONObject()
                    .put("user_id", uid)
                    .put("sub", uid)
                    .put("iat", now)
                    .put("exp", now + 3600);
            if (email != null) {
                claims.put("email", email);
            }
            Base64.Encoder enc = Base64.getUrlEncoder().withoutPadding();
            String token = enc.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                    + "." + enc.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
            return Tasks.forResult(new GetTokenResult(token));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
