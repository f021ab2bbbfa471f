/*
 * Immutable value that WordStore builds for each listed word; it carries the text, the game type
 * string and the audio path it was given, and checks none of them.
 */
package us.brinonex.elsa.data.words;

/**
 * A word of the word bank as the search screen lists it: its text, the game type it was practised in and
 * the reference audio file kept on the device for it.
 */
public class Word {
    private final String word;
    private final String gameType;
    private final String audioPath;

    public Word(String word, String gameType, String audioPath) {
        this.word = word;
        this.gameType = gameType;
        this.audioPath = audioPath;
    }

    public String getWord() {
        return word;
    }

    public String getGameType() {
        return gameType;
    }

    public String getAudioPath() {
        return audioPath;
    }
}
