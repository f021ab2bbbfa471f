/*
 * Starts the local server stand-ins (user, content, speech, generic, Firestore functions, club, Parse, time) at the addresses the build
 * gives the app (BuildConfig); main() runs them from the test classes for a manual session
 */
package stubs.servers;

import java.io.IOException;

import stubs.parse.ParseServer;
import us.brinonex.elsa.BuildConfig;

public final class LocalServers {
    public final UserServer user = new UserServer();
    public final ContentServer content = new ContentServer();
    public final SpeechServer speech = new SpeechServer();
    public final GenericServer generic = new GenericServer();
    public final FirestoreFunctionsServer functions = new FirestoreFunctionsServer();
    public final ClubServer club = new ClubServer(user);
    public ParseServer parse;
    public final NtpServer time = new NtpServer();

    public LocalServers start() throws IOException {
        user.start(BuildConfig.USER_SERVER_URL);
        content.start(BuildConfig.CONTENT_SERVER_URL);
        speech.start(BuildConfig.SPEECH_SERVER_URL);
        generic.start(BuildConfig.BASE_URL_PROD);
        functions.start(BuildConfig.FIRESTORE_PROD_URL);
        club.start(BuildConfig.CLUB_SERVER_URL);
        parse = new ParseServer(BuildConfig.PARSE_SERVER_URL);
        parse.start();
        time.start();
        return this;
    }

    public void stop() throws IOException {
        user.stop();
        content.stop();
        speech.stop();
        generic.stop();
        functions.stop();
        club.stop();
        parse.stop();
        time.stop();
    }

    public static void main(String[] args) throws Exception {
        new LocalServers().start();
        System.out.println("Local servers running; stop with Ctrl-C.");
        Thread.currentThread().join();
    }
}
