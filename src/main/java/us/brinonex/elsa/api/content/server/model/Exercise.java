/*
 * Gson model of one exercise: its id, its game and question types, the module and lesson it
 * belongs to, and slots for speaking, conversation and listening content. Only the module and
 * lesson ids have setters, so they can be reassigned after parsing while the other fields stay as
 * read.
 */
package us.brinonex.elsa.api.content.server.model;

import com.google.gson.annotations.SerializedName;

public class Exercise {
    @SerializedName("id")
    private int id;

    @SerializedName("game_type")
    private String gameType;

    @SerializedName("question_type")
    private String questionType;

    @SerializedName("module_id")
    private String moduleId;

    @SerializedName("lesson_id")
    private String lessonId;

    @SerializedName("speaking_content")
    private SpeakingContent speakingContent;

    /**
     * Conversation content reuses SpeakingContent, so it has the same fields and lookups as the
     * speaking slot.
     */
    @SerializedName("conversation_content")
    private SpeakingContent conversationContent;

    @SerializedName("listening_content")
    private ListeningContent listeningContent;

    /**
     * The no-arg constructor lets Gson create the object and fill its fields by reflection.
     */
    public Exercise() {
    }

    public Exercise(int id, String gameType, String questionType, String moduleId, String lessonId, SpeakingContent speakingContent, SpeakingContent conversationContent, ListeningContent listeningContent) {
        this.id = id;
        this.gameType = gameType;
        this.questionType = questionType;
        this.moduleId = moduleId;
        this.lessonId = lessonId;
        this.speakingContent = speakingContent;
        this.conversationContent = conversationContent;
        this.listeningContent = listeningContent;
    }

    public int getId() {
        return id;
    }

    public String getGameType() {
        return gameType;
    }

    public String getQuestionType() {
        return questionType;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getLessonId() {
        return lessonId;
    }

    public SpeakingContent getSpeakingContent() {
        return speakingContent;
    }

    public SpeakingContent getConversationContent() {
        return conversationContent;
    }

    public ListeningContent getListeningContent() {
        return listeningContent;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }
}
