package braze.bridge2;

import com.braze.communication.dust.h_2;
import com.braze.communication.dust.i_2;
import com.braze.configuration.BrazeConfigurationProvider;
import com.braze.configuration.CachedConfigurationProvider;
import com.braze.configuration.RuntimeAppConfigurationProvider;
import com.braze.configuration.e_2;
import com.braze.coroutine.BrazeCoroutineScope;
import com.braze.coroutine.f_2;

import kotlin.jvm.functions.Function0;

/** A zero-argument function that dispatches by kind to a static Braze helper. */
public final class ProviderFunction implements Function0 {
   /**
    * Values 0 to 28 map to fixed helpers; every other value, including negatives, falls to the
    * last one.
    */
   public final int kind;

   /**
    * No range check here; an out-of-range kind is only seen at invoke time.
    */
   public ProviderFunction(int kind) { this.kind = kind; }

   /**
    * Each call re-invokes the helper, so results are not cached between calls.
    */
   @Override public final Object invoke() {
      switch(this.kind) {
         case 0: return h_2.b();
         case 1: return h_2.c();
         case 2: return h_2.e();
         case 3: return i_2.a();
         case 4: return BrazeConfigurationProvider.n();
         case 5: return BrazeConfigurationProvider.m();
         case 6: return BrazeConfigurationProvider.t();
         case 7: return BrazeConfigurationProvider.k();
         case 8: return BrazeConfigurationProvider.o();
         case 9: return BrazeConfigurationProvider.i();
         case 10: return BrazeConfigurationProvider.l();
         case 11: return BrazeConfigurationProvider.s();
         case 12: return BrazeConfigurationProvider.u();
         case 13: return BrazeConfigurationProvider.p();
         case 14: return BrazeConfigurationProvider.h();
         case 15: return BrazeConfigurationProvider.j();
         case 16: return BrazeConfigurationProvider.g();
         case 17: return BrazeConfigurationProvider.q();
         case 18: return CachedConfigurationProvider.e();
         case 19: return CachedConfigurationProvider.a();
         case 20: return RuntimeAppConfigurationProvider.b();
         case 21: return e_2.b();
         case 22: return BrazeCoroutineScope.a();
         case 23: return f_2.b();
         case 24: return com.braze.dispatch.c_2.a();
         case 25: return com.braze.dispatch.c_2.b();
         case 26: return com.braze.dispatch.e_2.a();
         case 27: return com.braze.dispatch.f_2.a();
         case 28: return com.braze.dispatch.f_2.j();
         // Default case, reached for 29 and any other unmatched kind.
         default: return com.braze.dispatch.f_2.g();
      }
   }
}
