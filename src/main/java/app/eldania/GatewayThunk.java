package app.eldania;

import com.braze.requests.framework.g_2;

import kotlin.jvm.functions.Function0;

/**
 * Defers a g_2 call on target with value; mode 0 calls b and every other mode calls a.
 */
public final class GatewayThunk implements Function0 {
   public final int mode;
   public final g_2 target;
   public final long value;

   public GatewayThunk(g_2 target, long value, int mode) {
      this.mode = mode;
      this.target = target;
      this.value = value;
   }

   @Override
   public final Object invoke() {
      switch(this.mode) {
      case 0:
         return g_2.b(this.target, this.value);
      default:
         return g_2.a(this.target, this.value);
      }
   }
}
