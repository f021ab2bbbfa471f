package us.brinonex.elsa.screens.game.assessment;

import android.app.Activity;
import android.content.Intent;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

import us.brinonex.elsa.R;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.analytics.ServerRequestEventTracker;
import us.brinonex.elsa.api.content.server.model.assessment.AssessmentSentence;
import us.brinonex.elsa.api.content.server.model.assessment.Skill;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType;
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig;
import us.brinonex.elsa.api.user.server.client.UserServerClientInterface;
import us.brinonex.elsa.api.user.server.model.post.AssessmentLessonScore;
import us.brinonex.elsa.api.user.server.model.post.AssessmentScore;
import us.brinonex.elsa.api.user.server.model.post.AssessmentSkillResult;
import us.brinonex.elsa.api.user.server.model.receive.lesson.ServerComputedAssessmentScore;
import us.brinonex.elsa.api.user.server.model.receive.lesson.SkillScore;
import us.brinonex.elsa.api.user.server.model.receive.state.AssessmentTest;
import us.brinonex.elsa.api.user.server.model.receive.state.UserState;
import us.brinonex.elsa.firebase.model.AssessmentV2Model;
import us.brinonex.elsa.game.AssessmentGameFinishedData;
import us.brinonex.elsa.game.AssessmentGameResultEntry;
import us.brinonex.elsa.game.AssessmentSkillPercentageMap;
import us.brinonex.elsa.game.Game;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.retrofit.CustomCallback;
import us.brinonex.elsa.score.GameScoreCalculator;
import us.brinonex.elsa.score.GlobalScoreHandler;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.ftue.d0.FTUED0Helper;
import us.brinonex.elsa.screens.game.base.GameHandler;
import us.brinonex.elsa.screens.game.helper.FileDLHelper;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.CustomProgressDialog;
import us.brinonex.elsa.utils.DateUtils;
import us.brinonex.elsa.utils.NetworkUtils;
import us.brinonex.elsa.utils.StringUtils;

public class AssessmentGameHandler extends GameHandler {
    private final String assessmentId;
    private final List<Skill> skills;
    private Boolean triangleUiEnabled;

    AssessmentGameHandler(ScreenBase activity, Game game, String assessmentId, List<Skill> skills, boolean isWordListGame) {
        super(activity, game, isWordListGame, false);
        this.assessmentId = assessmentId;
        this.skills = skills;
        triangleUiEnabled = readTriangleUiFlag();
    }

    private static AssessmentV2Model getAssessmentV2Model() {
        String json = getAssessmentV2Json();
        if (StringUtils.isNullOrEmpty(json)) return null;
        Object model = GsonFactory.fromJson("flag_assessment_v2", json, AssessmentV2Model.class);
        // A json that does not parse to the model type is treated like a missing flag, turning
        // every v2 screen off.
        return model instanceof AssessmentV2Model ? (AssessmentV2Model) model : null;
    }

    public static boolean isV2GameScreenEnabled() {
        AssessmentV2Model model = getAssessmentV2Model();
        return model != null && model.getGameScreen();
    }

    static boolean isV2ResultsScreenEnabled() {
        AssessmentV2Model model = getAssessmentV2Model();
        return model != null && model.getResultsScreen();
    }

    public static String getAssessmentV2Json() {
        FirebaseRemoteConfig remoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        // With no remote config, all three v2 screens default to disabled.
        return remoteConfig != null ? remoteConfig.getString("flag_assessment_v2")
                : "{\"game_screen\":false,\"results_screen\":false,\"loading_screen\":false}";
    }

    /**
     * Thresholds are inclusive lower bounds: 90 is native, 80 to under 90 advanced, 50 to under 80
     * intermediate, below 50 beginner.
     */
    public static String getNativeScoreLevel(Activity acitvity, float score) {
        if (score >= 90) return acitvity.getResources().getString(R.string.level_native);
        else if (score >= 80) return acitvity.getResources().getString(R.string.level_advanced);
        else if (score >= 50)
            return acitvity.getResources().getString(R.string.level_intermediate);
        else return acitvity.getResources().getString(R.string.level_beginner_);
    }

    public static boolean isV2LoadingScreen() {
        AssessmentV2Model model = getAssessmentV2Model();
        return model != null && model.getLoadingScreen();
    }

    @Override
    public void onGameFinished() {
        // The dialog cannot be cancelled, so the user waits for the server result or an error.
        final CustomProgressDialog progressDialog = AlertUtils.getCustomProgressDialog(activity,
                activity.getString(R.string.calculating_score));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Captured so the callback works on the entries as they were when the game finished.
        @SuppressWarnings("unchecked")
        final List<AssessmentGameResultEntry> gameResultEntries = (List<AssessmentGameResultEntry>) (List<?>) resultEntryList;
        String lessonId = game.getLessonId();
        List<AssessmentScore> assessmentScores = buildAssessmentScores(gameResultEntries);
        UserServerClientInterface userServerInterface = UserServerClientConfig.getUserServerInterface();
        final ServerRequestEventTracker requestEventTracker = new ServerRequestEventTracker("POST", "assessment/results");
        requestEventTracker.onStart(false);
        // The lesson score is stamped with the time of submission, not the time each sentence was
        // recorded.
        String dateTime = DateUtils.getYMDTNonSeparatedFormat(System.currentTimeMillis());
        AssessmentLessonScore assessmentLessonScore = new AssessmentLessonScore(lessonId, dateTime, assessmentScores);
        Call<ServerComputedAssessmentScore> resultsAssessmentCall = userServerInterface.postAssessmentResults(assessmentLessonScore);
        CustomCallback<ServerComputedAssessmentScore> callback = new CustomCallback<ServerComputedAssessmentScore>() {
            @Override
            public void response(Call<ServerComputedAssessmentScore> call, Response<ServerComputedAssessmentScore> response) {
                // The callback may arrive after the screen closed; touching the activity or dialog
                // then is skipped, and the dialog is left as is.
                if (activity.isActivityClosed()) {
                    return;
                }
                if (response.isSuccessful() && response.body() != null) {
                    requestEventTracker.onFinish();
                    handleAssessmentResults(response.body(), gameResultEntries);
                } else {
                    requestEventTracker.onFinish("NOT OK", response.toString(), response.code());
                    showError(null);
                }
                // On success the dialog is cancelled after navigation has been started, so it
                // stays up until the results screen launches.
                cancelProgressDialog(progressDialog);
            }

            @Override
            public void failure(Call<ServerComputedAssessmentScore> call, Throwable t) {
                if (activity.isActivityClosed()) {
                    return;
                }
                cancelProgressDialog(progressDialog);
                // Called for its side effect with true; the returned value is ignored.
                NetworkUtils.isNetworkAvailable(true);
                requestEventTracker.onFinish("NOT OK", t.toString());
                showError(null);
            }
        };
        resultsAssessmentCall.enqueue(callback);
    }

    public boolean updateResultEntry(String streamId, int challengeIndex, int exerciseIndex, String streamSentence,
                                     GameScoreCalculator scoreCalculator, String wordOrSentence,
                                     String tabId, List<Phoneme> focusedPhonemes, List<Phoneme> scoredPhonemes,
                                     Float wordStressScorePercentage, Integer wordStressScoreCount,
                                     Float sentenceStressScorePercentage, Integer sentenceStressScoreCount,
                                     Float sentenceProminenceScorePercentage, Integer sentenceProminenceScoreCount,
                                     Float sentenceFluencyScorePercentage, Integer sentenceFluencyScoreCount,
                                     Float sentenceLinkingScorePercentage, int focusedPhonemesNativenessScore) {
        // One entry per stream sentence: a repeated attempt on the same sentence replaces the
        // earlier entry in place, keeping its position.
        int previousEntryIndex = getPrevIndex(streamSentence);
        if (previousEntryIndex == -1) {
            resultEntryList.add(new AssessmentGameResultEntry(streamId, challengeIndex, exerciseIndex, streamSentence,
                    scoreCalculator.getTotalScore(), scoreCalculator.getTotalNativeScore(),
                    scoreCalculator.getOverallScorePercentage(), scoreCalculator.getTotalNativeScoreUser(),
                    scoreCalculator.getOverallScorePercentageUser(), scoreCalculator.getChallengeCount(),
                    wordOrSentence, tabId, focusedPhonemes, scoredPhonemes, wordStressScorePercentage, wordStressScoreCount,
                    sentenceStressScorePercentage, sentenceStressScoreCount,
                    sentenceProminenceScorePercentage, sentenceProminenceScoreCount,
                    sentenceFluencyScorePercentage, sentenceFluencyScoreCount, sentenceLinkingScorePercentage,
                    focusedPhonemesNativenessScore));
        } else {
            resultEntryList.set(previousEntryIndex, new AssessmentGameResultEntry(streamId, challengeIndex, exerciseIndex, streamSentence,
                    scoreCalculator.getTotalScore(), scoreCalculator.getTotalNativeScore(),
                    scoreCalculator.getOverallScorePercentage(), scoreCalculator.getTotalNativeScoreUser(),
                    scoreCalculator.getOverallScorePercentageUser(), scoreCalculator.getChallengeCount(),
                    wordOrSentence, tabId, focusedPhonemes, scoredPhonemes, wordStressScorePercentage, wordStressScoreCount,
                    sentenceStressScorePercentage, sentenceStressScoreCount, sentenceProminenceScorePercentage, sentenceProminenceScoreCount,
                    sentenceFluencyScorePercentage, sentenceFluencyScoreCount, sentenceLinkingScorePercentage,
                    focusedPhonemesNativenessScore));
        }
        // Always true; callers cannot detect a failed update through the return value.
        return true;
    }

    static String resolveAssessmentId() {
        Preference preference = GlobalContext.get(GlobalContext.PREFS);
        // A branch-provided assessment id takes precedence over remote config; "general_v2" is
        // used only when remote config is absent.
        String branchAssessmentId = preference != null ? preference.getBranchAssessmentId() : "";
        if (StringUtils.isNullOrEmpty(branchAssessmentId)) {
            FirebaseRemoteConfig remoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
            branchAssessmentId = (remoteConfig != null) ? remoteConfig
                    .getString("flag_assessment_id") : "general_v2";
        }
        return branchAssessmentId;
    }

    private Boolean readTriangleUiFlag() {
        FirebaseRemoteConfig remoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        return remoteConfig != null ? remoteConfig.getBoolean("flag_assessment_result_triangle_ui") : false;
    }

    private void handleAssessmentResults(ServerComputedAssessmentScore assessmentResults,
                                         List<AssessmentGameResultEntry> gameResultEntries) {
        // Each server score group is optional; a missing group or a missing global/assessment
        // value becomes 0, so the results screen always gets a number.
        float imapResult = (assessmentResults.getOns() != null && assessmentResults.getOns().getGlobal() != null) ? assessmentResults.getOns().getGlobal() : 0;
        float assessmentScore = (assessmentResults.getOns() != null && assessmentResults.getOns().getAssessment() != null) ?
                assessmentResults.getOns().getAssessment() : 0;
        float whsScore = (assessmentResults.getWss() != null && assessmentResults.getWss().getGlobal() != null) ? assessmentResults.getWss().getGlobal() : 0;
        float assessmentWhsScore = (assessmentResults.getWss() != null && assessmentResults.getWss().getAssessment() != null) ?
                assessmentResults.getWss().getAssessment() : 0;
        float sisResult = (assessmentResults.getSis() != null && assessmentResults.getSis().getGlobal() != null) ? assessmentResults.getSis().getGlobal() : 0;
        float assessmentSisResult = (assessmentResults.getSis() != null && assessmentResults.getSis().getAssessment() != null) ?
                assessmentResults.getSis().getAssessment() : 0;
        float flsScore = (assessmentResults.getFls() != null && assessmentResults.getFls().getGlobal() != null) ? assessmentResults.getFls().getGlobal() : 0;
        float assessmentFlsScore = (assessmentResults.getFls() != null && assessmentResults.getFls().getAssessment() != null) ?
                assessmentResults.getFls().getAssessment() : 0;
        float lisScore = (assessmentResults.getLis() != null && assessmentResults.getLis().getGlobal() != null) ? assessmentResults.getLis().getGlobal() : 0;
        float assessmentLisScore = (assessmentResults.getLis() != null && assessmentResults.getLis().getAssessment() != null) ?
                assessmentResults.getLis().getAssessment() : 0;
        float epsScore = (assessmentResults.getEps() != null && assessmentResults.getEps().getGlobal() != null) ? assessmentResults.getEps().getGlobal() : 0;
        // Unlike the other per-assessment scores, a missing eps assessment value falls back to the
        // ons assessment score rather than 0.
        float assessmentEpsScore = (assessmentResults.getEps() != null && assessmentResults.getEps().getAssessment() != null) ?
                assessmentResults.getEps().getAssessment() : assessmentScore;
        float assessmentiElTS = (assessmentResults.getIelts() != null && assessmentResults.getIelts().getAssessment() != null) ?
                assessmentResults.getIelts().getAssessment() : 0;
        boolean isBootstrap = assessmentResults.isBootstrap();

        HashMap<String, SkillScore> skillScores = assessmentResults.getSkillScores();
        // A null skill map from the server becomes empty, so GlobalScoreHandler never receives
        // null.
        skillScores = (skillScores == null) ? new HashMap<>() : skillScores;

        GlobalScoreHandler globalScoreHandler = new GlobalScoreHandler();
        // The ons global value is passed twice, once for each of the first two score arguments.
        globalScoreHandler.onLessonFinished(imapResult, imapResult, whsScore, sisResult, flsScore, lisScore, epsScore, isBootstrap, skillScores);

        List<AssessmentSkillPercentageMap> skillPercentageList = new ArrayList<>();
        // This reads the raw server map again instead of the defaulted copy, so a null map yields
        // an empty percentage list.
        if (assessmentResults.getSkillScores() != null) {
            Iterator<Map.Entry<String, SkillScore>> it = assessmentResults.getSkillScores().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, SkillScore> pair = it.next();
                Skill skill = findSkillById(pair.getKey());
                SkillScore value = pair.getValue();
                // Skill ids the server returns that are not in this game's skill list are dropped;
                // matching ignores case.
                if (skill != null) {
                    // A skill id present with a null score still appears, with 0 percent.
                    float percent = (value != null) ? value.getAssessment() : 0;
                    skillPercentageList.add(new AssessmentSkillPercentageMap(skill, percent));
                }
            }
        }
        // Entries in gameResultEntries are passed by reference, so the list saved to prefs below
        // is the same one shown on the results screen.
        AssessmentGameFinishedData gameFinishedData = new AssessmentGameFinishedData(skills, gameResultEntries, skillPercentageList, assessmentEpsScore, assessmentiElTS);

        List<AssessmentSkillResult> assessmentSkillResults = new ArrayList<>();
        for (AssessmentSkillPercentageMap skillPercentage : gameFinishedData.getSkillPercentages()) {
            assessmentSkillResults.add(new AssessmentSkillResult(skillPercentage.getSkill().getSkillId(),
                    String.valueOf(skillPercentage.getPercentage())));
        }

        Preference prefs = GlobalContext.get(GlobalContext.PREFS);

        // Save user/user state progress.
        UserState uiUserState = prefs.getUserState();
        // assessmentScore fills both the score argument and the ons argument of the saved test.
        AssessmentTest assessmentTest = createAssessmentTest(assessmentId, assessmentScore, assessmentSkillResults,
                assessmentWhsScore, assessmentFlsScore, assessmentScore, assessmentSisResult, assessmentLisScore, assessmentEpsScore, assessmentiElTS);
        List<AssessmentTest> assessmentTests = new ArrayList<>();
        assessmentTests.add(assessmentTest);

        AnalyticsTracker analyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
        if (analyticsTracker != null) {
            analyticsTracker.recordAssessmentGameFinishEvent(assessmentResults, assessmentId);

            // Set user properties for the finished assessment and its score.
            Map userProperties = new HashMap<>();
            userProperties.put("Finished Assessment", "true");
            userProperties.put("Assessment Score", Math.round(assessmentScore));
            analyticsTracker.updateUserProperties(userProperties);
        }

        // Construct user state.
        UserState userState = new UserState(uiUserState == null ? null : uiUserState.getModules(), globalScoreHandler.getSkillScores(),
                assessmentTests, imapResult, imapResult, whsScore, sisResult, lisScore, flsScore, epsScore, isBootstrap);
        prefs.updateUserState(userState);
        prefs.saveAssessmentGameResultEntries(gameFinishedData.getAssessmentGameResultEntries());

        // Navigate to results screen.
        GlobalContext.bind(GlobalContext.ASSESSMENT_FINISHED_GAME_DATA, gameFinishedData);

        if (isFromD0Initiative) {
            FTUED0Helper ftued0Helper = new FTUED0Helper(GlobalContext.get(GlobalContext.PREFS));
            ftued0Helper.updateTodaysLessonsCompletedFlag(true);
        }

        // The flag is read once in the constructor, so a remote-config change mid-game does not
        // switch the results screen.
        Intent resultsIntent = new Intent(activity, (triangleUiEnabled) ? NewAssessmentGameResultsScreen.class : AssessmentGameResultsScreen.class);
        activity.startActivity(resultsIntent);
        // Finishing here keeps the game screen off the back stack behind the results.
        activity.finish();
    }

    private Skill findSkillById(String skillId) {
        if (StringUtils.isNullOrEmpty(skillId)) {
            return null;
        }
        for (Skill skill : skills) {
            if (skill.getSkillId().equalsIgnoreCase(skillId)) {
                return skill;
            }
        }
        return null;
    }

    private List<AssessmentScore> buildAssessmentScores(List<AssessmentGameResultEntry> gameResultEntries) {
        List<AssessmentScore> assessmentScores = new ArrayList<>();
        for (AssessmentGameResultEntry entry : gameResultEntries) {

            // The transcript length is the character count of the stream sentence, 0 when it is
            // null or empty.
            int transcriptLength = (!StringUtils.isNullOrEmpty(entry.getStreamSentence())) ?
                    entry.getStreamSentence().length() : 0;

            // Negative native scores are clamped to 0 before upload.
            float overAllNativeScore = (entry.getOverallNativeScorePercentage() <= 0) ?
                    0 : entry.getOverallNativeScorePercentage();

            String streamId = entry.getStreamId();

            HashMap<String, List<Float>> skillScores = new HashMap<>();
            for (Skill skill : skills) {
                List<Float> skillPhonemes = new ArrayList<>();
                for (Phoneme phi : entry.getFocusedPhonemes()) {
                    // Phonemes with no score type or NO_SCORE are left out of every skill's list.
                    if ((phi.getScoreType() == null) ||
                            (phi.getScoreType() == PhonemeScoreType.NO_SCORE)) {
                        continue;
                    }
                    if ((phi.getSkillId() != null) && (phi.getSkillId().equals(skill.getSkillId()))) {
                        // Nativeness is scaled by 100, so 0.85 is sent as 85.
                        skillPhonemes.add(phi.getNativenessScore() * 100);
                    }
                }
                // Skills with no scored phonemes in this entry are omitted from the map, not sent
                // as empty lists.
                if (!skillPhonemes.isEmpty()) {
                    skillScores.put(skill.getSkillId(), skillPhonemes);
                }
            }

            AssessmentScore assessmentScore = new AssessmentScore(streamId, overAllNativeScore,
                    entry.getTargetPhonesScorePercentage(), entry.getTargetPhonesScoreCount(),
                    entry.getWordStressScorePercentage(), entry.getWordStresScoreCount(),
                    entry.getTargetStressScorePercentage(), entry.getTargetStressScoreCount(),
                    entry.getSentenceProminenceScorePercentage(), entry.getSentenceProminenceScoreCount(),
                    entry.getSentenceFluencyScorePercentage(), transcriptLength, skillScores);
            assessmentScores.add(assessmentScore);
        }
        return assessmentScores;
    }

    private AssessmentTest createAssessmentTest(String assessmentId, float score, List<AssessmentSkillResult>
            skillResults, Float whObscore, Float flsScore, Float ons, Float sis, Float lis, Float eps, Float ielts) {
        Calendar cal = Calendar.getInstance();
        // "HH" is the 24-hour clock, so a morning and an evening time format differently; Locale.US
        // keeps the digits ASCII.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String time = sdf.format(cal.getTime());

        return new AssessmentTest(assessmentId, time, score, skillResults, whObscore, flsScore, ons, sis, lis, eps, ielts);
    }

    void downloadSentenceAudio(AssessmentSentence sentence, String streamAudio, boolean isStreamCompleted) {
        // The helper is built before the null checks, even when nothing is downloaded.
        FileDLHelper fileDLHelper = new FileDLHelper(activity, streamAudio);
        // Without both an audio url and a path there is nothing to fetch, so the background image
        // is skipped too.
        if ((sentence == null) || StringUtils.isNullOrEmpty(sentence.getAudioUrl()) ||
                StringUtils.isNullOrEmpty(sentence.getAudioPath())) {
            return;
        }

        List<FileDLHelper.UrlPathList> recordedUrlPath = new ArrayList<>();
        recordedUrlPath.add(new FileDLHelper.UrlPathList(sentence.getAudioUrl(), sentence.getAudioPath()));
        // The background image goes to the same download as the audio, under the AUDIO_REFERENCE
        // type.
        if (!isStreamCompleted) {
            // For partially completed stream, download background image also.
            recordedUrlPath.add(new FileDLHelper.UrlPathList(sentence.getBgUrl(), sentence.getBgImage()));
        }
        fileDLHelper.downloadFiles(FileDLHelper.FileType.AUDIO_REFERENCE, recordedUrlPath);
    }

    void downloadSentenceListAudio(List<AssessmentSentence> sentenceList, String from, boolean isStreamCompleted) {
        FileDLHelper fileDLHelper = new FileDLHelper(activity, from);
        List<FileDLHelper.UrlPathList> recordedUrlPath = new ArrayList<>();
        // Unlike the single-sentence method, sentences here are not checked for null or empty url
        // and path.
        for (AssessmentSentence sentence : sentenceList) {
            recordedUrlPath.add(new FileDLHelper.UrlPathList(sentence.getAudioUrl(), sentence.getAudioPath()));
            if (!isStreamCompleted) {
                // For partially completed stream, download background image also.
                recordedUrlPath.add(new FileDLHelper.UrlPathList(sentence.getBgUrl(), sentence.getBgImage()));
            }
        }
        fileDLHelper.downloadFiles(FileDLHelper.FileType.AUDIO_REFERENCE, recordedUrlPath);
    }
}
