/*
 * Intersects the [start, end) range with the offsets of each line it is asked to draw, and uses
 * the TextView's layout to turn the two bounds into x positions for a rounded rectangle.
 */
package us.brinonex.elsa.screens.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.style.LineBackgroundSpan;
import android.widget.TextView;

/**
 * Paints a background behind the characters from start (inclusive) to end (exclusive) of a text
 * view. It is set over the whole text, so it is asked to draw for every line and paints only the
 * part of the range that falls on that line.
 */
public class PhonemeHighlightSpan implements LineBackgroundSpan {
    private final TextView textView;
    private final int start;
    private final int end;
    private final int color;
    private final float cornerRadius;
    private final RectF rect = new RectF();

    public PhonemeHighlightSpan(TextView textView, int start, int end, int color, float cornerRadius) {
        this.textView = textView;
        this.start = start;
        this.end = end;
        this.color = color;
        this.cornerRadius = cornerRadius;
    }

    @Override
    public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom,
                               CharSequence text, int lineStart, int lineEnd, int lineNumber) {
        Layout layout = textView.getLayout();
        int from = Math.max(start, lineStart);
        int to = Math.min(end, lineEnd);
        // Nothing is drawn when there is no layout yet or when the line holds none of the range,
        // such as a range that ends before lineStart.
        if (layout == null || from >= to) {
            return;
        }
        // The shared paint is borrowed and its colour restored afterwards, so later text drawing
        // is unaffected.
        int oldColor = paint.getColor();
        paint.setColor(color);
        float toX = to == lineEnd ? layout.getLineRight(layout.getLineForOffset(from)) : layout.getPrimaryHorizontal(to);
        rect.set(layout.getPrimaryHorizontal(from), top, toX, bottom);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        paint.setColor(oldColor);
    }
}
