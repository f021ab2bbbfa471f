/*
 * A JUnit rule that builds each paywall test's world before the test and takes it down afterwards.
 * before() resets the billing shadow and loads the given products with their prices in micros. It
 * then stores a signed-in user profile, puts the book list under "book_store_config" in the
 * remote-config defaults and starts the user server at the build's user server URL. after() stops
 * the server, empties the remote-config defaults and clears GlobalContext.
 */
package us.brinonex.elsa.screens.iap;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.rules.ExternalResource;

import java.util.Collections;

import us.brinonex.elsa.BuildConfig;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.user.UserProfile;
import us.brinonex.elsa.user.UserProfileType;

/**
 * What each book paywall test starts from: the store's products (sku, "$price" pairs), a signed-in e-mail
 * learner, the book list in remote config and the user server that purchases are posted to.
 */
final class BookPaywallSetup extends ExternalResource {
    /**
     * Package-visible so tests can count the purchases posted to it after a flow.
     */
    final PaywallUserServer userServer = new PaywallUserServer();
    private final String books;
    /**
     * Alternates sku and price, e.g. "hc_unit_1_book", "$2.00"; an odd count makes before() read
     * past the end and throw ArrayIndexOutOfBoundsException.
     */
    private final String[] productsAndPrices;

    BookPaywallSetup(String books, String... productsAndPrices) {
        this.books = books;
        this.productsAndPrices = productsAndPrices;
    }

    @Override
    protected void before() throws Throwable {
        ShadowPlayStore.reset();
        for (int i = 0; i < productsAndPrices.length; i += 2) {
            String price = productsAndPrices[i + 1];
            // Drops the first character and scales to micros: "$3.99" parses to 3.99, and 3.99 ×
            // 1,000,000 is 3990000.0000000005 in double arithmetic, so Math.round gives 3990000
            // instead of a fractional count.
            ShadowPlayStore.addProduct(productsAndPrices[i], price, Math.round(Double.parseDouble(price.substring(1)) * 1_000_000));
        }
        GlobalContext.bind(GlobalContext.APP_CONTEXT, ApplicationProvider.getApplicationContext());
        Preference preference = new Preference(ApplicationProvider.getApplicationContext());
        preference.updateUserProfile(new UserProfile("u1", "learner", "en", 0f, true, false, null, null, true, true,
                "learner@example.com", UserProfileType.EMAIL_USER, false, null, null, false, null, -1, -1, null));
        GlobalContext.bind(GlobalContext.PREFS, preference);
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // The screens under test read their books from this key, so the JSON handed to the rule
        // decides which topics and products exist.
        remoteConfig.setDefaults(Collections.<String, Object>singletonMap("book_store_config", books));
        GlobalContext.bind(GlobalContext.FIREBASE_REMOTE_CONFIG, remoteConfig);
        userServer.start(BuildConfig.USER_SERVER_URL);
    }

    @Override
    protected void after() {
        try {
            userServer.stop();
        } catch (Exception e) {
            // after() cannot throw checked exceptions, so a failure to stop is rethrown unchecked
            // and still fails the test.
            throw new IllegalStateException(e);
        }
        // FirebaseRemoteConfig.getInstance returns one shared instance, so without this one test's
        // books would still be the defaults in the next.
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>emptyMap());
        GlobalContext.onExit();
    }
}
