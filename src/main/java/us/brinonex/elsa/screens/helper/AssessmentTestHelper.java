package us.brinonex.elsa.screens.helper;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import us.brinonex.elsa.api.content.server.model.Theme;
import us.brinonex.elsa.api.content.server.model.assessment.SkillPercentage;
import us.brinonex.elsa.api.user.server.model.post.AssessmentSkillResult;
import us.brinonex.elsa.api.user.server.model.receive.state.AssessmentTest;
import us.brinonex.elsa.api.user.server.model.receive.state.UserState;
import us.brinonex.elsa.content.holder.ContentHolder;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.utils.LocaleHelper;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Loads the user's latest assessment test and builds per-skill percentages in the display
 * language.
 */
public class AssessmentTestHelper {

    private final List<SkillPercentage> skills;
    private AssessmentTest assessmentTest;
    private Preference preference;
    private final String languageCode;

    public AssessmentTestHelper(Context context) {
        languageCode = LocaleHelper.getSelectedDisplayLanguageCode(context);
        preference = GlobalContext.get(GlobalContext.PREFS);
        skills = new ArrayList<>();
        loadSkills();
    }

    // Get the last assessment test
    private AssessmentTest selectAssessmentTest(List<AssessmentTest> tests) {
        // Null or empty gives null; a single test is returned without checking its score or date.
        if (tests == null || tests.isEmpty()) {
            return null;
        } else if (tests.size() == 1) {
            return tests.get(0);
        } else {
            return findLatestAssessmentTest(tests);
        }
    }

    /**
     * Skips tests with no score or no creation date. Ties keep the earlier entry in the list.
     */
    private AssessmentTest findLatestAssessmentTest(List<AssessmentTest> tests) {
        AssessmentTest latestTest = null;
        // "HH" is the 24-hour field the creation time is saved with, so afternoon times compare
        // after morning ones.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        for (AssessmentTest test : tests) {
            if (test != null && test.getOverallScore() != null &&
                    !StringUtils.isNullOrEmpty(test.getCreationDate())) {

                if (latestTest == null) {
                    latestTest = test;
                } else {
                    try {
                        // Here are comparing if the current test's creation date is after the last compared test's creation date
                        // If it is after then we have a new latest test.
                        Date currentTestCreatedAt = sdf.parse(test.getCreationDate());
                        // A date that fails to parse is logged and that test is skipped; the
                        // current latest test stays.
                        Date compareTestCreatedAt = sdf.parse(latestTest.getCreationDate());
                        if (currentTestCreatedAt.after(compareTestCreatedAt)) {
                            latestTest = test;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return latestTest;
    }

    private void loadSkills() {
        skills.clear();
        // Every early return leaves the skills list empty.
        if (preference == null) {
            return;
        }
        UserState userState = preference.getUserState();
        if (userState == null || userState.getAssessmentTests() == null || userState.getAssessmentTests().isEmpty()) {
            return;
        }

        List<AssessmentTest> tests = userState.getAssessmentTests();

        if (tests == null) {
            return;
        }

        assessmentTest = selectAssessmentTest(tests);
        if (assessmentTest == null) {
            return;
        }

        // Without downloaded content no theme names can be looked up, so there are no skills.
        if (!hasContentsAvailable()) {
            return;
        }

        ContentHolder contentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER);
        if (assessmentTest.getResults() == null) {
            return;
        }

        // If every score lies between 0 and 1 they are taken as fractions and scaled. For example
        // 0.82 becomes 82, and a single 85 keeps all scores as they are.
        boolean isScoreScaled = true;
        for (AssessmentSkillResult result : assessmentTest.getResults()) {
            if (result.getFloatScore() > 1f || result.getFloatScore() < 0f) {
                isScoreScaled = false;
                break;
            }
        }
        for (AssessmentSkillResult result : assessmentTest.getResults()) {
            if (contentHolder == null || contentHolder.getModules() == null) {
                return;
            }
            Theme theme = contentHolder.getThemeFromId(result.getSkillId());
            if (theme == null) {
                // Skills whose theme is missing from the current content are dropped.
                continue;
            }

            float score = result.getFloatScore();
            if (isScoreScaled) {
                score *= 100;
            }
            SkillPercentage skill = new SkillPercentage(result.getSkillId(),
                    theme.getNamesI18n(languageCode),
                    theme.getDescriptionI18n(languageCode), score);
            skills.add(skill);
        }
    }

    /**
     * Falls back to the overall score when there is no EPS value, and to 0 when neither exists.
     */
    public float getAssessmentEPSSCore() {
        if (assessmentTest != null && assessmentTest.getEps() != null) {
            return assessmentTest.getEps().floatValue();
        } else {
            return getOverallScore();
        }
    }

    public AssessmentTest getAssessmentTest() {
        return assessmentTest;
    }

    public List<SkillPercentage> getSkills() {
        return skills;
    }

    private float getOverallScore() {
        if (assessmentTest != null && assessmentTest.getOverallScore() != null) {
            return assessmentTest.getOverallScore().floatValue();
        }
        return 0f;
    }

    private boolean hasContentsAvailable() {
        return preference != null && preference.getContentPrefs().isContentsAvailable();
    }
}
