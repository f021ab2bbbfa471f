/*
 * Static view helpers: dp-to-pixel conversion, colour and drawable state lists, Glide loading with
 * a placeholder, rounded or circular crops, hiding the keyboard, setting margins, detecting
 * truncated text, and rounding bitmap corners. A process-wide flag records whether user input is
 * blocked; it is only stored here, and callers read it through isUserInputDisabled. All the image
 * loaders return early for a missing or finishing activity, and the setGlide... methods forward to
 * loadImage. Bitmap rounding draws a rounded shape first, then the source with SRC_IN, so only
 * pixels inside the shape keep the image.
 */
package us.brinonex.elsa.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.Layout;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import us.brinonex.elsa.screens.game.curriculum.GameV3Interface;

/**
 * Unit conversion, image loading and drawing helpers for views.
 */
public class ViewUtils {

    /**
     * Static, so a single flag is shared by the whole process until enableUserInput clears it.
     */
    private static boolean userInputDisabled;

    /**
     * Blocks taps app-wide, e.g. while a screen transition runs, until enableUserInput.
     */
    public static void disableUserinput() {
        userInputDisabled = true;
    }

    public static void enableUserInput() {
        userInputDisabled = false;
    }

    public static boolean isUserInputDisabled() {
        return userInputDisabled;
    }

    public static float convertDpToPixel(float dp, Context context) {
        // applyDimension multiplies by the screen density, e.g. 16 dp on a density-2 screen gives
        // 32f pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int dpToPx(int dp, Context context) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which becomes 5.
        return Math.round(convertDpToPixel(dp, context));
    }

    public static int dpToPx(float dp, Context context) {
        return Math.round(convertDpToPixel(dp, context));
    }

    /**
     * The colour at 50% of its alpha, used for the pressed state of a text.
     */
    public static int getAlphaTxtColor(int color) {
        // The colour channels stay the same and the alpha is halved by integer division, so an
        // opaque 255 becomes 127.
        return Color.argb(Color.alpha(color) / 2, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static ColorStateList createColorStateList(int normalColor, int pressedColor, int disabledColor) {
        // ColorStateList uses the first state set that matches. Disabled is therefore checked
        // before pressed, so a disabled view that is pressed still gets disabledColor. The empty
        // set comes last as the default.
        return new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_pressed},
                        new int[]{}
                },
                new int[]{disabledColor, pressedColor, normalColor});
    }

    public static StateListDrawable createDrawableSelector(Drawable normal, Drawable pressed, Drawable disabled) {
        StateListDrawable selector = new StateListDrawable();
        // Same first-match order; the empty state set has to be added last, or it would match
        // every state.
        selector.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        selector.addState(new int[]{android.R.attr.state_pressed}, pressed);
        selector.addState(new int[]{}, normal);
        return selector;
    }

    /**
     * Loads the image into the view, showing the placeholder while loading and when it fails.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focused = activity.getCurrentFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (focused != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // Only layout params that carry margins are changed; otherwise the view is left as it is.
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            // requestLayout makes the new margins take effect in the next layout pass.
            view.requestLayout();
        }
    }

    public static void loadImage(Activity activity, ImageView imageView, Uri uri, int placeholderResId) {
        // Returns early for an activity on its way out, so no Glide load is started for it.
        if (activity == null || activity.isFinishing() || imageView == null) {
            return;
        }
        Glide.with(activity).load(uri).placeholder(placeholderResId).error(placeholderResId).into(imageView);
    }

    /**
     * As loadImage, with the image's corners rounded to the given radius in pixels.
     */
    public static void loadImage(Activity activity, ImageView imageView, Uri uri, int placeholderResId, int cornerRadiusPx) {
        if (activity == null || activity.isFinishing() || imageView == null) {
            return;
        }
        // The radius is raised to at least 1 because Glide's RoundedCorners accepts only a
        // positive radius.
        Glide.with(activity).load(uri).placeholder(placeholderResId).error(placeholderResId)
                .transform(new RoundedCorners(Math.max(cornerRadiusPx, 1))).into(imageView);
    }

    /**
     * Loads the image cropped to a circle, as profile pictures are shown.
     */
    public static void setGlideRoundImage(Activity activity, ImageView imageView, Uri uri, int placeholderResId) {
        if (activity == null || activity.isFinishing() || imageView == null) {
            return;
        }
        // circleCrop centre-crops the image to a circle whose diameter is the smaller side.
        Glide.with(activity).load(uri).placeholder(placeholderResId).error(placeholderResId).circleCrop().into(imageView);
    }

    public static void setGlideImage(Activity activity, ImageView imageView, Uri uri, int placeholderResId) {
        loadImage(activity, imageView, uri, placeholderResId);
    }

    public static void setGlideImageForFragment(Activity activity, ImageView imageView, Uri uri, int placeholderResId) {
        loadImage(activity, imageView, uri, placeholderResId);
    }

    /**
     * Once the text is laid out, makes a cut-off (ellipsized) text open the full text through the
     * game's "see more" callback when tapped.
     */
    public static void isTruncatedOrNot(final TextView textView, final GameV3Interface gameInterface) {
        // post defers the check until after the pending layout pass; before layout, getLayout can
        // be null and the ellipsis count is not yet known.
        textView.post(new Runnable() {
            @Override
            public void run() {
                Layout layout = textView.getLayout();
                if (layout == null || layout.getLineCount() == 0) {
                    return;
                }
                // Only the last line is checked, because ellipsizing at maxLines shows on that
                // line. A text that fits gets no click listener, and a listener set by an earlier
                // call is not removed.
                if (layout.getEllipsisCount(layout.getLineCount() - 1) > 0) {
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // getText still holds the full text, since the ellipsis exists only in
                            // the layout, so the callback receives the whole string.
                            gameInterface.seeMoreButtonClickCallback(textView.getText().toString());
                        }
                    });
                }
            }
        });
    }

    /**
     * A copy of the bitmap with all four corners rounded by the radius in pixels.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        // ARGB_8888 gives the output an alpha channel, so the cut corners can be transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The rounded rectangle is drawn in the paint's default opaque colour and serves only as a
        // mask.
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), pixels, pixels, paint);
        // SRC_IN keeps source pixels only where the mask already has alpha, i.e. inside the
        // rounded rectangle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    /**
     * A copy of the bitmap scaled to the size, with the chosen corners rounded by the radius in dp.
     */
    public static Bitmap getRoundedCornerBitmap(Context context, Bitmap bitmap, int width, int height, int radiusDp,
                                                boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        float radius = convertDpToPixel(radiusDp, context);
        // addRoundRect takes x and y radius pairs clockwise from top-left, so bottom-right comes
        // before bottom-left. With radiusDp 8 at density 2 and only the top corners chosen:
        // {16,16,16,16,0,0,0,0}.
        float[] radii = {
                topLeft ? radius : 0, topLeft ? radius : 0,
                topRight ? radius : 0, topRight ? radius : 0,
                bottomRight ? radius : 0, bottomRight ? radius : 0,
                bottomLeft ? radius : 0, bottomLeft ? radius : 0};
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, width, height), radii, Path.Direction.CW);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The source is first scaled with filtering to exactly width × height, so its aspect ratio
        // can change.
        canvas.drawBitmap(Bitmap.createScaledBitmap(bitmap, width, height, true), 0, 0, paint);
        return output;
    }
}
