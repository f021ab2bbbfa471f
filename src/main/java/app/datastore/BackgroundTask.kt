package app.datastore

import android.app.Activity
import com.syvinor.shake.internal.b4_2
import com.syvinor.shake.internal.data.db.models.DbTicket
import com.syvinor.shake.internal.domain.models.ConsoleLogEvent
import com.syvinor.shake.internal.h8_2
import com.syvinor.shake.internal.k1_2
import com.syvinor.shake.internal.r4_2
import com.syvinor.shake.internal.r9
import com.syvinor.shake.internal.s0_2
import com.syvinor.shake.internal.x0_2
import com.syvinor.shake.internal.x3_2
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

/**
 * Suspending work run on [target]; [kind] selects which task runs.
 */
class BackgroundTask(
  val target: Any?,
  val kind: Int
) : suspend (Any?) -> Any? {

  override suspend fun invoke(argument: Any?): Any? {
    when (kind) {
      // Returns true for any argument that is not a FinalState, including null.
      0 -> return argument !is FinalState
      1 -> {
        val owner = target as h8_2
        val activity = h8_2.a(owner).a()?.get() as Activity?
        return h8_2.b(owner).a(activity)
      }
      2 -> {
        r4_2.a(target as r4_2)
        return Unit
      }
      3 -> {
        // One past the first ticket's last activity time; 0 stays 0 and any failure gives 0.
        return try {
          val tickets = r9.b(target as r9).f()
          val ticket = tickets.firstOrNull() as DbTicket?
          val lastActivity = ticket?.lastActivity ?: ""
          val time = k1_2.c(lastActivity)
          // For example, a parsed time of 1000 gives 1001.
          if (time != 0L) time + 1L else time
        } catch (e: Exception) {
          0L
        }
      }
      4 -> {
        val tracker = target as x0_2
        try {
          // The existing log buffer is cleared and waited for first, so only lines written
          // afterwards are read.
          Runtime.getRuntime().exec("logcat -c").waitFor()
          x0_2.a(tracker, Runtime.getRuntime().exec("logcat -v threadtime"))
          val reader = BufferedReader(InputStreamReader(x0_2.c(tracker)?.inputStream))
          var line: String?
          while (true) {
            // readLine returns null only at end of stream. Until then the loop blocks while logcat
            // keeps running.
            line = reader.readLine()
            if (line == null) {
              break
            }
            // A line that fails to parse is logged and skipped, and reading goes on with the next
            // line.
            try {
              // Lines starting with "-----" are logcat section markers.
              if (!line.startsWith("-----")) {
                val match = x0_2.b(tracker).find(line)
                if (match != null) {
                  // The pattern must yield six groups in this order, and fewer groups throw, which
                  // the catch below handles.
                  val (time, pid, tid, level, tag, text) = match.destructured
                  val event = ConsoleLogEvent()
                  // With pid 123, tid 456, level D and tag "Net ", this gives "123:456 D/Net:
                  // text".
                  event.message = pid + ":" + tid + " " + level + "/" + tag.trim() + ": " + text
                  event.timestamp = x0_2.a(tracker, time)
                  event.type = x0_2.b(tracker, level)
                  x0_2.a(tracker).a(event)
                }
              }
            } catch (e: Exception) {
              b4_2.b("Failed to parse console log line: $line")
            }
          }
        } catch (e: Exception) {
          // A failure to start or read logcat is logged rather than thrown.
          b4_2.b("Failed to track console logs", e)
        }
        return Unit
      }
      5 -> return s0_2.h()?.onUnreadMessagesCountChanged((target as x3_2).b())
      6 -> {
        val cache = target as m3.d_2
        // The flag checks and updates all run under the cache's monitor.
        synchronized(cache) {
          if (!cache.l || cache.m) {
            return Unit
          }
          try {
            // A failure here sets n but still lets the next step run.
            cache.m()
          } catch (e: IOException) {
            cache.n = true
          }
          try {
            // o() runs only once i reaches 2000.
            if (cache.i >= 2000) {
              cache.o()
            }
          } catch (e: IOException) {
            cache.o = true
            cache.j = D8.b_2.b(D8.h_2())
          }
        }
        return Unit
      }
      else -> {
        val manager = target as t3.s_2
        val request = manager.c
        if (request != null) {
          val lifecycle = request.d
          request.e.a(null)
          val requestTarget = request.c
          if (requestTarget is androidx.lifecycle.u_2) {
            lifecycle.c(requestTarget)
          }
          lifecycle.c(request)
        }
        // c is cleared even when it was already null.
        manager.c = null
        return Unit
      }
    }
  }
}
