/*
 * Replaces Robolectric's audio source with one that paces reads to real time and fills them with
 * seeded noise or silence. install must run before a recording starts. stopSpeaking sets a cut-off
 * time that each read compares its samples against, and waitFor advances real time and the main
 * looper together. The state is static, shared by every AudioRecord and reset by each install.
 */
package us.brinonex.elsa.sound;

import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.os.Looper;

import org.robolectric.shadows.ShadowAudioRecord;

import java.time.Duration;
import java.util.Random;

/**
 * Robolectric's microphone hands out samples as fast as they are read, so a recording of a few
 * seconds becomes thousands of packets. This one gives a voice-loud noise at the rate a microphone
 * does while the user speaks: from the start of each recording until the user stops speaking
 * (stopSpeaking, as the user taps stop), and silence after that.
 */
public final class RealTimeMicrophone {
    /**
     * The AudioRecord read last; a read from a different one marks a new recording. The field is
     * volatile because reads and stopSpeaking may run on different threads.
     */
    private static volatile AudioRecord heard;
    /** When (System.nanoTime) the user stopped speaking in the current recording. */
    private static volatile long silentFrom;
    /** Whether the user stopped speaking since the microphone was last read, so before a recording's first read. */
    private static volatile boolean stopUnheard;

    private RealTimeMicrophone() {
    }

    public static void install() {
        // Seed 1 makes the noise the same on every run.
        Random random = new Random(1);
        heard = null;
        stopUnheard = false;
        ShadowAudioRecord.setSourceProvider(audioRecord -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                if (audioRecord != heard) {
                    heard = audioRecord;
                    // Long.MAX_VALUE means the whole recording is speech. A stop made before the
                    // first read is kept, so that recording is silent from that time.
                    silentFrom = stopUnheard ? silentFrom : Long.MAX_VALUE;
                }
                long start = System.nanoTime();
                try {
                    // Sleeps as long as the samples would take to record; for example, 1,600
                    // shorts at 16,000 Hz gives 100 ms.
                    Thread.sleep(1000L * sizeInShorts / audioRecord.getSampleRate());
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the caller still sees it; the buffer is
                    // filled anyway.
                    Thread.currentThread().interrupt();
                }
                for (int i = offsetInShorts; i < offsetInShorts + sizeInShorts; i++) {
                    // Sample i is timed at start plus i / sampleRate seconds, and is voice only if
                    // that time falls before silentFrom.
                    boolean spoken = start + 1_000_000_000L * (i - offsetInShorts) / audioRecord.getSampleRate() < silentFrom;
                    // Voice samples range from −8000 to 7999.
                    audioData[i] = spoken ? (short) (random.nextInt(16000) - 8000) : 0;
                }
                stopUnheard = false;
                // Always reports a full buffer.
                return sizeInShorts;
            }
        });
    }

    /**
     * The user stops speaking (as they tap stop), unless they already did: the microphone hears silence until the next
     * recording, or through the next one when no recording was read since (the user says nothing in it).
     */
    public static void stopSpeaking() {
        // min keeps the earliest stop if this is called twice.
        silentFrom = Math.min(silentFrom, System.nanoTime());
        stopUnheard = true;
    }

    /** Lets real time pass with the main looper running, so recorded audio and the servers' answers arrive. */
    public static void waitFor(long millis) throws InterruptedException {
        // Each step advances the looper's clock by 20 ms and sleeps 20 ms of real time; 2,500 ms
        // runs about 125 steps.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
