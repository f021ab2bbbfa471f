package us.brinonex.elsa.screens.game.listening;

import retrofit2.Call;
import retrofit2.Response;

import us.brinonex.elsa.api.user.server.model.receive.lesson.ServerComputedScore;
import us.brinonex.elsa.retrofit.RetrofitCallback;
import us.brinonex.elsa.utils.ErrorReporter;
import us.brinonex.elsa.utils.DateUtils;
import us.brinonex.elsa.utils.LoadingDialog;
import us.brinonex.elsa.utils.TextValidator;
import us.brinonex.elsa.screens.home.program.ProgramManager;
import lib.app.core.analytics.ResultsRequest;

class ScoreCallback extends RetrofitCallback<ServerComputedScore> {
    final ListeningGameActivityScreen screen;
    final ResultsRequest resultsRequest;
    final LoadingDialog loadingDialog;

    ScoreCallback(ListeningGameActivityScreen screen, ResultsRequest resultsRequest, LoadingDialog loadingDialog) {
        this.screen = screen;
        this.resultsRequest = resultsRequest;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void handleResponse(Call<ServerComputedScore> call, Response<ServerComputedScore> response) {
        // Responses arriving after the screen closed are dropped, leaving the dialog and screen as
        // they are.
        if (screen.isActivityClosed()) {
            return;
        }

        if (response.isSuccessful()) {
            resultsRequest.recordSuccess();
            if (response.body() != null) {
                // The local score is replaced by the server's lesson points, with the fraction
                // truncated, for example 350.7 becomes 350. Missing points give 0.
                screen.score = (int) (response.body().getPoints() != null ? response.body().getPoints().getLesson().floatValue() : 0.0f);
            }
            // Program lessons update program progress first; the result is shown only after that
            // succeeds, otherwise the retry dialog appears.
            if (!TextValidator.isEmpty(screen.minProgramId)) {
                screen.programFlow.updateLessonProgress(screen, screen.minProgramId, screen.lessonId, screen.moduleId, response.body().getStars(), DateUtils.getToday(), screen.getTimeSpent(), new ProgramManager.ProgramFlowListener() {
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
            resultsRequest.recordHttpError("NOT OK", response.message(), response.code());
            screen.onScoreFailure();
            screen.finishIfAlive(loadingDialog);
        }
    }

    @Override
    public void handleFailure(Call<ServerComputedScore> call, Throwable t) {
        if (screen.isActivityClosed()) {
            return;
        }

        // The dialog is dismissed before the retry dialog opens, so the two never stack.
        screen.finishIfAlive(loadingDialog);
        ErrorReporter.setNetworkFailed(true);
        resultsRequest.recordFailure("NOT OK", t.toString());
        screen.onScoreFailure();
    }
}
