/*
 * Loads a font resource and turns any exception thrown by ResourcesCompat into a null result.
 */
package fonts

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat

object FontLoader {
    /**
     * The font resource, or null when it cannot be loaded.
     */
    @JvmStatic
    fun load(context: Context, fontRes: Int): Typeface? =
        try {
            ResourcesCompat.getFont(context, fontRes)
        } catch (e: Exception) {
            null
        }
}
