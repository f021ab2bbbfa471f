package com.syvinor.shake.internal;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Joins the recorded chunk files into one movie, trims it to the last 15 seconds, and deletes the
 * chunks.
 */
public class RecordingFinalizer {
    private final RecordingDirectory store;

    public RecordingFinalizer(RecordingDirectory store) {
        this.store = store;
    }

    public void finalizeRecording(String str) {
        try {
            // The list is taken before building, so the files are deleted even when merging or
            // saving fails.
            File[] files = this.store.listFiles(new RecordingFileFilter());
            List buildMovies = buildMovies();
            if (buildMovies.size() > 0) {
                saveMovie(mergeTracks(buildMovies), str);
            }
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            Logger2.error("Failed to finalize recording", e);
        }
    }

    private void saveMovie(S8.e_2 movie, String str) {
        try {
            T8.b_2 builder = new T8.b_2();
            builder.a = new HashMap<>();
            builder.b = new HashSet<>();
            builder.c = new HashMap<>();
            builder.d = new HashMap<>();
            P8.e_2 container = builder.a(movie);
            FileChannel channel = new FileOutputStream(str).getChannel();
            container.writeContainer(channel);
            channel.close();
        } catch (Exception e) {
            Logger2.error("Failed to save movie.", e);
        }
    }

    private List buildMovies() {
        ArrayList arrayList = new ArrayList();
        try {
            File[] files = this.store.listFiles(new RecordingFileFilter());
            if (files != null && files.length > 0) {
                for (File file : files) {
                    try {
                        // A chunk that cannot be parsed is deleted and skipped, so one corrupt
                        // file does not stop the rest.
                        arrayList.add(D.f_2.e(file.getAbsolutePath()));
                    } catch (Throwable th) {
                        Logger2.error("Failed to create movie from corrupted file.", th);
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            Logger2.error("Failed to build movies.", e);
        }
        return arrayList;
    }

    private S8.e_2 mergeTracks(List list) {
        LinkedList<S8.i_2> linkedList = new LinkedList<>();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            for (S8.i_2 track : (List<S8.i_2>) ((S8.e_2) it.next()).b) {
                // Only video tracks ("vide") are merged; any audio is dropped.
                if (track.getHandler().equals("vide")) {
                    linkedList.add(track);
                }
            }
        }
        S8.e_2 movie = new S8.e_2();
        if (!linkedList.isEmpty()) {
            S8.i_2[] trackArr = linkedList.toArray(new S8.i_2[0]);
            String str = "";
            for (S8.i_2 track : trackArr) {
                str = B7.k_2.l(str).append(track.getName()).append(" + ").toString();
            }
            // Removes the trailing " + ", e.g. "a + b + " becomes "a + b". There is always at
            // least one track here.
            String substring = str.substring(0, str.length() - 3);
            V8.a_2 concatenatedTrack = new V8.a_2(substring);
            concatenatedTrack.e = new ArrayList();
            concatenatedTrack.f = new ArrayList();
            concatenatedTrack.d = trackArr;
            for (S8.i_2 track : trackArr) {
                concatenatedTrack.f.addAll(track.K());
            }
            for (S8.i_2 track : trackArr) {
                concatenatedTrack.e.addAll(track.N());
            }
            int sampleCount = 0;
            for (S8.i_2 track : trackArr) {
                sampleCount += track.I().length;
            }
            // Sample durations are copied in track order, so the joined timeline keeps chunk
            // order.
            concatenatedTrack.g = new long[sampleCount];
            int offset = 0;
            for (S8.i_2 track : trackArr) {
                long[] durations = track.I();
                System.arraycopy(durations, 0, concatenatedTrack.g, offset, durations.length);
                offset += durations.length;
            }
            movie.a(concatenatedTrack);
        }
        List<S8.i_2> tracks = movie.b;
        movie.b = new LinkedList();
        double endTime = 0.0d;
        for (S8.i_2 track : tracks) {
            for (int i = 0; i < track.I().length; i++) {
                // A duration divided by the track timescale gives seconds, e.g. 3000 / 90000 =
                // 1/30 s per frame.
                endTime += (double) track.I()[i] / track.y().c;
            }
        }
        // Keep only the last 15 seconds of the recording.
        double startTime = Math.max(0.0d, endTime - 15.0d);
        boolean corrected = false;
        for (S8.i_2 track : tracks) {
            if (track.C() != null && track.C().length > 0) {
                if (corrected) {
                    throw new RuntimeException("The startTime has already been corrected by another track with SyncSample. Not Supported.");
                }
                // The start moves back to a sync sample so the cut begins on a keyframe; only one
                // track with sync samples is allowed.
                startTime = correctSyncTime(track, startTime, false);
                corrected = true;
                endTime = correctSyncTime(track, endTime, true);
            }
        }
        for (S8.i_2 track : tracks) {
            long startSample = -1;
            double currentTime = 0.0d;
            double lastTime = -1.0d;
            long currentSample = 0;
            long endSample = -1;
            for (int i = 0; i < track.I().length; i++) {
                long delta = track.I()[i];
                // Records the last sample starting at or before each bound.
                if (currentTime > lastTime && currentTime <= startTime) {
                    startSample = currentSample;
                }
                if (currentTime > lastTime && currentTime <= endTime) {
                    endSample = currentSample;
                }
                double nextTime = (double) delta / track.y().c + currentTime;
                currentSample++;
                lastTime = currentTime;
                currentTime = nextTime;
            }
            // Equal bounds produce an empty crop, so the whole track is kept instead.
            if (startSample == endSample) {
                movie.a(track);
            } else {
                V8.b_2 croppedTrack = new V8.b_2("crop(" + track.getName() + ")");
                croppedTrack.d = track;
                croppedTrack.e = (int) startSample;
                croppedTrack.f = (int) endSample;
                movie.a(croppedTrack);
            }
        }
        return movie;
    }

    // Moves the given time to the nearest sync sample: the next one when roundUp is set, else the previous one.
    private double correctSyncTime(S8.i_2 track, double time, boolean roundUp) {
        long[] syncSamples = track.C();
        double[] syncTimes = new double[syncSamples.length];
        int i = 0;
        int syncIndex = 0;
        double previousTime = 0.0d;
        double currentTime = 0.0d;
        while (true) {
            long[] durations = track.I();
            if (i >= durations.length) {
                break;
            }
            long delta = durations[i];
            if (Arrays.binarySearch(track.C(), i + 1) >= 0) {
                syncTimes[Arrays.binarySearch(track.C(), i + 1)] = currentTime;
            }
            currentTime += (double) delta / track.y().c;
            i++;
        }
        while (syncIndex < syncSamples.length) {
            if (syncTimes[syncIndex] > time) {
                return roundUp ? syncTimes[syncIndex] : previousTime;
            }
            previousTime = syncTimes[syncIndex];
            syncIndex++;
        }
        // If no sync sample comes after the time, the last one is used. An empty sync array would
        // fail here; callers only pass tracks with sync samples.
        return syncTimes[syncSamples.length - 1];
    }
}
