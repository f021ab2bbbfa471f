/*
 * Loads an image into an ImageView through Glide, tied to a plain Context rather than an Activity.
 */
package us.brinonex.elsa.utils;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public final class ImageLoader {

    private ImageLoader() {
    }

    /**
     * The placeholder shows while loading and stays when the uri is empty or fails to load.
     */
    public static void load(Context context, ImageView imageView, Uri uri, int placeholderResId) {
        // A missing context or view makes the call do nothing instead of throwing.
        if (context == null || imageView == null) {
            return;
        }
        Glide.with(context).load(uri).placeholder(placeholderResId).error(placeholderResId).into(imageView);
    }
}
