package us.brinonex.elsa.game;

/**
 * Game types, each with its API name, stream type and onboarding stream type; an empty string
 * means none.
 */
public enum GameType {
    PRONUNCIATION("pronunciation", "pronunciation_exercise", "pronunciation_exercise_onboarding"),
    WORD_STRESS("word_stress", "intonation_exercise", "intonation_exercise_onboarding"),
    /**
     * SENTENCE_STRESS shares the intonation onboarding stream with WORD_STRESS.
     */
    SENTENCE_STRESS("sentence_stress", "prominence_exercise", "intonation_exercise_onboarding"),
    CONVERSATION("conversation", "conversation_exercise", "conversation_exercise_onboarding"),
    /**
     * VIDEO_CONVERSATION uses the same stream types as CONVERSATION.
     */
    VIDEO_CONVERSATION("video_conversation", "conversation_exercise", "conversation_exercise_onboarding"),
    ASSESSMENT("assessment", "assessment_test", ""),
    LISTEN_AUDIO2TEXT("listen_audio2text", "", ""),
    LISTEN_TEXT2AUDIO("listen_text2audio", "", ""),
    IELTS("ielts", "", ""),
    KARAOKE("karaoke", "singalong_exercise", ""),
    PRONUNCIATION_LINKAGE("pronunciation_linkage", "pronunciation_exercise", "pronunciation_exercise_onboarding"),
    PRONUNCIATION_DROPPAGE("pronunciation_droppage", "pronunciation_exercise", "pronunciation_exercise_onboarding"),
    CONVERSATION_LINKAGE("conversation_linkage", "conversation_exercise", "conversation_exercise_onboarding"),
    CONVERSATION_DROPPAGE("conversation_droppage", "conversation_exercise", "conversation_exercise_onboarding"),
    MISSING_CHARACTER("missing_character", "", ""),
    UNSCRAMBLE_WORD("unscramble_word", "", ""),
    VIDEO_ONLY("video_only", "", "");

    private final String gameType;
    private final String streamType;
    private final String onboardingStreamType;

    GameType(String type, String streamType, String onboardingStreamType) {
        this.gameType = type;
        this.streamType = streamType;
        this.onboardingStreamType = onboardingStreamType;
    }

    /**
     * Case-insensitive lookup by API name; returns null for unknown or null input, so callers must
     * check for null.
     */
    public static GameType from(String type) {
        for (GameType gameType : GameType.values()) {
            if (gameType.getGameType().equalsIgnoreCase(type)) {
                return gameType;
            }
        }
        return null;
    }

    /**
     * True for every known type except the two listening games; an unknown type gives false.
     */
    public static boolean isSpeechGame(String type) {
        GameType gameType = from(type);
        return gameType != null && gameType != LISTEN_AUDIO2TEXT && gameType != LISTEN_TEXT2AUDIO;
    }

    public String getGameType() {
        return gameType;
    }

    public String getOnboardingStreamType() {
        return onboardingStreamType;
    }

    public String getStreamType() {
        return streamType;
    }

    public boolean isJsonDownloadSupported() {
        return this == PRONUNCIATION || this == WORD_STRESS;
    }

    public boolean isPronunciationExercise() {
        return this == PRONUNCIATION || this == CONVERSATION || this == VIDEO_CONVERSATION;
    }

    public boolean isLinkageGame() {
        return this == PRONUNCIATION_LINKAGE || this == CONVERSATION_LINKAGE;
    }

    public boolean isStressGame() {
        return this == WORD_STRESS || this == SENTENCE_STRESS;
    }

    /**
     * toString() returns the API name, so string concatenation yields the wire value.
     */
    @Override
    public String toString() {
        return gameType;
    }
}
