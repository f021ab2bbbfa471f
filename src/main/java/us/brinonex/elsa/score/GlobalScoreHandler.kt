package us.brinonex.elsa.score

import us.brinonex.elsa.api.user.server.model.receive.lesson.SkillScore
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.score.model.GlobalScoreModel
import us.brinonex.elsa.utils.FloatUtils
import us.brinonex.elsa.utils.StringUtils

class GlobalScoreHandler {
    private val preference: Preference?
    private var scoreModel: GlobalScoreModel?

    init {
        preference = GlobalContext.get(GlobalContext.PREFS)
        scoreModel = preference?.globalScoreHolder
    }

    fun getGlobalAverageNativePercentage(): Float {
        return if (scoreModel != null) scoreModel!!.globalNativeSpeakerPercentage else 0.0f
    }

    fun getSkillScore(skillId: String?, skillScores: HashMap<String, SkillScore>?): Float {
        // A null or empty id scores 0 without a map lookup.
        if (StringUtils.isNullOrEmpty(skillId)) {
            return 0.0f
        }

        var skillScore = 0.0f
        if (skillScores != null) {
            val skillScoreObj = skillScores[skillId]
            // Bootstrap entries count as no score, so a missing entry and a bootstrap entry both
            // give 0.
            if (skillScoreObj != null && !skillScoreObj.isBootstrap) {
                skillScore = skillScoreObj.score
            }
        }
        return skillScore
    }

    /**
     * Resolves the module to its theme and uses the theme id as the skill id; an unknown module or
     * missing content holder gives 0.
     */
    fun getSkillScoreByModuleId(moduleId: String): Float {
        val contentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER)
        val themeId = contentHolder?.getThemeFromModuleId(moduleId)?.themeId
        return getSkillScore(themeId, getSkillScores())
    }

    /*
         Method to return skill score by skill id.
     */
    fun getSkillScore(skillId: String?): Float {
        return getSkillScore(skillId, getSkillScores())
    }

    /*
        Method to get all skill score.
     */
    fun getSkillScores(): HashMap<String, SkillScore>? {
        var skillScores: HashMap<String, SkillScore>? = null
        if (scoreModel != null) {
            skillScores = scoreModel!!.skillScores
        }
        // Never null in practice: a missing model or map comes back as a new empty map.
        return skillScores ?: HashMap()
    }

    /*
        Method to merge the lesson skill scores into the stored skill scores.
     */
    fun getUserStateSkills(skillScores: HashMap<String, SkillScore>?, lessonSkillScore: HashMap<String, SkillScore>?)
            : HashMap<String, SkillScore>?{
        var userStateSkills = skillScores
        // An empty or null lesson map leaves the stored map as it is; otherwise lesson entries
        // replace stored ones with the same skill id.
        if (lessonSkillScore != null && lessonSkillScore.isNotEmpty()) {
            if (userStateSkills == null || userStateSkills.isEmpty()) {
                userStateSkills = lessonSkillScore
            } else {
                // This mutates the caller's map in place, so the stored map changes too.
                userStateSkills.putAll(lessonSkillScore)
            }
        }
        return userStateSkills
    }

    fun isBootstrap(): Boolean = if (scoreModel != null) scoreModel!!.isBootstrap else false

    fun onLessonFinished(onsGlobal: Float?, ons: Float, wss: Float, sis: Float, fls: Float, lis: Float, eps: Float, isBootstrap: Boolean, lessonSkillScore: HashMap<String, SkillScore>) {
        onLessonFinished(onsGlobal, ons, wss, sis, fls, lis, eps, scoreModel?.getIELTS() ?: 0.0f, isBootstrap, lessonSkillScore)
    }

    fun onLessonFinished(onsGlobal: Float?, ons: Float, wss: Float, sis: Float, fls: Float, lis: Float, eps: Float, ielts: Float, isBootstrap: Boolean, lessonSkillScore: HashMap<String, SkillScore>) {
        // Without a global native score nothing is stored, and the previous model stays.
        if (onsGlobal == null) {
            return
        }
        // The value is rounded to two decimals before storing, e.g. 72.456 becomes 72.46.
        val onsTrim = FloatUtils.round(onsGlobal, 2)
        val userStateSkills = getUserStateSkills(getSkillScores(), lessonSkillScore)
        scoreModel = GlobalScoreModel(onsTrim, isBootstrap, ons, wss, sis, fls, lis, eps, ielts, userStateSkills)
        preference?.updateGlobalScoreHolder(scoreModel!!)
    }

    /*
        Only ONS global and EPS are changed, the other scores are kept.
     */
    fun updatePatchStatus(onsGlobal: Float, eps: Float) {
        // With no earlier model there are no scores to keep, so the patch is dropped.
        if (scoreModel == null) {
            return
        }

        val onsTrim = FloatUtils.round(onsGlobal, 2)
        // The unrounded value also replaces the stored ons score; every other field is copied from
        // the current model.
        scoreModel = GlobalScoreModel(onsTrim, scoreModel!!.isBootstrap, onsGlobal, scoreModel!!.wss,
                scoreModel!!.sis, scoreModel!!.fls, scoreModel!!.lis, eps, scoreModel!!.getIELTS(), scoreModel!!.skillScores)
        preference?.updateGlobalScoreHolder(scoreModel!!)
    }
}
