/*
 * Introduces each module once, with the module's name as the title.
 */
package helpers;

import android.app.Activity;

import us.brinonex.elsa.R;
import us.brinonex.elsa.api.content.server.model.Module;
import us.brinonex.elsa.content.holder.ContentHolder;
import us.brinonex.elsa.global.GlobalContext;

/**
 * Introduces a module the first time its lessons are listed.
 */
public class ModuleIntroPopup extends OneTimeGuide {

    private final String moduleId;

    public ModuleIntroPopup(Activity activity, String moduleId) {
        // The key includes the id, so module "m1" uses "module_intro_shown_m1" and each module is
        // tracked on its own.
        super(activity, "module_intro_shown_" + moduleId);
        this.moduleId = moduleId;
    }

    public void show(Runnable onClose) {
        // The stored mark is checked here, so once OK has been pressed a later call shows nothing.
        if (!shouldShow()) {
            return;
        }
        ContentHolder contentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER);
        Module module = contentHolder != null ? contentHolder.getModule(moduleId) : null;
        // A missing content holder, module or name gives an empty title instead of an exception.
        String title = module != null && module.getName() != null ? module.getName() : "";
        show(title, activity.getString(R.string.module_intro_message), onClose);
    }
}
