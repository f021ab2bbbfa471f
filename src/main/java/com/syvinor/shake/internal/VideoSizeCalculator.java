package com.syvinor.shake.internal;

import android.content.Context;
import android.media.CamcorderProfile;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Picks the screen-recording size from the real display size, capped by the high-quality camcorder
 * profile.
 */
public class VideoSizeCalculator {
    private final Context context;

    public VideoSizeCalculator(Context context) {
        this.context = context;
    }

    private IntPair computeScreenVideoSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) this.context.getSystemService("window")).getDefaultDisplay().getRealMetrics(displayMetrics);
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        int densityDpi = displayMetrics.densityDpi;
        // Configuration orientation 2 is landscape.
        boolean landscape = this.context.getResources().getConfiguration().orientation == 2;
        // Profile 1 is QUALITY_HIGH; get may return null, which falls back to -1 sizes and 30 fps.
        CamcorderProfile camcorderProfile = CamcorderProfile.get(1);
        return fitVideoSize(widthPixels, heightPixels, densityDpi, landscape, camcorderProfile != null ? camcorderProfile.videoFrameWidth : -1, camcorderProfile != null ? camcorderProfile.videoFrameHeight : -1, camcorderProfile != null ? camcorderProfile.videoFrameRate : 30, 100);
    }

    public int getVideoHeight() {
        return computeScreenVideoSize().second;
    }

    public int getVideoWidth() {
        return computeScreenVideoSize().first;
    }

    // Scales the screen size and shrinks it to the camcorder profile's frame size, keeping the aspect ratio.
    private static IntPair fitVideoSize(int width, int height, int densityDpi, boolean landscape, int profileWidth, int profileHeight, int frameRate, int scalePercent) {
        int targetWidth;
        int targetHeight;
        int scaledWidth = (width * scalePercent) / 100;
        int scaledHeight = (height * scalePercent) / 100;
        // With no profile, the scaled screen size is used as is.
        if (profileWidth == -1 && profileHeight == -1) {
            return new IntPair(scaledWidth, scaledHeight);
        }
        // Profile sizes are given in landscape, so width and height are swapped for portrait.
        if (landscape) {
            targetWidth = profileWidth;
        } else {
            targetWidth = profileHeight;
        }
        if (landscape) {
            targetHeight = profileHeight;
        } else {
            targetHeight = profileWidth;
        }
        if (targetWidth >= scaledWidth && targetHeight >= scaledHeight) {
            return new IntPair(scaledWidth, scaledHeight);
        }
        if ((long) scaledWidth * targetHeight <= (long) scaledHeight * targetWidth) {
            // Keeps the aspect ratio. Portrait 1080x2400 with a 1920x1080 profile gives a target
            // of 1080x1920; height fits, so width is 1920*1080/2400 = 864 and the result is
            // 864x1920.
            targetWidth = (scaledWidth * targetHeight) / scaledHeight;
        } else {
            targetHeight = (scaledHeight * targetWidth) / scaledWidth;
        }
        return new IntPair(targetWidth, targetHeight);
    }
}
