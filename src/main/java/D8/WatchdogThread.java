package D8;

import java.util.concurrent.locks.Lock;

import kotlin.Unit;

public final class WatchdogThread extends Thread {

    @Override
    public final void run() {
        // The outer loop only catches InterruptedException, so an interrupt does not end the
        // thread and the wait simply starts again.
        while (true) {
            try {
                while (true) {
                    AsyncTimeout.access$getCompanion$p().getClass();
                    Lock lock = AsyncTimeout.access$getLock$cp();
                    // The shared lock is held only while taking the next timeout, so timedOut()
                    // runs with the lock released.
                    lock.lock();
                    AsyncTimeout timeout;
                    try {
                        AsyncTimeout.access$getCompanion$p().getClass();
                        timeout = TimeoutQueue.awaitTimeout();
                        // Only the head node is left: the queue is empty, so the watchdog stops.
                        if (timeout == AsyncTimeout.access$getHead$cp()) {
                            AsyncTimeout.access$getCompanion$p();
                            // Clearing the head lets the next scheduled timeout start a new
                            // watchdog.
                            AsyncTimeout.access$setHead$cp(null);
                            return;
                        }
                        Unit unit = Unit.INSTANCE;
                    } finally {
                        lock.unlock();
                    }
                    // A null result means nothing expired yet, so the loop waits again.
                    if (timeout != null) {
                        timeout.timedOut();
                    }
                }
            } catch (InterruptedException ignored) {
            }
        }
    }

    public WatchdogThread(String name) {
        super(name);
    }
}
