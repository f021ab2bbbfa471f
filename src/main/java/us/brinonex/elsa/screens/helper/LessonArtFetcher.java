package us.brinonex.elsa.screens.helper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;

import us.brinonex.elsa.firebase.model.LessonArt;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.utils.ListUtils;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Builds the character list once, at construction, from the "lesson_art" remote config entry.
 */
public class LessonArtFetcher {
    private final List<us.brinonex.elsa.firebase.model.Character> mCharacters;

    public LessonArtFetcher() {
        mCharacters = loadCharacters();
    }

    private List<us.brinonex.elsa.firebase.model.Character> loadCharacters() {

        List<us.brinonex.elsa.firebase.model.Character> characters = new ArrayList<>();

        String lessonArtStr;
        FirebaseRemoteConfig firebaseRemoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);

        if (firebaseRemoteConfig != null) {
            lessonArtStr = firebaseRemoteConfig.getString("lesson_art");
        } else {
            // Without remote config an empty string is parsed, which is expected to fail and fall
            // through to the default art.
            lessonArtStr = "";
        }

        LessonArt lessonArt = (LessonArt) GsonFactory.fromJson(lessonArtStr, LessonArt.class);

        // Any parse failure falls back to LessonArt.getDefault(), so mCharacters comes from the
        // default when the config is unusable.
        if (lessonArt == null) {
            lessonArt = LessonArt.getDefault();
        }

        characters = lessonArt.getCharacters();

        return characters;
    }

    /**
     * Matches ids case-insensitively and returns the first hit; an empty id or no match gives ""
     * rather than null.
     */
    public String getUrlFromCharId(String id) {
        if (StringUtils.isNullOrEmpty(id)) {
            return "";
        }
        if (!ListUtils.isNullOrEmpty(mCharacters)) {
            for (us.brinonex.elsa.firebase.model.Character character : mCharacters) {
                if (!StringUtils.isNullOrEmpty(character.getId()) && character.getId().equalsIgnoreCase(id)) {
                    return character.getUrl();
                }
            }
        }
        return "";
    }
}
