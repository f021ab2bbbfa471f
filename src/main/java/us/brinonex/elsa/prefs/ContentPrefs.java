package us.brinonex.elsa.prefs;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import us.brinonex.elsa.api.content.server.model.ElsaContents;
import us.brinonex.elsa.api.content.server.model.LessonInfo;
import us.brinonex.elsa.api.content.server.model.Topic;
import us.brinonex.elsa.config.AppDirectoryPath;
import us.brinonex.elsa.content.holder.LocalLesson;
import us.brinonex.elsa.screens.home.model.ExploreTopicModel;
import us.brinonex.elsa.utils.FileUtils;
import us.brinonex.elsa.utils.ListUtils;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Wraps SharedPreferences with Gson so app contents, local lessons and last played topic ids are
 * stored as JSON strings under fixed keys.
 */
public class ContentPrefs {
    private final SharedPreferences prefs;
    private final Gson gson;

    ContentPrefs(SharedPreferences prefs, Gson gson) {
        this.prefs = prefs;
        this.gson = gson;
        clearObsoleteKeys();
    }

    /**
     * Keys without the ".v1" suffix are an older layout; finding "local.lessons.key" wipes that
     * whole set once, so stale data is never read through the current keys.
     */
    private void clearObsoleteKeys() {
        if (prefs != null && prefs.contains("local.lessons.key")) {
            prefs.edit().remove("elsa.contents.key").apply();
            prefs.edit().remove("content.updated.time.key").apply();
            prefs.edit().remove("local.lessons.key").apply();
            prefs.edit().remove("user.state.key").apply();
            prefs.edit().remove("persisted.native.percentage.key.v1").apply();
        }
        // "user.state.key.v1" is removed on its own because its presence does not depend on the
        // older "local.lessons.key".
        if (prefs != null && prefs.contains("user.state.key.v1")) {
            prefs.edit().remove("user.state.key.v1").apply();
        }
    }

    /*
     * Clear all the data in prefs.
     */
    public void clear() {
        updateAppContents(null);
        saveLocalLessons(null);
    }

    public ElsaContents getAppContents() {
        // A missing key gives null, and Gson returns null for null input, so callers must handle a
        // null ElsaContents.
        String json = prefs.getString("elsa.contents.key.v1", null);
        return gson.fromJson(json, ElsaContents.class);
    }

    public void updateAppContents(ElsaContents incomingContents) {
        prefs.edit().putString("elsa.contents.key.v1", gson.toJson(incomingContents)).apply();
        // -1 marks "no contents"; it matches the default returned by getContentUpdatedTime when
        // nothing was ever saved.
        saveContentUpdatedTime(incomingContents == null ? -1 : System.currentTimeMillis());
        // Lessons are rebuilt only on a real update, so clearing contents with null leaves the
        // saved lesson list to saveLocalLessons(null).
        if (incomingContents != null) {
            updateLocalLessons(incomingContents);
        }
    }

    // Removes the saved topic ids that are no longer present in the downloaded topics.
    public void updateSavedTopicsAfterContentDownload(List<Topic> incomingTopics) {
        Type listType = new TypeToken<ArrayList<String>>() {
        }.getType();
        String json = prefs.getString("last.played.topics.key", null);

        List<String> deletedTopicIds = new ArrayList<>();

        if (json != null) {
            List<String> savedTopicIds = gson.fromJson(json, listType);
            // Nothing is pruned when the incoming topic list is empty, so a failed or empty
            // download does not wipe the saved topics.
            if (ListUtils.isNullOrEmpty(savedTopicIds) || ListUtils.isNullOrEmpty(incomingTopics)) {
                return;
            }

            for (String savedTopicId : savedTopicIds) {
                boolean isTopicAvailable = false;
                for (Topic topic : incomingTopics) {
                    if (StringUtils.equals(savedTopicId, topic.getTopicId())) {
                        isTopicAvailable = true;
                        break;
                    }
                }
                if (!isTopicAvailable) {
                    deletedTopicIds.add(savedTopicId);
                }
            }

            if (!ListUtils.isNullOrEmpty(savedTopicIds)
                    && !ListUtils.isNullOrEmpty(deletedTopicIds)) {
                savedTopicIds.removeAll(deletedTopicIds);
            }

            // Saved order is kept; only ids missing from the incoming topics drop out.
            prefs.edit().putString("last.played.topics.key", gson.toJson(savedTopicIds)).apply();
        }
    }

    // Rebuilds the saved local lessons from the incoming contents.
    //
    // Steps:
    // 1. Get the saved local lessons, if any.
    // 2. Get the lessons (modules->lessons) from ElsaContents.
    // 3. Create local lessons from ElsaContents, keeping the saved best score.
    // 4. If incoming "updated" != saved "updated", delete all the files under the lesson.
    // 5. Save list of local lessons into Shared Preferences.
    private void updateLocalLessons(ElsaContents incomingContents) {
        List<LocalLesson> savedLocalLessons = getSavedLocalLessons();
        // With no saved lessons there are no best scores or old files to carry over, so the list
        // is not built here.
        if (savedLocalLessons == null || savedLocalLessons.isEmpty()) {
            return;
        }

        // An empty module list would save an empty lesson list and lose every best score, so it is
        // skipped.
        if (incomingContents.getModules().isEmpty()) {
            return;
        }

        List<LocalLesson> localLessons = new ArrayList<>();
        for (us.brinonex.elsa.api.content.server.model.Module module : incomingContents.getModules()) {
            for (LessonInfo lessonInfo : module.getLessons()) {
                // Module id must match exactly while the lesson id match ignores case, as in
                // findLessonTrackerIndex.
                LocalLesson savedLesson = findLocalLesson(savedLocalLessons, module.getModuleId(), lessonInfo.getLessonId());
                LocalLesson localLesson;
                localLesson
                        = new LocalLesson(module.getModuleId(),
                        lessonInfo.getSubmoduleId(),
                        lessonInfo.getLessonId(),
                        lessonInfo.getGameType(),
                        lessonInfo.getOrder(),
                        lessonInfo.getDifficultyLevel(),
                        lessonInfo.getName(),
                        lessonInfo.getTitle(),
                        lessonInfo.getAccess(),
                        lessonInfo.getResourcePath(),
                        lessonInfo.getDownloadLink(),
                        lessonInfo.isUnlocked(),
                        lessonInfo.getUpdated(),
                        lessonInfo.getDownloadJsonLink(),
                        lessonInfo.getDescription(),
                        lessonInfo.getNameI18n(),
                        lessonInfo.getTitleI18n(),
                        lessonInfo.getDescriptionI18n(),
                        lessonInfo.getId(),
                        lessonInfo.getReferenceScore());
                if (savedLesson != null) {
                    if (savedLesson.getBest() != null) {
                        localLesson.setBest(savedLesson.getBest());
                    }

                    // Does lesson need to be recreated?
                    if (!StringUtils.isNullOrEmpty(savedLesson.getUpdated())
                            && !savedLesson.getUpdated().equals(localLesson.getUpdated())) {
                        // The path uses the saved lesson's resource path, so files are cleared
                        // where they were stored even if the new path differs.
                        FileUtils.clearDirectory(AppDirectoryPath.APP_MODULES_DIRECTORY_PATH
                                + "/" + savedLesson.getResourcePath());
                    }
                }
                localLessons.add(localLesson);
            }
        }
        // Saved lessons absent from the incoming contents are dropped, because only incoming
        // lessons are put in the list.
        if (!localLessons.isEmpty()) {
            saveLocalLessons(localLessons);
        }
    }

    // Stores the time in milli-seconds when the contents were updated.
    private void saveContentUpdatedTime(long updatedTime) {
        prefs.edit().putLong("content.updated.time.key.v1", updatedTime).apply();
    }

    public long getContentUpdatedTime() {
        return prefs.getLong("content.updated.time.key.v1", -1);
    }

    private LocalLesson findLocalLesson(List<LocalLesson> localLessons, String moduleId, String lessonId) {
        for (LocalLesson localLesson : localLessons) {
            if (localLesson.getModuleId().equals(moduleId) &&
                    localLesson.getLessonId().equalsIgnoreCase(lessonId)) {

                return localLesson;
            }
        }
        return null;
    }

    public List<LocalLesson> getSavedLocalLessons() {
        Type listType = new TypeToken<ArrayList<LocalLesson>>() {
        }.getType();
        String json = prefs.getString("local.lessons.key.v1", null);
        if (json != null) {
            return gson.fromJson(json, listType);
        }
        return null;
    }

    public void saveLocalLessons(List<LocalLesson> lessons) {
        prefs.edit().putString("local.lessons.key.v1", gson.toJson(lessons)).apply();
    }

    public boolean isContentsAvailable() {
        ElsaContents contents = getAppContents();
        // All three lists must be non-empty; contents with, say, topics but no themes count as
        // unavailable.
        return contents != null && !ListUtils.isNullOrEmpty(contents.getTopics())
                && !ListUtils.isNullOrEmpty(contents.getModules())
                && !ListUtils.isNullOrEmpty(contents.getThemes());
    }

    public void resetAppContents() {
        updateAppContents(null);
    }

    // If the topic is already played, push it to first index of the saved list.
    // Most recent lesson should be displayed first.
    // If percentage is 100, don't save. Remove it if it already exists.
    public void saveLastPlayedTopic(String topicId, int percentage) {
        if (StringUtils.isNullOrEmpty(topicId)) {
            return;
        }

        List<String> savedTopicIds = getSavedTopics();

        // On first use the topic is stored even at 100 percent, unlike the empty-list case below.
        if (savedTopicIds == null) {
            savedTopicIds = new ArrayList<>();
            savedTopicIds.add(topicId);
        } else if (savedTopicIds.isEmpty()) {
            if (percentage < 100) {
                savedTopicIds.add(topicId);
            }
        } else {
            String savedTopicId = findSavedTopic(savedTopicIds, topicId);
            if (!StringUtils.isNullOrEmpty(savedTopicId)) {
                if (percentage < 100) {
                    // The stored copy is removed before re-adding so the id appears once and moves
                    // to index 0. At 100 percent it is only removed.
                    savedTopicIds.remove(savedTopicId);
                    savedTopicIds.add(0, topicId);
                } else {
                    savedTopicIds.remove(savedTopicId);
                }
            } else {
                if (percentage < 100) {
                    savedTopicIds.add(0, topicId);
                }
            }
        }

        prefs.edit().putString("last.played.topics.key", gson.toJson(savedTopicIds)).apply();
    }

    public List<String> getSavedTopics() {
        Type listType = new TypeToken<ArrayList<String>>() {
        }.getType();
        String json = prefs.getString("last.played.topics.key", null);
        // Returns null when nothing is stored, which saveLastPlayedTopic treats apart from an
        // empty list.
        return gson.fromJson(json, listType);
    }

    public void clearSavedTopicIds() {
        prefs.edit().putString("last.played.topics.key", null).apply();
    }

    public List<ExploreTopicModel> getLastPlayedTopics() {
        Type listType = new TypeToken<ArrayList<ExploreTopicModel>>() {
        }.getType();
        // The same key holds a JSON list of id strings, yet here it is read as a list of
        // ExploreTopicModel.
        String json = prefs.getString("last.played.topics.key", null);
        if (json != null) {
            return gson.fromJson(json, listType);
        } else {
            return new ArrayList<>();
        }
    }

    private String findSavedTopic(List<String> savedTopicIds, String topicId) {
        for (String savedTopicId : savedTopicIds) {
            if (StringUtils.equals(savedTopicId, topicId)) {
                return savedTopicId;
            }
        }
        return null;
    }
}
