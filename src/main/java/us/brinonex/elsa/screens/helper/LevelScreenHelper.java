package us.brinonex.elsa.screens.helper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import us.brinonex.elsa.firebase.model.LevelScreenModel;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Level thresholds come from the "level_thresholds" remote config JSON. A built-in five-band table
 * is used when that value is missing or empty.
 */
public class LevelScreenHelper {

    private final ScreenBase screen;
    public final ArrayList<LevelScreenModel> mLevelScreenModelList;

    public LevelScreenHelper(ScreenBase screen) {
        this.screen = screen;
        mLevelScreenModelList = parseLevelScreenModels();
    }

    public ArrayList<LevelScreenModel> getLevelScreenModelList() {
        return mLevelScreenModelList;
    }

    private String fetchThresholdsJson() {
        String levelScreenModelString = "";
        FirebaseRemoteConfig firebaseRemoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);

        if (firebaseRemoteConfig != null) {
            levelScreenModelString = firebaseRemoteConfig.getString("level_thresholds");
        }

        // An empty remote value falls back to the defaults, but malformed JSON does not; it leaves
        // the list null.
        if (StringUtils.isNullOrEmpty(levelScreenModelString)){
            levelScreenModelString = "[{\"tag\":\"Beginner\",\"start_score\":0,\"end_score\":56},{\"tag\":\"Lower Intermediate\",\"start_score\":56,\"end_score\": 67},{\"tag\":\"Intermediate\",\"start_score\": 67,\"end_score\": 78},{\"tag\":\"Upper Intermediate\",\"start_score\":78,\"end_score\":90},{\"tag\":\"Advanced\",\"start_score\":90,\"end_score\":100}]";
        }
     return  levelScreenModelString;
    }

    private ArrayList<LevelScreenModel> parseLevelScreenModels() {
        ArrayList<LevelScreenModel> LevelScreenModels = null;

        // Fetch value
        String levelScreenModelString = fetchThresholdsJson();

        // Ensure there's something to check
        if (!StringUtils.isNullOrEmpty(levelScreenModelString)) {
            try {
                Type listType = new TypeToken<ArrayList<LevelScreenModel>>() {
                }.getType();
                LevelScreenModels = new Gson().fromJson(levelScreenModelString, listType);
            } catch (JsonSyntaxException e) {
                // malformed JSON leaves the list null
                LevelScreenModels = null;
            }
        }

        return LevelScreenModels;
    }

    /**
     * Uses the localized string when the tag maps to a resource, otherwise the raw tag. An
     * unmatched score gives "".
     */
    public String getProficiencyLevel(int overallScore) {
        String proficiencyLevel = "";
        String levelTag = getProficiencyLevelTag(overallScore, mLevelScreenModelList);
        int res = !StringUtils.isNullOrEmpty(levelTag) ? ScoreProficiencyLevel.Companion.getStringId(levelTag) : -1;

        if (res != -1) {
            proficiencyLevel = screen.getString(res);
        } else {
            proficiencyLevel = levelTag;
        }

        return proficiencyLevel;
    }

    public String getProficiencyLevelTag(int overAllScore, ArrayList<LevelScreenModel> LevelScreenModels) {
        String tag = "";

        if (LevelScreenModels != null) {
            for (LevelScreenModel model : LevelScreenModels) {
                // Both bounds are inclusive and the first match wins. With the defaults, a score
                // of 56 is "Beginner", not "Lower Intermediate", and a score above 100 matches no
                // band.
                if (overAllScore >= model.getStartScore() && overAllScore <= model.getEnd_score()) {
                    tag = model.getTag();
                    break;
                }
            }
        }

        return tag;
    }
}
