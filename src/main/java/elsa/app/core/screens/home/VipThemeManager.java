/*
 * Clears the VIP event popup mark on every update call while no VIP event model is present. A null
 * preference store makes update do nothing, and this class only ever clears the mark, never sets
 * it.
 */
package elsa.app.core.screens.home;

import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.helper.ExploreNewReleasesHelper;

/**
 * Keeps the VIP event popup state in step with remote config: once no VIP event is offered, the
 * shown mark is cleared so the next event's popup shows again.
 */
public class VipThemeManager {
    private final Preference prefs;

    public VipThemeManager(Preference prefs) {
        this.prefs = prefs;
    }

    public void update() {
        if (prefs != null && ExploreNewReleasesHelper.Companion.getVipEventModel() == null) {
            prefs.setVipEventPopupStatus(false);
        }
    }
}
