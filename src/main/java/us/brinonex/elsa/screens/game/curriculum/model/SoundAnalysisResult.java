package us.brinonex.elsa.screens.game.curriculum.model;

/**
 * Immutable output of ErrorArpabetIdentifier; the audio ids may be -1 when no error was found or
 * null when a sound had no cached id.
 */
public class SoundAnalysisResult {
    private final boolean errorArpabetFound;
    private final String yourSound;
    private final String correctSound;
    private final Integer audioIDYouSaid;
    private final Integer audioIDCorrect;

    public SoundAnalysisResult(boolean errorArpabetFound, String yourSound, String correctSound, Integer audioIDYouSaid, Integer audioIDCorrect) {
        this.errorArpabetFound = errorArpabetFound;
        this.yourSound = yourSound;
        this.correctSound = correctSound;
        this.audioIDYouSaid = audioIDYouSaid;
        this.audioIDCorrect = audioIDCorrect;
    }

    public Integer getAudioIDCorrect() {
        return audioIDCorrect;
    }

    public Integer getAudioIDYouSaid() {
        return audioIDYouSaid;
    }

    public String getCorrectSound() {
        return correctSound;
    }

    public String getYourSound() {
        return yourSound;
    }

    public boolean isErrorArpabetFound() {
        return errorArpabetFound;
    }
}
