package us.brinonex.elsa.screens.level;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.analytics.AnalyticsTracker;

import us.brinonex.elsa.BuildConfig;

import us.brinonex.elsa.screens.dialogs.PopupReferAFriendCredit;
import us.brinonex.elsa.screens.dialogs.LinkageIntroDialog;
import us.brinonex.elsa.screens.dialogs.PopupConfirmUnlockPro;

import us.brinonex.elsa.api.content.server.client.ContentServerClientConfig;

import featuretopic.FeatureTopicView;

import helpers.DownloadProgressTracker;
import helpers.DroppingGuide;
import us.brinonex.elsa.screens.helper.InfluencerTopicsHelper;
import us.brinonex.elsa.screens.helper.InviteFriendHelper;
import us.brinonex.elsa.screens.helper.LevelsScreenHelper;
import helpers.ModuleIntroPopup;
import us.brinonex.elsa.screens.helper.VideoPlanetHelper;
import us.brinonex.elsa.screens.helper.LevelScreenHelper;
import helpers.TappingGuide;
import helpers.TopicFeatureHelper;

import us.brinonex.elsa.screens.level.celebrity.VideoListAdapter;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;


import lessons.LessonEntryPoint;

import limitedcontent.LimitedContentHelper;

import model.LessonTypeFlag;
import us.brinonex.elsa.firebase.model.LevelScreenModel;

import us.brinonex.elsa.gson.GsonFactory;

import us.brinonex.elsa.screens.level.video_planet.VideoPlanetListAdapter;

import us.brinonex.elsa.prefs.Preference;

import scores.ScoreCalculator;
import scores.ScoreUtils;

import us.brinonex.elsa.global.GlobalContext;

import us.brinonex.elsa.screens.iap.SubscriptionUtils;


import us.brinonex.elsa.R;
import us.brinonex.elsa.api.content.server.model.InfluencerVideosModel;
import us.brinonex.elsa.api.content.server.model.LessonInfo;
import us.brinonex.elsa.api.content.server.model.PlanetVideoModel;
import us.brinonex.elsa.api.content.server.model.Submodule;
import us.brinonex.elsa.api.content.server.model.Theme;
import us.brinonex.elsa.api.content.server.model.Topic;
import us.brinonex.elsa.content.holder.ContentHolder;
import us.brinonex.elsa.content.holder.LocalLesson;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.mainleaderboard.LeaderboardHelper;
import us.brinonex.elsa.utils.AlertUtils;

import us.brinonex.elsa.utils.ListUtils;
import us.brinonex.elsa.utils.LocaleHelper;
import us.brinonex.elsa.utils.StringUtils;
import us.brinonex.elsa.utils.TimeConvertor;
import us.brinonex.elsa.utils.ViewUtils;

/**
 * Lists the lessons of one module, grouped by submodule, with tabs for the other modules passed
 * in, plus the intro and influencer video panels; it also receives download progress and video
 * list clicks.
 */
public class LevelsScreenActivity
        extends ScreenBase
        implements ContentServerClientConfig.ProgressListener, VideoListAdapter.CelebrityCallbackListener, VideoPlanetListAdapter.VideoPlanetCallbackListener {

    private TextView proficiencyLevelText;
    private ListView levelListView;
    private Theme theme;
    private TextView themeNameText;
    private NestedScrollView lessonListScroll;
    private RoundCornerProgressBar progressBar;

    private ContentHolder contentHolder;
    private us.brinonex.elsa.api.content.server.model.Module module;
    private LevelsScreenHelper lessonListHelper;
    private TextView startButton;

    /**
     * These three counts are rebuilt by loadLessonsAndCounts on every refresh and drive the start
     * button text and visibility.
     */
    private int unlockedCount  = 0;
    private int totalLessonCount = 0;
    private int playedCount = 0;

    private RelativeLayout getReadyLayout;
    private RelativeLayout helpPopupLayout;

    private LessonTypeFlag lessonType;
    private List<String> moduleIds;
    private LessonListAdapterV2 lessonListAdapter;
    private List<SubModuleEntry> lessonSections;

    private DownloadProgressTracker progressTracker;
    /**
     * Kept non-null so the fallback buttons can test it with isNullOrEmpty; set by playPlanetVideo
     * for both video types.
     */
    String currentVideoUrl = "";
    private boolean isFromPlanet = false;
    private boolean isFromPlanetScreen = false;
    private boolean isFromTopics = false;
    private boolean isFromExplore = false;
    private boolean startFromVideoConversation = false;

    private String languageCode = "";
    private String proficiencyLabel = "";
    private int proficiencyScore;
    YouTubePlayer youtubePlayer;
    private YouTubePlayerSupportFragment youtubeFragment;
    private VideoListAdapter influencerVideoAdapter;
    private VideoPlanetListAdapter planetVideoAdapter;
    private VideoPlanetHelper planetVideoData;
    private InfluencerTopicsHelper influencerVideoData;
    private LinkageIntroDialog linkageDialog;
    private String topicId = "";
    private String selectedTopicName;

    private LinearLayout specialVideoLayout;
    private NestedScrollView celebrityScrollView, scrollList;
    private FrameLayout celebrityPlayerFrame;
    boolean autoPlayVideo = false;
    boolean playAfterLoad = false;
    private SimpleExoPlayer exoPlayer;
    private RecyclerView videoListRecycler;
    private boolean isProUser = false;
    private Handler handler = new Handler();

    private View planetVideoView;
    private long planetScreenStartTime = 0;
    private ImageView planetImageView;
    private String videoTitle = "";
    private PlayerView exoPlayerView;
    private boolean isLinkageTopic = false;
    private boolean hasLinkageGame = false;
    /**
     * -1 means no timed play is running; recordWatchDuration and trackPlanetVideoPlay reset it to
     * -1.
     */
    long playStartMillis = -1;
    private PlanetVideoModel currentPlanetVideo = null;
    private int youtubeSelectCount = 0;
    private int hostedSelectCount = 0;
    TextView watchYoutubeInsteadText;
    private TextView webviewInsteadText;
    boolean isPlanetIntro = false;
    /**
     * Watch times in seconds, one entry per play-then-stop span, summed when the play event is
     * sent.
     */
    private List<Long> watchDurations = new ArrayList<>();
    private Player.EventListener planetVideoListener;
    boolean isFullscreen = false;
    private boolean isDroppingTheme = false;
    private boolean isTappingTheme = false;

    private View leaderHeaderView = null;
    private LeaderboardHelper leaderboardFragment = null;

    private TextView lessonsCountText;
    private ProgressBar horizontalProgress;
    private LinearLayout lessonsStatusLayout, separatorLayout;

    private String certificateCourseId;
    private String recommendedBy;
    private String recommendedSource;
    private TopicFeatureHelper topicDetails;
    private final Map<String, TextView> topicViews = new HashMap<>();
    /**
     * A LinkedHashMap keeps submodules in module order, so the sections come out in that order.
     */
    private final Map<Submodule, List<LocalLesson>> lessonsBySubmodule = new LinkedHashMap<>();
    private List<LocalLesson> allLessons = new ArrayList<>();
    private LimitedContentHelper limitedContentHelper;
    private View limitedContentLayout;


    /**
     * Shows a toast and closes the screen; callers must return right after, since finish does not
     * stop onCreate.
     */
    private void showLoadError() {
        AlertUtils.showToast(getString(R.string.failed_to_load_details_try_again));
        finish();
    }

    /**
     * Returns only the lessons of this submodule that the content holder can resolve and whose
     * game type is enabled for lessonType; an empty list if there is no content holder. As a side
     * effect it sets hasLinkageGame once a linkage game is seen in a linkage topic.
     */
    private List<LocalLesson> buildSubmoduleLessons(String submoduleId, List<LessonInfo> allLessons) {
        ContentHolder ch = GlobalContext.get(GlobalContext.CONTENT_HOLDER);
        List<LocalLesson> result = new ArrayList<>();
        if (ch == null) return result;

        for (LessonInfo info : allLessons) {
            // Lessons with no submodule id are skipped here and never shown in a submodule
            // section.
            if (StringUtils.isNullOrEmpty(info.getSubmoduleId())) continue;
            if (!info.getSubmoduleId().equals(submoduleId)) continue;

            LocalLesson lesson = ch.getSubmoduleLesson(module.getModuleId(), submoduleId, info.getLessonId());
            if (lesson == null || !ch.isGameTypeEnabled(info.getGameTypeObject(), lessonType, true)) {
                continue;
            }
            result.add(lesson);
            if (isLinkageTopic && !hasLinkageGame && lesson.getGameType() != null
                    && lesson.getGameType().isLinkageGame()) {
                hasLinkageGame = true;
            }
        }
        return result;
    }

    /**
     * Returns the first unlocked, unplayed lesson in list order, or null when every unlocked
     * lesson has been played.
     */
    private LocalLesson findNextLesson() {
        for (LocalLesson lesson : allLessons) {
            if (lesson.isUnlocked() && !lesson.isPlayed()) {
                return lesson;
            }
        }
        return null;
    }

    public boolean isLinkageDialogShowing() {
        return linkageDialog != null && linkageDialog.isVisible();
    }

    private void dismissLinkageDialog() {
        if (linkageDialog != null && linkageDialog.isVisible()) {
            linkageDialog.dismiss();
        }
    }

    /**
     * Loads the module again by id so changed lesson states show, then builds a new helper before
     * refreshing.
     */
    public void reloadModule() {
        ContentHolder ch = GlobalContext.get(GlobalContext.CONTENT_HOLDER);
        if (module != null && ch != null && !StringUtils.isNullOrEmpty(module.getModuleId())) {
            module = ch.getModule(module.getModuleId());
        }
        initLessonAdapter();
        refreshScreen();
    }

    /**
     * Any dialog already open is dismissed first, so at most one linkage dialog is showing.
     */
    public void showLinkageDialog(LinkageIntroDialog.ViewClosedCallBack listener) {
        dismissLinkageDialog();
        FragmentManager fm = getSupportFragmentManager();
        linkageDialog = LinkageIntroDialog.newInstance(this, listener);
        linkageDialog.show(fm, "linkage_dialog");
        if (isLinkageTopic) {
            trackLinkageEvent(AnalyticsEvent.PLANET_INTRO_SCREEN_SHOWN, "Linkage", "");
        }
    }

    public void setGetReadyVisibility(int visibility) {
        if (getReadyLayout != null) {
            getReadyLayout.setVisibility(visibility);
        }
    }

    public boolean isGetReadyVisible() {
        return getReadyLayout != null && getReadyLayout.getVisibility() == View.VISIBLE;
    }

    public void resetProgressBar() {
        if (progressBar != null) {
            progressBar.setProgress(0);
            progressBar.setMax(100);
        }
    }

    private void initLessonAdapter(){
        InviteFriendHelper listConfig = new InviteFriendHelper(this, GlobalContext.get(GlobalContext.PREFS));
        lessonListHelper = new LevelsScreenHelper(listConfig);
    }

    /**
     * Clears and rebuilds the lesson maps and counts. Submodules with no usable lessons get no
     * entry, so totalLessonCount counts only shown lessons.
     */
    private void loadLessonsAndCounts() {
        lessonsBySubmodule.clear();
        allLessons.clear();
        unlockedCount = 0;
        totalLessonCount = 0;
        playedCount = 0;

        for (Submodule submodule : module.getSubmodules()) {
            List<LocalLesson> lessons = buildSubmoduleLessons(submodule.getSubmoduleId(), module.getLessons());
            if (!lessons.isEmpty()) {
                lessonsBySubmodule.put(submodule, lessons);
                allLessons.addAll(lessons);
            }
        }

        totalLessonCount = allLessons.size();
        for (LocalLesson lesson : allLessons) {
            if (lesson.isUnlocked()) unlockedCount++;
            if (lesson.isPlayed()) playedCount++;
        }
    }

    private void onLessonListBackClicked(boolean isLinkageTopic, View view) {
        if (isLinkageTopic) {
            String topicName = topicDetails != null ? topicDetails.getFeatureName() : "";
            if (!StringUtils.isNullOrEmpty(topicName)) {
                AnalyticsTracker tracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
                if (tracker != null) {
                    Map<String, Object> value = new HashMap<>();
                    value.put("feature", topicName);
                    tracker.recordEventWithParams(AnalyticsEvent.LESSON_LIST_EXIT, value);
                }
            }
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressTracker = new DownloadProgressTracker();
        // The module id list is required; a missing or empty list closes the screen with an error.
        moduleIds = (ArrayList<String>) getIntent().getSerializableExtra("modules.array.key");
        contentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER);
        if (moduleIds == null && contentHolder != null) {
            moduleIds = contentHolder.getModuleIdsFromTopicTag(getIntent().getStringExtra("level.category.key"));
        }
        if (moduleIds == null || moduleIds.isEmpty() || contentHolder == null) {
            showLoadError();
            return;
        }
        certificateCourseId = getIntent().getStringExtra("certificate.course.id");
        isFromPlanet = getIntent().getBooleanExtra("is.from.planet", false);
        isFromPlanetScreen = getIntent().getBooleanExtra("is.from.planet.screen", false);
        isFromTopics = getIntent().getBooleanExtra("is.from.topics", false);
        isFromExplore = getIntent().getBooleanExtra("is.from.explore", false);
        getIntent().getBooleanExtra("is.from.explore.v2", false);
        startFromVideoConversation = getIntent().getBooleanExtra("start.from.video.conversation", false);
        recommendedBy = isFromPlanetScreen
                ? "Planet Screen" : getIntent().getStringExtra("recommended.by");
        recommendedSource = getIntent().getStringExtra("recommended.source");
        isProUser = SubscriptionUtils.isElsaPro();

        String firstModuleId = moduleIds.get(0);
        Topic topic = contentHolder != null ? contentHolder.getTopicByModule(firstModuleId) : null;
        influencerVideoData = new InfluencerTopicsHelper(topic);
        initLessonAdapter();

        setContentView(R.layout.level_list_screen_v2);
        languageCode = LocaleHelper.getSelectedDisplayLanguageCode(this);

        Preference userModel = GlobalContext.get(GlobalContext.PREFS);
        if (userModel != null) {
            userModel.setLevelListOpened(true);
        }

        com.google.firebase.remoteconfig.FirebaseRemoteConfig firebaseRc = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        // The lesson type flag is read as JSON from remote config; with no remote config an empty
        // string is parsed.
        lessonType = (LessonTypeFlag) GsonFactory.fromJson("flag_android_lesson_type",
                firebaseRc != null ? firebaseRc.getString("flag_android_lesson_type") : "", LessonTypeFlag.class);

        List<us.brinonex.elsa.api.content.server.model.Module> modules = new ArrayList<>();
        String incomingModuleId = getIntent().getStringExtra("module.id.key");
        // Every id is loaded, even ids that come back null, so modules.get(0) exists because
        // moduleIds is not empty. topicId is taken from the first module that has one.
        for (String id : moduleIds) {
            us.brinonex.elsa.api.content.server.model.Module loaded = contentHolder.getModule(id);
            if (StringUtils.isNullOrEmpty(topicId)) {
                topicId = loaded != null ? loaded.getTopicId() : "";
            }
            modules.add(loaded);
            if (!StringUtils.isNullOrEmpty(incomingModuleId) && incomingModuleId.equals(id)) {
                module = loaded;
            }
        }
        // With no matching module id extra, the first module is shown.
        if (module == null) {
            module = modules.get(0);
        }
        if (module == null) {
            showLoadError();
            return;
        }

        theme = contentHolder.getTheme(module.getThemeId());
        isLinkageTopic = StringUtils.equals(theme.getThemeId(), "slinkinge31");
        isDroppingTheme = StringUtils.equals(theme.getThemeId(), "sdropping32");
        isTappingTheme = StringUtils.equals(theme.getThemeId(), "stappingt33");
        LinearLayout topicsContainer = findViewById(R.id.topics_container);
        progressBar = findViewById(R.id.progress_bar);
        HorizontalScrollView topicsScrollView = findViewById(R.id.topics_layout);
        LayoutInflater inflater = LayoutInflater.from(this);
        lessonsStatusLayout = findViewById(R.id.lessons_status_layout);
        lessonsCountText = findViewById(R.id.lessons_count);
        horizontalProgress = findViewById(R.id.horizontalProgressbar);
        separatorLayout = findViewById(R.id.ll_black_separate);
        planetImageView = findViewById(R.id.planet_view);
        proficiencyLevelText = findViewById(R.id.tv_proficiency_level);
        levelListView = findViewById(R.id.level_list_view);
        watchYoutubeInsteadText = findViewById(R.id.tv_watch_youtube_instead);
        webviewInsteadText = findViewById(R.id.tv_webview_instead);
        levelListView.setEmptyView(findViewById(android.R.id.empty));
        planetVideoData = new VideoPlanetHelper(theme);
        themeNameText = findViewById(R.id.theme_name);
        lessonListScroll = findViewById(R.id.ns_list);
        if (isFromTopics) {
            ContentHolder content = GlobalContext.get(GlobalContext.CONTENT_HOLDER);
            Topic topicIns = content.getTopic(topicId);
            topicDetails = new TopicFeatureHelper(topicIns, LocaleHelper.getSelectedDisplayLanguageCode(this));
        }

        // A feature topic shows the FeatureTopicView in place of the module tabs and theme name.
        boolean isLinkage = topicDetails != null && topicDetails.isFeatureTopic();
        if (!isLinkage) {
            for (us.brinonex.elsa.api.content.server.model.Module m : modules) {
                // This module id never gets a tab.
                if (StringUtils.equals(m.getModuleId(), "mtest----387")) continue;
                String name = "";
                if (isFromTopics) {
                    Theme th = contentHolder.getTheme(m.getThemeId());
                    if (th != null) name = th.getNamesI18n(languageCode);
                } else {
                    Topic t = contentHolder.getTopic(m.getTopicId());
                    if (t != null) name = t.getNamesI18n(languageCode);
                }
                if (!StringUtils.isNullOrEmpty(name)) {
                    addTopicTab(topicsContainer, inflater, m, name, topicsScrollView);
                }
            }
        } else {
            new FeatureTopicView(this, topicId);
            topicsScrollView.setVisibility(View.GONE);
            themeNameText.setVisibility(View.GONE);
        }

        if (isFromTopics || startFromVideoConversation) {
            lessonsStatusLayout.setVisibility(View.GONE);
        } else {
            populateThemeHeader();
        }
        RelativeLayout backButton = findViewById(R.id.back_button);
        getReadyLayout = findViewById(R.id.get_ready_layout);

        // Copied into a local so the lambda can capture it.
        boolean fromTopics = isLinkage;
        backButton.setOnClickListener(v -> onLessonListBackClicked(fromTopics, v));

        startButton = findViewById(R.id.start_button);
        helpPopupLayout = findViewById(R.id.help_popup_layout);
        helpPopupLayout.setVisibility(View.GONE);
        TextView titleText = findViewById(R.id.help_skill_name);
        TextView descriptionText = findViewById(R.id.help_skill_description);
        ImageView closePopupIcon = findViewById(R.id.help_close_icon);
        closePopupIcon.setOnClickListener(view -> helpPopupLayout.setVisibility(View.GONE));
        ImageView helpIcon = findViewById(R.id.help_button);
        helpIcon.setOnClickListener(view -> {
            titleText.setText(Html.fromHtml(theme.getNamesI18n(languageCode)));
            descriptionText.setText(Html.fromHtml(theme.getDescriptionI18n(languageCode)));
            helpPopupLayout.setVisibility(View.VISIBLE);
        });

        // Must run after the views above are bound, since refreshScreen sets texts on them and
        // builds lessonListAdapter, which the direct start below needs.
        refreshScreen();

        boolean showIntroScreen = false;
        // A direct start opens the lesson at once when LevelsUtils allows it, and otherwise
        // selects it and starts its download. The intro videos show only when no direct start was
        // asked for or the lesson was not found.
        if (getIntent().getBooleanExtra("start.lesson.directly", false)) {
            String themeId = getIntent().getStringExtra("theme.id.key");
            String lessonId = getIntent().getStringExtra("lesson.id.key");
            String moduleId = getIntent().getStringExtra("module.id.key");
            LocalLesson localLesson = contentHolder.getLesson(moduleId, lessonId);
            if (localLesson != null) {
                if (LevelUtils.canStartDirectly(localLesson)) {
                    LevelUtils.startLesson(this, localLesson, themeId, String.valueOf(proficiencyScore), proficiencyLabel,
                            recommendedBy, recommendedSource, LessonEntryPoint.PLANET);
                } else if (lessonListAdapter != null) {
                    resetProgressBar();
                    lessonListAdapter.setmLastLessonDownload(localLesson);
                    lessonListAdapter.startDownload(localLesson);
                }
            } else {
                showIntroScreen = true;
            }
        } else {
            showIntroScreen = true;
        }


        specialVideoLayout = findViewById(R.id.ll_special_video);
        if (isFromTopics) {
            if (!isLinkage) {
                celebrityScrollView = findViewById(R.id.ns_celebrity);
                celebrityPlayerFrame = findViewById(R.id.celebrity_youtube_player);
                exoPlayerView = findViewById(R.id.player_view);
                videoListRecycler = findViewById(R.id.rv_video_list);
                LinearLayout closeVideoList = findViewById(R.id.ll_celebrity_close);
                closeVideoList.setOnClickListener(v -> onCelebrityCloseClicked(v));
                showInfluencerVideos();
            }
        } else {
            celebrityPlayerFrame = findViewById(R.id.planet__youtube_player);
            exoPlayerView = findViewById(R.id.planet_player_view);
            if (showIntroScreen) {
                showPlanetVideos(true, planetVideoData.isEnabled() && planetVideoData.isDeviceSupported());
            }
            //show conversation popup
            if (startFromVideoConversation && userModel != null && !userModel.isVideoConversationPopupShown()) {
                lessonsStatusLayout.setVisibility(View.GONE);
                userModel.setVideoConversationPopupShown(true);
                AlertUtils.showInfoDialog(this, R.drawable.convo_game_icon_v2, getString(R.string.video_conversation_title), R.string.video_conversation_descr, this.topicId);
            }
        }

        specialVideoLayout.setOnClickListener(v -> {
            if (isFromTopics) {
                AnalyticsTracker tracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
                if (tracker != null) {
                    tracker.recordEvent(AnalyticsEvent.INFLUENCER_SPECIAL_VIDEOS_PRESS);
                }
                showInfluencerVideos();
            } else {
                showPlanetVideos(false, true);
            }
        });

        // Posted so the scroll reset runs after layout; fling(0) stops any scroll still in motion
        // before going back to the top.
        lessonListScroll.post(() -> {
            lessonListScroll.fling(0);
            lessonListScroll.smoothScrollTo(0, 0);
        });

        // Guide and intro dialogs wait while the planet video panel is visible; closing that panel
        // calls checkPendingDialogs.
        if (planetVideoView == null || planetVideoView.getVisibility() == View.GONE) {
            checkPendingDialogs();
        }

        limitedContentLayout = findViewById(R.id.layout_limited_content);
        limitedContentHelper = new LimitedContentHelper(this, limitedContentLayout);
        limitedContentHelper.setup("", Boolean.FALSE);
        leaderHeaderView = findViewById(R.id.layout_leader_header_rank);
        showLeaderboardHeader();
        watchYoutubeInsteadText.setOnClickListener(v -> onWatchYoutubeInsteadClicked(v));
        webviewInsteadText.setOnClickListener(v -> onWebviewInsteadClicked(v));
    }

    private void playIntroVideoAfterLoad() {
        trackInfluencerPlay("intro_video", null);
        playAfterLoad = false;
    }

    private void trackLinkageEvent(AnalyticsEvent eventName, String planet, String buttonPressed) {
        AnalyticsTracker tracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
        if (tracker != null) {
            Map<String, Object> value = new HashMap<>();
            // Only the presence of the arguments is checked; the values sent are always the fixed
            // strings "Linkage" and "Continue".
            if (!StringUtils.isNullOrEmpty(planet)) value.put("Planet", "Linkage");
            if (!StringUtils.isNullOrEmpty(buttonPressed)) value.put("Button Pressed", "Continue");
            tracker.recordEventWithParams(eventName, value);
        }
    }

    private void trackInfluencerPlay(String type, Integer order) {
        AnalyticsTracker tracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
        if (tracker != null) {
            Map<String, Object> value = new HashMap<>();
            value.put("Tag", type);
            if (!StringUtils.isNullOrEmpty(module.getModuleId())) value.put("Module Id", module.getModuleId());
            if (type.equals("gift_video")) {
                if (order != null) value.put("Order", order);
                value.put("From", "Video List Screen");
            }
            tracker.recordEventWithParams(AnalyticsEvent.INFLUENCER_VIDEO_PLAY_BUTTON_PRESS, value);
        }
    }

    /**
     * The panel is shown only when influencer videos are enabled and there is an intro video and
     * at least one other video; otherwise it is hidden. The intro video is loaded without
     * autoplay, and playAfterLoad marks that its first play should be tracked.
     */
    private void showInfluencerVideos() {
        InfluencerVideosModel introVideo = influencerVideoData.getInfluencerIntroVideo();
        List<InfluencerVideosModel> videoList = influencerVideoData.getGiftVideos();

        if (influencerVideoData.isInfluencerTopicEnabled() && introVideo != null && !ListUtils.isNullOrEmpty(videoList)) {
            celebrityScrollView.setVisibility(View.VISIBLE);
            specialVideoLayout.setVisibility(View.VISIBLE);
            autoPlayVideo = false;
            playAfterLoad = true;
            String textHeader = getResources().getString(R.string.influencer_video_list_text);
            TextView textHeaderTv = findViewById(R.id.tv_video_list_text);
            // Replaces the number 5 in the string with the real video count, so the string must
            // contain 5 where the count goes.
            textHeaderTv.setText(textHeader.replace("5", String.valueOf(videoList.size())));
            playInfluencerVideo(introVideo);
            influencerVideoAdapter = new VideoListAdapter(this, videoList, this);
            videoListRecycler.setLayoutManager(new LinearLayoutManager(this));
            videoListRecycler.setAdapter(influencerVideoAdapter);
        } else {
            celebrityScrollView.setVisibility(View.GONE);
            specialVideoLayout.setVisibility(View.GONE);
        }
    }

    private void showLeaderboardHeader() {
        if (leaderboardFragment == null) {
            leaderboardFragment = LeaderboardHelper.Companion.getInstance();
        }
        if (leaderboardFragment != null) {
            leaderboardFragment.showRankHeader(this, leaderHeaderView, Boolean.FALSE, "LESSON_LIST_SCREEN", Boolean.TRUE);
        }
    }

    /**
     * Does nothing when both video lists are empty. With isIntro the intro videos are used and the
     * close button is hidden, so only "practice" leaves; otherwise all videos are used. The list
     * that is used must not be empty, because its first item is played.
     */
    private void showPlanetVideos(boolean isIntro, boolean showSpecialVideo) {
        List<PlanetVideoModel> introVideos = planetVideoData.getPlanetIntroVideo();
        List<PlanetVideoModel> otherVideos = planetVideoData.getPlanetAllVideos();
        if (ListUtils.isNullOrEmpty(introVideos) && ListUtils.isNullOrEmpty(otherVideos)) {
            return;
        }

        specialVideoLayout.setVisibility(View.VISIBLE);
        if (isIntro && ListUtils.isNullOrEmpty(introVideos)) {
            return;
        }
        planetVideoView = findViewById(R.id.ns_planet_video);
        planetVideoView.setVisibility(showSpecialVideo ? View.VISIBLE : View.GONE);
        ImageView giftIcon = findViewById(R.id.gift_icon);
        TextView specialText = findViewById(R.id.tv_celebrity_special);
        TextView practiceText = findViewById(R.id.tv_practice);
        LinearLayout closeVideoList = findViewById(R.id.ll_planet_video_close);
        RecyclerView planetVideoList = findViewById(R.id.planet_rv_video_list);

        giftIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.planet_video_lesson_ic));
        specialText.setText(getResources().getString(R.string.video_introduction));
        planetScreenStartTime = System.currentTimeMillis();

        if (isIntro) {
            isPlanetIntro = true;
            trackPlanetIntroShown(introVideos);
            planetVideoAdapter = new VideoPlanetListAdapter(this, introVideos, this);
            playPlanetVideo(introVideos.get(0));
            practiceText.setVisibility(View.VISIBLE);
            closeVideoList.setVisibility(View.INVISIBLE);
        } else {
            isPlanetIntro = false;
            planetVideoAdapter = new VideoPlanetListAdapter(this, otherVideos, this);
            playPlanetVideo(otherVideos.get(0));
            practiceText.setVisibility(View.GONE);
            closeVideoList.setVisibility(View.VISIBLE);
        }
        planetVideoList.setLayoutManager(new GridLayoutManager(this, 2));
        planetVideoList.setAdapter(planetVideoAdapter);

        closeVideoList.setOnClickListener(v -> {
            // Whole seconds since the panel opened, rounded down: 2500 ms gives 2.
            long planetScreenEndTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - planetScreenStartTime);
            trackPlanetIntroClose(planetScreenEndTime);
            planetVideoView.setVisibility(View.GONE);
            releasePlayers();
            lessonListScroll.smoothScrollTo(0, 0);
            checkPendingDialogs();
        });

        practiceText.setOnClickListener(view -> {
            long planetScreenEndTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - planetScreenStartTime);
            trackPlanetIntroClose(planetScreenEndTime);
            planetVideoView.setVisibility(View.GONE);
            releasePlayers();
            lessonListScroll.smoothScrollTo(0, 0);
            checkPendingDialogs();
        });
    }

    /**
     * Shows at most one guide, in this order: the dropping guide for the dropping theme, then the
     * linkage intro for a linkage topic with a linkage game, then the tapping guide, then the
     * module intro for theme id 34.
     */
    private void checkPendingDialogs() {
        DroppingGuide droppingCardManager = new DroppingGuide(this);
        Boolean pendingDroppingCard = droppingCardManager.shouldShow();
        if (isDroppingTheme && pendingDroppingCard != null && pendingDroppingCard) {
            droppingCardManager.show(() -> {
            });
        } else if (isLinkageTopic && hasLinkageGame) {
            Preference appSettings = GlobalContext.get(GlobalContext.PREFS);
            if (appSettings != null && appSettings.shouldShowLinkageIntro()) {
                // The flag is cleared before the dialog opens, so the intro shows only once.
                appSettings.setShowLinkageIntro(false);
                showLinkageDialog(() -> {
                    trackLinkageEvent(AnalyticsEvent.PLANET_INTRO_SCREEN_ACTION, "Linkage", "Continue");
                    trackLinkageEvent(AnalyticsEvent.LESSON_LIST_SCREEN_SHOWN, "Linkage", "");
                });
            } else {
                trackLinkageEvent(AnalyticsEvent.LESSON_LIST_SCREEN_SHOWN, "Linkage", "");
            }
        } else {
            TappingGuide tappingCardManager = new TappingGuide(this);
            Boolean pendingTappingCard = tappingCardManager.shouldShow();
            if (isTappingTheme && pendingTappingCard != null && pendingTappingCard) {
                tappingCardManager.show(() -> {
                });

            } else if (theme.getId() == 34) {
                ModuleIntroPopup modulePopup = new ModuleIntroPopup(
                        this, module.getModuleId());
                modulePopup.show(() -> {
                });
            }
        }
    }

    /**
     * Adds one module tab. The tab for the current module starts out selected and is the only
     * entry kept in topicViews.
     */
    private void addTopicTab(LinearLayout container, LayoutInflater inflater, final us.brinonex.elsa.api.content.server.model.Module module, final String topic, final HorizontalScrollView scrollView) {
        View topicView = inflater.inflate(R.layout.level_list_topic_v2, (ViewGroup) container.getParent(), false);
        final TextView topicText = topicView.findViewById(R.id.topic_name);
        boolean selected = module.getModuleId().equalsIgnoreCase(this.module.getModuleId());
        topicText.setBackgroundResource(selected ? R.drawable.topic_white_selected_bg : R.drawable.topic_black_unselected_bg);
        topicText.setTextColor(getResources().getColor(selected ? R.color.black : R.color.white));
        if (selected) {
            selectedTopicName = topic;
            topicViews.put(this.module.getModuleId(), topicText);
        }
        topicText.setText(topic);
        topicText.setOnClickListener(v -> {
            if (topicViews.get(this.module.getModuleId()) != null) {
                if (theme.getId() == 34) {
                    ModuleIntroPopup loader = new ModuleIntroPopup(LevelsScreenActivity.this, module.getModuleId());
                    loader.show(() -> {
                    });
                }
                topicViews.get(this.module.getModuleId()).setBackgroundResource(R.drawable.topic_black_unselected_bg);
                topicViews.get(this.module.getModuleId()).setTextColor(getResources().getColor(R.color.white));
                // topicViews keeps only the selected tab, so it is cleared before the new tab is
                // put in.
                topicViews.clear();
            }
            this.selectedTopicName = topicText.getText().toString();
            this.module = module;
            this.theme = contentHolder.getTheme(module.getThemeId());
            topicText.setBackgroundResource(R.drawable.topic_white_selected_bg);
            topicText.setTextColor(getResources().getColor(R.color.black));
            topicViews.put(this.module.getModuleId(), topicText);
            refreshScreen();
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Scrolls so the tab's centre lines up with the screen centre: left 500, width 100 and
            // a 1080 px screen give 500 - 540 + 50 = 10.
            int scrollPosition = topicText.getLeft() - metrics.widthPixels / 2 + topicText.getWidth() / 2;
            scrollView.smoothScrollTo(scrollPosition, 0);
        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins((int) ViewUtils.dpToPx(6, this), 0, (int) ViewUtils.dpToPx(6, this), 0);
        topicView.setLayoutParams(layoutParams);
        container.addView(topicView);
    }

    /**
     * Shows the rounded theme score, its level name ("--" for 0) and the progress bar, and adds
     * one black divider for every level range except the last.
     */
    private void populateThemeHeader() {
        LevelScreenHelper proficiencyHelper = new LevelScreenHelper(this);
        ScoreCalculator activityHelper = new ScoreCalculator();
        if (!ListUtils.isNullOrEmpty(moduleIds)) {
            List<us.brinonex.elsa.api.content.server.model.Module> ms = new ArrayList<>();
            for (String moduleId : moduleIds) {
                ms.add(contentHolder.getModule(moduleId));
            }
            proficiencyScore = ScoreUtils.roundScore(activityHelper.getThemeScore(theme.getThemeId()));
            proficiencyLabel = proficiencyHelper.getProficiencyLevel(proficiencyScore);
            proficiencyLevelText.setText(proficiencyScore == 0 ? "--" : proficiencyLabel);
            lessonsCountText.setText(String.valueOf(proficiencyScore));
            horizontalProgress.setMax(100);
            horizontalProgress.setProgress(proficiencyScore);
            ArrayList<LevelScreenModel> levelRanges = proficiencyHelper.getLevelScreenModelList();
            if (levelRanges != null) {
                // With a weight sum of 100, each range's end minus start is its share of the bar,
                // so the ranges are read as lying on a 0 to 100 scale.
                separatorLayout.removeAllViews();
                separatorLayout.setWeightSum(100);
                for (int i = 0; i < levelRanges.size(); i++) {
                    if (levelRanges.size() - 1 != i) {
                        LinearLayout blackLayout = new LinearLayout(this);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                        params.weight = levelRanges.get(i).getEnd_score() - levelRanges.get(i).getStartScore();
                        blackLayout.setGravity(Gravity.END);
                        blackLayout.setLayoutParams(params);
                        View view = new View(this);
                        view.setBackgroundColor(getResources().getColor(R.color.black));
                        blackLayout.addView(view, new ViewGroup.LayoutParams(4, ViewGroup.LayoutParams.MATCH_PARENT));
                        separatorLayout.addView(blackLayout);
                    }
                }
            }

            lessonsStatusLayout.setVisibility(View.VISIBLE);
            String moduleId = ms.get(0).getThemeId();
            Theme theme = contentHolder.getTheme(moduleId);
            String iconLink = theme != null ? theme.getIconLink() : "";
            com.bumptech.glide.Glide.with(this)
                    .load(iconLink)
                    .placeholder(R.drawable.planet_placeholder)
                    .error(R.drawable.planet_placeholder)
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(250))
                    .into(planetImageView);
        }
    }

    private void onCelebrityCloseClicked(View v) {
        celebrityScrollView.setVisibility(View.GONE);
        releasePlayers();
        if (scrollList != null) {
            scrollList.scrollTo(0, 0);
        }
    }

    private void onWatchYoutubeInsteadClicked(View view) {
        if (!StringUtils.isNullOrEmpty(currentVideoUrl)) {
            LevelUtils.openYoutube(this, currentVideoUrl);
        } else {
            watchYoutubeInsteadText.setVisibility(View.GONE);
        }
    }

    private void onWebviewInsteadClicked(View view) {
        if (!StringUtils.isNullOrEmpty(currentVideoUrl)) {
            LevelUtils.openInBrowser(this, currentVideoUrl);
        } else {
            webviewInsteadText.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the first tag that is "intro_video" or "all_videos", or null when there is none.
     */
    private String findIntroTag(PlanetVideoModel model) {
        if (model == null || ListUtils.isNullOrEmpty(model.getTags())) return null;
        for (String tag : model.getTags()) {
            switch (tag) {
                case "intro_video":
                case "all_videos":
                    return tag;
            }
        }
        return null;
    }

    private String findInfluencerIntroTag(InfluencerVideosModel model) {
        if (model == null || ListUtils.isNullOrEmpty(model.getTags())) return null;
        for (String tag : model.getTags()) {
            switch (tag) {
                case "intro_video":
                case "gift_video":
                    return tag;
            }
        }
        return null;
    }

    private void playInfluencerVideo(InfluencerVideosModel celebrityVideo) {
        if (!StringUtils.isNullOrEmpty(celebrityVideo.getType())) {
            String tag = findInfluencerIntroTag(celebrityVideo);
            switch (celebrityVideo.getType()) {
                case "youtube":
                    // Any type other than youtube or hosted is ignored. An invalid hosted URL is
                    // only logged and nothing plays.
                    playCelebrityYoutubeVideo(celebrityVideo.getUrl(), tag != null && tag.equals("intro_video"));
                    break;
                case "hosted":
                    celebrityPlayerFrame.setVisibility(View.GONE);
                    exoPlayerView.setVisibility(View.VISIBLE);
                    try {
                        URL url = new URL(celebrityVideo.getUrl());
                        Uri uri = Uri.parse(url.toURI().toString());
                        if (exoPlayer == null) {
                            initExoPlayer(exoPlayerView);
                        }
                        prepareExoPlayerSource(uri, tag != null && tag.equals("intro_video"));
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    private void playCelebrityYoutubeVideo(final String videoId, final boolean isIntro) {
        celebrityPlayerFrame.setVisibility(View.VISIBLE);
        exoPlayerView.setVisibility(View.GONE);
        // Players are released before a new YouTube fragment is added, so only one player is
        // running.
        releasePlayers();
        youtubeFragment = new YouTubePlayerSupportFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.celebrity_youtube_player, youtubeFragment, "").commit();
        youtubeFragment.initialize(BuildConfig.YOUTUBE_PLAYER_API_KEY, new CelebrityPlayerInitListener(this, isIntro, videoId));
    }

    private void playPlanetVideo(PlanetVideoModel model) {
        if (!StringUtils.isNullOrEmpty(model.getType())) {
            currentPlanetVideo = model;
            String tag = findIntroTag(model);
            videoTitle = model.getVideoTitle();
            switch (model.getType()) {
                case "youtube":
                    // These counts go into the close event as the number of times each video type
                    // was picked.
                    youtubeSelectCount++;
                    currentVideoUrl = model.getUrl();
                    playPlanetYoutubeVideo(model);
                    break;
                case "hosted":
                    hostedSelectCount++;
                    celebrityPlayerFrame.setVisibility(View.GONE);
                    watchYoutubeInsteadText.setVisibility(View.GONE);
                    webviewInsteadText.setVisibility(View.GONE);
                    exoPlayerView.setVisibility(View.VISIBLE);
                    exoPlayerView.showController();
                    currentVideoUrl = model.getUrl();
                    try {
                        URL url = new URL(model.getUrl());
                        Uri uri = Uri.parse(url.toURI().toString());
                        if (exoPlayer == null) {
                            initExoPlayer(exoPlayerView);
                        }
                        prepareExoPlayerSource(uri, tag != null && tag.equals("intro_video"));
                        // Seeks to the model's start time after the source is prepared. Each call
                        // adds another listener to the same player, which is reused until it is
                        // released.
                        exoPlayer.seekTo(new TimeConvertor().convertToMillis(model.getStartTime()));
                        if (planetVideoListener != null) {
                            exoPlayer.removeListener(planetVideoListener);
                        }
                        handler.removeCallbacksAndMessages(null);
                        planetVideoListener = new Player.EventListener() {
                            @Override
                            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                                if (playWhenReady) {
                                    // The start time is kept across pauses; it is only reset when
                                    // the duration is recorded.
                                    if (playStartMillis == -1) {
                                        playStartMillis = System.currentTimeMillis();
                                    }
                                    pollExoPlayerUntil(model.getEndTime());
                                } else {
                                    recordWatchDuration();
                                }
                            }

                            @Override
                            public void onPlayerError(ExoPlaybackException error) {
                                if (!StringUtils.isNullOrEmpty(currentVideoUrl)) {
                                    LevelUtils.logError("Hosted Video", error.toString());
                                    LevelUtils.recordEvent(AnalyticsEvent.WATCH_IN_YOUR_BROWSER_INSTEAD_BUTTON_SHOWN);
                                    exoPlayerView.hideController();
                                    watchYoutubeInsteadText.setText(getString(R.string.error_play_webview));
                                    webviewInsteadText.setVisibility(View.VISIBLE);
                                }
                            }
                        };
                        exoPlayer.addListener(planetVideoListener);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    private void playPlanetYoutubeVideo(final PlanetVideoModel model) {
        celebrityPlayerFrame.setVisibility(View.VISIBLE);
        exoPlayerView.setVisibility(View.GONE);
        releasePlayers();
        youtubeFragment = new YouTubePlayerSupportFragment();
        long startTimeInMillis = new TimeConvertor().convertToMillis(model.getStartTime());
        long endTimeInMillis = new TimeConvertor().convertToMillis(model.getEndTime());
        getSupportFragmentManager().beginTransaction().add(R.id.planet__youtube_player, youtubeFragment, "").commit();
        watchYoutubeInsteadText.setVisibility(View.GONE);
        webviewInsteadText.setVisibility(View.GONE);
        youtubeFragment.initialize(BuildConfig.YOUTUBE_PLAYER_API_KEY, new PlanetPlayerInitListener(this, endTimeInMillis, startTimeInMillis, model));
    }

    /**
     * Any existing players are released first, so the new player is the only one.
     */
    private void initExoPlayer(PlayerView exoplayerView) {
        releasePlayers();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector();
        DefaultLoadControl defaultLoadControl = new DefaultLoadControl();
        exoPlayer = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this)).setTrackSelector(trackSelector).setLoadControl(defaultLoadControl).build();
        exoplayerView.setPlayer(exoPlayer);
    }

    /**
     * The end is reached when the current position is at or after the parsed end time.
     */
    private boolean hasReachedTime(String endTime) {
        long currentPosition = exoPlayer.getCurrentPosition();
        long endTimeInMillis = new TimeConvertor().convertToMillis(endTime);
        return  currentPosition >= endTimeInMillis;
    }

    private boolean isBeforeEndTime(String endTime) {
        long currentPosition = exoPlayer.getCurrentPosition();
        long endTimeInMillis = new TimeConvertor().convertToMillis(endTime);
        return currentPosition <= endTimeInMillis;
    }

    /**
     * autoPlayVideo decides whether the video starts on its own. The added listener tracks the
     * first play of an intro video once while playAfterLoad is still true.
     */
    private void prepareExoPlayerSource(Uri uri, boolean isIntro) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(this).build();
        DefaultDataSourceFactory defaultHttpDataSourceFactory = new DefaultDataSourceFactory(
                this, Util.getUserAgent(
                this, getString(R.string.app_name)), bandwidthMeter);
        MediaSource videoSource =
                new ProgressiveMediaSource.Factory(defaultHttpDataSourceFactory).createMediaSource(uri);
        exoPlayer.prepare(videoSource);
        exoPlayer.setPlayWhenReady(autoPlayVideo);
        exoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (isIntro && playWhenReady && playAfterLoad) {
                    playIntroVideoAfterLoad();
                }
            }
        });
    }

    /**
     * Only plays of planet intro videos are recorded; the start time is reset in every case.
     */
    private void recordWatchDuration() {
        if (playStartMillis != -1 && isPlanetIntro) {
            long inSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - playStartMillis);
            watchDurations.add(inSeconds);
        }
        playStartMillis = -1;
    }

    private void trackPlanetIntroClose(long screenDuration) {
        finishVideoTimer();
        String par = "Video Title";
        String par1 = theme != null && !StringUtils.isNullOrEmpty(theme.getName()) ? "Skill Id" : "";
        AnalyticsTracker tracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
        if (tracker != null) {
            Map<String, Object> value = new HashMap<>();
            if (!StringUtils.isNullOrEmpty(par1)) {
               value.put(par1, theme.getName());
            }
            value.put(par, videoTitle);
            value.put("Time Spend", screenDuration);
            value.put("Youtube Video Select Count", youtubeSelectCount);
            value.put("Hosted Video Select Count", hostedSelectCount);
            tracker.recordEventWithParams(AnalyticsEvent.PLANET_INTRODUCTION_VIDEO_SCREEN_CLOSE, value);
        }
    }

    private void trackPlanetIntroShown(List<PlanetVideoModel> introVideos) {
        AnalyticsTracker tracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
        Map<String, Object> value = new HashMap<>();
        if (tracker != null) {
            // YouTube titles are sent under numbered keys such as "Youtube Title 1", and hosted
            // titles as "Video Title 1"; each type has its own numbering.
            String par = introVideos != null && introVideos.size() > 0 ? "Youtube Title " : "Video Title ";
            String par1 = "Youtube Video Count";
            String par2 = "Hosted Video Count";
            String par3 = theme != null && !StringUtils.isNullOrEmpty(theme.getName()) ? "Skill Id" : "";
            int youtubeVideoCount = 0;
            int hostedVideoCount = 0;
            if (introVideos != null && introVideos.size() > 0) {
                for (PlanetVideoModel model : introVideos) {
                    if (model != null) {
                        if (StringUtils.equals("youtube", model.getType())) {
                            youtubeVideoCount++;
                            if (!StringUtils.isNullOrEmpty(model.getVideoTitle())) {
                                value.put(par + youtubeVideoCount, model.getVideoTitle());
                            }
                        } else {
                            hostedVideoCount++;
                            if (!StringUtils.isNullOrEmpty(model.getVideoTitle())) {
                                value.put("Video Title " + hostedVideoCount, model.getVideoTitle());
                            }
                        }
                    }
                }

            }
            value.put(par1, youtubeVideoCount);
            value.put(par2, hostedVideoCount);
            if (!StringUtils.isNullOrEmpty(par3)) {
                value.put(par3, theme.getName());
            }
            tracker.recordEventWithParams(AnalyticsEvent.PLANET_INTRODUCTION_VIDEO_SCREEN_SHOWN, value);
        }
    }

    private void trackPlanetVideoPlay() {
        String par = "Video Title";
        String par1 = theme != null && !StringUtils.isNullOrEmpty(theme.getName()) ? "Skill Id" : "";
        // Sends the total of the positive durations for the current intro video, then clears the
        // durations whether or not the event was sent.
        if (watchDurations != null && !watchDurations.isEmpty() && currentPlanetVideo != null && isPlanetIntro) {
            AnalyticsTracker tracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
            if (tracker != null) {
                Map<String, Object> value = new HashMap<>();
                if (!StringUtils.isNullOrEmpty(par1)) {
                    value.put(par1, theme.getName());
                }
                value.put(par, videoTitle);
                long timeSpent = 0;
                for (long duration : watchDurations) {
                    if (duration > 0) {
                        timeSpent += duration;
                    }
                }
                value.put("Time Spent", (int) timeSpent);
                String videoId;
                String videoType;
                if (!StringUtils.isNullOrEmpty(currentPlanetVideo.getType())) {
                    if (StringUtils.equals("youtube", currentPlanetVideo.getType())) {
                        videoType = "Youtube";
                        videoId = currentPlanetVideo.getUrl();
                    } else {
                        videoId = currentPlanetVideo.getUrl();
                        videoType = "Hosted";
                    }
                    value.put("Type", videoType);
                    if (!StringUtils.isNullOrEmpty(videoId)) {
                        value.put("Video Id", videoId);
                    }
                }
                tracker.recordEventWithParams(AnalyticsEvent.PLANET_INTRODUCTION_VIDEO_PLAY, value);
            }
        }
        if (watchDurations != null) watchDurations.clear();
        playStartMillis = -1;
    }

    private void finishVideoTimer() {
        recordWatchDuration();
        if (watchDurations != null && !watchDurations.isEmpty() && currentPlanetVideo != null) {
            trackPlanetVideoPlay();
        }
        if (watchDurations != null) watchDurations.clear();
        playStartMillis = -1;
    }

    /**
     * hasEndTime is fixed when polling starts: only if the position is not yet past the end time
     * is playback paused on reaching it. The first check is 50 ms later, then it checks again on
     * every handler pass, and stops once the player is not playing.
     */
    private void pollExoPlayerUntil(final String endTime) {
        final boolean hasEndTime = isBeforeEndTime(endTime);
        final long pollDelayMs = 50;
        Runnable poller = new Runnable() {
            @Override
            public void run() {
                if (exoPlayer != null && exoPlayer.isPlaying()) {
                    if (hasEndTime && hasReachedTime(endTime)) {
                        exoPlayer.setPlayWhenReady(false);
                    } else {
                        handler.postDelayed(this, 0L);
                    }
                }
            }
        };
        handler.postDelayed(poller, pollDelayMs);
    }

    private void pollYoutubePlayerUntil(long startMillis) {
        // Pauses once the position reaches the given time, but only if the player was at or before
        // it when polling began; polling stops when the player is not playing or is null.
        final boolean hasEndTime = youtubePlayer != null && youtubePlayer.getCurrentTimeMillis() <= startMillis;
        final long pollDelayMs = 50;
        Runnable poller = new Runnable() {
            @Override
            public void run() {
                if (youtubePlayer != null && youtubePlayer.isPlaying()) {
                    if (hasEndTime && youtubePlayer.getCurrentTimeMillis() >= startMillis) {
                        youtubePlayer.pause();
                    } else {
                        handler.postDelayed(this, 0L);
                    }
                }
            }
        };
        handler.postDelayed(poller, pollDelayMs);
    }

    /**
     * Adds bottom padding of 90 dp when the list is scrolled to its end, so the last row is not
     * hidden behind the button. Each call adds another scroll listener.
     */
    private void updateStartButton() {
        final float density = getResources().getDisplayMetrics().density;
        // Converts dp to px with rounding: at density 2, 90 dp gives 180.5, which becomes 180.
        final float px = 90 * density + 0.5f;
        lessonListScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (startButton.getVisibility() == View.VISIBLE) {
                    View view = lessonListScroll.getChildAt(0);
                    if (view.getBottom() <= (lessonListScroll.getHeight() + lessonListScroll.getScrollY())) {
                        lessonListScroll.setPadding(0, 0, 0, (int) px);
                    } else {
                        lessonListScroll.setPadding(0, 0, 0, 0);
                    }
                }
            }
        });
        if (startButton != null) {
            final LocalLesson localLesson;
            // When every lesson is played the button is hidden. It says Start when nothing is
            // played and some lesson is unlocked, Continue while unlocked lessons remain, and
            // Upgrade for users without Pro.
            if (totalLessonCount == playedCount) {
                startButton.setVisibility(View.GONE);
            } else {
                startButton.setVisibility(View.VISIBLE);
                if (playedCount == 0 && unlockedCount > 0) {
                    startButton.setText(getString(R.string.coach_v3_start));
                } else if (playedCount > 0 && playedCount < unlockedCount) {
                    startButton.setText(getString(R.string.coach_v3_continue));
                } else if (!isProUser) {
                    startButton.setText(getString(R.string.upgrade_to_elsa_pro));
                } else {
                    startButton.setVisibility(View.GONE);
                }
                localLesson = findNextLesson();
                startButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the same test as the button text, so a click either opens the next
                        // lesson or shows the upgrade prompt.
                        if (playedCount == 0 && unlockedCount > 0 || playedCount > 0 && playedCount < unlockedCount) {
                            if (localLesson != null && lessonListAdapter != null) {
                                lessonListAdapter.openLesson(localLesson, null);
                            }
                        } else {
                            PopupConfirmUnlockPro upgradeHelper = new PopupConfirmUnlockPro(LevelsScreenActivity.this, GlobalContext.get(GlobalContext.ANALYTICS_TRACKER),
                                    "Elsa Level List Screen", PopupConfirmUnlockPro.TYPE.NORMAL);
                            upgradeHelper.showConfirmUnlockPro();
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        refreshScreen();
        if (limitedContentHelper != null) limitedContentHelper.refresh();
        showLeaderboardHeader();
    }

    /**
     * Rebuilds the counts, header and lesson list. It needs module, theme and the header views, so
     * it may only run after they are set in onCreate.
     */
    public void refreshScreen() {
        loadLessonsAndCounts();
        if (isFromTopics) {
            Topic topic = GlobalContext.get(GlobalContext.CONTENT_HOLDER).getTopic(module.getTopicId());
            themeNameText.setText(topic.getNamesI18n(languageCode));
        } else themeNameText.setText(theme.getNamesI18n(languageCode));
        if (isFromTopics || startFromVideoConversation) {
            lessonsStatusLayout.setVisibility(View.GONE);
        } else {
            populateThemeHeader();
        }
        refreshLessonList();
        updateStartButton();
    }

    private void refreshLessonList() {
        if (GlobalContext.get(GlobalContext.CONTENT_HOLDER) != null) {
            lessonSections = new ArrayList<>();
            if (lessonsBySubmodule.keySet().size() > 0) {
                for (Submodule sub : lessonsBySubmodule.keySet()) {
                    List<LocalLesson> lessonsSM = lessonsBySubmodule.get(sub);
                    if (lessonsSM != null && !lessonsSM.isEmpty()) {
                        List<LocalLessonEntry> lessonItemList = new ArrayList<>();
                        boolean localSectionUnlock = true;
                        for (LocalLesson localLesson : lessonsSM) {
                            lessonItemList.add(new LocalLessonEntry(localLesson));
                            if (!localLesson.isUnlocked())
                                localSectionUnlock = false;
                        }
                        lessonSections.add(new SubModuleEntry(sub, localSectionUnlock, lessonItemList));
                    }
                }
            } else {
                // When no submodule has lessons, the module's own lessons go into one section with
                // an empty title, filtered by game type.
                List<LocalLesson> localLessons = contentHolder.getModuleLessons(module.getModuleId());
                if (localLessons != null && !localLessons.isEmpty()) {
                    //add main lessons
                    Submodule sub = new Submodule("elsa1_0", "", "", "", "", null, null);
                    List<LocalLessonEntry> lessonItemList = new ArrayList<>();
                    boolean localSectionUnlock = true;
                    for (LocalLesson localLesson : localLessons) {
                        if (contentHolder.isGameTypeEnabled(localLesson.getGameType(), lessonType, true)) {
                            lessonItemList.add(new LocalLessonEntry(localLesson));
                            if (!localLesson.isUnlocked()) localSectionUnlock = false;

                        }
                    }
                    lessonSections.add(new SubModuleEntry(sub, localSectionUnlock, lessonItemList));
                }
            }
            PopupReferAFriendCredit lessonPopup = lessonListHelper.isPaywallEnabled() ?
                    new PopupReferAFriendCredit(this, lessonListHelper.getInviteFriendHelper(), GlobalContext.get(GlobalContext.ANALYTICS_TRACKER)) : null;
            lessonListAdapter = new LessonListAdapterV2(this, R.layout.lesson_list_main_item_v2, this, this.lessonSections,
                    LocaleHelper.getSelectedDisplayLanguageCode(this), module, theme, lessonListHelper, String.valueOf(proficiencyScore), proficiencyLabel
                    , topicId, selectedTopicName, lessonPopup, isFromPlanet, isFromExplore, recommendedBy, recommendedSource, certificateCourseId, progressTracker);
            // Saves the first visible row and its offset before the adapter is swapped, then puts
            // them back, so refreshing does not jump to the top.
            int currentPosition = levelListView.getFirstVisiblePosition();
            View currentView = levelListView.getChildAt(0);
            int listTop = currentView != null ? currentView.getTop() - levelListView.getPaddingTop() : 0;
            levelListView.setAdapter(lessonListAdapter);
            levelListView.setSelectionFromTop(currentPosition, listTop);
            scrollList = findViewById(R.id.scroll_list);
            // -1 means the requested submodule was not found; in that case the list is not
            // scrolled.
            final int scrollPosition = lessonListHelper.getSubmodulePositionFromId(lessonSections, getIntent().getStringExtra("submodule.id.key"));
            if (scrollPosition != -1) {
                levelListView.post(new Runnable() {
                    @Override
                    public void run() {
                        View view = levelListView.getChildAt(scrollPosition);
                        if (view != null) scrollList.smoothScrollTo(0, view.getTop());
                    }
                });
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayers();
    }

    @Override
    public void onBackPressed() {
        // Back closes one layer at a time: linkage dialog, help popup, fullscreen, get-ready
        // layout, influencer panel, planet panel, and only then the screen.
        if (isLinkageDialogShowing()) {
            dismissLinkageDialog();
            return;
        }
        if (helpPopupLayout.getVisibility() == View.VISIBLE) {
            helpPopupLayout.setVisibility(View.GONE);
        } else if (isFullscreen) {
            if (youtubePlayer != null) {
                youtubePlayer.setFullscreen(false);
            }
            isFullscreen = false;
        } else if (getReadyLayout.getVisibility() == View.VISIBLE) {
            setGetReadyVisibility(View.GONE);
        } else if (celebrityScrollView != null && celebrityScrollView.getVisibility() == View.VISIBLE) {
            celebrityScrollView.setVisibility(View.GONE);
            releasePlayers();
        } else if (planetVideoView != null && planetVideoView.getVisibility() == View.VISIBLE) {
            long planetScreenEndTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - planetScreenStartTime);
            trackPlanetIntroClose(planetScreenEndTime);
            planetVideoView.setVisibility(View.GONE);
            releasePlayers();
            checkPendingDialogs();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Safe to call more than once; every player is set to null after release.
     */
    private void releasePlayers() {
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
        }
        if (youtubeFragment != null) {
            youtubeFragment.onStop();
            youtubeFragment.onDestroy();
            youtubeFragment = null;
        }
        if (youtubePlayer != null) {
            youtubePlayer.release();
            youtubePlayer = null;
        }
    }

    @Override
    public void update(long l, long l1, boolean b) {
        if (b) {
            if (progressTracker != null) {
                progressTracker.onBytesDownloaded(l);
            }
        }
        if (l1 == 0) {
            return;
        }
        // Integer division before the conversion: 50 of 200 bytes gives 25. A total of 0 returns
        // early to avoid dividing by zero.
        final double percent = l * 100L / l1;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set on the UI thread, and only while the screen is open and visible.
                if (progressBar != null && !isActivityClosed() && isActivityVisible()) {
                    progressBar.setProgress((int) percent);
                }
            }
        });
    }

    @Override
    public void celebrityLockedClickCallback(InfluencerVideosModel celebrityVideo) {
        autoPlayVideo = true;
        trackInfluencerPlay("gift_video", celebrityVideo.getOrder());
        playInfluencerVideo(celebrityVideo);
    }

    @Override
    public void videoPlanetClickCallback(PlanetVideoModel model) {
        if (isPlanetIntro) {
            finishVideoTimer();
        }
        if (youtubePlayer != null) {
            youtubePlayer.release();
            youtubePlayer = null;
        }
        playPlanetVideo(model);
    }

    // Entry points for the YouTube player listeners of this screen.
    static void recordWatchDurationFor(LevelsScreenActivity activity) {
        activity.recordWatchDuration();
    }

    static void trackPlanetVideoPlayFor(LevelsScreenActivity activity) {
        activity.trackPlanetVideoPlay();
    }

    static void pollYoutubePlayerFor(LevelsScreenActivity activity, long endMillis) {
        activity.pollYoutubePlayerUntil(endMillis);
    }

    static void playIntroVideoFor(LevelsScreenActivity activity) {
        activity.playIntroVideoAfterLoad();
    }

    @Override
    public String getScreenName() {
        return "Elsa Level List Screen";
    }
}
