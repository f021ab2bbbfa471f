/*
 * Shows one OK dialog after a level. If the level manager reports a level after levelId in the
 * category, the message names that level. Otherwise the message says the whole category is
 * finished.
 */
package us.brinonex.elsa.screens.popup;

import android.app.Activity;

import us.brinonex.elsa.R;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.level.LevelCategory;
import us.brinonex.elsa.level.LevelManager;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Tells the user, after a level, that the category's next level is open to them, or that they
 * have played every level of the category.
 */
public class LevelUnlockNotifier {
    private final Activity activity;

    public LevelUnlockNotifier(Activity activity) {
        this.activity = activity;
    }

    public void show(String category, int levelId) {
        LevelManager levelManager = GlobalContext.get(GlobalContext.LEVEL_MANAGER);
        LevelCategory levelCategory = LevelCategory.fromCategory(category);
        // A missing manager or an unknown category counts as having no next level, so the finished
        // message is shown.
        boolean hasNext = levelManager != null && levelCategory != null && levelManager.hasNextLevel(levelCategory, levelId);
        // The category as its lobby tile names it.
        String name = levelCategory == null ? category
                : StringUtils.getStringFromKey(activity, "lobby_category_" + levelCategory.getCategory(), category);
        // The name comes from the key lobby_category_ plus the category's own name, and the raw
        // category text is passed as the fallback. It is used directly when the category is
        // unknown. For level 3 with a next level, the message names level 4.
        String message = hasNext ? activity.getString(R.string.level_unlocked_message, levelId + 1, name)
                : activity.getString(R.string.category_finished_message, name);
        AlertUtils.showOkDialog(activity, activity.getString(R.string.level_unlocked_title), message, null);
    }
}
