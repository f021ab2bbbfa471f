/*
 * JUnit rule and static helpers shared by the SDK tests. before() starts the test ticket server,
 * saves the default uncaught-exception handler and clears the SDK's invalid-key and archived
 * flags. after() closes the SDK screen and the host activity it opened, stops the server and
 * restores the handler. In between, tests use it to open a host activity, open SDK screens one at
 * a time, register users and create answered tickets. They also use it to wait by running the main
 * looper and to find or tap views by their text.
 */
package com.syvinor.shake;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvinor.shake.internal.ServiceLocator;
import com.syvinor.shake.internal.ShakeGlobals;
import com.syvinor.shake.internal.UserRepository;
import com.syvinor.shake.internal.domain.models.CustomField;
import com.syvinor.shake.internal.domain.models.ShakeReport;
import com.syvinor.shake.ui.ShakeActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import stubs.shake.ShakeServer;

/** What each SDK test starts from: the ticket server stand-in at the SDK's address, and a host activity closed afterwards. */
public final class ShakeHost extends ExternalResource {
    /**
     * The key the test server is created with, and the one tests pass to Shake.start.
     */
    public static final String API_KEY = "test-api-key";

    public ShakeServer server;
    public Application app;
    private ActivityController<Activity> host;
    /**
     * At most one SDK screen is open at a time, because open() closes the previous one first.
     */
    private ActivityController<ShakeActivity> screen;
    /**
     * The default handler as it was before the test. It is restored in after() because the crash
     * tests replace it.
     */
    private Thread.UncaughtExceptionHandler crashHandler;

    @Override
    protected void before() throws Throwable {
        // Listens at the address the SDK's build config points to, so the SDK's calls reach this
        // server.
        server = new ShakeServer(BuildConfig.SHAKE_API_URL, API_KEY);
        server.start();
        crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        app = RuntimeEnvironment.getApplication();
        // These SDK flags outlive a test; for example, the wrong-key test leaves the key marked
        // invalid. Clearing them here keeps one test's state out of the next.
        ShakeGlobals.setApiKeyInvalid(false);
        ShakeGlobals.setAppArchived(false);
    }

    /** Opens a plain activity of the host app. */
    public Activity openHost() {
        // setup() takes the activity through create, start and resume, as it would be shown to a
        // user.
        host = Robolectric.buildActivity(Activity.class).setup();
        return host.get();
    }

    public Activity host() {
        return host.get();
    }

    /** Calls Shake.show() and opens the screen it starts, closing the one opened before. */
    public ShakeActivity openShown() throws InterruptedException {
        Shake.show();
        return open(nextStartedActivity());
    }

    /** Opens the SDK screen the app started, closing the one opened before. */
    public ShakeActivity open(Intent opened) {
        closeScreen();
        assertNotNull(opened);
        // The screen is built from the intent the app started, so it sees that intent's extras.
        // Idling afterwards runs whatever it posted while starting.
        screen = Robolectric.buildActivity(ShakeActivity.class, opened).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    /** The SDK screen opened last, to send it to the background and back as the user leaves and returns. */
    public ActivityController<ShakeActivity> screen() {
        return screen;
    }

    private void closeScreen() {
        // There is nothing to close before the first open or after a close.
        if (screen != null) {
            screen.pause().stop().destroy();
            screen = null;
        }
    }

    /** Registers the app user as the host does and waits until the server's id for the user is stored; returns that id. */
    public static String registeredUser(String endUserId) throws InterruptedException {
        UserRepository users = ServiceLocator.getUserRepository();
        Shake.registerUser(endUserId);
        // Waits up to 10 s, because the server-assigned id is stored only after registerUser has
        // returned.
        waitUntil(() -> users.getUser() != null && users.getUser().getUserId() != null);
        return users.getUser().getUserId();
    }

    /** Registers the app user as the host does and sends one ticket, which support answers; returns the ticket's id. */
    public String answeredTicket(String endUserId, String title, String reply) throws Exception {
        ShakeReport report = new ShakeReport();
        report.setReportType("manual");
        // Registering first gives the report the server's user id, so the ticket belongs to that
        // user.
        report.setUserId(registeredUser(endUserId));
        report.setCustomFields(Arrays.asList(new CustomField("title", "Title", title)));
        // Retrofit's execute() runs the request synchronously, so the server holds the ticket when
        // this returns.
        assertTrue(ServiceLocator.getTicketRepository().sendReport(report).execute().isSuccessful());
        // The newest ticket on the server is taken as the one just sent.
        String ticketId = server.getTickets().get(server.getTickets().size() - 1).id;
        server.reply(ticketId, reply);
        return ticketId;
    }

    @Override
    protected void after() {
        // Order: the SDK screen first, then the host, then the server, and last the saved crash
        // handler.
        closeScreen();
        if (host != null) {
            host.pause().stop().destroy();
        }
        server.stop();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    /**
     * Lets Java pass a lambda that calls a Kotlin suspend function, which takes a trailing
     * Continuation when called from Java.
     */
    public interface SuspendCall<T> {
        Object invoke(kotlin.coroutines.Continuation<? super T> continuation);
    }

    @SuppressWarnings("unchecked")
    public static <T> T runBlocking(SuspendCall<T> call) throws InterruptedException {
        // Blocks the calling thread until the suspend call completes, then returns its result cast
        // unchecked to T.
        return (T) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> call.invoke((kotlin.coroutines.Continuation<? super T>) continuation));
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round. A round runs all due main-looper tasks, then
        // sleeps 20 ms so background threads can progress. After 10 s it returns quietly, and the
        // caller's assertions report the failure.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits for the next screen that the app starts; null if none starts within 10 s. */
    public Intent nextStartedActivity() throws InterruptedException {
        // A one-element array, since the lambda can only write through an effectively final
        // holder.
        Intent[] opened = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started screen is seen
        // only once.
        waitUntil(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
        return opened[0];
    }

    /** Taps the view that shows the text: the nearest view holding it that takes clicks. */
    public static void clickText(View root, String text) {
        // The first text view whose whole text equals the text, in depth-first order.
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("No view shows " + text + " in " + texts(root));
        }
        // A text view inside a row may have no listener of its own, so the walk climbs to the
        // nearest ancestor that has one. If none has, it stops at the top view and clicks that.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Idling runs what the click posted, such as the next panel, before the caller reads the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findText(View root, String text) {
        for (TextView view : findAll(root, TextView.class)) {
            if (text.equals(view.getText().toString())) {
                return view;
            }
        }
        return null;
    }

    /** The texts of every text view under the root. */
    public static List<String> texts(View root) {
        List<String> found = new ArrayList<>();
        for (TextView view : findAll(root, TextView.class)) {
            found.add(view.getText().toString());
        }
        return found;
    }

    /** Every view of the type under the root, the root first, each before the views it holds. */
    public static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The root is checked before each child subtree, in child order, which gives a pre-order
        // list.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(findAll(group.getChildAt(i), type));
            }
        }
        return found;
    }
}
