package app.datastore

import kotlin.coroutines.CoroutineContext

/**
 * Marks a running update of [instance]; guards of enclosing updates are reachable through [parent].
 */
class UpdateGuard(
  val parent: UpdateGuard?,
  val instance: DataStoreImpl
) : CoroutineContext.Element {

  /**
   * Fails when [candidate] is already being updated by this guard or any enclosing one.
   */
  fun checkNestedUpdate(candidate: DataStoreImpl) {
    if (instance === candidate) {
      throw IllegalStateException(
        """
        |Calling updateData inside updateData on the same DataStore instance is not supported
        |since updates made in the parent updateData call will not be visible to the nested
        |updateData call. See https://issuetracker.google.com/issues/241760537 for details.""".trimMargin()
      )
    }
    // Walking the parent chain rejects a nested update of any enclosing store, not only the
    // innermost one.
    parent?.checkNestedUpdate(candidate)
  }

  /**
   * Folding yields only this element, so the parent chain is never folded into the context.
   */
  override fun <R> fold(
    initial: R,
    operation: (R, CoroutineContext.Element) -> R
  ): R = operation(initial, this)

  /**
   * Being stored under FileLocker means a context holds at most one guard, and adding a new one
   * replaces the previous.
   */
  override val key: CoroutineContext.Key<*>
    get() = FileLocker
}
