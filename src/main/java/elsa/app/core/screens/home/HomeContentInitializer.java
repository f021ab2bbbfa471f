/*
 * Rebinds the loaded contents across the app through ContentLoader's static bindContentsGlobally
 * call; the class itself keeps no state.
 */
package elsa.app.core.screens.home;

import us.brinonex.elsa.content.holder.ContentLoader;

/**
 * After a content download, binds the new contents and their lessons for the home screen.
 */
public class HomeContentInitializer {

    public void initialize() {
        ContentLoader.bindContentsGlobally(null, true);
    }
}
