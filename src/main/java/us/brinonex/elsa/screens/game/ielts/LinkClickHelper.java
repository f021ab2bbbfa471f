/*
 * Gives a text view the link movement method, without which its clickable spans ignore taps.
 */
package us.brinonex.elsa.screens.game.ielts;

import android.text.method.LinkMovementMethod;
import android.widget.TextView;

/**
 * Lets the clickable spans of a text view receive taps.
 */
class LinkClickHelper {

    static void enable(TextView textView) {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
