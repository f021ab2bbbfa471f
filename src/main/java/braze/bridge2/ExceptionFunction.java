package braze.bridge2;

import com.braze.support.BrazeImageUtils;

import kotlin.jvm.functions.Function0;

/** A function bound to an exception that dispatches by kind to a Braze helper. */
public final class ExceptionFunction implements Function0 {
   /**
    * Picks the helper; any value other than 0 or 1 uses the image helper.
    */
   public final int kind;
   /**
    * Passed unchanged to the chosen helper on every invoke.
    */
   public final Exception error;

   public ExceptionFunction(int kind, Exception error) {
      this.kind = kind;
      this.error = error;
   }

   /**
    * Returns whatever the helper returns, without caching.
    */
   @Override public final Object invoke() {
      switch(this.kind) {
         case 0: return com.braze.communication.dust.d_2.a(error);
         case 1: return com.braze.managers.b_2.a(error);
         default: return BrazeImageUtils.m(error);
      }
   }
}
