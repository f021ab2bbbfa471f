package ads.support;

import java.util.concurrent.Executor;

/**
 * Executor whose behaviour is fixed at construction by mode.
 */
public final class SyncExecutor implements Executor {
    public final int mode;

    public SyncExecutor(int mode) {
        this.mode = mode;
    }

    /**
     * Never called from execute, so it has no effect on dispatch.
     */
    private final void submitTask(Runnable task) {
    }

    // Mode 0 runs the task on the calling thread; any other mode drops it.
    @Override public final void execute(Runnable command) {
        // Mode 0 is synchronous: exceptions from the task propagate to the caller of execute.
        switch (mode) {
            case 0:
                command.run();
                return;
            default:
                return;
        }
    }
}
