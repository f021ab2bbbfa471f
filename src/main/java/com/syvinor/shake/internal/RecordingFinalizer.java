package com.syvinor.shake.internal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.mp4parser.Container;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.AppendTrack;
import org.mp4parser.muxer.tracks.ClippedTrack;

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
            DebugModeLogger.error("Failed to finalize recording", e);
        }
    }

    private void saveMovie(Movie movie, String str) {
        try {
            DefaultMp4Builder builder = new DefaultMp4Builder();
            Container container = builder.build(movie);
            FileChannel channel = new FileOutputStream(str).getChannel();
            container.writeContainer(channel);
            channel.close();
        } catch (Exception e) {
            DebugModeLogger.error("Failed to save movie.", e);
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
                        arrayList.add(MovieCreator.build(file.getAbsolutePath()));
                    } catch (Throwable th) {
                        DebugModeLogger.error("Failed to create movie from corrupted file.", th);
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            DebugModeLogger.error("Failed to build movies.", e);
        }
        return arrayList;
    }

    private Movie mergeTracks(List list) throws IOException {
        LinkedList<Track> linkedList = new LinkedList<>();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            for (Track track : ((Movie) it.next()).getTracks()) {
                // Only video tracks ("vide") are merged; any audio is dropped.
                if (track.getHandler().equals("vide")) {
                    linkedList.add(track);
                }
            }
        }
        Movie movie = new Movie();
        if (!linkedList.isEmpty()) {
            Track[] trackArr = linkedList.toArray(new Track[0]);
            String str = "";
            for (Track track : trackArr) {
                str = new StringBuilder(str).append(track.getName()).append(" + ").toString();
            }
            // Removes the trailing " + ", e.g. "a + b + " becomes "a + b". There is always at
            // least one track here.
            String substring = str.substring(0, str.length() - 3);
            AppendTrack concatenatedTrack = new AppendTrack(trackArr);
            movie.addTrack(concatenatedTrack);
        }
        List<Track> tracks = movie.getTracks();
        movie.setTracks(new LinkedList<>());
        double endTime = 0.0d;
        for (Track track : tracks) {
            for (int i = 0; i < track.getSampleDurations().length; i++) {
                // A duration divided by the track timescale gives seconds, e.g. 3000 / 90000 =
                // 1/30 s per frame.
                endTime += (double) track.getSampleDurations()[i] / track.getTrackMetaData().getTimescale();
            }
        }
        // Keep only the last 15 seconds of the recording.
        double startTime = Math.max(0.0d, endTime - 15.0d);
        boolean corrected = false;
        for (Track track : tracks) {
            if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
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
        for (Track track : tracks) {
            long startSample = -1;
            double currentTime = 0.0d;
            double lastTime = -1.0d;
            long currentSample = 0;
            long endSample = -1;
            for (int i = 0; i < track.getSampleDurations().length; i++) {
                long delta = track.getSampleDurations()[i];
                // Records the last sample starting at or before each bound.
                if (currentTime > lastTime && currentTime <= startTime) {
                    startSample = currentSample;
                }
                if (currentTime > lastTime && currentTime <= endTime) {
                    endSample = currentSample;
                }
                double nextTime = (double) delta / track.getTrackMetaData().getTimescale() + currentTime;
                currentSample++;
                lastTime = currentTime;
                currentTime = nextTime;
            }
            // Equal bounds produce an empty crop, so the whole track is kept instead.
            if (startSample == endSample) {
                movie.addTrack(track);
            } else {
                ClippedTrack croppedTrack = new ClippedTrack(track, startSample, endSample);
                movie.addTrack(croppedTrack);
            }
        }
        return movie;
    }

    // Moves the given time to the nearest sync sample: the next one when roundUp is set, else the previous one.
    private double correctSyncTime(Track track, double time, boolean roundUp) {
        long[] syncSamples = track.getSyncSamples();
        double[] syncTimes = new double[syncSamples.length];
        int i = 0;
        int syncIndex = 0;
        double previousTime = 0.0d;
        double currentTime = 0.0d;
        while (true) {
            long[] durations = track.getSampleDurations();
            if (i >= durations.length) {
                break;
            }
            long delta = durations[i];
            if (Arrays.binarySearch(track.getSyncSamples(), i + 1) >= 0) {
                syncTimes[Arrays.binarySearch(track.getSyncSamples(), i + 1)] = currentTime;
            }
            currentTime += (double) delta / track.getTrackMetaData().getTimescale();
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
