/*
 * Builds the sign-up name field experiment from a remote config flag that is read at call time.
 */
package config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import experiment.ExperimentConfig;
import us.brinonex.elsa.global.GlobalContext;

/**
 * Experiments switched by remote config flags.
 */
public class ExperimentHelper {
    private static final String NAME_FIELD_EXPERIMENT_KEY = "sign_up_name_field_enabled";

    /**
     * The sign-up name field; off while no remote config is bound.
     */
    public static ExperimentConfig getNameFieldExperiment() {
        FirebaseRemoteConfig remoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        // A null remote config from GlobalContext gives a disabled experiment instead of an
        // exception; the key is kept in the result either way.
        boolean enabled = remoteConfig != null && remoteConfig.getBoolean(NAME_FIELD_EXPERIMENT_KEY);
        return new ExperimentConfig(NAME_FIELD_EXPERIMENT_KEY, enabled);
    }
}
