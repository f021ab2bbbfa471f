package us.brinonex.elsa.gson;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

import us.brinonex.elsa.firebase.model.FirebaseJsonUtil;
import us.brinonex.elsa.utils.StringUtils;

public class GsonFactory {

    /**
     * One shared instance; JSON keys map to snake_case field names, so a field fooBar reads key
     * "foo_bar".
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();

    /**
     * Returns null for null or empty input and for malformed JSON, without logging, so callers
     * must null-check.
     */
    public static Object fromJson(String json, Class serializable) {
        if (StringUtils.isNullOrEmpty(json)) {
            return null;
        }
        try {
            return GsonFactory.get().fromJson(json, serializable);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public static final Gson get() {
        return GSON;
    }

    /**
     * Return a Serializable object from json String; malformed json is tracked under the given eventId.
     */
    public static Object fromJson(String eventId, String json, Class serializable) {
        // Empty input returns null before parsing, so it is never reported as malformed.
        if (StringUtils.isNullOrEmpty(json)) {
            return null;
        }
        try {
            return GsonFactory.get().fromJson(json, serializable);
        } catch (JsonSyntaxException e) {
            // Only JsonSyntaxException is caught here; other runtime failures from Gson reach the
            // caller.
            e.printStackTrace();
            // Track the error with the eventId + errorMsg
            FirebaseJsonUtil.trackMalformedError(eventId, json, e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Same as the Class variant but for generic types such as those built with TypeToken.
     */
    public static <T> T fromJson(String firebaseEvent, String json, Type type) {
        if (StringUtils.isNullOrEmpty(json)) {
            return null;
        }
        try {
            return GsonFactory.get().fromJson(json, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            // Track the error with the eventId + errorMsg
            FirebaseJsonUtil.trackMalformedError(firebaseEvent, json, e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * Malformed JSON is printed and returns null but is not tracked.
     */
    public static <T> T fromJson(String json, Type type) {
        if (StringUtils.isNullOrEmpty(json)) {
            return null;
        }
        try {
            return GsonFactory.get().fromJson(json, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }
}
