// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid): the Firebase messaging
// service that issues device tokens cannot be reached here, so the token is made on the device
// (a random instance id and key) and kept in the app's preferences for the install.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.SharedPreferences;

import java.security.SecureRandom;
import java.util.Base64;

public class FirebaseInstanceId {
    private static final String PREFS = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        SharedPreferences prefs = ActivityThread.currentApplication().getSharedPreferences(PREFS, 0);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            SecureRandom random = new SecureRandom();
            byte[] id = new byte[8];
            byte[] key = new byte[105];
            random.nextBytes(id);
            random.nextBytes(key);
            Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
            token = encoder.encodeToString(id) + ":APA91b" + encoder.encodeToString(key);
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        // Never null here; the SDK's getToken() returns null until a token has been fetched, and
        // fetches one in the background.
        return token;
    }
}
