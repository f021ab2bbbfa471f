// Stand-in for the Flutter embedding's FlutterView (outside code, not served by Maven Central):
// the feedback SDK only looks for it in the view tree to pick how to capture a screenshot.
package io.flutter.embedding.android;

import android.content.Context;
import android.widget.FrameLayout;

public class FlutterView extends FrameLayout {
    public FlutterView(Context context) {
        super(context);
    }
}
