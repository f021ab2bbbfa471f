package us.brinonex.elsa.screens.game.assessment;

import android.content.Context;

import java.io.File;

import us.brinonex.elsa.config.AppDirectoryPath;
import us.brinonex.elsa.global.AssetManager;
import us.brinonex.elsa.utils.FileUtils;

/**
 * Utility class for managing the assessment lessons.
 *
 */

public class AssessmentExtractor {
    public static final String DEFAULT_ASSESSMENT_ID = "general_v3";
    /**
     * Resolved once when the class loads, so later changes to the assessment directory are not
     * seen here.
     */
    private static final String assessmentDirectoryPath = FileUtils.getAssessmentDirectory().getAbsolutePath() + "/";

    /**
     * Extracts the general assessment lessons
     *
     * @param context app context
     */
    public static void extractGeneralAssessmentLessons(Context context) {
        File destinationDirectory = FileUtils.getDirectoryFile(AppDirectoryPath.APP_ASSESSMENT_DIRECTORY_PATH, true);
        // The archive is unpacked into the assessment directory and is expected to yield a
        // general_v3 folder, which isGeneralAssessmentAvailable checks.
        new AssetManager(context).extractAssetZipFile("general_v3.zip", destinationDirectory);
    }

    /**
     * Checks if the assessment lessons are available in the assessment directory.
     *
     * @return true if the assessment is available
     */
    public static boolean isGeneralAssessmentAvailable() {
        // Only assessment.json is checked, so a partly extracted folder that contains this file
        // still counts as available.
        return (new File(assessmentDirectoryPath + DEFAULT_ASSESSMENT_ID + "/" + "assessment.json")).exists();
    }
}
