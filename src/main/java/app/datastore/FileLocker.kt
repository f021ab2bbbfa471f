package app.datastore

import kotlinx.coroutines.delay
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileLock
import kotlin.coroutines.CoroutineContext

/**
 * Context key under which an [UpdateGuard] is stored.
 */
object FileLocker : CoroutineContext.Key<UpdateGuard> {

  /**
   * Gets an exclusive lock on the whole file. While locking fails with a deadlock error, it waits
   * and retries, starting at 10 ms and doubling the wait as long as it stays within 60 s. After
   * that, one last attempt is made without catching its error.
   *
   * @param fos The [FileOutputStream] containing the file to be locked.
   * @return The [FileLock] once acquired.
   */
  suspend fun lockFile(fos: FileOutputStream): FileLock {
    var backoff = 10L
    // Waits 10, 20, 40 … 40960 ms; doubling to 81920 passes 60000 and ends the loop after about 82
    // s of waiting in total.
    while (backoff <= 60000L) {
      try {
        // Get an exclusive lock on the entire file.
        return fos.channel.lock(0L, Long.MAX_VALUE, false)
      } catch (e: IOException) {
        // Only the deadlock error is retried. Any other IOException, or one without a message, is
        // rethrown at once.
        if (e.message?.contains("Resource deadlock would occur") != true) {
          throw e
        }
        delay(backoff)
        backoff *= 2
      }
    }
    // This is the final attempt after the backoff runs out, and its error reaches the caller.
    return fos.channel.lock(0L, Long.MAX_VALUE, false)
  }
}
