/*
 * Wraps Firebase Performance traces. startTrace creates and starts a trace, and stopTrace adds
 * attributes and stops it. trackScreenLoad delays that stop until the view's first pre-draw.
 */
package performance

import android.view.View
import android.view.ViewTreeObserver
import com.google.firebase.perf.metrics.Trace

/**
 * Times screen loads and store requests.
 */
class PerformanceMonitor {
    fun startTrace(name: String): Trace {
        val trace = Trace(name)
        trace.start()
        return trace
    }

    fun stopTrace(trace: Trace?, attributes: Map<String, String?>?) {
        if (trace == null) return
        // Null values are skipped, since an attribute needs a value.
        attributes?.forEach { (key, value) -> if (value != null) trace.putAttribute(key, value) }
        trace.stop()
    }

    /** Stops the trace when the view is first drawn. */
    fun trackScreenLoad(view: View?, monitor: PerformanceMonitor, trace: Trace?, attributes: Map<String, String?>?) {
        // With no view there is nothing to wait for, so the trace stops at once.
        if (view == null) {
            monitor.stopTrace(trace, attributes)
            return
        }
        view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // The listener removes itself so the trace stops only on the first draw. Returning
                // true lets that draw go on.
                if (view.viewTreeObserver.isAlive) {
                    view.viewTreeObserver.removeOnPreDrawListener(this)
                }
                monitor.stopTrace(trace, attributes)
                return true
            }
        })
    }
}
