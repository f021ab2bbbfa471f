package app.async;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * A Future that can also run a listener on the given executor.
 */
public interface ListenableFuture extends Future {
   void addListener(Runnable listener, Executor executor);
}
