package us.brinonex.elsa.config;

import java.io.File;

import us.brinonex.elsa.global.GlobalContext;

/**
 * App Paths
 * <p>
 * It includes all the PATHS related to app.
 */

public class AppDirectoryPath {

    public static final String ASSESSMENT = "assessment";
    public static final String SUMMARY = "summary";

    /**
     * Evaluated once, when the class loads, so the GlobalContext context must already be set
     * before any path here is read.
     */
    public static final File APP_BASE_DIR = GlobalContext.getContext().getFilesDir();
    /**
     * Paths on APP_BASE_PATH live under internal storage and are not reachable by other apps.
     */
    public static final String APP_BASE_PATH = APP_BASE_DIR + "/Elsa";

    // App storage directory paths
    public static final String APP_PRIMARY_EXTERNAL_STORAGE_PATH = resolveStorageRoot() + "/Elsa";

    // External files directory, falling back to internal files directory when unavailable
    private static String resolveStorageRoot() {
        // getExternalFilesDir returns null when external storage is not mounted; in that case all
        // external paths resolve under internal storage.
        File externalStorageDir = GlobalContext.getContext().getExternalFilesDir(null);
        if (externalStorageDir == null) {
            externalStorageDir = GlobalContext.getContext().getFilesDir();
        }
        return externalStorageDir.getAbsolutePath();
    }

    /*--- Public paths ---*/

    // Speech paths
    public static final String APP_SPEECH_DIRECTORY = APP_BASE_PATH + "/speeches";

    // Flac encoder paths
    public static final String FLAC_ENCODER_DIRECTORY = APP_BASE_PATH + "/flac";

    // Raw recording paths
    public static final String RAW_RECORDER_DIRECTORY = APP_BASE_PATH + "/raw";

    // Speech conversation paths
    public static final String SPEECH_CONVERSATION_DIRECTORY = APP_BASE_PATH + "/conversation";

    // Advanced curriculum paths
    public static final String ADVANCED_CURRICULUM_DIRECTORY = APP_BASE_PATH + "/advanced_curriculum";

    /**
     * Uses the same "summary" leaf as the SUMMARY constant but under internal storage.
     */
    public static final String USER_SUMMARY_DIRECTORY = APP_BASE_PATH + "/summary";

    public static final String USER_FAVORITES_DIRECTORY = APP_BASE_PATH + "/favorites";

    /**
     * Directories built on APP_PRIMARY_EXTERNAL_STORAGE_PATH may be on removable storage and can
     * disappear while the app runs.
     */
    public static final String USER_SEARCH_DIRECTORY = APP_PRIMARY_EXTERNAL_STORAGE_PATH + "/search";
    public static final String CUSTOM_SOUND_DIRECTORY = APP_PRIMARY_EXTERNAL_STORAGE_PATH + "/custom_sound";

    public static final String USER_SEARCH_MP3_FILE = "search.mp3";

    public static final String SPEECH_PRACTICE_DIRECTORY = APP_BASE_PATH + "/practice";

    /**
     * Joined from two constants, e.g. ".../Elsa/practice" + "/practice.wav"; changing
     * SPEECH_PRACTICE_DIRECTORY moves this file too.
     */
    public static final String USER_PRACTICE_SPEECH_PATH = SPEECH_PRACTICE_DIRECTORY + "/practice.wav";

    /**
     * The level games' recordings: the recorder writes each answer to the practice file, which is
     * played and uploaded from there; the folder is cleared between exercises.
     */
    public static final String RECORDING_CACHE_PATH = SPEECH_PRACTICE_DIRECTORY;
    public static final String RECORDING_FILE_PATH = USER_PRACTICE_SPEECH_PATH;
    public static final String WORD_AUDIO_DIRECTORY = RECORDING_CACHE_PATH + "/words";
    public static final String PHONEME_AUDIO_DIRECTORY = RECORDING_CACHE_PATH + "/phonemes";

    public static final String USER_PRACTICE_ORIGINAL_SPEECH_PATH = APP_SPEECH_DIRECTORY + "/original.wav";

    public static final String LOG_DIRECTORY = APP_PRIMARY_EXTERNAL_STORAGE_PATH + "/Logs";

    // OnBoarding folder
    public static final String ON_BOARDING_DIRECTORY = APP_PRIMARY_EXTERNAL_STORAGE_PATH + "/onboarding";

    // Assessment folder
    public static final String APP_ASSESSMENT_DIRECTORY_PATH = APP_PRIMARY_EXTERNAL_STORAGE_PATH + "/assessment";

    // Download base folder
    public static final String APP_DOWNLOAD_DIRECTORY = APP_PRIMARY_EXTERNAL_STORAGE_PATH + "/downloads";

    // Module folder
    public static final String APP_MODULES_DIRECTORY_PATH = APP_PRIMARY_EXTERNAL_STORAGE_PATH + "/modules";

    // Json saving folder
    public static final String APP_JSON_DIRECTORY_PATH = APP_PRIMARY_EXTERNAL_STORAGE_PATH + "/jsons";

    // Temporary folders
    public static final String TEMP_DIRECTORY = APP_PRIMARY_EXTERNAL_STORAGE_PATH + "/tmp";
    /**
     * Separate from TEMP_DIRECTORY: this one is under internal storage, the other under the
     * resolved storage root.
     */
    public static final String APP_BASE_TEMP_DIRECTORY = APP_BASE_PATH + "/tmp";

    public static final String PROFILE_PICTURE_PATH = APP_PRIMARY_EXTERNAL_STORAGE_PATH + "/profile_picture";

    public static final String KARAOKE_PATH = APP_PRIMARY_EXTERNAL_STORAGE_PATH + "/karaoke";

    public static final String TEMP_PROFILE_PICTURE_PATH = APP_PRIMARY_EXTERNAL_STORAGE_PATH + "/temp_profile_picture";

    public static final String WORD_A_DAY_DIRECTORY = APP_PRIMARY_EXTERNAL_STORAGE_PATH + "/wordaday";

    /**
     * resolveStorageRoot runs again here rather than reusing the earlier value, so both roots are
     * chosen at class load.
     */
    private static final String HIDDEN_ROOT_PATH = resolveStorageRoot() + "/.Elsa";
    public static final String SHARED_DIRECTORY = HIDDEN_ROOT_PATH + "/share";
}
