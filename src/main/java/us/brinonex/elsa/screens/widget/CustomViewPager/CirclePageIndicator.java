/*
 * Draws one circle per page of an attached ViewPager. The current page's circle is filled with the
 * fill paint and the others with the page paint, and each is outlined with the stroke paint when
 * its width is positive. setViewPager registers this view as the pager's page-change listener and
 * reads the current item, and onPageSelected then keeps currentPage in step. The page count is
 * read from the pager's adapter on each measure and draw, so nothing is drawn until a pager with
 * an adapter is attached.
 */
package us.brinonex.elsa.screens.widget.CustomViewPager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of circles, one per page of a ViewPager; the current page's circle is filled.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Circle radius in pixels; it also sets the gap between circles to one radius, giving a
     * centre-to-centre step of three radii.
     */
    private float radius = 8;
    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        pagePaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public void setPageColor(int color) {
        pagePaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    public void setStrokeWidth(float width) {
        strokePaint.setStrokeWidth(width);
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaches from a previous pager so page changes there no longer move this indicator.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        // The argument must be non-null, since it is dereferenced here.
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        // Zero when no pager or adapter is attached; onMeasure then sizes only the padding and
        // onDraw returns early.
        return viewPager != null && viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        float diameter = radius * 2 + strokePaint.getStrokeWidth();
        // Width is count circles plus count-1 gaps one radius wide: 3 pages, radius 8 and no
        // stroke give 3*16 + 2*8 = 64 px plus padding. Math.max keeps the gap term from going
        // negative at zero pages.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * diameter + Math.max(0, count - 1) * radius);
        int height = (int) (getPaddingTop() + getPaddingBottom() + diameter);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float step = radius * 3;
        // left is the centre of the first circle, with the row centred horizontally: a 64 px row
        // in a 100 px view gives (100-64)/2 + 8 = 26.
        float left = (getWidth() - (count * radius * 2 + (count - 1) * radius)) / 2f + radius;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + i * step;
            canvas.drawCircle(cx, cy, radius, i == currentPage ? fillPaint : pagePaint);
            // A zero stroke width would still draw a hairline, so the outline is skipped then.
            if (strokePaint.getStrokeWidth() > 0) {
                canvas.drawCircle(cx, cy, radius, strokePaint);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
