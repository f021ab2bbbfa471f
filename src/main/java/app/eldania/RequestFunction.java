package app.eldania;

import results.CallResult;

import com.braze.requests.framework.b_2;
import com.braze.requests.framework.g_2;
import com.braze.requests.framework.h_2;

import io.flutter.plugins.camerax.CameraXLibraryPigeonProxyApiRegistrar$1;
import io.flutter.plugins.webviewflutter.AndroidWebkitLibraryPigeonProxyApiRegistrar$1;

import kotlin.jvm.functions.Function1;

/**
 * A one-argument function whose argument is cast by mode; passing a mismatched type throws
 * ClassCastException.
 */
public final class RequestFunction implements Function1 {
   public final int mode;
   public final long value;

   public RequestFunction(long value, int mode) {
      this.mode = mode;
      this.value = value;
   }

   @Override
   public final Object invoke(Object argument) {
      switch(this.mode) {
      case 0:
         // Mode 0 expects an h_2 and mode 1 a b_2.
         return b_2.b(this.value, (h_2)argument);
      case 1:
         return g_2.b(this.value, (b_2)argument);
      case 2:
         return CameraXLibraryPigeonProxyApiRegistrar$1.a(this.value, (CallResult)argument);
      // Modes 2 and above take a CallResult; mode 3 or any unknown mode goes to the webview
      // registrar.
      default:
         return AndroidWebkitLibraryPigeonProxyApiRegistrar$1.a(this.value, (CallResult)argument);
      }
   }
}
