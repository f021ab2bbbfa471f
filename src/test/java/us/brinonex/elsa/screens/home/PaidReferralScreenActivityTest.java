package us.brinonex.elsa.screens.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.URI;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import us.brinonex.elsa.BuildConfig;
import us.brinonex.elsa.R;
import us.brinonex.elsa.global.GlobalContext;

@RunWith(RobolectricTestRunner.class)
public class PaidReferralScreenActivityTest {
    private MockWebServer userServer;

    @Before
    public void setUp() throws Exception {
        userServer = new MockWebServer();
        userServer.start(InetAddress.getByName("localhost"), URI.create(BuildConfig.USER_SERVER_URL).getPort());
    }

    @After
    public void tearDown() throws Exception {
        userServer.shutdown();
        GlobalContext.onExit();
    }

    @Test
    public void referralLinkIsFetchedAndShared() throws Exception {
        userServer.enqueue(new MockResponse().setBody("{\"referral_url\":\"https://elsa.test/r/abc\"}"));

        PaidReferralScreenActivity screen = start();
        TextView link = screen.findViewById(R.id.tv_share_link);
        waitUntil(() -> link.getText().length() > 0);

        RecordedRequest request = userServer.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(request.getPath().endsWith("v1/referral/user-referral"));
        assertEquals("https://elsa.test/r/abc", link.getText().toString());
        assertEquals("Get 1 month, your friends get 2 weeks",
                ((TextView) screen.findViewById(R.id.tv_referral_title)).getText().toString());

        screen.findViewById(R.id.share_button).performClick();

        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" https://elsa.test/r/abc"));
        assertNotNull(chooser.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT_INTENT_SENDER));
    }

    @Test
    public void anEmptyLinkIsRefusedAndCanBeRetried() throws Exception {
        userServer.enqueue(new MockResponse().setBody("{\"referral_url\":\"\"}"));
        userServer.enqueue(new MockResponse().setBody("{\"referral_url\":\"https://elsa.test/r/xyz\"}"));

        PaidReferralScreenActivity screen = start();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        TextView link = screen.findViewById(R.id.tv_share_link);
        assertEquals("", link.getText().toString());

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> link.getText().length() > 0);

        assertEquals(2, userServer.getRequestCount());
        assertEquals("https://elsa.test/r/xyz", link.getText().toString());
    }

    private static PaidReferralScreenActivity start() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), PaidReferralScreenActivity.class);
        intent.putExtra("pr.friends.offer", "2 weeks");
        intent.putExtra("pr.referrer.offer", "1 month");
        return Robolectric.buildActivity(PaidReferralScreenActivity.class, intent).setup().get();
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
