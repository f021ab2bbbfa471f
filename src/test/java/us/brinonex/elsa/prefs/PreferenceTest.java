/*
 * Writes a user profile and session info through one Preference and reads them through a second
 * Preference on the same application, which shows that the data lives in storage and not in the
 * instance. The tests also check that a Facebook profile comes back as that subtype, and what a
 * store with nothing written returns. Robolectric gives each test a fresh application, so every
 * test starts from empty storage.
 */
package us.brinonex.elsa.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.brinonex.elsa.user.FacebookUserProfile;
import us.brinonex.elsa.user.UserProfile;
import us.brinonex.elsa.user.UserProfileType;
import us.brinonex.elsa.user.UserSessionInfo;

@RunWith(RobolectricTestRunner.class)
public class PreferenceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void profileAndSessionSurviveANewStore() {
        Preference preference = new Preference(context);
        // Of the many constructor values, only the user id, the profile type, the native score
        // 71.5 and the learning purpose "work" are checked after the reload.
        UserProfile profile = new UserProfile("u1", "learner", "Vietnamese", 71.5f, true, false, null, null, true, false,
                "learner@example.com", UserProfileType.EMAIL_USER, false, null, "VN", false, "2026-01-02", 3, 2, "work");
        preference.updateUserProfile(profile);
        preference.setUserSessionInfo(new UserSessionInfo(true, "token", "refresh", 5L));

        Preference reopened = new Preference(context);
        UserProfile stored = reopened.getUserProfile();
        assertEquals("u1", stored.getUserId());
        assertEquals(UserProfileType.EMAIL_USER, stored.getUserType());
        assertEquals(71.5f, stored.getNativeScore(), 0f);
        assertEquals("work", stored.getLearningPurpose());
        assertEquals("token", reopened.getUserSessionInfo().getSessionToken());
        assertTrue(reopened.getUserSessionInfo().isUserLoggedIn());
    }

    @Test
    public void facebookProfileIsReadBackWithItsFacebookFields() {
        Preference preference = new Preference(context);
        preference.updateUserProfile(new FacebookUserProfile("u2", "fb", "fb@example.com", "English", "fb-42", "Fb Name"));

        UserProfile stored = new Preference(context).getUserProfile();
        assertTrue(stored instanceof FacebookUserProfile);
        assertEquals("Fb Name", ((FacebookUserProfile) stored).getFacebookName());

        // Overwriting with a plain dummy profile must also drop the Facebook subtype on reload, so
        // the restored type follows the latest write.
        preference.updateUserProfile(UserProfile.getDummyProfile("u3"));
        assertFalse(new Preference(context).getUserProfile() instanceof FacebookUserProfile);
    }

    @Test
    public void withoutASessionTheStoreGivesALoggedOutPlaceholder() {
        Preference preference = new Preference(context);
        // Without a stored session, the store returns a logged-out object with an empty token
        // rather than null. The profile itself is null, and the install counts as fresh.
        UserSessionInfo info = preference.getUserSessionInfo();
        assertFalse(info.isUserLoggedIn());
        assertEquals("", info.getSessionToken());
        assertNull(preference.getUserProfile());
        assertTrue(preference.isFreshInstall());
    }
}
