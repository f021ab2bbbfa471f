/*
 * Adapts Retrofit's Callback so that subclasses can override either layer.
 */
package us.brinonex.elsa.retrofit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback whose subclasses either override onResponse/onFailure directly or implement
 * handleResponse/handleFailure, which the default onResponse/onFailure hand over to.
 */
public abstract class RetrofitCallback<T> implements Callback<T> {
    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        handleResponse(call, response);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        handleFailure(call, t);
    }

    /**
     * Both hooks are empty by default, so a subclass that overrides neither these nor
     * onResponse/onFailure silently ignores results.
     */
    public void handleResponse(Call<T> call, Response<T> response) {
    }

    public void handleFailure(Call<T> call, Throwable t) {
    }
}
