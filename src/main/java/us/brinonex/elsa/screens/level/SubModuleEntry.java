/*
 * Holder whose three fields are set once in the constructor and read back through getters. The
 * lesson list is stored as passed, not copied, so the caller's later changes to that list show
 * through getLocalLessonEntries.
 */
package us.brinonex.elsa.screens.level;

import java.util.List;

import us.brinonex.elsa.api.content.server.model.Submodule;

/**
 * One level of the lesson list: its submodule, whether all its lessons are unlocked, and its
 * lessons.
 */
public class SubModuleEntry {

    private final Submodule subModule;
    private final boolean fullyUnlocked;
    private final List<LocalLessonEntry> localLessonEntries;

    public SubModuleEntry(Submodule subModule, boolean fullyUnlocked, List<LocalLessonEntry> localLessonEntries) {
        this.subModule = subModule;
        this.fullyUnlocked = fullyUnlocked;
        this.localLessonEntries = localLessonEntries;
    }

    public Submodule getSubModule() {
        return subModule;
    }

    public boolean isFullyUnlocked() {
        return fullyUnlocked;
    }

    public List<LocalLessonEntry> getLocalLessonEntries() {
        return localLessonEntries;
    }
}
