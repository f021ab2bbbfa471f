package us.brinonex.elsa.screens.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import us.brinonex.elsa.R;
import us.brinonex.elsa.api.content.server.client.ContentServerClientConfig;
import us.brinonex.elsa.api.content.server.model.LessonData;
import us.brinonex.elsa.api.content.server.model.LessonInfo;
import us.brinonex.elsa.api.content.server.model.Module;
import us.brinonex.elsa.api.content.server.model.Theme;
import us.brinonex.elsa.config.AppDirectoryPath;
import us.brinonex.elsa.content.holder.ContentHolder;
import us.brinonex.elsa.content.holder.LocalLesson;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.helper.LessonDownloadHelper;
import us.brinonex.elsa.screens.level.LevelUtils;
import us.brinonex.elsa.screens.level.LevelsScreenActivity;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.CustomProgressDialog;
import us.brinonex.elsa.utils.FileUtils;
import us.brinonex.elsa.utils.StringRWUtils;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Full-screen dialog offering a given lesson; downloads it first if needed, then opens the levels
 * screen.
 */
public class TodayLessonDialog {
    final ScreenBase screen;
    private final ContentHolder contentHolder;
    private Dialog dialog;
    private final String moduleId;
    private final String lessonId;
    private final String line1Text;
    private TextView line1TextView;
    private final String line2Text;
    private TextView line2TextView;

    public TodayLessonDialog(ScreenBase screen,
                             String moduleId, String lessonId,
                             String line1Text, String line2Text) {
        this.screen = screen;
        this.moduleId = moduleId;
        this.lessonId = lessonId;

        // The content holder is read once at construction and reused by every click.
        contentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER);

        this.line1Text = line1Text;
        this.line2Text = line2Text;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void show() {

        // show() must run before openLevelsScreen or downloadLesson, which use this dialog field.
        dialog = new Dialog(screen, R.style.AppTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_today_lesson);
        // Not cancelable, so only a lesson action or dismiss() closes it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Shown before the views are looked up; dialog.findViewById is used after the content view
        // is set.
        dialog.show();

        final TextView actionButton = (TextView) dialog.findViewById(R.id.bt_start_lesson);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Get selected lesson details
                LocalLesson lesson = contentHolder.getLessonFromId(moduleId, lessonId);
                if (lesson != null) {
                    Module module = contentHolder.getModuleFromId(lesson.getModuleId());
                    Theme theme = contentHolder.getThemeFromId(module.getThemeId());
                    // A lesson not fully on disk is downloaded into its module folder; otherwise
                    // it opens directly.
                    if (!LevelUtils.isLessonDownloadedFully(lesson)) {
                        // Create lesson info
                        List<LessonInfo> lessonInfoList = new ArrayList<>();
                        LessonInfo lessonInfo = module.getLessonInfo(lesson.getLessonId());
                        // A single lesson is downloaded; a missing LessonInfo stops with the same
                        // not-found toast.
                        if (lessonInfo != null) {
                            lessonInfoList.add(lessonInfo);
                        } else {
                            AlertUtils.showToast(screen.getString(R.string.lesson_not_found));
                            return;
                        }
                        String lessonDirectory = FileUtils.getDirectoryFile(
                                AppDirectoryPath.APP_MODULES_DIRECTORY_PATH + "/" + lesson.getModuleId(), false).getAbsolutePath();
                        // Download lesson
                        downloadLesson(lesson, theme.getThemeId(), lessonInfoList, lessonDirectory, dialog);
                    } else {
                        // Open level screen when the lesson is fully downloaded
                        openLevelsScreen(lesson, theme.getThemeId());
                    }
                } else {
                    AlertUtils.showToast(screen.getString(R.string.lesson_not_found));
                }
            }
        });

        line1TextView = (TextView) dialog.findViewById(R.id.tv_line_1);
        line2TextView = (TextView) dialog.findViewById(R.id.tv_line_2);

        // Empty or null text keeps the layout's default wording.
        if (!StringUtils.isNullOrEmpty(line1Text)) {
            line1TextView.setText(line1Text);
        }

        if (!StringUtils.isNullOrEmpty(line2Text)) {
            line2TextView.setText(line2Text);
        }
    }

    // Open lesson level screen.
    final void openLevelsScreen(LocalLesson localLesson, String themeId) {
        // Get lesson.json file path from selected lesson
        String levelFilePath = AppDirectoryPath.APP_MODULES_DIRECTORY_PATH + "/" + localLesson.getResourcePath() + "/" + "lesson.json";
        // The lesson file is expected at modules/<resource path>/lesson.json; each failure below
        // closes the dialog without a message.
        File lessonFile = new File(levelFilePath);
        if (!lessonFile.exists()) {
            dialog.dismiss();
            return;
        }

        // Parsing lesson.json file to LessonData.class
        String jsonString = StringRWUtils.readJsonString(lessonFile.getAbsolutePath());
        if (StringUtils.isNullOrEmpty(jsonString)) {
            dialog.dismiss();
            return;
        }

        // Parsing only checks the JSON is usable; the raw string, not the parsed object, is bound
        // for the next screen.
        LessonData lessonData = GsonFactory.get().fromJson(jsonString, LessonData.class);
        if (lessonData == null) {
            dialog.dismiss();
            return;
        }

        // Bind lesson data to GlobalContext
        GlobalContext.bind(GlobalContext.LESSON_DATA_HOLDER, jsonString);

        Intent intent = new Intent(screen, LevelsScreenActivity.class);
        intent.putExtra("theme.id.key", themeId);
        intent.putExtra("module.id.key", localLesson.getModuleId());
        intent.putExtra("order.id.key", localLesson.getOrder());
        intent.putExtra("lesson.id.key", localLesson.getLessonId());
        intent.putExtra("resource.path", localLesson.getResourcePath());

        // All module ids of the theme are passed, so the levels screen can move between modules of
        // the same theme.
        List<Module> moduleList = contentHolder.getModulesFromThemeId(themeId);
        ArrayList<String> moduleIdList = new ArrayList<>();
        for (Module module : moduleList) {
            moduleIdList.add(module.getModuleId());
        }
        intent.putStringArrayListExtra("modules.array.key", moduleIdList);
        intent.putExtra("start.lesson.directly", true);
        // CLEAR_TOP brings an existing levels screen forward and drops activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        screen.startActivity(intent);
        dismiss();
    }

    /**
     * Shows a non-cancelable progress dialog and starts the download; the callback keeps every
     * argument so a retry can repeat the same call.
     */
    final void downloadLesson(final LocalLesson lesson, final String themeId,
                               List<LessonInfo> infoList, String aPath,
                               final Dialog lessonSelectDialog) {
        final String destPath = aPath;

        // Show progress bar.
        final CustomProgressDialog progressDialog = AlertUtils.getCustomProgressDialog(screen, screen.getString(R.string.downloading_lesson));
        progressDialog.setCancelable(false);
        progressDialog.show();

        LessonDownloadHelper helper = new LessonDownloadHelper(screen, infoList, destPath, lesson.getModuleId(),
                new LessonDownloadCallback(this, progressDialog, lesson, themeId, infoList, destPath, lessonSelectDialog), new ContentServerClientConfig.ProgressListener() {
            @Override
            public void update(long l, long l1, boolean b) {
                // NOOP
            }
        });

        helper.downloadLessons();
    }
}
