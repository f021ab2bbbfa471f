/*
 * Gives a Robolectric test a signed-in user through the app's user-server client. signIn registers
 * and logs in one fixed account and stores the session in the given preferences, and
 * signInWithProfile also stores a profile. launchSignedIn first sets up LauncherActivity so that
 * the global preferences exist, then does both and fetches the remote config. The server calls are
 * synchronous execute() calls, so each step has finished before the next one starts.
 */
package us.brinonex.elsa.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.io.IOException;

import us.brinonex.elsa.api.user.server.client.UserServerClientConfig;
import us.brinonex.elsa.api.user.server.client.UserServerClientInterface;
import us.brinonex.elsa.api.user.server.model.Type;
import us.brinonex.elsa.api.user.server.model.post.AccountRegBody;
import us.brinonex.elsa.api.user.server.model.post.LoginBody;
import us.brinonex.elsa.api.user.server.model.receive.LoginResult;
import us.brinonex.elsa.firebase.FirebaseRemoteConfigKeyFetcher;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.main.LauncherActivity;

/**
 * Test helper: registers Ann with e-mail on the user-server stand-in, signs her in and keeps her session
 * in the preferences, as a signed-in app has it.
 */
public final class SignedInAnn {
    private SignedInAnn() {
    }

    public static LoginResult signIn(Preference prefs) throws IOException {
        UserServerClientInterface users = UserServerClientConfig.getUserServerInterface();
        // The registration response is not inspected, so only the login that follows decides
        // whether the helper succeeds.
        users.accountRegCall(new AccountRegBody(Type.BASIC.getType(), "Ann", "en", null, "ann@example.com",
                "s3cret!", true, null, "device-1", null, null, null)).execute();
        // An error response leaves body() null, and the next line then throws
        // NullPointerException.
        LoginResult login = users.login(new LoginBody("ann@example.com", "s3cret!", "device-1")).execute().body();
        prefs.setUserSessionInfo(new UserSessionInfo(true, login.getSessionToken(), login.getRefreshToken(),
                System.currentTimeMillis()));
        return login;
    }

    /** Signs Ann in as {@link #signIn} does and keeps her e-mail profile, as the app has it after sign-in. */
    public static LoginResult signInWithProfile(Preference prefs) throws IOException {
        LoginResult login = signIn(prefs);
        // Only the user id comes from the server; the name, language and e-mail repeat the values
        // registered above.
        prefs.updateUserProfile(new UserProfile(login.getProfile().getUserId(), "Ann", "en", 0f, true, false, null, null, true, true,
                "ann@example.com", UserProfileType.EMAIL_USER, false, null, null, false, null, -1, -1, null));
        return login;
    }

    /**
     * Starts the app from its launcher and signs Ann in with her profile, as above, and fetches the
     * remote config as home's status check does; returns the app's preferences. The intro the launcher opened before
     * the sign-in is taken off the started screens, which a test reads last-started first.
     */
    public static Preference launchSignedIn() throws IOException {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(launcher).getNextStartedActivity();
        // Read only after the launcher is set up, so the sign-in writes into the preferences the
        // app holds in GlobalContext.
        Preference prefs = GlobalContext.get(GlobalContext.PREFS);
        signInWithProfile(prefs);
        fetchRemoteConfig(launcher);
        return prefs;
    }

    /** Fetches and activates the config server's values through the app's fetcher, as home's status check does. */
    public static void fetchRemoteConfig(Activity activity) {
        new FirebaseRemoteConfigKeyFetcher(activity).execute(() -> { });
        // Idling the main looper runs what the fetch queued there, so that work is done before
        // this method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
