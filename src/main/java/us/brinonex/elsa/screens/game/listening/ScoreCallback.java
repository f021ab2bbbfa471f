package us.brinonex.elsa.screens.game.listening;

import retrofit2.Call;
import retrofit2.Response;

import us.brinonex.elsa.api.user.server.model.receive.lesson.ServerComputedScore;
import us.brinonex.elsa.retrofit.CustomCallback;
import us.brinonex.elsa.utils.NetworkUtils;
import us.brinonex.elsa.utils.DateUtils;
import us.brinonex.elsa.utils.CustomProgressDialog;
import us.brinonex.elsa.utils.StringUtils;
import us.brinonex.elsa.screens.home.program.ProgramManager;
import us.brinonex.elsa.analytics.ServerRequestEventTracker;

class ScoreCallback extends CustomCallback<ServerComputedScore> {
    final ListeningGameActivityScreen screen;
    final ServerRequestEventTracker resultsRequest;
    final CustomProgressDialog loadingDialog;

    ScoreCallback(ListeningGameActivityScreen screen, ServerRequestEventTracker resultsRequest, CustomProgressDialog loadingDialog) {
        this.screen = screen;
        this.resultsRequest = resultsRequest;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void response(Call<ServerComputedScore> call, Response<ServerComputedScore> response) {
        // Responses arriving after the screen closed are dropped, leaving the dialog and screen as
        // they are.
        if (screen.isActivityClosed()) {
            return;
        }

        if (response.isSuccessful()) {
            resultsRequest.onFinish();
            if (response.body() != null) {
                // The local score is replaced by the server's lesson points, with the fraction
                // truncated, for example 350.7 becomes 350. Missing points give 0.
                screen.score = (int) (response.body().getPoints() != null ? response.body().getPoints().getLesson().floatValue() : 0.0f);
            }
            // Program lessons update program progress first; the result is shown only after that
            // succeeds, otherwise the retry dialog appears.
            if (!StringUtils.isNullOrEmpty(screen.minProgramId) && response.body() == null) {
                screen.onScoreFailure();
                screen.finishIfAlive(loadingDialog);
            } else if (!StringUtils.isNullOrEmpty(screen.minProgramId)) {
                screen.programFlow.updateLessonProgress(screen, screen.minProgramId, screen.lessonId, screen.moduleId, response.body().getStars(), DateUtils.getToday(), screen.getElapsedTime(), new ProgramManager.ProgramFlowListener() {
                    @Override
                    public void onFailure() {
                        screen.onScoreFailure();
                        screen.finishIfAlive(loadingDialog);
                    }

                    @Override
                    public void onSuccess() {
                        screen.showResult(response.body());
                        screen.finishIfAlive(loadingDialog);
                    }
                }, false);
            } else {
                screen.showResult(response.body());
                screen.finishIfAlive(loadingDialog);
            }
        } else {
            resultsRequest.onFinish("NOT OK", response.message(), response.code());
            screen.onScoreFailure();
            screen.finishIfAlive(loadingDialog);
        }
    }

    @Override
    public void failure(Call<ServerComputedScore> call, Throwable t) {
        if (screen.isActivityClosed()) {
            return;
        }

        // The dialog is dismissed before the retry dialog opens, so the two never stack.
        screen.finishIfAlive(loadingDialog);
        NetworkUtils.isNetworkAvailable(true);
        resultsRequest.onFinish("NOT OK", t.toString());
        screen.onScoreFailure();
    }
}
