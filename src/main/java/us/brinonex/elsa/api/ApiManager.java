/*
 * Builds one multipart form from the exercise fields, the Gson JSON of the stress and phoneme
 * results, and the audio file. It posts the form with a client from the shared server config and
 * reports the outcome only as a boolean.
 */
package us.brinonex.elsa.api;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import us.brinonex.elsa.BuildConfig;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker;

/**
 * Uploads a finished recording with its exercise details and results to the user server. Runs
 * the request on the calling thread.
 */
public class ApiManager {
    private static final MediaType AUDIO = MediaType.parse("audio/wav");

    private final OkHttpClient client;

    public ApiManager() {
        // Client settings come from CommonServerConfig's builder, which the club server client
        // also uses.
        this.client = CommonServerConfig.getBuilder().build();
    }

    public boolean uploadRecording(String levelCategory, int levelId, int exerciseId, String gameType,
                                   String vocab, String phoneticTranscript, String transcript,
                                   List<WordStressMarker> stressResult, List<Phoneme> pronunciationResult,
                                   int recordingLength, String recordingPath) {
        File recording = new File(recordingPath);
        // A missing file ends the upload before any request is made, returning false just as a
        // failed request does.
        if (!recording.exists()) {
            return false;
        }

        // String.valueOf turns a null string into the text "null", so null text fields are sent
        // with that text rather than left out.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("level_category", String.valueOf(levelCategory))
                .addFormDataPart("level_id", String.valueOf(levelId))
                .addFormDataPart("exercise_id", String.valueOf(exerciseId))
                .addFormDataPart("game_type", String.valueOf(gameType))
                .addFormDataPart("vocab", String.valueOf(vocab))
                .addFormDataPart("phonetic_transcript", String.valueOf(phoneticTranscript))
                .addFormDataPart("transcript", String.valueOf(transcript))
                .addFormDataPart("stress_result", GsonFactory.get().toJson(stressResult))
                .addFormDataPart("pronunciation_result", GsonFactory.get().toJson(pronunciationResult))
                .addFormDataPart("recording_length", String.valueOf(recordingLength))
                .addFormDataPart("recording", recording.getName(), RequestBody.create(recording, AUDIO))
                .build();

        Request request = new Request.Builder()
                .url(BuildConfig.USER_SERVER_URL + "v1/recording")
                .post(body)
                .build();

        // try-with-resources closes the response and releases the connection; a status outside
        // 200–299 or an IOException gives false.
        try (Response response = client.newCall(request).execute()) {
            return response.isSuccessful();
        } catch (IOException e) {
            return false;
        }
    }
}
