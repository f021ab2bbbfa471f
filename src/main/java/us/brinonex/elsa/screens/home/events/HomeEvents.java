/*
 * Holds only the Listener for content, purchase and profile updates. It cannot be instantiated.
 */
package us.brinonex.elsa.screens.home.events;

public final class HomeEvents {

    private HomeEvents() {
    }

    public interface Listener {
        void onContentUpdated();

        void onPurchaseUpdated();

        void onProfileUpdated();
    }
}
