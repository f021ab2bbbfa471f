/*
 * Maps each lesson start place to the source string that getSource returns; PLANET gives "planet".
 */
package lessons;

/**
 * Where in the app a lesson was started from, as the lesson's recommended source.
 */
public enum LessonEntryPoint {
    PLANET("planet");

    private final String source;

    LessonEntryPoint(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
