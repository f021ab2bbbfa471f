package us.brinonex.elsa.utils;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link-style span that only restyles text. Clicks do nothing.
 */
public class LookUpMoreSpannable extends ClickableSpan {

    private boolean underlined = true;

    LookUpMoreSpannable(boolean underlined) {
        this.underlined = underlined;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(underlined);
        // Always drawn in the same fixed colour, whatever the theme.
        ds.setColor(Color.parseColor("#33B6FF"));
    }
}
