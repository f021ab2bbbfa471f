package app.datastore

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.buffer

/**
 * Suspending work run on behalf of [store]; [kind] selects which task runs.
 */
class StoreUpdateTask(
  val store: DataStoreImpl,
  val kind: Int
) : suspend (Any?) -> Any? {

  override suspend fun invoke(argument: Any?): Any? {
    when (kind) {
      0 -> {
        store.collectorStarted()
        return Unit
      }
      1 -> {
        // Change notifications are not collected until initialization has completed.
        store.initializer.completion.await()
        // Only the latest pending change notification is kept while a read is in progress.
        store.coordinator().changes()
          .buffer(0, BufferOverflow.DROP_OLDEST)
          .collect(ValueForwarder(store, 1))
        return Unit
      }
      else -> {
        val holder = store.stateHolder
        // A final state is returned as is, with no initialization or read.
        if (holder.currentState() is FinalState) {
          return holder.currentState()
        }
        try {
          store.initialize()
        } catch (e: Throwable) {
          // An initialization failure is returned as a ReadErrorState instead of being thrown.
          return ReadErrorState(e, -1)
        }
        return store.readState(false)
      }
    }
  }
}
