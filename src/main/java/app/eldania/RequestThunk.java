package app.eldania;

import com.braze.requests.framework.b_2;
import com.braze.requests.framework.e_2;
import com.braze.requests.framework.g_2;
import com.braze.requests.framework.h_2;
import com.braze.requests.framework.queue.i_2;

import kotlin.jvm.functions.Function0;

/**
 * Defers one of six calls using target and value; modes above 4, or negative, fall to i_2.c.
 */
public final class RequestThunk implements Function0 {
   public final int mode;
   public final long value;
   public final h_2 target;

   /**
    * Shortcut for mode 2, which calls g_2.b with value before target.
    */
   public RequestThunk(long value, h_2 target) {
      this.mode = 2;
      this.value = value;
      this.target = target;
   }

   public RequestThunk(h_2 target, long value, int mode) {
      this.mode = mode;
      this.target = target;
      this.value = value;
   }

   @Override
   public final Object invoke() {
      switch(this.mode) {
      case 0:
         return b_2.a(this.target, this.value);
      case 1:
         return e_2.a(this.target, this.value);
      case 2:
         // Argument order here is value first, unlike the other cases.
         return g_2.b(this.value, this.target);
      case 3:
         return h_2.a(this.target, this.value);
      case 4:
         return i_2.b(this.target, this.value);
      default:
         return i_2.c(this.target, this.value);
      }
   }
}
