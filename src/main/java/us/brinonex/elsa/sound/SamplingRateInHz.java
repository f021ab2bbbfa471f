package us.brinonex.elsa.sound;

import android.media.AudioFormat;
import android.media.AudioRecord;

/**
 * Sampling-rate constants used for microphone capture.
 */
public class SamplingRateInHz {

    public static final int DEFAULT_SAMPLING_RATE_16KHZ = 16000;
    /**
     * Computed once when the class is first loaded, so it reflects the device's capabilities at
     * that moment.
     */
    public static final int LOWEST_SAMPLING_RATE_SUPPORTED =
            findLowestSupportedSamplingRate();

    /**
     * Walks the candidate rates in ascending order and returns the first one AudioRecord accepts
     * for mono 16-bit PCM. If none is accepted, it falls back to 16000 anyway.
     */
    private static int findLowestSupportedSamplingRate() {
        final int lowestSamplingRate = DEFAULT_SAMPLING_RATE_16KHZ;
        final int channelConfig = AudioFormat.CHANNEL_IN_MONO;

        for (int sampleRate : getSupportedSamplingRates()) {
            int bufferSize = AudioRecord.getMinBufferSize(
                    sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);

            // getMinBufferSize reports an unsupported configuration through its negative error
            // codes, so only a positive size counts as supported.
            if (bufferSize != AudioRecord.ERROR
                    && bufferSize != AudioRecord.ERROR_BAD_VALUE
                    && bufferSize > 0) {
                return sampleRate;
            }
        }

        return lowestSamplingRate;
    }

    /**
     * Must stay in ascending order, because the first accepted rate is taken as the lowest. A new
     * array is built on every call, so callers cannot alter the list for others.
     */
    public static int[] getSupportedSamplingRates() {
        final int[] SUPPORTED_SAMPLING_RATE_IN_HZ = {16000, 22050, 32000, 44100, 48000};
        return SUPPORTED_SAMPLING_RATE_IN_HZ;
    }

}
