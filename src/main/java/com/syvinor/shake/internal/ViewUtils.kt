/*
 * Gives the screens shared view helpers. Every click setter wraps its action in SafeClickListener,
 * and the other click names forward to setClickListener. resolveText turns a missing string
 * resource into an empty string. Other helpers read the app label, make file names safe, parse
 * HTML subtitles and scale bitmaps to a width.
 */
package com.syvinor.shake.internal

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.text.Html
import android.text.Spanned
import android.view.View

/**
 * View helpers shared by the screens. Clicks go through SafeClickListener, so a double tap runs
 * the action once.
 */
internal object ViewUtils {

    @JvmStatic
    fun setClickListener(view: View, listener: View.OnClickListener) {
        // The listener receives the view that was actually clicked.
        view.setOnClickListener(SafeClickListener { listener.onClick(it) })
    }

    @JvmStatic
    fun setClickListener(view: View, action: () -> Unit) {
        view.setOnClickListener(SafeClickListener { action() })
    }

    /**
     * This and the next three names all forward to setClickListener.
     */
    @JvmStatic
    fun setClickHandler(view: View, action: () -> Unit) = setClickListener(view, action)

    @JvmStatic
    fun setClickAction(view: View, action: () -> Unit) = setClickListener(view, action)

    @JvmStatic
    fun setOnClickAction(view: View, action: () -> Unit) = setClickListener(view, action)

    @JvmStatic
    fun setOnItemClick(view: View, action: () -> Unit) = setClickListener(view, action)

    /**
     * The label text of a string resource, or an empty string when there is none.
     */
    @JvmStatic
    fun resolveText(context: Context, textRes: Int): String =
        try {
            // getString throws for an unknown id, such as 0, which then yields "".
            context.getString(textRes)
        } catch (e: Exception) {
            ""
        }

    @JvmStatic
    fun getLocalizedString(application: Application, textRes: Int): String = resolveText(application, textRes)

    /**
     * loadLabel falls back to the package name when the app has no label.
     */
    @JvmStatic
    fun getAppName(application: Application): String =
        application.applicationInfo.loadLabel(application.packageManager).toString()

    /**
     * Keeps letters, digits, dots, dashes and underscores; anything else becomes an underscore.
     */
    @JvmStatic
    fun sanitizeFileName(name: String): String = name.replace(Regex("[^A-Za-z0-9._-]"), "_")

    /**
     * Ticket subtitles may carry simple HTML markup.
     */
    @JvmStatic
    fun formatSubtitle(subtitle: String): Spanned = Html.fromHtml(subtitle, Html.FROM_HTML_MODE_COMPACT)

    /**
     * The bitmap scaled to the given width, keeping its aspect ratio.
     */
    @JvmStatic
    fun scaleToWidth(bitmap: Bitmap, width: Int): Bitmap {
        // A bitmap of width 0 or a width of 0 or less returns the bitmap unscaled, which also
        // avoids dividing by zero.
        if (bitmap.width == 0 || width <= 0) return bitmap
        // Long math avoids Int overflow. For example, 1080x1920 scaled to 540 gives 1920*540/1080
        // = 960. A 1000x1 bitmap scaled to 10 gives 0, raised to 1.
        val height = (bitmap.height.toLong() * width / bitmap.width).toInt().coerceAtLeast(1)
        // Filtering is on, so the scaled pixels are smoothed.
        return Bitmap.createScaledBitmap(bitmap, width, height, true)
    }
}

/** Sets a tap that, like every SDK tap, runs once for a double tap. */
internal fun setClickListener(view: View, action: () -> Unit) = ViewUtils.setClickListener(view, action)

/** The same tap, set on the view itself. */
@JvmName("setClickListenerOn")
internal fun View.setClickListener(action: () -> Unit) = ViewUtils.setClickListener(this, action)

/** The host app's name, as log file names start with it. */
internal fun appName(application: Application): String = ViewUtils.getAppName(application)
