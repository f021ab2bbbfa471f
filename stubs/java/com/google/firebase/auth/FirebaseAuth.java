// Stand-in for Firebase Authentication (not served by Maven Central). There is no auth server:
// a sign-in takes the user id from the token it is given (the "uid" claim of a custom token made
// by the app's user server, the "sub" claim of a Google id token) and keeps that user signed in
// for the process; a token without one fails. Accounts are created on first sign-in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final Map<String, Long> creationTimes = new HashMap<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        // Nothing checks the token's signature or asks a server: a uid claim alone signs the user
        // in, unlike the real service, which verifies the token.
        return signIn(claims(token), "uid");
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return signIn(credential == null ? null : claims(credential.idToken), "sub");
    }

    private synchronized Task<AuthResult> signIn(JSONObject claims, String idClaim) {
        String uid = claims == null ? "" : claims.optString(idClaim, "");
        if (uid.isEmpty()) {
            return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_CUSTOM_TOKEN", "The token names no user."));
        }
        Long created = creationTimes.get(uid);
        if (created == null) {
            created = System.currentTimeMillis();
            creationTimes.put(uid, created);
        }
        String email = claims.optString("email", null);
        String name = claims.optString("name", null);
        currentUser = new FirebaseUser(uid, email, name, new FirebaseUserMetadata(created, System.currentTimeMillis()));
        final FirebaseUser user = currentUser;
        return Tasks.forResult(() -> user);
    }

    /** The JSON payload of a JWT (header.payload.signature), or null when the token is not one. */
    static JSONObject claims(String token) {
        if (token == null) {
            return null;
        }
        String[] parts = token.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            return new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }
}
