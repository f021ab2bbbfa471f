package com.obritec.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled rounded rectangle centered in the view
 */
public class Circle extends View {

    /**
     * The paint we will use to draw
     */
    private final Paint paint = new Paint();

    /**
     * The bounding rectangle of the shape
     */
    private RectF bounds;

    /**
     * Corner radius of the shape
     */
    float cornerRadius;
    /**
     * Drawn size in pixels, not density-scaled.
     */
    float rectWidth = 60;
    float rectHeight = 10;
    int color = Color.GRAY;


    /**
     * Constructor for the {@code Circle} class.
     *
     * @param context the context (needed because this is a {@code View}
     * @param attrs   the attributes (needed because this is a {@code View}
     */
    public Circle(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Initialize the paint. Mainly we need anti-aliasing, but also the drawing style
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        // Initialize the bounds
        bounds = new RectF();
        // Zero radius means square corners, despite the class name.
        cornerRadius = 0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(color);
        // Center the bounds in the view each time.
        bounds.left = (getWidth() - rectWidth) / 2;
        bounds.top = (getHeight() - rectHeight) / 2;
        bounds.right = (getWidth() + rectWidth) / 2;
        bounds.bottom = (getHeight() + rectHeight) / 2;

        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
    }
}
