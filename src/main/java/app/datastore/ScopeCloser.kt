package app.datastore

import scopes.ScopeRunner

/**
 * Suspending work taking two arguments; [kind] selects which task runs.
 */
class ScopeCloser(
  val target: Any?,
  val kind: Int
) : suspend (Any?, Any?) -> Any? {

  override suspend fun invoke(first: Any?, second: Any?): Any? {
    when (kind) {
      0 -> {
        (target as DataStoreImpl).collectorFinished()
        return Unit
      }
      else -> {
        val scope = first as ClosableScope
        // A closed scope is rejected before any work is started on it.
        if (scope.closed.get()) {
          throw IllegalStateException("This scope has already been closed.")
        }
        return ScopeRunner.runWith(scope.owner, ScopeTask(scope, 1))
      }
    }
  }
}
