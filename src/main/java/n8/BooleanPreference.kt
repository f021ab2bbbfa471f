/*
 * Holds the value in a state flow with a separate counter beside it. update writes to the
 * preferences, then to the state, then bumps the counter. Collection follows the counter and reads
 * the state on each tick.
 */
package n8

import android.content.SharedPreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * A boolean kept in shared preferences under one key, or only in memory when there are none;
 * collecting it gives the current value and the value after each later update. Updates are
 * counted, so a collector that falls behind still sees the last one even when an even number of
 * flips has brought the value back to what it last saw.
 */
class BooleanPreference(
    private val prefs: SharedPreferences?,
    private val key: String,
    private val default: Boolean = false,
) : Preference<Boolean>, Flow<Boolean> {

    private val state = MutableStateFlow(prefs?.getBoolean(key, default) ?: default)
    /**
     * The counter starts at 0, so a new collector gets the current value at once.
     */
    private val updates = MutableStateFlow(0L)

    override fun get(): Boolean = state.value

    override fun update(previous: Boolean?, value: Boolean) {
        // The in-memory value changes even without preferences. The previous argument is not used
        // to decide anything.
        prefs?.edit()?.putBoolean(key, value)?.apply()
        state.value = value
        updates.update { it + 1 }
    }

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each counter value emits whatever the state holds at that moment. If false becomes true
        // and then false again quickly, the counter goes from 0 to 2, and a collector that last
        // saw 0 gets false again.
        updates.collect { collector.emit(state.value) }
    }

    fun isEnabled(): Boolean = get()

    fun setEnabled(enabled: Boolean) {
        update(null, enabled)
    }
}
