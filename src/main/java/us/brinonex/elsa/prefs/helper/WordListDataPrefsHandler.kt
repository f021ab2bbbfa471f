package us.brinonex.elsa.prefs.helper

import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken

import us.brinonex.elsa.speech.api.model.receiver.Phoneme
import us.brinonex.elsa.prefs.model.WordListDataModel
import us.brinonex.elsa.prefs.model.WordListExerciseEntry

class WordListDataPrefsHandler(private val prefs: SharedPreferences) {
    private val preferenceKey = "word.list.data.key"
    /**
     * Loaded once at construction; later reads use this cached copy, so prefs changed elsewhere
     * are not seen.
     */
    private var dataModel : WordListDataModel? = getWordListDataModel()

    fun checkCurrentDataModel(moduleId: String?, lessonId: String?) {
        val newDataModel = getWordListDataModel(dataModel, moduleId, lessonId)
        // Data-class equality compares all fields, so only a switch of module or lesson triggers a
        // write.
        if (newDataModel != dataModel) {
            updateWordListEventModel(newDataModel)
        }
    }

    /**
     * Keeps the module and lesson ids but resets the lesson score to zero and drops all entries.
     */
    fun clearPrevEntries() {
        dataModel?.let {
            updateWordListEventModel(WordListDataModel(it.moduleId, it.lessonId, 0F, arrayListOf()))
        }
    }

    fun getEntries() : List<WordListExerciseEntry> = dataModel?.entries ?: emptyList()

    /**
     * Returns the index of the first entry matching both id and sentence, or -1 when none matches
     * or the list is null.
     */
    fun getEntry(id: Int, sentence: String, entries: MutableList<WordListExerciseEntry>?) : Int {
        entries?.forEach {
            if (it.exerciseId == id && it.sentence == sentence)
                return entries.indexOf(it)
        }
        return -1
    }

    fun getLessonId() : String = dataModel?.lessonId ?: ""

    fun getModuleId() : String = dataModel?.moduleId ?: ""

    /**
     * The float score is truncated toward zero, e.g. 87.9 gives 87.
     */
    fun getScore(): Int = dataModel?.lessonOnsScore?.toInt() ?: 0

    fun getWordEntry(id: Int, sentence: String) : WordListExerciseEntry? {
        val entries = dataModel?.entries
        entries?.let {
            val idx = getEntry(id, sentence, entries)
            return if (idx != -1) entries[idx] else null
        }
        return null
    }

    /**
     * Returns null when nothing is stored or the JSON cannot be parsed.
     */
    fun getWordListDataModel() : WordListDataModel? {
        val modelType = object : TypeToken<WordListDataModel>() {}.type
        val modelStr = prefs.getString(preferenceKey, null)
        return try {
            Gson().fromJson<WordListDataModel>(modelStr, modelType)
        } catch (ex: JsonSyntaxException) {
            null
        }
    }

    /**
     * Does nothing when no model is loaded; entries are kept.
     */
    fun onGameFinish(onsScore: Float) {
        dataModel?.let {
            updateWordListEventModel(WordListDataModel(it.moduleId, it.lessonId, onsScore, it.entries))
        }
    }

    fun onStreamFinish(streamId: String, id: Int, sentence: String, phonemes: List<Phoneme>, onsScore: Float) {
        var updated = false
        // Mutates the cached list in place, then persists the whole model only if something
        // changed.
        dataModel?.let {
            val idx = getEntry(id, sentence, it.entries)
            if (idx != -1) {
                // Keeps the best attempt per exercise and sentence: a lower or equal score leaves
                // the stored entry unchanged.
                if (it.entries[idx].onsScore < onsScore) {
                    it.entries[idx] = WordListExerciseEntry(streamId, id, sentence, phonemes, onsScore)
                    updated = true
                }
            } else {
                it.entries.add(WordListExerciseEntry(streamId, id, sentence, phonemes, onsScore))
                updated = true
            }
        }
        if (updated) updateWordListEventModel(dataModel)
    }

    /**
     * Passing null stores the JSON for null, so the next load yields no model.
     */
    fun updateWordListEventModel(dataModel: WordListDataModel?) {
        this.dataModel = dataModel

        // Save/update the value into shared preferences.
        val modelValue = Gson().toJson(dataModel)
        prefs.edit().putString(preferenceKey, modelValue).apply()
    }

    /**
     * Returns null when either id is null or empty, which makes checkCurrentDataModel clear the
     * stored model.
     */
    fun getWordListDataModel(dataModel: WordListDataModel?, moduleId: String?, lessonId: String?): WordListDataModel? {
        if (moduleId.isNullOrEmpty() || lessonId.isNullOrEmpty()) {
            return null
        }

        if (dataModel != null) {
            // Check whether the word list data model corresponds to the current module and lesson id,
            // if yes return the current dataModel
            return if (dataModel.moduleId == moduleId && dataModel.lessonId == lessonId) {
                dataModel
            } else {
                // Word list data model corresponds to a different module and lesson.
                // Point to a new data model.
                return WordListDataModel(moduleId, lessonId, 0F, mutableListOf())
            }
        }

        return WordListDataModel(moduleId, lessonId, 0F, mutableListOf())
    }
}
