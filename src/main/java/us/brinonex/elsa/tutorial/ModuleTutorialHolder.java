package us.brinonex.elsa.tutorial;

import java.util.List;

/**
 * Hint states for one module and level pair; the list is kept by reference, so changes to its
 * holders show through here.
 */
public class ModuleTutorialHolder {
    private final String moduleId;
    private final List<TutorialHolder> tutorialHolders;
    private final String levelId;

    public ModuleTutorialHolder(String moduleId, String levelId, List<TutorialHolder> tutorialHolderList) {
        this.moduleId = moduleId;
        this.tutorialHolders = tutorialHolderList;
        this.levelId = levelId;
    }


    public String getLevelId() {
        return levelId;
    }

    public String getModuleId() {
        return moduleId;
    }

    public List<TutorialHolder> getTutorialHolderList() {
        return tutorialHolders;
    }
}
