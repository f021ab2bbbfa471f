package us.brinonex.elsa.screens.level;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.brinonex.elsa.R;
import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.api.content.server.model.LessonInfo;
import us.brinonex.elsa.api.content.server.model.Module;
import us.brinonex.elsa.api.content.server.model.Theme;
import us.brinonex.elsa.config.AppDirectoryPath;
import us.brinonex.elsa.content.holder.ContentHolder;
import us.brinonex.elsa.content.holder.LocalLesson;
import us.brinonex.elsa.firebase.model.InviteFriendPaywallContent;
import us.brinonex.elsa.fonts.FontUtils;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.log.Logger;
import us.brinonex.elsa.prefs.model.HandPointerTracker;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.dialogs.PopupConfirmUnlockPro;
import us.brinonex.elsa.screens.dialogs.PopupReferAFriendCredit;
import us.brinonex.elsa.screens.dialogs.SurveyPopupHandler;
import helpers.DownloadProgressTracker;
import us.brinonex.elsa.screens.handpointer.GuidelineController;
import us.brinonex.elsa.screens.handpointer.TranslationType;
import us.brinonex.elsa.screens.helper.LessonDownloadHelper;
import us.brinonex.elsa.screens.helper.LevelsScreenHelper;
import us.brinonex.elsa.screens.home.NonScrollListView;
import us.brinonex.elsa.screens.onboarding.TrialActivity;
import us.brinonex.elsa.screens.utils.LevelViewUtils;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.FileUtils;
import us.brinonex.elsa.utils.StringUtils;
import us.brinonex.elsa.utils.ViewUtils;

public class LessonListAdapterV2 extends ArrayAdapter<SubModuleEntry> {

    private final String language;
    private final List<SubModuleEntry> subModuleEntries;
    private final ScreenBase screen;
    private final Module module;
    private final Theme theme;
    private final LevelsScreenHelper levelsScreenHelper;
    private LocalLesson lastLessonDownload;
    private final String screenName;
    private final String sourceName;
    private ContentHolder contentHolder;

    public LessonListAdapterV2(@NonNull Context context, int resource, ScreenBase screen,
                               List<SubModuleEntry> subModuleEntries, String language,
                               Module module, Theme theme, LevelsScreenHelper levelsScreenHelper,
                               String screenName, String sourceName, String topicId, String selectedTopicName,
                               PopupReferAFriendCredit popupReferAFriendCredit, boolean isFromPlanet,
                               boolean isFromExplore, String recommendedBy, String recommendedSource,
                               String certificateCourseId, DownloadProgressTracker progressTracker) {
        this(context, resource, screen, subModuleEntries, language, module, theme, levelsScreenHelper, screenName,
                sourceName, popupReferAFriendCredit);
    }

    public LessonListAdapterV2(@NonNull Context context, int resource, ScreenBase screen,
                               List<SubModuleEntry> subModuleEntries, String language,
                               Module module, Theme theme, LevelsScreenHelper levelsScreenHelper,
                               String screenName, String sourceName,
                               PopupReferAFriendCredit popupReferAFriendCredit) {
        super(context, resource, subModuleEntries);
        this.screen = screen;
        this.levelsScreenHelper = levelsScreenHelper;
        this.subModuleEntries = subModuleEntries;
        this.language = language;
        this.module = module;
        this.theme = theme;
        this.screenName = screenName;
        this.sourceName = sourceName;
        contentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER);
    }

    public void downloadLesson(LocalLesson localLesson, int lessonIndex, int subModuleIndex) {
        List<LessonInfo> lessonsToDownload = new ArrayList<>();
        final LessonInfo lessonInfo = findLessonInfo(localLesson.getLessonId());
        if (lessonInfo != null) {
            lessonsToDownload.add(lessonInfo);
        } else {
            AlertUtils.showToast(screen.getString(R.string.download_lesson_message_fail));
            return;
        }
        // Nothing is downloaded unless both indices point at an existing row, so an out-of-range
        // index returns without a toast and leaves the status untouched.
        if (subModuleIndex != -1 && subModuleIndex < subModuleEntries.size()) {
            List<LocalLessonEntry> localLessonEntries = subModuleEntries.get(subModuleIndex).getLocalLessonEntries();
            if (lessonIndex < localLessonEntries.size()) {
                LocalLessonEntry entry = localLessonEntries.get(lessonIndex);
                // 2: download in progress
                entry.setStatusDownload(2);
                // Show the get ready popup while the lesson downloads.
                ((LevelsScreenActivity) screen).setGetReadyVisibility(View.VISIBLE);
                notifyDataSetChanged();

                // Lessons are stored in a folder named after the module id under the app modules
                // directory.
                final String filePathName = FileUtils.getDirectoryFile(AppDirectoryPath.APP_MODULES_DIRECTORY_PATH + "/" + module.getModuleId(), false).getAbsolutePath();
                new LessonDownloadHelper(screen, lessonsToDownload, filePathName, module.getModuleId(),
                        new LessonDownloadHelper.DownloadCallBack() {
                            @Override
                            public void onSuccess() {
                                // Make sure that lesson is completely downloaded.
                                if (LevelUtils.isLessonDownloadedFully(localLesson)) {
                                    // This lesson available for play.
                                    subModuleEntries.get(subModuleIndex).getLocalLessonEntries()
                                            .get(lessonIndex).setStatusDownload(3);

                                    //only if the getready popup is open go to lesson play after download complete
                                    if (lastLessonDownload.equals(localLesson) && ((LevelsScreenActivity) screen).isGetReadyVisible()) {
                                        LevelUtils.startLessonWithProgress(screen, localLesson, theme.getThemeId(), screenName, sourceName);
                                    }
                                } else {
                                    // This lesson is not downloaded completely. Tell user that there
                                    // is some problem, and mark the lesson as not downloaded again.
                                    AlertUtils.showToast(screen.getString(R.string.download_lesson_message_fail));
                                    // Going back to status 1 shows the row as not downloaded, so
                                    // the user can tap it to try again.
                                    subModuleEntries.get(subModuleIndex).getLocalLessonEntries().get(lessonIndex)
                                            .setStatusDownload(1);
                                }
                                ((LevelsScreenActivity) screen).setGetReadyVisibility(View.GONE);
                                refreshAdapter();
                            }

                            @Override
                            public void onFailure(int errorMessageId, int errorTitleId) {
                                ((LevelsScreenActivity) screen).setGetReadyVisibility(View.GONE);

                                AlertUtils.showToast(screen.getString(R.string.download_lesson_message_fail));
                                // The same reset as a failed file check: a toast, status 1, and a
                                // redraw.
                                subModuleEntries.get(subModuleIndex).getLocalLessonEntries().get(lessonIndex)
                                        .setStatusDownload(1);
                                refreshAdapter();
                            }
                        }, (LevelsScreenActivity) screen).downloadLessons();
            }
        }
    }

    private LessonInfo findLessonInfo(String lessonId) {
        // Returns the first lesson in the module whose id matches exactly, or null if none does.
        for (LessonInfo lessonInfo : module.getLessons()) {
            if (lessonInfo.getLessonId().equals(lessonId)) {
                return lessonInfo;
            }
        }
        return null;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(screen);
            convertView = inflater.inflate(R.layout.lesson_list_main_item_v2, parent, false);

            SubModuleViewHolder holder = new SubModuleViewHolder();
            holder.subList = (NonScrollListView) convertView.findViewById(R.id.sub_list);
            holder.title = (TextView) convertView.findViewById(R.id.submodule_title);
            holder.checkmark = (ImageView) convertView.findViewById(R.id.checkmark_image);
            holder.lessonsCount = (TextView) convertView.findViewById(R.id.lessons_count);
            holder.emptyView = convertView.findViewById(R.id.empty_view);
            holder.claimLevelLayout = convertView.findViewById(R.id.claim_level_layout);
            holder.unlockTitle = convertView.findViewById(R.id.unlock_title);
            holder.claimLevelButton = convertView.findViewById(R.id.claim_level_button);
            convertView.setTag(holder);
        }

        SubModuleViewHolder holder = (SubModuleViewHolder) convertView.getTag();
        // Rows are recycled, so the top spacer must be shown or hidden on every bind. Only
        // position 0 shows it.
        holder.emptyView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

        SubModuleEntry entry = subModuleEntries.get(position);
        if (entry != null) {
            // The level number is one-based. For example, position 0 with sub-module name "Basics"
            // reads "Level 1 - Basics".
            holder.title.setText(TextUtils.concat(
                    "Level "
                            + (position + 1)
                            + " - "
                            + entry.getSubModule().getNamesI18n(language)
            ));
            final List<LocalLessonEntry> lessons = entry.getLocalLessonEntries();

            // When the claim button is shown, it replaces the lesson list for this level.
            if (levelsScreenHelper.showClaimButton(entry.isFullyUnlocked())) {
                holder.subList.setVisibility(View.GONE);
                holder.claimLevelLayout.setVisibility(View.VISIBLE);
                InviteFriendPaywallContent paywallContent = levelsScreenHelper.getPaywallContent();
                holder.unlockTitle.setText(paywallContent != null ? paywallContent.getClaimLevelMessageText() : "");
                holder.claimLevelButton.setText(paywallContent != null ? paywallContent.getClaimLevelButtonText() : "");
                holder.claimLevelButton.setOnClickListener(v -> {
                    List<Integer> claimLessonIds = new ArrayList<>();
                    // This local shadows the module field. It takes the module id of the first
                    // lesson that has a non-empty one.
                    String module = "";
                    for (LocalLessonEntry entry1 : lessons) {
                        // Only lessons that are still locked are sent to be claimed.
                        if (!entry1.getLocalLesson().isUnlocked()) {
                            claimLessonIds.add(Integer.valueOf(entry1.getLocalLesson().getId()));
                        }

                        if (StringUtils.isNullOrEmpty(module)) {
                            module = entry1.getLocalLesson().getModuleId();
                        }
                    }
                    ClaimLevelHelper claimLevelHelper = new ClaimLevelHelper((LevelsScreenActivity) screen);
                    claimLevelHelper.claimLevel(claimLessonIds, entry.getSubModule().getSubmoduleId(), entry.getSubModule().getName(), module);
                });
            } else {
                holder.subList.setVisibility(View.VISIBLE);
                holder.claimLevelLayout.setVisibility(View.GONE);
                // A new sub-adapter is built on every bind. It receives this row's position, which
                // later becomes the sub-module index passed to downloadLesson.
                LessonSubListAdapter adapter = new LessonSubListAdapter(screen, R.layout.lesson_sub_list_item_v2, lessons, position);
                holder.subList.setAdapter(adapter);
            }

            if (contentHolder != null) {
                int ttlLessons = lessons.size();
                int lessonsFinishedCount = levelsScreenHelper.getLessonsFinishedCount(lessons);

                // With 5 lessons and 2 finished, the count shows "2/5". When all 5 are finished, a
                // checkmark replaces the count. If the finished count were larger than the total,
                // neither branch would run, and the row would keep the visibility it had before it
                // was recycled.
                if (ttlLessons == lessonsFinishedCount) {
                    holder.lessonsCount.setVisibility(View.GONE);
                    holder.checkmark.setVisibility(View.VISIBLE);
                } else if (lessonsFinishedCount < ttlLessons) {
                    holder.lessonsCount.setVisibility(View.VISIBLE);
                    holder.checkmark.setVisibility(View.GONE);

                    String lessonsCountText =  lessonsFinishedCount + "/" +  ttlLessons;
                    holder.lessonsCount.setText(TextUtils.concat(lessonsCountText));
                }
            }
        }

        return convertView;
    }

    private void refreshAdapter() {
        notifyDataSetChanged();
    }

    LessonPosition findLessonPosition(String lessonId) {
        if (StringUtils.isNullOrEmpty(lessonId)) {
            return null;
        }

        for (SubModuleEntry subModuleEntry : subModuleEntries) {
            for (LocalLessonEntry lessonEntry : subModuleEntry.getLocalLessonEntries()) {
                // Lesson ids are compared case-insensitively here, unlike findLessonInfo, which
                // compares them exactly.
                if (lessonId.equalsIgnoreCase(lessonEntry.getLocalLesson().getLessonId())) {
                    // indexOf returns the first equal element, so these indices are correct as
                    // long as entries are not repeated in the lists.
                    return new LessonPosition(subModuleEntries.indexOf(subModuleEntry),
                            subModuleEntry.getLocalLessonEntries().indexOf(lessonEntry));
                }
            }
        }
        return null;
    }

    /**
     * Starts a downloaded lesson, else downloads it and starts it when the download is done.
     * Without a position the lesson is looked up in the list.
     */
    public void openLesson(LocalLesson localLesson, LessonPosition position) {
        if (LevelUtils.isLessonDownloadedFully(localLesson)) {
            LevelUtils.startLessonWithProgress(screen, localLesson, theme.getThemeId(), screenName, sourceName);
            return;
        }
        lastLessonDownload = localLesson;
        startDownload(localLesson, position);
    }

    public void startDownload(LocalLesson localLesson) {
        startDownload(localLesson, null);
    }

    private void startDownload(LocalLesson localLesson, LessonPosition position) {
        LessonPosition lessonPosition = position != null ? position : findLessonPosition(localLesson.getLessonId());
        if (lessonPosition != null) {
            downloadLesson(localLesson, lessonPosition.lessonIndex, lessonPosition.subModuleIndex);
        }
    }

    /**
     * Setting this from outside changes which finished download is allowed to start the lesson
     * automatically.
     */
    public void setmLastLessonDownload(LocalLesson localLesson) {
        this.lastLessonDownload = localLesson;
    }

    /**
     * Holds a level index and a lesson index that can be passed straight to downloadLesson.
     */
    class LessonPosition {
        final int subModuleIndex;
        final int lessonIndex;

        LessonPosition(int subModuleIndex, int lessonIndex) {
            this.subModuleIndex = subModuleIndex;
            this.lessonIndex = lessonIndex;
        }
    }

    private class SubModuleViewHolder {
        private NonScrollListView subList;
        private TextView title;
        private ImageView checkmark;
        private TextView lessonsCount;
        private View emptyView;
        private LinearLayout claimLevelLayout;
        private TextView unlockTitle;
        private TextView claimLevelButton;
    }

    /**
     * Adapter for the lessons inside one level. Its position field is the index of that level in
     * the outer list.
     */
    class LessonSubListAdapter extends ArrayAdapter<LocalLessonEntry> {

        private final Context context;
        private final List<LocalLessonEntry> lessons;
        final int position;

        public LessonSubListAdapter(@NonNull Context context, int resource, @NonNull List<LocalLessonEntry> lessons, int position) {
            super(context, resource, lessons);
            this.context = context;
            this.lessons = lessons;
            this.position = position;
        }

        @NonNull
        @Override
        public View getView(int index, @Nullable View convertView, @NonNull ViewGroup parent) {
            LessonItemHolder holder;

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.lesson_sub_list_item_v2, parent, false);

                holder = new LessonItemHolder();
                holder.icon = convertView.findViewById(R.id.lesson_icon);
                holder.statusIcon = convertView.findViewById(R.id.status_icon);
                holder.lessonId = convertView.findViewById(R.id.lesson_id);
                holder.lessonDifficulty = convertView.findViewById(R.id.lesson_difficulty);
                holder.lessonLayout = convertView.findViewById(R.id.lesson_layout);
                holder.handGuideDownload = convertView.findViewById(R.id.hand_guide_download);
                holder.circleBgDownload = convertView.findViewById(R.id.circle_bg_download);

                convertView.setTag(holder);
            } else {
                holder = (LessonItemHolder) convertView.getTag();
            }

            final LocalLessonEntry lessonEntry = lessons.get(index);
            final LocalLesson localLesson = lessonEntry.getLocalLesson();

            holder.lessonDifficulty.setText(localLesson.getDifficultyLevel());

            final String lessonName = localLesson.getNameI18n(language)
                    + " - "
                    + localLesson.getTitleI18n(language);

            holder.lessonId.setText(lessonName);
            // The hint views are hidden first on every bind, because a recycled row may still show
            // an animation. updateHandGuide may turn them back on.
            holder.circleBgDownload.setVisibility(View.INVISIBLE);
            holder.handGuideDownload.setVisibility(View.INVISIBLE);

            //logic for handling the unlocked state
            //when lesson is unlocked
            if (localLesson.isUnlocked()) {
                holder.lessonId.setTextColor(screen.getResources().getColor(R.color.white));
                holder.lessonDifficulty.setTextColor(screen.getResources().getColor(R.color.lesson_list_difficulty_text_color));
                holder.lessonId.setTypeface(FontUtils.INSTANCE.getSFPRODISPLAYTextSemiBoldTypeFace(screen));
                holder.lessonDifficulty.setTypeface(FontUtils.INSTANCE.getSFPRODISPLAYTextMediumTypeFace(screen));
                holder.statusIcon.setImageResource(R.drawable.lesson_list_next_arrow_selector);
                //if the lessons are played
                if (localLesson.isPlayed()) {
                    holder.circleBgDownload.setVisibility(View.INVISIBLE);
                    holder.handGuideDownload.setVisibility(View.INVISIBLE);
                    holder.statusIcon.setImageResource(LevelViewUtils.getStarRatingImageId(localLesson.getStars()));
                }
                // Download status: 1 not downloaded, 2 in progress, 3 available for play
                switch (lessonEntry.getStatusDownload()) {
                    case 1:
                        holder.statusIcon.setImageResource(R.drawable.lesson_list_next_arrow_selector);
                        break;
                    case 2:
                        break;
                    case 3:
                        if (localLesson.isPlayed()) {
                            holder.statusIcon.setImageResource(LevelViewUtils.getStarRatingImageId(localLesson.getStars()));
                        } else holder.statusIcon.setImageResource(R.drawable.lesson_list_next_arrow_selector);
                        break;
                }
            } else {
                holder.lessonId.setTextColor(screen.getResources().getColor(R.color.lesson_list_locked_text_color));
                holder.lessonDifficulty.setTextColor(screen.getResources().getColor(R.color.lesson_list_locked_text_color));
                holder.lessonId.setTypeface(FontUtils.INSTANCE.getSFPRODISPLAYTextMediumTypeFace(screen));
                holder.lessonDifficulty.setTypeface(FontUtils.INSTANCE.getSFPRODISPLAYTextRegularTypeFace(screen));
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon.setImageResource(R.drawable.lesson_locked_icon_v2);
                holder.circleBgDownload.setVisibility(View.INVISIBLE);
                holder.handGuideDownload.setVisibility(View.INVISIBLE);
            }

            holder.icon.setImageResource(LevelViewUtils.getLessonIconV2(localLesson.getGameType(), localLesson.isUnlocked()));

            // The click listener is replaced on every bind, so it always captures this row's
            // current lesson and index.
            holder.lessonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleLessonClick(localLesson, index);
                    // The analytics event is recorded for video conversations after the click has
                    // been handled, whatever the result.
                    if (localLesson.getGameType() == GameType.VIDEO_CONVERSATION) {
                        AnalyticsTracker analyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
                        if (analyticsTracker != null) {
                            HashMap valueMap = new HashMap<>();
                            valueMap.put("Module Id", localLesson.getModuleId());
                            valueMap.put("Level Id", localLesson.getLessonId());
                            analyticsTracker.recordEventWithParams(AnalyticsEvent.VC_OPEN_VIDEO_CONVERSATION, valueMap);
                        }

                    }
                }
            });
            updateHandGuide(index, holder);
            return convertView;
        }

        private void updateHandGuide(int index, LessonItemHolder holder) {
            // The hand hint appears only in the first level, only on its first three lessons, and
            // only until the pointer flag is saved as shown.
            if (this.position == 0 && index < 3 && GlobalContext.get(GlobalContext.PREFS) != null &&
                    !GlobalContext.get(GlobalContext.PREFS).getHandPointerTracker().isPointerLevelScreenShown()) {
                animateHandGuideIfNeeded(index, holder);
            } else {
                holder.circleBgDownload.setVisibility(View.INVISIBLE);
                holder.handGuideDownload.setVisibility(View.INVISIBLE);
            }
        }

        private void handleLessonClick(LocalLesson localLesson, int index) {
            //will prevent from user clicking continuously
            if (ViewUtils.isUserInputDisabled())
                return;
            ViewUtils.disableUserinput();

            if (localLesson.isUnlocked()) {
                Logger.log("Lesson download link " + localLesson.getDownloadLink());
                // A lesson with no game type cannot be played or downloaded, so only a toast is
                // shown.
                if (localLesson.getGameType() == null) {
                    AlertUtils.showToast(screen.getString(R.string.lesson_not_supported_try_later));
                } else if (LevelUtils.isLessonDownloadedFully(localLesson)) {
                    LevelUtils.startLessonWithProgress(screen, localLesson, theme.getThemeId(), screenName, sourceName);
                } else {
                    // Starting a download counts as having seen the hand hint, so the hint is not
                    // shown again.
                    HandPointerTracker handPointerTracker =
                            GlobalContext.get(GlobalContext.PREFS).getHandPointerTracker();
                    handPointerTracker.setPointerLevelScreenShown(true);
                    GlobalContext.get(GlobalContext.PREFS).updateHandPointerTracker(handPointerTracker);

                    // This must be assigned before downloadLesson, because the download callback
                    // compares against it to decide whether to start the lesson.
                    lastLessonDownload = localLesson;
                    ((LevelsScreenActivity) screen).resetProgressBar();
                    downloadLesson(localLesson, index, this.position);
                }
            } else {
                // If user is logged-in, show the survey or the unlock-pro popup, else open the trial screen.
                if (GlobalContext.get(GlobalContext.PREFS).getUserSessionInfo().isUserLoggedIn()) {
                    SurveyPopupHandler surveyPopupHandler = new SurveyPopupHandler(screen,
                            GlobalContext.get(GlobalContext.ANALYTICS_TRACKER));
                        if(surveyPopupHandler.canShowSurvey()) {
                            surveyPopupHandler.showSurveyPopup();
                        } else {
                            PopupConfirmUnlockPro popup = new PopupConfirmUnlockPro(screen,
                                    GlobalContext.get(GlobalContext.ANALYTICS_TRACKER), "Elsa Level List Screen", PopupConfirmUnlockPro.TYPE.NORMAL);
                            popup.showConfirmUnlockPro();
                        }
                } else {
                    // User is not logged-in
                    Intent intent = new Intent(screen.getApplicationContext(), TrialActivity.class);
                    // Opens the trial screen with the sign-in flag set to false.
                    intent.putExtra("sign.in.screen.key", false);
                    screen.startActivity(intent);
                }
            }

            // Enable user input again.
            ViewUtils.enableUserInput();
        }

        private void animateHandGuideIfNeeded(int index, LessonItemHolder holder) {
            // Only one hint animates: the first of lessons 0 to 2 that is unlocked and not yet
            // played. Each case checks that the earlier lessons do not qualify. The fixed indices
            // assume the level has at least as many lessons as the index being bound.
            switch (index) {
                case 0:
                    if (isUnlockedAndNotPlayed(lessons.get(0).getLocalLesson())) {
                        animateDownloadHint(holder);
                    }
                    break;
                case 1:
                    if (!isUnlockedAndNotPlayed(lessons.get(0).getLocalLesson()) && isUnlockedAndNotPlayed(lessons.get(1).getLocalLesson())) {
                        animateDownloadHint(holder);
                    }
                    break;
                case 2:
                    if (!isUnlockedAndNotPlayed(lessons.get(0).getLocalLesson()) && !isUnlockedAndNotPlayed(lessons.get(1).getLocalLesson()) && isUnlockedAndNotPlayed(lessons.get(2).getLocalLesson())) {
                        animateDownloadHint(holder);
                    }
                    break;
            }
        }

        private void animateDownloadHint(LessonItemHolder holder) {

            float x = screen.getResources().getDimension(R.dimen.translation_distance_of_hand_guide_download);

            float y = screen.getResources().getDimension(R.dimen.circle_bg_download_size);

            // The offsets are negative. The horizontal offset is the hand's travel distance, and
            // the vertical offset is the size of the circle background.
            GuidelineController.doTranslationAnimation(holder.circleBgDownload, holder.handGuideDownload, TranslationType.TRANSLATION_X, -x, -y);
        }

        /**
         * A lesson is a hint target only while it is unlocked and has not been played.
         */
        private boolean isUnlockedAndNotPlayed(LocalLesson localLesson) {
            return localLesson.isUnlocked() && !localLesson.isPlayed();
        }

        class LessonItemHolder {
            ImageView icon;
            ImageView statusIcon;
            TextView lessonId;
            TextView lessonDifficulty;
            View lessonLayout;
            ImageView handGuideDownload;
            ImageView circleBgDownload;
        }
    }
}
