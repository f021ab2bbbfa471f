package us.brinonex.elsa.sound;

import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Random;

/**
 * Robolectric's microphone hands out samples as fast as they are read, so a recording of a few
 * seconds becomes thousands of packets. This one gives a voice-loud noise at the rate a microphone
 * does.
 */
public final class RealTimeMicrophone {
    private RealTimeMicrophone() {
    }

    public static void install() {
        Random random = new Random(1);
        ShadowAudioRecord.setSourceProvider(audioRecord -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                try {
                    Thread.sleep(1000L * sizeInShorts / audioRecord.getSampleRate());
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                for (int i = offsetInShorts; i < offsetInShorts + sizeInShorts; i++) {
                    audioData[i] = (short) (random.nextInt(16000) - 8000);
                }
                return sizeInShorts;
            }
        });
    }
}
