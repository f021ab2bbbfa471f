package braze.bridge2;

import com.braze.communication.dust.i_2;

import kotlin.jvm.functions.Function0;

/** A function that passes its i_2 target to one of the i_2 static helpers, chosen by kind. */
public final class DustFunction implements Function0 {
   /**
    * 0, 1 and 2 pick a, c and d; every other value picks b.
    */
   public final int kind;
   public final i_2 target;

   /**
    * Argument order is target then kind, unlike the field order.
    */
   public DustFunction(i_2 target, int kind) { this.kind = kind; this.target = target; }

   @Override public final Object invoke() {
      switch(this.kind) {
         case 0: return i_2.a(target);
         case 1: return i_2.c(target);
         case 2: return i_2.d(target);
         default: return i_2.b(target);
      }
   }
}
