package app.eldania;

import com.braze.requests.framework.b_2;

import kotlin.jvm.functions.Function0;

/**
 * Defers one of four b_2 calls on target with timestamp, picked by mode; any mode other than 0 to
 * 2 calls c.
 */
public final class DispatchThunk implements Function0 {
   public final int mode;
   public final b_2 target;
   public final long timestamp;

   /**
    * Values are only stored, so the call happens when invoke runs.
    */
   public DispatchThunk(b_2 target, long timestamp, int mode) {
      this.mode = mode;
      this.target = target;
      this.timestamp = timestamp;
   }

   @Override
   public final Object invoke() {
      switch(this.mode) {
      case 0:
         return b_2.a(this.target, this.timestamp);
      case 1:
         return b_2.b(this.target, this.timestamp);
      case 2:
         return b_2.d(this.target, this.timestamp);
      default:
         return b_2.c(this.target, this.timestamp);
      }
   }
}
