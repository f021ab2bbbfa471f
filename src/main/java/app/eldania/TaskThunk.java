package app.eldania;

import com.braze.requests.framework.b_2;
import com.braze.requests.framework.g_2;
import com.braze.requests.framework.h_2;
import com.braze.requests.util.f_2;

import kotlin.jvm.functions.Function0;

/**
 * Defers a call with two longs and an extra object whose expected type depends on mode.
 */
public final class TaskThunk implements Function0 {
   public final int mode;
   public final h_2 target;
   public final long value;
   public final long secondValue;
   public final Object extra;

   public TaskThunk(h_2 target, long value, long secondValue, Object extra, int mode) {
      this.mode = mode;
      this.target = target;
      this.value = value;
      this.secondValue = secondValue;
      this.extra = extra;
   }

   @Override
   public final Object invoke() {
      switch(this.mode) {
      case 0:
         // Mode 0 needs extra to be an f_2.
         f_2 requestInfo = (f_2)this.extra;
         return b_2.a(this.target, this.value, this.secondValue, requestInfo);
      default:
         // Every other mode needs extra to be a g_2.
         g_2 gateway = (g_2)this.extra;
         return g_2.a(this.target, this.value, this.secondValue, gateway);
      }
   }
}
