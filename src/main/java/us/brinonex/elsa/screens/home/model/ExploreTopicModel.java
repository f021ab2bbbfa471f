package us.brinonex.elsa.screens.home.model;

import java.util.List;

/**
 * Topic data for the explore screen; the newTopic flag is set only through setNew and defaults to
 * false.
 */
public class ExploreTopicModel {
    private String name;
    private String bgImageLink;
    private int progress;
    private List<String> moduleIds;
    private String topicId;
    private String imageLink;
    private boolean newTopic;
    private int finishedLessonsCount;
    private int totalLessonsCount;

    /**
     * Lesson counts default to 0 when not given.
     */
    public ExploreTopicModel(String topicId, String name, String bgImageLink,
                             int progress, List<String> moduleIds, String imageLink) {
        this(topicId, name, bgImageLink, progress, moduleIds, imageLink, 0, 0);
    }

    /**
     * The argument order (topicId first) differs from the field order.
     */
    public ExploreTopicModel(String topicId, String name, String bgImageLink,
                             int progress, List<String> moduleIds,
                             String imageLink, int finishedLessonsCount, int totalLessonsCount) {
        this.name = name;
        this.bgImageLink = bgImageLink;
        this.progress = progress;
        this.moduleIds = moduleIds;
        this.topicId = topicId;
        this.imageLink = imageLink;
        this.totalLessonsCount = totalLessonsCount;
        this.finishedLessonsCount = finishedLessonsCount;
    }

    public String getBgImageLink() {
        return bgImageLink;
    }

    public int getFinishedLessonsCount() {
        return finishedLessonsCount;
    }

    public String getImageLink() {
        return imageLink;
    }

    public List<String> getModuleIds() {
        return moduleIds;
    }

    public String getName() {
        return name;
    }

    public int getProgress() {
        return progress;
    }

    public String getTopicId() {
        return topicId;
    }

    public int getTotalLessonsCount() {
        return totalLessonsCount;
    }

    public boolean isNew() {
        return newTopic;
    }

    public void setBgImageLink(String bgImageLink) {
        this.bgImageLink = bgImageLink;
    }

    public void setFinishedLessonsCount(int finishedLessonCount) {
        this.finishedLessonsCount = finishedLessonCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNew(boolean newTopic) {
        this.newTopic = newTopic;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setTotalLessonsCount(int totalLessonCount) {
        this.totalLessonsCount = totalLessonCount;
    }
}
