package n8

import android.content.SharedPreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * A boolean kept in shared preferences under one key, or only in memory when there are none;
 * collecting it gives the current value and every later one.
 */
class BooleanPreference(
    private val prefs: SharedPreferences?,
    private val key: String,
    private val default: Boolean = false,
) : Preference<Boolean>, Flow<Boolean> {

    private val state = MutableStateFlow(prefs?.getBoolean(key, default) ?: default)

    override fun get(): Boolean = state.value

    override fun update(previous: Boolean?, value: Boolean) {
        prefs?.edit()?.putBoolean(key, value)?.apply()
        state.value = value
    }

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        state.collect(collector)
    }

    fun isEnabled(): Boolean = get()

    fun setEnabled(enabled: Boolean) {
        update(null, enabled)
    }
}
