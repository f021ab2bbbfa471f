/*
 * Tests the user-server Retrofit client against a local UserServer, started on the build's
 * user-server URL before each test and stopped after. setUp binds the application context and a
 * Preference into GlobalContext before the client is used. The second test reads the refreshed
 * session back from that Preference. tearDown stops the server and then calls
 * GlobalContext.onExit. The first test checks the status codes of sign-up and sign-in; the second
 * stores an expired session and checks that CustomCallback refreshes it.
 */
package us.brinonex.elsa.api.user.server.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;
import stubs.servers.UserServer;
import us.brinonex.elsa.BuildConfig;
import us.brinonex.elsa.api.user.server.model.Type;
import us.brinonex.elsa.api.user.server.model.post.AccountRegBody;
import us.brinonex.elsa.api.user.server.model.post.LoginBody;
import us.brinonex.elsa.api.user.server.model.receive.LoginResult;
import us.brinonex.elsa.api.user.server.model.receive.Profile;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.retrofit.CustomCallback;
import us.brinonex.elsa.user.UserSessionInfo;

/**
 * The app's user-server client against the local user server: sign-up, sign-in, and the session
 * refresh CustomCallback makes on a 401.
 */
@RunWith(RobolectricTestRunner.class)
public class UserServerClientTest {
    private final UserServer server = new UserServer();

    @Before
    public void setUp() throws Exception {
        GlobalContext.bind(GlobalContext.APP_CONTEXT, RuntimeEnvironment.getApplication());
        GlobalContext.bind(GlobalContext.PREFS, new Preference(RuntimeEnvironment.getApplication()));
        server.start(BuildConfig.USER_SERVER_URL);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        GlobalContext.onExit();
    }

    /**
     * Only email and password vary between calls; the type, name, language, device and other
     * arguments stay fixed.
     */
    private static AccountRegBody registration(String email, String password) {
        return new AccountRegBody(Type.BASIC.getType(), "Ann", "en", null, email, password, true,
                null, "device-1", null, null, null);
    }

    @Test
    public void signUpThenOnlyTheRightPasswordSignsIn() throws Exception {
        UserServerClientInterface api = UserServerClientConfig.getUserServerInterface();

        assertEquals(201, api.accountRegCall(registration("ann@example.com", "s3cret!")).execute().code());
        // A second sign-up with the same email is refused with 409, even with a different
        // password.
        assertEquals(409, api.accountRegCall(registration("ann@example.com", "other")).execute().code());

        Response<LoginResult> wrong = api.login(new LoginBody("ann@example.com", "wrong", "device-1")).execute();
        assertEquals(401, wrong.code());

        Response<LoginResult> right = api.login(new LoginBody("ann@example.com", "s3cret!", "device-1")).execute();
        assertTrue(right.isSuccessful());
        assertNotNull(right.body().getSessionToken());
        assertEquals("ann@example.com", right.body().getProfile().getEmail());
    }

    @Test
    public void expiredSessionIsRefreshedBeforeTheResponseIsHandedOn() throws Exception {
        UserServerClientInterface api = UserServerClientConfig.getUserServerInterface();
        api.accountRegCall(registration("bob@example.com", "pw123456")).execute();
        LoginResult login = api.login(new LoginBody("bob@example.com", "pw123456", "device-2")).execute().body();

        Preference prefs = GlobalContext.get(GlobalContext.PREFS);
        // The refresh token from the real login is kept, but the session token is replaced by one
        // the server does not know. The client can then recover only through the refresh token.
        prefs.setUserSessionInfo(new UserSessionInfo(true, "expired-token", login.getRefreshToken(), 0L));

        CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the anonymous callback store the code. It stays 0 if failure is
        // called, which fails the assertion.
        final int[] code = {0};
        api.getProfile().enqueue(new CustomCallback<Profile>() {
            @Override
            public void response(Call<Profile> call, Response<Profile> response) {
                code[0] = response.code();
                done.countDown();
            }

            @Override
            public void failure(Call<Profile> call, Throwable t) {
                done.countDown();
            }
        });
        // Callbacks arrive through the main looper, so it is idled between waits of 50 ms, up to
        // 100 times, about 5 seconds in all.
        for (int i = 0; i < 100 && done.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            done.await(50, TimeUnit.MILLISECONDS);
        }

        // The callback still sees the original 401, yet by then the stored session token has
        // changed. A direct call with it then succeeds with 200.
        assertEquals(401, code[0]);
        UserSessionInfo refreshed = prefs.getUserSessionInfo();
        assertNotEquals("expired-token", refreshed.getSessionToken());
        assertEquals(200, api.getProfile().execute().code());
    }
}
