package braze.bridge2;

import com.braze.communication.dust.i_2;

import kotlin.jvm.functions.Function0;

/** A function over a flag and an object; kind 0 calls i_2, otherwise the Braze storage helper. */
public final class StorageFunction implements Function0 {
   public final int kind;
   public final boolean _bool;
   public final Object _any;

   /**
    * Kind 0: the object must be an i_2, because invoke casts it.
    */
   public StorageFunction(boolean b, i_2 dustManager) { kind = 0; _bool = b; _any = dustManager; }
   /**
    * Kind 1: any object, passed with the flag to the storage helper.
    */
   public StorageFunction(Object info, boolean b) { kind = 1; _any = info; _bool = b; }

   @Override public final Object invoke() {
      switch(kind) {
         // The flag comes first here, while the storage helper takes the object first.
         case 0: return i_2.a(_bool, (i_2) _any);
         default: return com.braze.storage.b_2.b(_any, _bool);
      }
   }
}
