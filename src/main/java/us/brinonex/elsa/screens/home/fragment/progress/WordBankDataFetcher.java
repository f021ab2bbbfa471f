package us.brinonex.elsa.screens.home.fragment.progress;

import android.os.AsyncTask;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import us.brinonex.elsa.analytics.ServerRequestEventTracker;
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig;
import us.brinonex.elsa.api.user.server.client.UserServerClientInterface;
import us.brinonex.elsa.api.user.server.model.receive.bucket.BucketData;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.learning.BucketID;
import us.brinonex.elsa.learning.LearningEngine;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.prefs.model.WordBankDataFetchStaus;
import us.brinonex.elsa.retrofit.CustomCallback;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.helper.SuccessFailureCallback;
import us.brinonex.elsa.utils.NetworkUtils;

/**
 * Responsible to fetch all the data from Bucket APIs and feed it into the learning engine
 */
public class WordBankDataFetcher {

    // Screen instance
    private final ScreenBase screen;
    private final WordBankDataFetchStaus fetchStatus;

    public WordBankDataFetcher(ScreenBase screen, WordBankDataFetchStaus fetchStatus) {
        this.screen = screen;
        this.fetchStatus = fetchStatus;
    }

    /**
     * Fetch all the buckets from the given list starting from the index
     */
    private void fetchBucketAt(final int index, final List<BucketID> buckets, final SuccessFailureCallback callback) {
        // Buckets are fetched one at a time: the next request starts only after the previous one
        // has finished, by recursing with index + 1.
        if (index < buckets.size()) {
            final BucketID bucketId = buckets.get(index);
            fetchBucket(bucketId.toString(), new SuccessFailureCallback() {
                @Override
                public void onSuccess() {
                    // Once the screen is closed the chain stops here and the caller's callback
                    // never fires.
                    if (screen.isActivityClosed()) {
                        return;
                    }

                    Preference prefs = GlobalContext.get(GlobalContext.PREFS);
                    // A bucket's status is recorded and saved only on success, and only when both
                    // the status object and preferences exist.
                    if (fetchStatus!= null && prefs != null) {
                        fetchStatus.onFetched(bucketId);
                        prefs.updateStatus(WordBankDataFetcher.this.fetchStatus);
                    }

                    fetchBucketAt(index + 1, buckets, callback);
                }

                @Override
                public void onFailure() {
                    if (screen.isActivityClosed()) {
                        return;
                    }

                    // A failed bucket is skipped, and its status is not recorded, so later buckets
                    // are still fetched.
                    fetchBucketAt(index + 1, buckets, callback);
                }
            });
        } else {
            if (screen.isActivityClosed()) {
                return;
            }

            // The caller is only ever told onSuccess, even if some buckets failed.
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }

    private void fetchBucket(final String bucketId, final SuccessFailureCallback callback) {
        final UserServerClientInterface userServerInterface = UserServerClientConfig.getUserServerInterface(45);

        String endpoint = "/bucket" + "?" + "bucket_id=" + bucketId;
        final ServerRequestEventTracker tracker = new ServerRequestEventTracker("GET", endpoint);
        tracker.onStart(false);

        userServerInterface.getData(bucketId).enqueue(new CustomCallback<BucketData>() {
            @Override
            public void failure(Call<BucketData> call, Throwable t) {
                tracker.onFinish("NOT OK", t.toString());

                if (callback != null) {
                    // A transport failure is passed on as failure, so the bucket is not recorded as fetched.
                    callback.onFailure();
                }
            }

            @Override
            public void response(Call<BucketData> call, Response<BucketData> response) {
                if (response != null && response.isSuccessful()) {
                    tracker.onFinish();
                    final LearningEngine engine = GlobalContext.get(GlobalContext.LEARNING_ENGINE);
                    if (GlobalContext.get(GlobalContext.LEARNING_ENGINE) != null) {
                        // The engine processes the bucket in an AsyncTask, and that task forwards
                        // the result to the callback.
                        new BucketDataTask(engine, response.body(), callback).execute();
                    } else {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                } else {
                    // When there is no response at all, an empty message and code -1 are reported.
                    tracker.onFinish("NOT OK", response != null ? response.message() : "", response != null ? response.code() : -1);
                    if (callback != null) {
                        // A non-successful HTTP response is passed on as failure.
                        callback.onFailure();
                    }
                }
            }
        });
    }

    private static final class BucketDataTask extends AsyncTask<Void, Void, Void> {
        private final LearningEngine learningEngine;
        private final SuccessFailureCallback callback;
        private final BucketData bucketData;

        BucketDataTask(LearningEngine learningEngine, BucketData bucketData, SuccessFailureCallback callback) {
            this.learningEngine = learningEngine;
            this.callback = callback;
            this.bucketData = bucketData;
        }

        @Override
        protected Void doInBackground(Void... params) {
            learningEngine.onBucketFetched(bucketData, new SuccessFailureCallback() {
                @Override
                public void onSuccess() {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onFailure() {
                    // An engine failure is passed on as success, so the bucket is still recorded
                    // as fetched.
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onCancelled() {
        }
    }

    public void fetchAll(final SuccessFailureCallback callback) {
        // Only the buckets selected by BucketID.filterWithFetchStatus for the current status are
        // fetched, starting from the first.
        fetchBucketAt(0, BucketID.filterWithFetchStatus(fetchStatus), callback);
    }
}
