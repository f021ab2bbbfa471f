package us.brinonex.elsa.screens.home.model;

import java.util.List;

/**
 * Planet data; everything is fixed at construction except the astronaut flag, which can only be
 * switched on.
 */
public class PlanetModel {

    private final String name;
    private final String themeId;
    private final String iconLink;
    private final String difficultyInfo;
    private final int scorePercentage;
    private final List<us.brinonex.elsa.api.content.server.model.Module> moduleList;
    private final int finishedLessonCount;
    private final int totalLessonCount;
    private final boolean conquered;
    private boolean astronautGuyEnabled;

    /**
     * The argument order puts the total lesson count before the completed count.
     */
    public PlanetModel(String name, String themeId,
                       String iconLink, String difficultyInfo, int scorePercentage,
                       List<us.brinonex.elsa.api.content.server.model.Module> moduleList, int totalLessonCount, int completedLesson,
                       boolean conquered, boolean astronautGuyEnabled) {
        this.name = name;
        this.themeId = themeId;
        this.iconLink = iconLink;
        this.difficultyInfo = difficultyInfo;
        this.scorePercentage = scorePercentage;
        this.moduleList = moduleList;
        this.finishedLessonCount = completedLesson;
        this.totalLessonCount = totalLessonCount;
        this.conquered = conquered;
        this.astronautGuyEnabled = astronautGuyEnabled;
    }

    public String getDifficultyInfo() {
        return difficultyInfo;
    }

    public int getFinishedLessonCount() {
        return finishedLessonCount;
    }

    public String getIconLink() {
        return iconLink;
    }

    public List<us.brinonex.elsa.api.content.server.model.Module> getModuleList() {
        return moduleList;
    }

    public String getName() {
        return name;
    }

    public int getScorePercentage() {
        return scorePercentage;
    }

    public String getThemeId() {
        return themeId;
    }

    public int getTotalLessonCount() {
        return totalLessonCount;
    }

    public boolean isAstronautGuyEnabled() {
        return astronautGuyEnabled;
    }

    public boolean isConquered() {
        return conquered;
    }

    /**
     * There is no way to switch the flag back off.
     */
    public void setAstronautGuyEnabled() {
        this.astronautGuyEnabled = true;
    }
}
