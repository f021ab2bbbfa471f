package com.syvinor.shake.internal.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.syvinor.shake.R;
import com.syvinor.shake.internal.DebugModeLogger;
import com.syvinor.shake.internal.StrokeHandler;


import java.util.ArrayList;

/**
 * Strokes are rasterised into an offscreen bitmap and also recorded in drawings, together with the
 * bitmap width they were drawn at. When the bitmap is rebuilt at another size, the recording can
 * be replayed scaled.
 */
public class InkView extends View {

    private static final int FLAG_FIXED_STROKE = 1;
    private static final int FLAG_VARIABLE_STROKE = 2;
    final ArrayList<StrokePoint> activePoints = new ArrayList<>();
    final ArrayList<StrokePoint> pointPool = new ArrayList<>();
    final ArrayList<CanvasElement> drawings = new ArrayList<>();
    final ArrayList pendingElements = new ArrayList<>();
    RectF rect;
    Bitmap bitmap;
    Paint paint;
    Canvas canvas;
    float minStrokeWidth;
    float maxStrokeWidth;
    float smoothingRatio;
    int flags;
    float borderRadius;
    float density;
    private boolean drawingEnabled;
    private boolean needsRedraw;

    public InkView(Context context) {
        this(context, 3);
    }

    public InkView(Context context, int flags) {
        super(context);
        init(flags);
    }

    public InkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("CustomViewStyleable")
    public InkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.shake_sdk_InkView, defStyleAttr, 0);
        // The default of 3 turns on both stroke flags.
        int flags = a.getInt(R.styleable.shake_sdk_InkView_shake_sdk_inkFlags,
                FLAG_FIXED_STROKE | FLAG_VARIABLE_STROKE);
        a.recycle();
        init(flags);
    }

    private void init(int flags) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(borderRadius);
        setBackground(drawable);
        setClipToOutline(true);
        setFlags(flags);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // This is the average dots-per-inch of the display. It is not the dp scale factor used by
        // the stroke-width setters.
        density = (dm.xdpi + dm.ydpi) / 2.0f;

        paint = new Paint();
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        setColor(Color.BLACK);

        // These widths are in dp. The setters convert them to pixels, e.g. 5dp becomes 15px at a
        // scale of 3.
        setMaxStrokeWidth(5);
        setMinStrokeWidth(1.5f);
        setSmoothingRatio(0.75f);

        rect = new RectF();
        drawingEnabled = true;
        needsRedraw = true;
    }

    public void clear() {
        // Release the bitmap.
        if (bitmap != null) {
            bitmap.recycle();
        }

        // Create a brand new bitmap. Mmmm, delicious!
        if (getWidth() > 0 && getHeight() > 0) {
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }

        // Pending elements are never expected here.
        for (Object pendingElement : pendingElements) {
            StrokeHandler.handle(pendingElement);
            throw null;
        }

        drawings.clear();
        invalidate();
        needsRedraw = true;
    }

    public Bitmap getBitmap() {
        return renderBitmap(Color.TRANSPARENT);
    }

    public float getBorderRadius() {
        return borderRadius;
    }

    public int getColor() {
        return paint.getColor();
    }

    public float getDensity() {
        return density;
    }

    public ArrayList<CanvasElement> getDrawings() {
        return drawings;
    }

    public float getSmoothingRatio() {
        return smoothingRatio;
    }

    private void drawElements() {
        for (CanvasElement el : drawings) {
            if (el.type == CanvasElement.Type.DRAW_CIRCLE) {
                // Recorded coordinates are scaled by the width ratio only. For example, an element
                // recorded on a 1080px-wide bitmap and replayed on one 540px wide has scale 0.5,
                // so its position, radius and stroke width are halved.
                float scale = bitmap.getWidth() / (float) el.canvasWidth;
                // The paint is copied so the recorded element's paint is not changed by the
                // rescaled stroke width.
                Paint newPaint = new Paint(el.paint);
                newPaint.setColor(el.color);
                newPaint.setStrokeWidth(newPaint.getStrokeWidth() * scale);

                canvas.drawCircle(el.x * scale, el.y * scale, el.radius * scale, newPaint);
            } else if (el.type == CanvasElement.Type.DRAW_LINE) {
                float scale = bitmap.getWidth() / (float) el.canvasWidth;
                Paint newPaint = new Paint(el.paint);
                newPaint.setColor(el.color);
                newPaint.setStrokeWidth(newPaint.getStrokeWidth() * scale);

                canvas.drawLine(el.x * scale, el.y * scale, el.endX * scale, el.endY * scale, newPaint);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The bitmap is rebuilt lazily here after onSizeChanged drops it. The recorded drawings
        // are replayed into the fresh bitmap.
        if (getWidth() > 0 && getHeight() > 0) {
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                this.canvas = new Canvas(bitmap);
                drawElements();
            }

            canvas.drawBitmap(bitmap, 0, 0, null);
            super.onDraw(canvas);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Zero-size changes are ignored entirely, so the existing bitmap is kept.
        if (w != 0 && h != 0) {
            super.onSizeChanged(w, h, oldw, oldh);
            bitmap = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // If we're not allowed to draw, then don't handle the event.
        if (!drawingEnabled) {
            return false;
        }

        // If for some reason we ended up here before we were laid out, just ignore.
        if (canvas == null) {
            // canvas exists only after the first onDraw with a non-zero size. Until then events
            // are consumed but not drawn.
            return true;
        }

        int action = event.getAction();
        needsRedraw = false;

        // Start the drawing process.
        if (action == MotionEvent.ACTION_DOWN) {
            DebugModeLogger.log("Drawing...");

            // Add our first point.
            addPoint(obtainPoint(event.getX(), event.getY(), event.getEventTime()));

            // Pending elements are never expected here.
            for (Object element : pendingElements) {
                StrokeHandler.handle(element);
                throw null;
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            StrokePoint head = activePoints.get(activePoints.size() - 1);

            // Check if the current motion event is at the same place as our last point.
            // If it is, then we can ignore the event, otherwise, add the point.
            if (head.x != event.getX() || head.y != event.getY()) {
                addPoint(obtainPoint(event.getX(), event.getY(), event.getEventTime()));
            }

        }
        // addPoint never leaves more than two points in activePoints. On release there are
        // therefore one or two points, and with two the final segment has not been drawn yet.
        if (action == MotionEvent.ACTION_UP) {
            if (activePoints.size() == 1) {
                addDot(activePoints.get(0));
            } else if (activePoints.size() == 2) {
                StrokePoint h = activePoints.get(1);
                StrokePoint p = activePoints.get(0);

                h.computeControl(p, null);
                drawSegment(activePoints.get(0), activePoints.get(1));
            }

            // Finished with this stroke, return the points back to the pool!
            pointPool.addAll(activePoints);
            activePoints.clear();
        } else if (action == MotionEvent.ACTION_CANCEL) {
            pointPool.addAll(activePoints);
            activePoints.clear();
        }

        return true;
    }

    public void setBorderRadius(float borderRadius) {
        this.borderRadius = borderRadius;
    }
    
    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setDrawingEnabled(boolean enable) {
        drawingEnabled = enable;
    }

    public void setDrawings(ArrayList<CanvasElement> drawings) {
        this.drawings.clear();
        this.drawings.addAll(drawings);
        if (bitmap != null) {
            bitmap.eraseColor(Color.TRANSPARENT);
            drawElements();
        }
        invalidate();
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setMaxStrokeWidth(float strokeWidth) {
        maxStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                strokeWidth, getResources().getDisplayMetrics());
    }

    public void setMinStrokeWidth(float strokeWidth) {
        minStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                strokeWidth, getResources().getDisplayMetrics());
    }

    public void setSmoothingRatio(float smoothingRatio) {
        // The ratio is clamped to 0..1, e.g. 1.4 becomes 1 and -0.2 becomes 0.
        this.smoothingRatio = Math.max(Math.min(smoothingRatio, 1.0f), 0.0f);
    }

    public Bitmap renderBitmap(int bkground) {
        Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);

        // Draw the background.
        if (bkground != Color.TRANSPARENT) {
            c.drawColor(bkground);
        }

        // Draw our bitmap onto the canvas.
        c.drawBitmap(bitmap, 0, 0, null);

        return b;
    }

    public boolean hasFlag(int flag) {
        // This works as a bit test because both flags are small positive single bits.
        return (flag & flags) > 0;
    }

    public void addDot(StrokePoint h) {
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(h.x, h.y, paint.getStrokeWidth() / 2.0f, paint);

        // Cache the dot for repainting later.
        drawings.add(new CanvasElement(h.x, h.y, paint.getStrokeWidth() / 2.0f, paint, bitmap.getWidth(), bitmap.getHeight(), getColor()));
        invalidate();
    }

    public void addPoint(StrokePoint p) {
        activePoints.add(p);
        int count = activePoints.size();

        if (count == 1) {
            // We have our first point. Before we can draw anything, we need to wait
            // for a second point to arrive, or an ACTION_UP.

            int poolSize = pointPool.size();
            // The first point's width is half the distance from the most recently pooled point, or
            // 0 when the pool is empty.
            p.width = poolSize > 0 ? pointPool.get(poolSize - 1).distanceTo(p) / 2.0f : 0;
            paint.setStrokeWidth(getStrokeWidthFor(p.width));
        } else if (count == 2) {
            // A second point has arrived, so we expect to have our control point now.
            // Calculate the first point's control point.
            StrokePoint h = activePoints.get(0);
            StrokePoint p2 = activePoints.get(1);

            p2.width = h.distanceTo(p2);
            // The first point's width grows by half the length of the first segment.
            h.width = h.width + p2.width / 2.0f;
            h.computeControl(null, p2);

            paint.setStrokeWidth(getStrokeWidthFor(h.width));
        } else if (count == 3) {
            StrokePoint h = activePoints.get(0);
            StrokePoint p2 = activePoints.get(1);
            StrokePoint h2 = activePoints.get(2);

            p2.computeControl(h, h2);
            h2.width = p2.distanceTo(h2);

            drawSegment(h, p2);

            // Left shift the list (elimination of first element).
            pointPool.add(activePoints.remove(0));
        }
    }

    public StrokePoint obtainPoint(float x, float y, long time) {
        if (pointPool.size() == 0) {
            return new StrokePoint(this, x, y, time);
        } else {
            // Points are reused from the front of the pool. Every field is reset so nothing
            // carries over from an earlier stroke.
            StrokePoint s = pointPool.remove(0);
            s.x = x;
            s.y = y;
            s.time = time;
            s.width = 0;
            s.prevX = x;
            s.prevY = y;
            s.ctrlX = x;
            s.ctrlY = y;

            return s;
        }
    }

    /**
     * Width shrinks linearly with distance, from max at 0 to min at 7px or more. For example, max
     * 15px, min 4.5px and distance 3.5 give 15 - 0.5 × 10.5 = 9.75px.
     */
    public float getStrokeWidthFor(float distance) {
        if (hasFlag(FLAG_VARIABLE_STROKE)) {
            float delta = maxStrokeWidth - minStrokeWidth;
            float factor = Math.min(distance / 7.0f, 1.0f);

            return maxStrokeWidth - factor * delta;
        } else {
            return maxStrokeWidth;
        }
    }

    public void drawSegment(StrokePoint previous, StrokePoint pointB) {
        rect.left = Math.min(previous.x, pointB.x);
        rect.right = Math.max(previous.x, pointB.x);
        rect.top = Math.min(previous.y, pointB.y);
        rect.bottom = Math.max(previous.y, pointB.y);

        paint.setStyle(Paint.Style.STROKE);
        // This is the change in width per millisecond between the two points.
        float speed = Math.abs((pointB.width - previous.width) / (pointB.time - previous.time));
        // The result lies in 0.22..1 and reaches 1 at a speed of 23.4 or more. For example, speed
        // 3 gives 0.32, so the end width moves 32% of the way from the current width toward the
        // target.
        float transition = Math.min(speed * 0.10f / 3.0f + 0.22f, 1.0f);

        float width = getStrokeWidthFor(pointB.width);
        // The paint's width from the previous segment is the starting width. Each branch leaves
        // the paint at endWidth for the next segment.
        float startWidth = paint.getStrokeWidth();
        float endWidth = startWidth * (1 - transition) + width * transition;
        float deltaWidth = endWidth - startWidth;

        if (hasFlag(FLAG_FIXED_STROKE)) {
            // Step along the cubic curve by forward differencing, widening the stroke linearly.
            double distance = Math.sqrt(Math.pow(pointB.x - previous.x, 2) +
                    Math.pow(pointB.y - previous.y, 2));
            // One step is taken per 5px of straight-line distance. For example, 23px gives 4 steps
            // with t = 0.2, plus the closing line. Under 5px gives 0 steps, so the loop body,
            // which divides by intp, does not run.
            int intp = (int) (distance / 5.0);
            float t = 1.0f / (float) (intp + 1);
            float ss = t * t;
            float sss = ss * t;

            // Calculate interpolation constants.
            float interpA = t * 3.0f;
            float interpB = ss * 3.0f;
            float interpC = ss * 6.0f;
            float interpD = sss * 6.0f;

            float x = previous.x;                  // p0
            float y = previous.y;                  // p0
            // Control points are p0 = previous, p1 = previous.ctrl, p2 = pointB.prev and p3 =
            // pointB. bx holds p0 - 2p1 + p2 and cx holds 3(p1 - p2) - p0 + p3.
            float bx = x - previous.ctrlX * 2.0f + pointB.prevX;
            float by = y - previous.ctrlY * 2.0f + pointB.prevY;
            float cx = (previous.ctrlX - pointB.prevX) * 3.0f - x + pointB.x;
            float cy = (previous.ctrlY - pointB.prevY) * 3.0f - y + pointB.y;

            float dddx = cx * interpD;
            float dddy = cy * interpD;

            // These are the first, second and third forward differences of the cubic at step t.
            // They are updated by addition alone inside the loop.
            float dx = (previous.ctrlX - previous.x) * interpA + bx * interpB + cx * sss;
            float dy = (previous.ctrlY - previous.y) * interpA + by * interpB + cy * sss;

            float ddx = bx * interpC + dddx;
            float ddy = by * interpC + dddy;

            float px = x;
            float py = y;

            for (int i = 0; i < intp; i++) {
                x += dx;
                y += dy;
                dx += ddx;
                dy += ddy;
                ddx += dddx;
                ddy += dddy;

                paint.setStrokeWidth((i + 1) * deltaWidth / intp + startWidth);
                canvas.drawLine(px, py, x, y, paint);
                // Every sub-line is recorded, so one segment adds intp + 1 elements to drawings.
                drawings.add(new CanvasElement(px, py, x, y, paint, bitmap.getWidth(), bitmap.getHeight(), getColor()));
                px = x;
                py = y;

                rect.left = Math.min(rect.left, x);
                rect.right = Math.max(rect.right, x);
                rect.top = Math.min(rect.top, y);
                rect.bottom = Math.max(rect.bottom, y);
            }

            paint.setStrokeWidth(endWidth);
            // The closing line ends exactly on pointB, covering any rounding drift from the
            // stepping.
            canvas.drawLine(px, py, pointB.x, pointB.y, paint);

            drawings.add(new CanvasElement(px, py, pointB.x, pointB.y, paint, bitmap.getWidth(), bitmap.getHeight(), getColor()));
        } else {
            canvas.drawLine(previous.x, previous.y, pointB.x, pointB.y, paint);

            paint.setStrokeWidth(endWidth);

            drawings.add(new CanvasElement(previous.x, previous.y, pointB.x, pointB.y, paint, bitmap.getWidth(), bitmap.getHeight(), getColor()));
        }

        // The dirty rectangle is padded by half the widest stroke so stroke edges beyond the
        // points are repainted.
        float strokeMax = maxStrokeWidth / 2.0f;

        // Compute dirty rectangle.
        this.invalidate((int) (rect.left - strokeMax), (int) (rect.top - strokeMax),
                (int) (rect.right + strokeMax), (int) (rect.bottom + strokeMax));
    }
}
