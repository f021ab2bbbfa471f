package us.brinonex.elsa.content.holder;

/**
 * Each constant carries the string id used for the module; fromModule maps that id back to a
 * constant, and toString returns the id rather than the constant's name.
 */
public enum LessonModule {
    TRAVEL("travel"),
    LOVE("love"),
    BUSINESS("business"),
    CHALLENGE("challenge"),
    EURO_CUP("eurocup2016"),
    ASK_ELSA("elsa_check"),
    ONBOARDING("onboarding"),
    ASSESSMENT("assessment"),
    CUSTOM_LIST("custom_list"),
    KARAOKE("karaoke");

    private final String module;

    LessonModule(String module) {
        this.module = module;
    }

    public String getModule() {
        return module;
    }

    /**
     * Returns null when no constant's id equals the argument, including a null argument, so
     * callers must check for null.
     */
    public static LessonModule fromModule(String module) {
        for (LessonModule val : values()) {
            if (val.getModule().equals(module)) {
                return val;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return module;
    }
}
