package us.brinonex.elsa.game;

import us.brinonex.elsa.utils.StringUtils;

/**
 * Question types keyed by display label, for example "Sub Question" maps to SUB_QUESTION.
 */
public enum QuestionType {
    NORMAL_QUESTION("Question"),
    SUB_QUESTION("Sub Question"),
    WORD_BANK("Word Bank"),
    DICTIONARY("Dictionary"),
    DICTIONARY_CUSTOM_LIST("Dictionary Custom List"),
    ONBOARDING("Onboarding"),
    ASSESSMENT("Assessment"),
    DICTIONARY_VOICE_INPUT("Dictionary Voice Input");

    private final String questionType;

    QuestionType(String type) {
        this.questionType = type;
    }

    /**
     * Case-insensitive match on the label; null, empty or unknown input all give NORMAL_QUESTION,
     * so this never returns null.
     */
    public static QuestionType from(String type) {
        // The early return covers null, which equalsIgnoreCase would just report as false.
        if(StringUtils.isNullOrEmpty(type)) {
            return NORMAL_QUESTION;
        }

        for (QuestionType questionType : QuestionType.values()) {
            if (questionType.questionType.equalsIgnoreCase(type)) {
                return questionType;
            }
        }
        return NORMAL_QUESTION;
    }

    @Override
    public String toString() {
        return questionType;
    }
}
