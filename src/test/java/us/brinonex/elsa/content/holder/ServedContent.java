/*
 * Unlike ContentHolderTest.loadContents, it does not check that the body is non-null and returns
 * nothing. The list is written to the given prefs before ContentLoader binds it, and the server
 * must already be running.
 */
package us.brinonex.elsa.content.holder;

import java.io.IOException;

import us.brinonex.elsa.api.content.server.client.ContentServerClientConfig;
import us.brinonex.elsa.prefs.Preference;

/** Test helper: the content list fetched from the content server stand-in and bound, as the app loads it. */
public final class ServedContent {
    /**
     * The private constructor keeps this static helper from being instantiated.
     */
    private ServedContent() {
    }

    public static void load(Preference prefs) throws IOException {
        prefs.getContentPrefs().updateAppContents(
                ContentServerClientConfig.getContentServerInterface().getContents().execute().body());
        ContentLoader.bindContentsGlobally();
    }
}
