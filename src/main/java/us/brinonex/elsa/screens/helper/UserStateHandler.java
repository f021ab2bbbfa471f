package us.brinonex.elsa.screens.helper;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import us.brinonex.elsa.analytics.ServerRequestEventTracker;
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig;
import us.brinonex.elsa.api.user.server.model.post.PointsEarned;
import us.brinonex.elsa.api.user.server.model.post.RefreshTokenBody;
import us.brinonex.elsa.api.user.server.model.receive.RefreshSessionResults;
import us.brinonex.elsa.api.user.server.model.receive.state.UserState;
import us.brinonex.elsa.api.user.server.model.receive.state.UserStateModule;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.retrofit.CustomCallback;
import us.brinonex.elsa.retrofit.RetrofitUtils;
import us.brinonex.elsa.score.model.GlobalScoreModel;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.utils.ListUtils;

/**
 * Holds the last known user state, first loaded from preferences and replaced whenever a fetch
 * succeeds, so callers see either the saved copy or the newest server copy.
 */
public class UserStateHandler {
    private final ScreenBase screen;
    private final Preference preference;
    private UserState userState;

    public UserStateHandler(ScreenBase screen, Preference preference) {
        this.screen = screen;
        this.preference = preference;
        userState = preference.getUserState();
    }

    /**
     * A 404 from the refresh-session call is taken to mean the session was deleted; any other
     * status and any network failure both answer "no", so a lost connection never reports a
     * deleted session.
     */
    public void checkSessionDeletedOrNot(YesNoCallBack yesNoCallBack) {
        Preference sharedPreference = GlobalContext.get(GlobalContext.PREFS);

        UserServerClientConfig.getUserServerInterface().
                refreshSession(new RefreshTokenBody(sharedPreference.getUserSessionInfo().getRefreshToken())).
                enqueue(new Callback<RefreshSessionResults>() {
                    @Override
                    public void onResponse(Call<RefreshSessionResults> call, Response<RefreshSessionResults> response) {
                        if (response.code() == 404) {
                            yesNoCallBack.onYes();
                        } else {
                            yesNoCallBack.onNo();
                        }
                    }

                    @Override
                    public void onFailure(Call<RefreshSessionResults> call, Throwable t) {
                        yesNoCallBack.onNo();
                    }
                });
    }

    public void fetchUserState(UserStateCallBack callBack) {
        // Record Server Request Event.
        final ServerRequestEventTracker serverRequestEventTracker = new ServerRequestEventTracker("GET", "account/state");

        UserServerClientConfig.getUserServerInterface().
                getState().
                enqueue(new CustomCallback<UserState>() {
                    @Override
                    public void response(Call<UserState> call, Response<UserState> response) {
                        if (response.isSuccessful()) {
                            // A closed screen skips the save as well as the callback, so a
                            // response that arrives after the screen closes leaves neither the
                            // preference nor the in-memory state updated.
                            if (screen.isActivityClosed()) {
                                return;
                            }

                            // Save the user state.
                            UserState state = response.body();
                            // Saving comes before the tracker params are built, because
                            // buildStateParams checks the field this call sets.
                            saveUserState(state);

                            // Record server request event.
                            serverRequestEventTracker.setExtaParams(buildStateParams(state));
                            serverRequestEventTracker.onFinish();

                            // The screen is checked again because the save and the tracking calls
                            // run between the first check and the callback.
                            if (callBack != null && !screen.isActivityClosed()) {
                                callBack.onSuccess(response.body());
                            }

                        } else {
                            // Record server request event.
                            serverRequestEventTracker.onFinish("NOT OK", response.toString(), response.code());

                            if (callBack != null && !screen.isActivityClosed()) {
                                callBack.onFailure();
                            }
                        }
                    }

                    @Override
                    public void failure(Call<UserState> call, Throwable t) {
                        // Record server request event.
                        serverRequestEventTracker.onFinish("NOT OK", RetrofitUtils.getErrorMessageAmplitude(t));

                        if (callBack != null && !screen.isActivityClosed()) {
                            callBack.onFailure();
                        }
                    }
                });

        // Record server request event.
        serverRequestEventTracker.onStart();
    }

    public UserState getUserState() {
        return userState;
    }

    /**
     * The background task only enqueues the request, which Retrofit already runs off the main
     * thread; daily stats are fetched again only after the server answers, and failures are
     * ignored.
     */
    public void updateLessonInfo(final int points) {
        updateLessonInfo(points, false);
    }

    /**
     * The same save for a lesson played inside a program; the program's own progress is kept by
     * ProgramManager when the score arrives.
     */
    @SuppressLint("StaticFieldLeak")
    public void updateLessonInfo(final int points, final boolean programLesson) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                UserServerClientConfig.getUserServerInterface()
                        .postPoints(new PointsEarned(points))
                        .enqueue(new CustomCallback<Void>() {

                            @Override
                            public void response(Call<Void> call, Response<Void> response) {
                                new DayStatsHandler().fetchDailyStatistics();
                            }

                            @Override
                            public void failure(Call<Void> call, Throwable t) {
                            }
                        });
                return null;
            }
        }.execute();
    }

    /**
     * A null body is still stored and written to preferences, so a successful empty response
     * clears the saved state; only the score holder update is skipped.
     */
    private void saveUserState(UserState state) {
        this.userState = state;
        preference.updateUserState(state);

        // Save the global score holder in Shared Preference.
        if (userState != null) {
            preference.updateGlobalScoreHolder(new GlobalScoreModel(
                    state.getAverageNativeScore(),
                    state.isBootstrap(),
                    state.getOns(),
                    state.getWss(),
                    state.getSis(),
                    state.getFls(),
                    state.getLis(),
                    state.getEps(),
                    state.getSkillScores()));
        }
    }

    public void onStop() {

    }

    private Map<String, Object> buildStateParams(UserState userState) {
        Map<String, Object> eventParams = new HashMap<>();

        // Record all module info.
        int totalLessonsCount = 0;
        // The check is on the field, while the lessons are counted from the argument; the two are
        // the same object here because saveUserState runs first.
        if (this.userState != null && !ListUtils.isNullOrEmpty(userState.getModules())) {
            List<UserStateModule> modules = userState.getModules();
            for (UserStateModule module : modules) {
                // Null modules and modules with a null or empty lesson list add zero; for example,
                // modules with 3, 0 and 5 lessons give a total of 8.
                totalLessonsCount += (module != null && !ListUtils.isNullOrEmpty(module.getLessons())) ? module.getLessons().size() : 0;
            }
        }

        eventParams.put("Number of Lessons", totalLessonsCount);

        return eventParams;
    }

    public interface UserStateCallBack {
        void onSuccess(UserState userState);

        void onFailure();
    }

    public interface YesNoCallBack {
        void onYes();

        void onNo();
    }
}
