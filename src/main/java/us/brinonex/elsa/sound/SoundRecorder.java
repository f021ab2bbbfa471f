/*
 * Runs the microphone on its own thread and cuts the 16-bit mono samples into half-second WAV
 * files, each reported to the listener as it is written. The listener also gets the peak level of
 * every read. Callers start a recording, stop it with or without discarding, and can then merge
 * the kept packets into one WAV. The volatile flags and the packetFiles list are shared between
 * the caller's thread and the recording thread. The list is guarded by its own lock, and the start
 * and stop state by this object's lock.
 */
package us.brinonex.elsa.sound;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import us.brinonex.elsa.screens.game.helper.GameScreenHelper;
import us.brinonex.elsa.speech.api.model.receiver.SpeechRecorderResult;

/**
 * Records the microphone as 16-bit mono PCM and hands it out in short WAV packets, one file per
 * packet, so the speech server can score while the user speaks. Each read also reports the
 * current input level.
 */
public class SoundRecorder {
    /**
     * Half a second per packet, so a packet holds as many bytes as the sample rate in hertz (two
     * bytes per sample).
     */
    private static final int PACKET_DURATION_MS = 500;
    private static final int WAV_HEADER_SIZE = 44;

    /**
     * Codes passed to onRecorderError: sampling when no buffer size can be found, microphone when
     * the recorder can't be built or read, unknown for any other failure while recording.
     */
    private static final int SAMPLING_ERROR = 101;
    private static final int MICROPHONE_ERROR = 102;
    private static final int UNKNOWN_RECORDER_ERROR = 103;

    public interface EventListener {
        void onSoundRecordingSampleAvailable(double levelDb);

        void onWavPacketAvailable(int packetIndex, String wavFileUri, int exerciseIndex);

        void onRecorderError(int errorCode);
    }

    private final boolean noisySignalReceiverEnabled;
    private final int sampleRate = SamplingRateInHz.LOWEST_SAMPLING_RATE_SUPPORTED;
    /**
     * Packet files of the current recording in write order, so the list index equals the packet
     * index; merging and discarding rely on this.
     */
    private final List<File> packetFiles = new ArrayList<>();
    private volatile EventListener listener;
    /**
     * Read by the recording loop on every pass; clearing it, from stopRecording or fail, ends the
     * loop after its current read.
     */
    private volatile boolean recording;
    /**
     * Tells the recording thread to skip writing its final partial packet.
     */
    private volatile boolean discardRequested;
    private Thread recordingThread;

    public SoundRecorder(boolean noisySignalReceiverEnabled) {
        this.noisySignalReceiverEnabled = noisySignalReceiverEnabled;
    }

    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    /**
     * Starts recording on a background thread. Packets are written to the directory as
     * "<exercise>_<analyzeIndex>_<packet>.wav" and reported with the analyze index. A recording
     * still running is stopped first, so the next one reports its own analyze index.
     */
    public synchronized void startRecording(final String directory, final String exerciseId, final int analyzeIndex,
                                            GameScreenHelper gameScreenHelper) {
        // Stops and joins the previous thread without discarding, so its final packet is still
        // written under the old analyze index before the list is cleared.
        if (recording) {
            stopRecording(false);
        }
        recording = true;
        discardRequested = false;
        synchronized (packetFiles) {
            packetFiles.clear();
        }
        // The exercise part is the hex hash code of the id, or "0" for a null id. With analyze
        // index 3 the packets become "<hex>_3_0.wav", "<hex>_3_1.wav" and so on.
        final String filePrefix = Integer.toHexString(exerciseId != null ? exerciseId.hashCode() : 0) + "_" + analyzeIndex + "_";
        recordingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(directory, filePrefix, analyzeIndex);
            }
        }, "SoundRecorder");
        recordingThread.start();
    }

    /**
     * Stops recording; the last, partial packet is still handed out unless discard is set, in
     * which case every packet of this recording is deleted.
     */
    public void stopRecording(boolean discard) {
        // The flags and thread handle are swapped under the lock, but the join happens outside it,
        // so a waiting startRecording isn't held up by the lock longer than needed.
        Thread thread;
        synchronized (this) {
            discardRequested = discard;
            recording = false;
            thread = recordingThread;
            recordingThread = null;
        }
        if (thread != null) {
            try {
                // Waits at most two seconds for the thread to write its last packet and release
                // the microphone.
                thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Deleting after the join means the final packet the thread wrote is deleted too.
        if (discard) {
            synchronized (packetFiles) {
                for (File file : packetFiles) {
                    file.delete();
                }
                packetFiles.clear();
            }
        }
    }

    private void record(String directory, String filePrefix, int analyzeIndex) {
        // A non-positive result means the device can't record at this rate and format.
        int minBuffer = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (minBuffer <= 0) {
            fail(SAMPLING_ERROR);
            return;
        }
        AudioRecord audioRecord;
        try {
            // Twice the minimum buffer gives the recorder headroom between reads.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, minBuffer * 2);
        } catch (RuntimeException e) {
            fail(MICROPHONE_ERROR);
            return;
        }
        // A recorder that fails to initialize, for example because the mic is held elsewhere,
        // doesn't throw here, so its state is checked and it is released before reporting.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            fail(MICROPHONE_ERROR);
            return;
        }

        int packetBytes = sampleRate * 2 * PACKET_DURATION_MS / 1000;
        byte[] packet = new byte[packetBytes];
        // minBuffer / 2 shorts, which is minBuffer bytes of samples per read.
        short[] buffer = new short[minBuffer / 2];
        int packetFill = 0;
        int packetIndex = 0;
        try {
            audioRecord.startRecording();
            while (recording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                // A negative read is an error code from AudioRecord; fail also clears recording,
                // which ends the loop.
                if (read < 0) {
                    fail(MICROPHONE_ERROR);
                    break;
                }
                // The level sent to the listener is the largest absolute sample in this read, from
                // 0 to 32768, not a decibel value.
                int peak = 0;
                for (int i = 0; i < read; i++) {
                    peak = Math.max(peak, Math.abs((int) buffer[i]));
                    // Each sample is stored little-endian, low byte first, as WAV PCM data
                    // requires.
                    packet[packetFill++] = (byte) (buffer[i] & 0xff);
                    packet[packetFill++] = (byte) ((buffer[i] >> 8) & 0xff);
                    // A full packet is written mid-loop and filling restarts at 0, so one read can
                    // finish a packet and start the next.
                    if (packetFill == packetBytes) {
                        writePacket(directory, filePrefix, packetIndex++, packet, packetFill, analyzeIndex);
                        packetFill = 0;
                    }
                }
                EventListener current = listener;
                // Empty reads report no level.
                if (current != null && read > 0) {
                    current.onSoundRecordingSampleAvailable(peak);
                }
            }
            // On a normal stop the leftover samples become a shorter final packet; on discard they
            // are dropped.
            if (!discardRequested && packetFill > 0) {
                writePacket(directory, filePrefix, packetIndex, packet, packetFill, analyzeIndex);
            }
        } catch (IOException | RuntimeException e) {
            fail(UNKNOWN_RECORDER_ERROR);
        } finally {
            try {
                audioRecord.stop();
            } catch (IllegalStateException ignored) {
            }
            audioRecord.release();
        }
    }

    /**
     * Writes one complete WAV file, header and data, before it is recorded and announced. The
     * listener therefore never gets a path to a half-written file.
     */
    private void writePacket(String directory, String filePrefix, int packetIndex, byte[] data, int length,
                             int analyzeIndex) throws IOException {
        File folder = new File(directory);
        // Creates the directory on first use; the result is not checked, and a failure surfaces as
        // an IOException from the stream.
        folder.mkdirs();
        File file = new File(folder, filePrefix + packetIndex + ".wav");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(wavHeader(length, sampleRate));
            out.write(data, 0, length);
        }
        synchronized (packetFiles) {
            packetFiles.add(file);
        }
        EventListener current = listener;
        if (current != null) {
            current.onWavPacketAvailable(packetIndex, file.getAbsolutePath(), analyzeIndex);
        }
    }

    /**
     * Stops the loop and reports the code. It can run on the recording thread, so listeners may be
     * called off the main thread.
     */
    private void fail(int errorCode) {
        recording = false;
        EventListener current = listener;
        if (current != null) {
            current.onRecorderError(errorCode);
        }
    }

    /**
     * Joins the packets of the last recording, up to the last one the server processed, into one
     * WAV file at the destination. With no result every packet is joined.
     */
    public void mergeWaveFiles(File speechDirectory, String destinationPath, SpeechRecorderResult recorderResult) {
        List<File> files;
        // Works on a copy so a recording still adding files can't change the list during the
        // merge.
        synchronized (packetFiles) {
            files = new ArrayList<>(packetFiles);
        }
        if (files.isEmpty()) {
            return;
        }
        // Joins packets 0 through last. With 5 packets and a last processed index of 2, packets 0
        // to 2 are merged; with index 9 it is capped to 4; a null result or a negative index
        // merges all 5.
        int last = recorderResult != null && recorderResult.getLastPacketIndexProcessed() >= 0
                ? Math.min(recorderResult.getLastPacketIndexProcessed(), files.size() - 1) : files.size() - 1;
        File destination = new File(destinationPath);
        File parent = destination.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (RandomAccessFile out = new RandomAccessFile(destination, "rw")) {
            // Truncates any older file at the destination so no stale bytes remain past the new
            // data.
            out.setLength(0);
            // Reserves the header space with zeros; the data length isn't known until every packet
            // is copied.
            out.write(new byte[WAV_HEADER_SIZE]);
            long dataLength = 0;
            byte[] chunk = new byte[8192];
            for (int i = 0; i <= last; i++) {
                try (InputStream in = new FileInputStream(files.get(i))) {
                    // Each packet's own 44-byte header is dropped so only sample data is joined; a
                    // file shorter than a header is skipped.
                    long skipped = in.skip(WAV_HEADER_SIZE);
                    if (skipped < WAV_HEADER_SIZE) {
                        continue;
                    }
                    int count;
                    while ((count = in.read(chunk)) != -1) {
                        out.write(chunk, 0, count);
                        dataLength += count;
                    }
                }
            }
            // Goes back and writes the real header, now that the total data length is known.
            out.seek(0);
            out.write(wavHeader((int) dataLength, sampleRate));
        } catch (IOException e) {
            // A failed merge leaves no partial file behind.
            destination.delete();
        }
    }

    /**
     * Builds the 44-byte little-endian RIFF/WAVE header for mono 16-bit PCM: format 1, one
     * channel, block align 2 bytes, 16 bits per sample.
     */
    private static byte[] wavHeader(int dataLength, int sampleRate) {
        int byteRate = sampleRate * 2;
        byte[] header = new byte[WAV_HEADER_SIZE];
        writeString(header, 0, "RIFF");
        // The RIFF size counts everything after its own field: the 36 remaining header bytes plus
        // the data. 1000 data bytes give 1036.
        writeInt(header, 4, 36 + dataLength);
        writeString(header, 8, "WAVE");
        writeString(header, 12, "fmt ");
        writeInt(header, 16, 16);
        writeShort(header, 20, 1);
        writeShort(header, 22, 1);
        writeInt(header, 24, sampleRate);
        // Bytes per second for one channel of 2-byte samples.
        writeInt(header, 28, byteRate);
        writeShort(header, 32, 2);
        writeShort(header, 34, 16);
        writeString(header, 36, "data");
        writeInt(header, 40, dataLength);
        return header;
    }

    /**
     * Casting each char to a byte is enough for the four-letter ASCII chunk tags used here.
     */
    private static void writeString(byte[] target, int offset, String value) {
        for (int i = 0; i < value.length(); i++) {
            target[offset + i] = (byte) value.charAt(i);
        }
    }

    /**
     * Least significant byte first, as the WAV format stores its numbers.
     */
    private static void writeInt(byte[] target, int offset, int value) {
        target[offset] = (byte) (value & 0xff);
        target[offset + 1] = (byte) ((value >> 8) & 0xff);
        target[offset + 2] = (byte) ((value >> 16) & 0xff);
        target[offset + 3] = (byte) ((value >> 24) & 0xff);
    }

    private static void writeShort(byte[] target, int offset, int value) {
        target[offset] = (byte) (value & 0xff);
        target[offset + 1] = (byte) ((value >> 8) & 0xff);
    }
}
