package us.brinonex.elsa.sound;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowAudioRecord;

import java.time.Duration;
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

    /** Lets real time pass with the main looper running, so recorded audio and the servers' answers arrive. */
    public static void waitFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
