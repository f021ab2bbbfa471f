package app.datastore

import com.syvinor.shake.internal.f_2
import com.syvinor.shake.internal.h3
import com.syvinor.shake.internal.h_2
import com.syvinor.shake.internal.w4_2
import com.syvinor.shake.internal.x3_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

/**
 * Collector that hands each value on to [target]; [kind] selects how.
 */
class ValueForwarder(
  val target: Any?,
  val kind: Int
) : FlowCollector<Any?> {

  override suspend fun emit(value: Any?) {
    when (kind) {
      0 -> {
        // Unwraps store states into their data for the downstream collector.
        val downstream = target as FlowCollector<Any?>
        // Only DataState reaches the downstream. Errors are rethrown, and any other state is
        // treated as an internal fault.
        when (value) {
          is ReadErrorState -> throw value.error
          is DataState -> downstream.emit(value.data)
          is FinalState, is UninitializedState, is PendingState -> throw IllegalStateException(
            "This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542"
          )
          else -> throw NoWhenBranchMatchedException()
        }
      }
      1 -> {
        val store = target as DataStoreImpl
        // Once the state is final, no further reads are made.
        if (store.stateHolder.currentState() !is FinalState) {
          store.readState(true)
        }
      }
      2 -> (target as E0.a_2).accept(value)
      // The value must be a Boolean, and null or any other type throws.
      3 -> (target as f_2).d().value = value as Boolean
      4 -> (target as h_2).k().value = value as Boolean
      5 -> (target as h3).h().value = value as Boolean
      6 -> (target as w4_2).q().value = value as Boolean
      else -> {
        // Any Number is truncated to Int, so 3.7 gives 3.
        val count = (value as Number).toInt()
        val counter = target as x3_2
        // Only a changed count is stored and reported, and the report runs on the main dispatcher.
        if (count != counter.b()) {
          counter.a(count)
          withContext(Dispatchers.Main, BackgroundTask(counter, 5))
        }
      }
    }
  }
}
