package com.syvinor.shake.internal

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Delivers each set value at most once, to a single observer.
 */
internal class SingleLiveEvent<T> : MutableLiveData<T>() {

    private val pending = AtomicBoolean(false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // Extra observers share one pending flag, so only the first to run consumes it.
        if (hasActiveObservers()) {
            DebugModeLogger.log(
                "Multiple observers registered but only one will be notified of changes."
            )
        }

        // compareAndSet clears the flag atomically, so a re-delivered value after lifecycle
        // restarts is not shown again.
        super.observe(owner) { value ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(value)
            }
        }
    }

    override fun setValue(value: T?) {
        // Set before super.setValue because that call may dispatch to observers synchronously.
        pending.set(true)
        super.setValue(value)
    }
}
