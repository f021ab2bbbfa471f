/*
 * Callbacks for a change of the home screen shown, or of its content, purchases or profile.
 */
package us.brinonex.elsa.screens.home.observer;

public interface HomeScreenObserver {
    void onScreenChanged(String screen);

    void onContentUpdated();

    void onPurchaseUpdated();

    void onProfileUpdated();
}
