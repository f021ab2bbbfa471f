package us.brinonex.elsa.screens.game.curriculum.helper;

import java.util.List;

import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.screens.game.curriculum.model.SoundAnalysisResult;
import us.brinonex.elsa.sound.CachedSounds;

public class ErrorArpabetIdentifier {

    private static Integer getArpabetSoundId(String unicode) {
        Integer id = null;
        if (CachedSounds.getArpabetSoundMapList().containsKey(unicode)) {
            id = (Integer) CachedSounds.getArpabetSoundMapList().get(unicode);
        }
        return id;
    }

    /**
     * Scans every phoneme; if several carry an error, the sound strings are concatenated but the
     * audio ids come from the last one. With no error found, the ids stay -1 and the strings
     * empty.
     */
    public static SoundAnalysisResult getResult(List<Phoneme> phonemeList) {
        boolean errorArpabetFound = false;
        String youSay = "";
        String correctSound = "";
        Integer audioIDYouSaid = -1;
        Integer audioIDCorrect = -1;
        for (Phoneme phoneme : phonemeList) {
            // The check uses getErrorTypeArpabet, yet getErrorType is split too, so both must split
            // on " - " into at least two parts before index 1 is read.
            if (phoneme.getErrorTypeArpabet().contains("-")
                    && phoneme.getErrorType().split(" - ").length > 1
                    && phoneme.getErrorTypeArpabet().split(" - ").length > 1) {
                String[] elsaErrorArpabet = phoneme.getErrorType().split(" - ");
                // Each split pair is read as "correct - said": index 0 is the expected sound,
                // index 1 what the user said.
                youSay += elsaErrorArpabet[1];
                correctSound += elsaErrorArpabet[0];

                String[] elsaArpabetValue = phoneme.getErrorTypeArpabet().split(" - ");
                String elsaSays = "" + elsaArpabetValue[1];
                String correct = "" + elsaArpabetValue[0];

                // An id is null when the sound is not in the cached map, so callers must handle
                // null as well as -1.
                audioIDYouSaid = getArpabetSoundId(elsaSays);
                audioIDCorrect = getArpabetSoundId(correct);

                errorArpabetFound = true;
            }
        }
        return new SoundAnalysisResult(errorArpabetFound, youSay, correctSound, audioIDYouSaid, audioIDCorrect);
    }
}
