package com.syvinor.shake.internal.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syvinor.shake.internal.BlurEffect;
import com.syvinor.shake.internal.DimensUtils;
import com.syvinor.shake.internal.RenderBlurEffect;

import java.util.ArrayList;

/**
 * Two full-size children are stacked in this layout: backgroundView at the bottom and overlayView
 * on top. Both are clipped to the rounded outline set by applyCornerRadius.
 */
public class BlurImageView extends FrameLayout {

    final ArrayList<CanvasElement> blurs;
    private Bitmap sourceBitmap;
    private Bitmap blurredBitmap;
    private Canvas canvas;
    private BlurEffect blurEffect;
    private ImageView overlayView;
    private Path path;
    private Paint paint;
    private ImageView backgroundView;
    private float borderRadius;

    public BlurImageView(Context context) {
        super(context);
        blurs = new ArrayList<>();
        init();
    }

    public BlurImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        blurs = new ArrayList<>();
        init();
    }

    public BlurImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        blurs = new ArrayList<>();
        init();
    }

    // Accessors used by the helper classes of this view.
    public static Bitmap getBlurredBitmap(BlurImageView view) {
        return view.blurredBitmap;
    }

    public static Bitmap getSourceBitmap(BlurImageView view) {
        return view.sourceBitmap;
    }

    public static Canvas getCanvas(BlurImageView view) {
        return view.canvas;
    }

    public static ImageView getOverlayView(BlurImageView view) {
        return view.overlayView;
    }

    public static BlurEffect getBlurEffect(BlurImageView view) {
        return view.blurEffect;
    }

    public static ImageView getBackgroundView(BlurImageView view) {
        return view.backgroundView;
    }

    public static Path getPath(BlurImageView view) {
        return view.path;
    }

    public static Paint getPaint(BlurImageView view) {
        return view.paint;
    }

    public static Bitmap setBlurredBitmap(BlurImageView view, Bitmap bitmap) {
        view.blurredBitmap = bitmap;
        return bitmap;
    }

    public static Canvas setCanvas(BlurImageView view, Canvas canvas) {
        view.canvas = canvas;
        return canvas;
    }

    private void init() {
        blurEffect = new RenderBlurEffect(getContext());

        path = new Path();
        paint = new Paint();
        // With the CLEAR transfer mode the destination pixels under the stroke become fully
        // transparent whatever colour or alpha is set. A path drawn with this paint erases a
        // 34dp-wide round-capped band rather than painting one.
        paint.setAlpha(0);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setAntiAlias(true);
        paint.setStrokeWidth(DimensUtils.dpToPx(getContext(), 34.0F));
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.TRANSPARENT);

        overlayView = new ImageView(getContext());
        overlayView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        overlayView.setAdjustViewBounds(true);

        backgroundView = new ImageView(getContext());
        backgroundView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        backgroundView.setAdjustViewBounds(true);

        // The order of these two calls matters. backgroundView is added first so overlayView draws
        // above it and gets touches first; that is where the touch listener is attached.
        addView(backgroundView);
        addView(overlayView);

        // init runs before any setBorderRadius call, so the first outline has a radius of 0.
        applyCornerRadius();
    }

    public void setBorderRadius(float borderRadius) {
        this.borderRadius = borderRadius;
        applyCornerRadius();
    }

    public void clear() {
        blurs.clear();
        attachListeners();
    }

    public void setContent(Bitmap image, ArrayList<CanvasElement> blurs) {
        sourceBitmap = image;
        this.blurs.clear();
        // The caller's list is copied, so changing it later has no effect here. getBlurs returns
        // this view's own live list.
        this.blurs.addAll(blurs);
        attachListeners();
    }

    private void attachListeners() {
        // Without a source bitmap nothing is posted or attached. A clear() before the first
        // setContent is therefore only a list reset.
        if (sourceBitmap != null) {
            // Posting delays the work until after the current message has been handled. Each call
            // to clear() or setContent posts again.
            new Handler().post(new BlurContentRunnable(this));
            overlayView.setOnTouchListener(new BlurTouchListener(this));
        }
    }

    private void applyCornerRadius() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(borderRadius);
        setBackground(drawable);
        // The outline comes from the GradientDrawable background, so the corner radius clips every
        // child too.
        setClipToOutline(true);
    }

    public ArrayList<CanvasElement> getBlurs() {
        return blurs;
    }

}
