package us.brinonex.elsa.contents.model;

/**
 * Pairs an exercise with an audio resource id; both are stored as passed, with no null or range
 * check.
 */
public class Content {
    private final Exercise exercise;
    private final int audioResId;

    public Content(final Exercise exercise,
                   final int audioResId) {
        this.exercise = exercise;
        this.audioResId = audioResId;
    }

    public Exercise getExercise() {
        return exercise;
    }

    public int getAudioResId() {
        return audioResId;
    }
}
