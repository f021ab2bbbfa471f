package us.brinonex.elsa.retrofit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import us.brinonex.elsa.api.user.server.client.UserServerClientConfig;
import us.brinonex.elsa.api.user.server.model.post.RefreshTokenBody;
import us.brinonex.elsa.api.user.server.model.receive.RefreshSessionResults;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.user.UserSessionInfo;

/**
 * Callback that tries one session refresh on 401 before handing the original response to
 * subclasses.
 */
public abstract class CustomCallback<T> implements Callback<T> {
    @Override
    public void onFailure(Call<T> call, Throwable t) {
        failure(call, t);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // On 401 the original response is always delivered after the refresh attempt, whether it
        // succeeded or failed; the call is not retried.
        if (response.code() == 401) {
            Preference preference = GlobalContext.get(GlobalContext.PREFS);
            if (preference != null && preference.getUserSessionInfo() != null) {
                UserSessionInfo info = preference.getUserSessionInfo();
                UserServerClientConfig.getUserServerInterface().refreshSession(new RefreshTokenBody(info.getRefreshToken()))
                        .enqueue(new Callback<RefreshSessionResults>() {
                            @Override
                            public void onResponse(Call<RefreshSessionResults> call1, Response<RefreshSessionResults> response1) {
                                // Keeps the logged-in flag and stamps the new session with the
                                // current time.
                                if (response1.isSuccessful()) {
                                    RefreshSessionResults refreshSessionResults = response1.body();
                                    preference.setUserSessionInfo(new UserSessionInfo(info.isUserLoggedIn(), refreshSessionResults.getSession(),
                                            refreshSessionResults.getRefreshToken(), System.currentTimeMillis()));
                                }

                                CustomCallback.this.response(call, response);
                            }

                            @Override
                            public void onFailure(Call<RefreshSessionResults> call1, Throwable t) {
                                CustomCallback.this.response(call, response);
                            }
                        });
            } else {
                // Without stored session info no refresh is possible, so the 401 passes straight
                // through.
                response(call, response);
            }
        } else {
            response(call, response);
        }
    }

    public abstract void response(Call<T> call, Response<T> response);

    public abstract void failure(Call<T> call, Throwable t);
}
