package us.brinonex.elsa.screens.dialogs;

import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;

public class TodayLessonPopUpHelper {

    /**
     * Whether the today-lesson popup may be shown, as stored in the preferences.
     */
    public boolean isEnablePopup() {
        Preference prefs = GlobalContext.get(GlobalContext.PREFS);
        // Missing preferences read as disabled.
        return (prefs != null && prefs.isEnableTodayLessonPopup());
    }

    /**
     * Writes nothing when the preferences are not available, so the setting stays unchanged.
     */
    public void setEnablePopup(boolean checked) {
        Preference prefs = GlobalContext.get(GlobalContext.PREFS);
        if (prefs != null) {
            prefs.setEnableTodayLessonPopup(checked);
        }
    }
}
