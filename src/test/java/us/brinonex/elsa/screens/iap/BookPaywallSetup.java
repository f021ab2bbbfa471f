package us.brinonex.elsa.screens.iap;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Collections;

import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.user.UserProfile;
import us.brinonex.elsa.user.UserProfileType;

/** What each book paywall test starts from: a signed-in e-mail learner and the book list in remote config. */
final class BookPaywallSetup {
    private BookPaywallSetup() {
    }

    static void signInWithBooks(String books) {
        GlobalContext.bind(GlobalContext.APP_CONTEXT, ApplicationProvider.getApplicationContext());
        Preference preference = new Preference(ApplicationProvider.getApplicationContext());
        preference.updateUserProfile(new UserProfile("u1", "learner", "en", 0f, true, false, null, null, true, true,
                "learner@example.com", UserProfileType.EMAIL_USER, false, null, null, false, null, -1, -1, null));
        GlobalContext.bind(GlobalContext.PREFS, preference);
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setDefaults(Collections.<String, Object>singletonMap("book_store_config", books));
        GlobalContext.bind(GlobalContext.FIREBASE_REMOTE_CONFIG, remoteConfig);
    }

    static void clear() {
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>emptyMap());
        GlobalContext.onExit();
    }
}
