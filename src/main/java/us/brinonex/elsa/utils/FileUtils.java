package us.brinonex.elsa.utils;

import android.annotation.SuppressLint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.config.AppDirectoryPath;
import us.brinonex.elsa.global.GlobalContext;

/**
 * FileUtils is a class that buckets all the necessary file/path related functions, all the app's paths are sourced from {@link AppDirectoryPath}
 */
public class FileUtils {

    public static final String EMPTY = "empty";
    public static final String ERROR = "error";
    public static final int MIN_STORAGE_SPACE_NEEDED_IN_MB = 10;

    private static final DecimalFormat sizeFormat = new DecimalFormat("#.##");

    /**
     * Copies the whole tree first and deletes the source only after the copy returns, so a failed
     * copy leaves the old directory in place.
     */
    private static void moveDirectory(String oldPath, String newPath) {
        File oldDirectory = new File(oldPath);
        if (oldDirectory.exists()) {
            try {
                org.apache.commons.io.FileUtils.copyDirectory(oldDirectory, new File(newPath));
                deleteRecursively(oldDirectory);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves directories from their legacy locations under the base path into the current ones,
     * then drops leftover zip archives. Each move does nothing when its source is absent, so
     * repeated calls are harmless.
     */
    private static void migrateLegacyDirectories() {
        moveDirectory(AppDirectoryPath.APP_BASE_PATH + "/modules", AppDirectoryPath.APP_MODULES_DIRECTORY_PATH);
        moveDirectory(AppDirectoryPath.APP_BASE_PATH + "/downloads", AppDirectoryPath.APP_DOWNLOAD_DIRECTORY);
        moveDirectory(AppDirectoryPath.APP_BASE_PATH + "/onboarding", AppDirectoryPath.ON_BOARDING_DIRECTORY);
        moveDirectory(AppDirectoryPath.APP_BASE_PATH + "/assessment", AppDirectoryPath.APP_ASSESSMENT_DIRECTORY_PATH);
        deleteFile(AppDirectoryPath.ON_BOARDING_DIRECTORY + "/onboarding.zip");
        deleteFile(AppDirectoryPath.APP_ASSESSMENT_DIRECTORY_PATH + "/general.zip");
        deleteFile(AppDirectoryPath.APP_ASSESSMENT_DIRECTORY_PATH + "/general_v3.zip");
    }

    /**
     * The clearDirectory function moves the supplied directory into a temp location
     * and then recursively deletes it, just like 'rm -rf <FOLDER>'
     *
     * @param folderPath
     */
    public static void clearDirectory(String folderPath) {
        File from = new File(folderPath);
        if (from.exists()) {
            // The timestamp name keeps each rename target distinct, so the original path is free
            // again as soon as the rename succeeds, before the slow recursive delete runs.
            File to = new File(getTempDirectoryPathFor(folderPath) + "/" + System.currentTimeMillis());
            from.renameTo(to);
            // If the rename failed, the target does not exist and the original directory is left
            // untouched.
            if (to.exists() && to.isDirectory() && to.listFiles() != null) {
                deleteRecursively(to);
            }

        }
    }

    /**
     * Clears the speech recorder directory by recreating it
     */
    public static void clearSpeechRecorderDirectory() {

        // Clearing happens as a side effect of getDirectoryFile with clear set, which empties the
        // directory and recreates it.
        getSpeechRecorderDirectory();
    }

    /**
     * Returns early without a context. Legacy migration runs first because moveDirectory and
     * clearDirectory can leave data in the temp directories that this method then deletes.
     */
    public static void clearTempDirectory() {
        if (GlobalContext.getContext() == null) {
            return;
        }
        migrateLegacyDirectories();

        File from = new File(AppDirectoryPath.TEMP_DIRECTORY);
        if (from.exists() && from.isDirectory() && from.listFiles() != null) {
            deleteRecursively(from);
        }

        File from2 = new File(AppDirectoryPath.APP_BASE_TEMP_DIRECTORY);
        if (from2.exists() && from2.isDirectory() && from2.listFiles() != null) {
            deleteRecursively(from2);
        }
    }

    public static void copyAudioFile(String srcFilePath, String dstFilePath) {
        //copy from src to dst
        if (srcFilePath.equalsIgnoreCase(dstFilePath)) {
            return;
        }
        File srcFile = new File(srcFilePath);
        if (!srcFile.exists()) {
            return;
        }

        try {
            InputStream in = new FileInputStream(srcFilePath);
            OutputStream out = new FileOutputStream(dstFilePath);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        } catch (Exception e) {
        }
    }

    /**
     * Any existing file at the path is removed and parent directories are created. The returned
     * File itself is not created on disk.
     */
    public static File createNewFile(String parentFolderPath, String fileName) {
        String filePath = parentFolderPath + "/" + fileName;
        //remove any existing file
        deleteFile(filePath);

        File parent = new File(parentFolderPath);
        if (!parent.exists()) {
            parent.mkdirs();
        }

        return new File(filePath);
    }

    /**
     * Moves the given file into a temp location and deletes it
     *
     * @param rootDir
     */
    public static void deleteFile(String rootDir) {
        // Null or empty paths are ignored. Existing files are renamed into a temp directory before
        // being deleted.
        if (StringUtils.isNullOrEmpty(rootDir)) {
            return;
        }

        File from = new File(rootDir);
        //don't bother renaming non existent files
        if (from.exists()) {
            File to = new File(getTempDirectoryPathFor(rootDir) + "/" + System.currentTimeMillis());
            from.renameTo(to);
            // File.delete does not remove a non-empty directory, so a directory passed here stays
            // in the temp location until the temp directory is cleared.
            to.delete();
        }
    }

    public static boolean fileExists(String rootDir) {
        File f = new File(rootDir);
        return f.exists();
    }

    // these are all the "aliases" for the DirectoryPaths from "getDirectoryFile"
    public static File getAdvancedCurriculumRecorderDirectory() {
        return getDirectoryFile(AppDirectoryPath.ADVANCED_CURRICULUM_DIRECTORY, true);
    }

    public static File getAppDownloadDirectory() {
        return getDirectoryFile(AppDirectoryPath.APP_DOWNLOAD_DIRECTORY, true);
    }

    public static File getAppRootDirectory() {

        File appDir = new File(AppDirectoryPath.APP_BASE_PATH);

        //create app folder if not created
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        return appDir;
    }

    public static File getAssessmentDirectory() {
        return getDirectoryFile(AppDirectoryPath.APP_ASSESSMENT_DIRECTORY_PATH, false);
    }

    public static File getConversationRecorderDirectory() {
        return getDirectoryFile(AppDirectoryPath.SPEECH_CONVERSATION_DIRECTORY, true);
    }

    /**
     * With clear set, existing contents are removed and the directory is recreated empty. Without
     * it, the directory is only created when missing.
     */
    public static File getDirectoryFile(String pathName, boolean clear) {
        if (clear) {
            clearDirectory(pathName);
        }

        File dirPath = new File(pathName);

        //create app folder if not created
        if (!dirPath.exists()) {
            dirPath.mkdirs();
        }
        return dirPath;
    }

    /**
     * Returns EMPTY for a zero-byte directory and ERROR when the argument is null or not a
     * directory.
     */
    public static String getDirectorySize(File file) {
        if (file != null && file.isDirectory()) {
            return formatSize(org.apache.commons.io.FileUtils.sizeOfDirectory(file));
        } else {
            return ERROR;
        }
    }

    public static File getExternalSharedDirectory() {
        return getDirectoryFile(AppDirectoryPath.SHARED_DIRECTORY, true);
    }

    public static File getLogsDirectory() {
        return getDirectoryFile(AppDirectoryPath.LOG_DIRECTORY, false);
    }

    public static String getLogsFileSize() {
        File file = getLogsDirectory();
        return getDirectorySize(file);
    }

    public static String getModifiedPathToAssessment(String filePath) {
        String subSt = filePath;
        if (filePath.contains("assessment")) {
            // Skips "assessment" (10 characters) plus the following separator. For example,
            // "x/assessment/a.json" becomes "a.json".
            subSt = filePath.substring(filePath.indexOf("assessment") + 10 + 1, filePath.length());
        }
        return AppDirectoryPath.APP_ASSESSMENT_DIRECTORY_PATH + "/" + subSt;
    }

    // full path to the summary directory
    public static String getModifiedPathToSummary(String filePath) {
        String subSt = filePath;
        if (filePath.contains("summary")) {
            // Skips "summary" (7 characters) plus the following separator. For example,
            // "x/summary/s.json" becomes "s.json".
            subSt = filePath.substring(filePath.indexOf("summary") + 7 + 1, filePath.length());
        }
        return AppDirectoryPath.USER_SUMMARY_DIRECTORY + "/" + subSt;
    }

    public static File getModulesDirectory() {
        return getDirectoryFile(AppDirectoryPath.APP_MODULES_DIRECTORY_PATH, false);
    }

    public static File getNewProfilePic() {
        return createNewFile(getDirectoryFile(AppDirectoryPath.PROFILE_PICTURE_PATH, true).getAbsolutePath(), "picture.jpg");
    }

    public static String getPathToFavorites(String fileName) {
        return AppDirectoryPath.USER_FAVORITES_DIRECTORY + "/" + fileName;
    }

    public static File getPracticeRecorderDirectory() {
        return getDirectoryFile(AppDirectoryPath.SPEECH_PRACTICE_DIRECTORY, true);
    }

    public static File getRawRecorderDirectory() {
        return getDirectoryFile(AppDirectoryPath.RAW_RECORDER_DIRECTORY, true);
    }

    public static File getSpeechRecorderDirectory() {
        return getDirectoryFile(AppDirectoryPath.APP_SPEECH_DIRECTORY, true);
    }

    public static File getTempDirectory() {
        return getDirectoryFile(AppDirectoryPath.TEMP_DIRECTORY, true);
    }

    public static File getTempProfilePic(String profilePicPath) {
        return createNewFile(profilePicPath, System.currentTimeMillis() + ".jpg");
    }

    public static File getCustomSoundDirectory() {
        return getDirectoryFile(AppDirectoryPath.CUSTOM_SOUND_DIRECTORY, true);
    }

    public static File getUserSearchDirectory() {
        return getDirectoryFile(AppDirectoryPath.USER_SEARCH_DIRECTORY, true);
    }

    public static File getWordADayDirectory() {
        return getDirectoryFile(AppDirectoryPath.WORD_A_DAY_DIRECTORY, true);
    }

    /**
     * Returns the file's absolute path when it exists, otherwise the directory's absolute path.
     */
    public static String getWordADirectoryPath(String filename) {
        String pathWOD = AppDirectoryPath.WORD_A_DAY_DIRECTORY;
        File givenFile = new File(pathWOD + "/" + filename);
        if (givenFile.exists()) {
            pathWOD = givenFile.getAbsolutePath();
        } else {
            pathWOD = new File(pathWOD).getAbsolutePath();
        }
        return pathWOD;
    }

    public static boolean isFileExists(String audioPath) {
        return new File(audioPath).exists();
    }

    // If the minimum space is available or not.
    @SuppressLint("UsableSpace")
    public static boolean isMinStorageSpaceAvailable() {
        try {
            // Checking storage availability for root directory path, as we are sure that
            // root directory exists.

            float usableSpace = AppDirectoryPath.APP_BASE_DIR.getUsableSpace() / (1024 * 1024);
            // The division is done in long arithmetic before the float conversion, so the value is
            // whole megabytes. Exactly 10 MB counts as unavailable.
            boolean isAvailable = usableSpace > MIN_STORAGE_SPACE_NEEDED_IN_MB;

            if (!isAvailable) {
                AnalyticsTracker analyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
                if (analyticsTracker != null) {
                    analyticsTracker.recordInsufficientStorage(String.valueOf(usableSpace));
                }
            }
            return isAvailable;
        } catch (Exception ex) {
            // Allowing execution to proceed if exception while detecting the
            // storage.
            return true;
        }
    }

    public static boolean isWAVFile(File file) {
        try {
            if (!file.exists()) {
                return false;
            }
            long fileLength = file.length();

            byte[] byteArray = new byte[16];
            FileInputStream instream = new FileInputStream(file);
            instream.read(byteArray, 0, 16);

            instream.close();
            String st = new String(byteArray, 0, 4) + new String(byteArray, 8, 8);
            if (!st.equals("RIFFWAVEfmt ")) {
                return false;
            }

            // The RIFF chunk size at bytes 4 to 7 is little-endian. The masks undo sign extension
            // of Java's signed bytes.
            int fileLenFromHeader = (byteArray[4] & 0x000000ff) | ((byteArray[5] << 8) & 0x0000ff00);
            fileLenFromHeader = fileLenFromHeader | ((byteArray[6] << 16) & 0x00ff0000) | ((byteArray[7] << 24) & 0xff000000);
            // The RIFF size excludes the 8-byte "RIFF" and size header, so a 1008-byte file must
            // declare 1000.
            return (fileLenFromHeader == fileLength - 8);

        } catch (Exception e) {
        }
        return false;
    }

    public static void saveImageFile(ByteArrayOutputStream imageByteArray, String imagePath) {
        File imageFile = new File(imagePath);
        try {
            imageFile.createNewFile();
            FileOutputStream fileOut = new FileOutputStream(imageFile);
            try {
                fileOut.write(imageByteArray.toByteArray());
            } finally {
                fileOut.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the absolute path of the app's temp directory, creating it if needed
     */
    private static String getTempDirectoryPath() {
        File tempDir = new File(AppDirectoryPath.TEMP_DIRECTORY);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        return tempDir.getAbsolutePath();
    }

    /**
     * Returns the temp directory to use for the given path:
     * paths under the app base path use the base temp directory,
     * everything else (including null/empty) uses the plain temp directory
     *
     * @param path
     */
    private static String getTempDirectoryPathFor(String path) {
        if (StringUtils.isNullOrEmpty(path)) {
            return getTempDirectoryPath();
        }
        // This is a substring match, so any path that contains the base path counts as lying under
        // it.
        if (path.contains(AppDirectoryPath.APP_BASE_PATH)) {
            return getDirectoryFile(AppDirectoryPath.APP_BASE_TEMP_DIRECTORY, false).getAbsolutePath();
        }
        return getTempDirectoryPath();
    }

    /**
     * Symbolic links are not checked, and listFiles returning null would throw here.
     */
    private static void deleteRecursively(File f) {
        if (f.isDirectory()) {
            for (File c : f.listFiles()) {
                deleteRecursively(c);
            }
            f.delete();
        } else {
            f.delete();
        }
    }

    private static String formatSize(double size) {

        if (size == 0.0) {
            return EMPTY;
        }

        // Uses strict greater-than, so exactly 1024 bytes prints as "1024 B" and 1048576 prints as
        // "1024 KB".
        if (size > (1024 * 1024)) {
            return sizeFormat.format(size / (1024 * 1024)) + " MB";
        } else if (size > (1024)) {
            return sizeFormat.format(size / (1024)) + " KB";
        } else {
            return sizeFormat.format(size) + " B";
        }
    }
}
