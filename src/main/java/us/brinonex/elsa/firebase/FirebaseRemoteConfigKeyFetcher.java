package us.brinonex.elsa.firebase;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.utils.DateUtils;

/**
 * Fetches Remote Config values and activates them, skipping the fetch while the last successful
 * fetch is recent enough.
 */
public class FirebaseRemoteConfigKeyFetcher {

    private final Activity activity;
    private Preference preference;

    /**
     * Uses the globally registered Preference when there is one, otherwise builds one from the
     * activity.
     */
    public FirebaseRemoteConfigKeyFetcher(Activity activity) {
        this.activity = activity;
        this.preference = GlobalContext.get(GlobalContext.PREFS);

        if (preference == null) {
            this.preference = new Preference(activity);
        }
    }

    public void execute() {
        execute(null);
    }

    /**
     * A null callback marks a background refresh that may be throttled; a non-null callback always
     * causes a fetch attempt and is always called back exactly once.
     */
    public void execute(FirebaseRemoteKeyCallBack callBack) {
        int hoursExpired = DateUtils.getHoursExpired(preference.getFirebaseRemoteConfigKeysUpdatedTime());

        // With no callback, a fetch made 0 to 5 hours ago is reused; -1 from getHoursExpired skips
        // this throttle, and so does any value above 5.
        if (callBack == null && hoursExpired != -1 && hoursExpired <= 5){
            return;
        }

        if (GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG) != null) {
            final FirebaseRemoteConfig firebaseRemoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
            // The 100 passed to fetch is the cache expiration in seconds, so values cached under
            // 100 seconds ago are returned without a network round trip.
            firebaseRemoteConfig.fetch(100)
                    .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                // The timestamp is saved only on success, so a failed fetch leaves
                                // the throttle open and the next call retries.
                                preference.setFirebaseRemoteConfigKeysUpdatedTime(System.currentTimeMillis());
                                firebaseRemoteConfig.activateFetched();
                            }

                            // Runs whether or not the fetch succeeded, so the callback signals
                            // completion, not fresh values.
                            if (callBack != null) {
                                callBack.onFinished();
                            }
                        }
                    });
        } else if (callBack != null) {
            callBack.onFinished();
        }
    }

    public interface FirebaseRemoteKeyCallBack{
        void onFinished();
    }
}
