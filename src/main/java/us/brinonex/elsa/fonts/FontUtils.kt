package us.brinonex.elsa.fonts

import android.content.Context
import android.graphics.Typeface

import java.util.HashMap

/**
 * List of fonts and cached typeface helper methods.
 */

object FontUtils {

    /**
     * All font paths, including Nunito, Roboto and SF Pro, are built on this root, so they are
     * relative to the app's assets folder.
     */
    private val FIRASANS_ROOT_PATH = "fonts/"
    // Fira Sans fonts:
    private val FIRASANS_BOLD = FIRASANS_ROOT_PATH + "firasans-bold.ttf"
    private val FIRASANS_LIGHT = FIRASANS_ROOT_PATH + "firasans-light.ttf"
    private val FIRASANS_MEDIUMITALIC = FIRASANS_ROOT_PATH + "firasans-mediumitalic.ttf"
    private val FIRASANS_MEDIUM = FIRASANS_ROOT_PATH + "firasans-medium.ttf"
    private val FIRASANS_REGULAR = FIRASANS_ROOT_PATH + "firasans-regular.ttf"

    // Nunito fonts:
    private val NUNITO_BOLD = FIRASANS_ROOT_PATH + "nunito-bold.ttf"
    private val NUNITO_REGULAR = FIRASANS_ROOT_PATH + "nunito-regular.ttf"

    // Roboto fonts
    private val ROBOTO_MEDIUM = FIRASANS_ROOT_PATH + "roboto-medium.ttf"
    private val ROBOTO_BOLD = FIRASANS_ROOT_PATH + "roboto-bold.ttf"
    private val ROBOTO_ITALIC = FIRASANS_ROOT_PATH + "roboto-italic.ttf"
    private val ROBOTO_LIGHT = FIRASANS_ROOT_PATH + "roboto-light.ttf"
    private val ROBOTO_REGULAR = FIRASANS_ROOT_PATH + "roboto-regular.ttf"

    // SF pro display text fonts:
    private val SF_PRO_DISPLAY_TEXT_BOLD = FIRASANS_ROOT_PATH + "sf_pro_display_bold.ttf"
    private val SF_PRO_DISPLAY_TEXT_HEAVY = FIRASANS_ROOT_PATH + "sf_pro_display_heavy.ttf"
    private val SF_PRO_DISPLAY_TEXT_MEDIUM = FIRASANS_ROOT_PATH + "sf_pro_display_medium.ttf"
    private val SF_PRO_DISPLAY_TEXT_REGULAR = FIRASANS_ROOT_PATH + "sf_pro_display_regular.ttf"
    private val SF_PRO_DISPLAY_TEXT_SEM_BOLD = FIRASANS_ROOT_PATH + "sf_pro_display_semibold.ttf"

    /**
     * Keyed by asset path, so each file is loaded at most once per process. Plain HashMap with
     * check-then-put: concurrent first calls may each load the same font, and the later put wins.
     */
    private val fontCache = HashMap<String, Typeface>()

    /**
     * Every getter follows the same pattern: load from assets on the first call, then return the
     * cached instance. The passed context is used only on a miss.
     */
    fun getSFPRODISPLAYTextBoldTypeFace(context: Context): Typeface? {
        if (!fontCache.containsKey(SF_PRO_DISPLAY_TEXT_BOLD)) {
            // createFromAsset throws instead of returning null if the file is missing, so a bad
            // path fails here and nothing is cached.
            fontCache.put(SF_PRO_DISPLAY_TEXT_BOLD, Typeface.createFromAsset(context.assets, SF_PRO_DISPLAY_TEXT_BOLD))
        }

        // Declared nullable only because map lookup is nullable; after the put above the key is
        // always present.
        return fontCache[SF_PRO_DISPLAY_TEXT_BOLD]
    }

    fun getSFPRODISPLAYTextHeavyTypeFace(context: Context): Typeface? {
        if (!fontCache.containsKey(SF_PRO_DISPLAY_TEXT_HEAVY)) {
            fontCache.put(SF_PRO_DISPLAY_TEXT_HEAVY, Typeface.createFromAsset(context.assets, SF_PRO_DISPLAY_TEXT_HEAVY))
        }

        return fontCache[SF_PRO_DISPLAY_TEXT_HEAVY]
    }

    fun getSFPRODISPLAYTextMediumTypeFace(context: Context): Typeface? {
        if (!fontCache.containsKey(SF_PRO_DISPLAY_TEXT_MEDIUM)) {
            fontCache.put(SF_PRO_DISPLAY_TEXT_MEDIUM, Typeface.createFromAsset(context.assets, SF_PRO_DISPLAY_TEXT_MEDIUM))
        }

        return fontCache[SF_PRO_DISPLAY_TEXT_MEDIUM]
    }

    fun getSFPRODISPLAYTextRegularTypeFace(context: Context): Typeface? {
        if (!fontCache.containsKey(SF_PRO_DISPLAY_TEXT_REGULAR)) {
            fontCache.put(SF_PRO_DISPLAY_TEXT_REGULAR, Typeface.createFromAsset(context.assets, SF_PRO_DISPLAY_TEXT_REGULAR))
        }

        return fontCache[SF_PRO_DISPLAY_TEXT_REGULAR]
    }

    fun getSFPRODISPLAYTextSemiBoldTypeFace(context: Context): Typeface? {
        if (!fontCache.containsKey(SF_PRO_DISPLAY_TEXT_SEM_BOLD)) {
            fontCache.put(SF_PRO_DISPLAY_TEXT_SEM_BOLD, Typeface.createFromAsset(context.assets, SF_PRO_DISPLAY_TEXT_SEM_BOLD))
        }

        return fontCache[SF_PRO_DISPLAY_TEXT_SEM_BOLD]
    }

    /**
     * Roboto shares the Fira Sans root folder; only the file name differs.
     */
    fun getRobotoMediumTypeFace(context: Context): Typeface? {
        if (!fontCache.containsKey(ROBOTO_MEDIUM)) {
            fontCache.put(ROBOTO_MEDIUM, Typeface.createFromAsset(context.assets, ROBOTO_MEDIUM))
        }

        return fontCache[ROBOTO_MEDIUM]
    }

    fun getRobotoBoldTypeFace(context: Context): Typeface? {
        if (!fontCache.containsKey(ROBOTO_BOLD)) {
            fontCache.put(ROBOTO_BOLD, Typeface.createFromAsset(context.assets, ROBOTO_BOLD))
        }

        return fontCache[ROBOTO_BOLD]
    }

    fun getRobotoItalicTypeFace(context: Context): Typeface? {
        if (!fontCache.containsKey(ROBOTO_ITALIC)) {
            fontCache.put(ROBOTO_ITALIC, Typeface.createFromAsset(context.assets, ROBOTO_ITALIC))
        }

        return fontCache[ROBOTO_ITALIC]
    }

    fun getRobotoLightTypeFace(context: Context): Typeface? {
        if (!fontCache.containsKey(ROBOTO_LIGHT)) {
            fontCache.put(ROBOTO_LIGHT, Typeface.createFromAsset(context.assets, ROBOTO_LIGHT))
        }

        return fontCache[ROBOTO_LIGHT]
    }

    fun getRobotoRegularTypeFace(context: Context): Typeface? {
        if (!fontCache.containsKey(ROBOTO_REGULAR)) {
            fontCache.put(ROBOTO_REGULAR, Typeface.createFromAsset(context.assets, ROBOTO_REGULAR))
        }

        return fontCache[ROBOTO_REGULAR]
    }

    fun getFiraSansBoldTypeFace(context: Context): Typeface? {
        if (!fontCache.containsKey(FIRASANS_BOLD)) {
            fontCache.put(FIRASANS_BOLD, Typeface.createFromAsset(context.assets, FIRASANS_BOLD))
        }

        return fontCache[FIRASANS_BOLD]
    }

    fun getFiraSansLightTypeFace(context: Context): Typeface? {
        if (!fontCache.containsKey(FIRASANS_LIGHT)) {
            fontCache.put(FIRASANS_LIGHT, Typeface.createFromAsset(context.assets, FIRASANS_LIGHT))
        }

        return fontCache[FIRASANS_LIGHT]
    }

    fun getFiraSansMediumItalicTypeFace(context: Context): Typeface? {
        if (!fontCache.containsKey(FIRASANS_MEDIUMITALIC)) {
            fontCache.put(FIRASANS_MEDIUMITALIC, Typeface.createFromAsset(context.assets, FIRASANS_MEDIUMITALIC))
        }

        return fontCache[FIRASANS_MEDIUMITALIC]
    }

    fun getFiraSansMediumTypeFace(context: Context): Typeface? {
        if (!fontCache.containsKey(FIRASANS_MEDIUM)) {
            fontCache.put(FIRASANS_MEDIUM, Typeface.createFromAsset(context.assets, FIRASANS_MEDIUM))
        }

        return fontCache[FIRASANS_MEDIUM]
    }

    fun getFiraSansRegularTypeFace(context: Context): Typeface? {
        if (!fontCache.containsKey(FIRASANS_REGULAR)) {
            fontCache.put(FIRASANS_REGULAR, Typeface.createFromAsset(context.assets, FIRASANS_REGULAR))
        }

        return fontCache[FIRASANS_REGULAR]
    }

    /**
     * Takes a caller-supplied asset path, which is also used as the cache key. Any font under
     * assets works, not only Fira Sans, and two spellings of the same path produce two cache
     * entries.
     */
    fun getFiraSansTypeFace(context: Context, fontFile: String): Typeface? {
        if (!fontCache.containsKey(fontFile)) {
            // An invalid fontFile throws from createFromAsset and leaves the cache unchanged, so
            // the next call retries the load.
            fontCache.put(fontFile, Typeface.createFromAsset(context.assets, fontFile))
        }

        return fontCache[fontFile]
    }

    /**
     * Nunito files also live under the shared fonts root.
     */
    fun getNunitoBoldTypeFace(context: Context): Typeface? {
        if (!fontCache.containsKey(NUNITO_BOLD)) {
            fontCache.put(NUNITO_BOLD, Typeface.createFromAsset(context.assets, NUNITO_BOLD))
        }

        return fontCache[NUNITO_BOLD]
    }

    fun getNunitoRegularTypeFace(context: Context): Typeface? {
        if (!fontCache.containsKey(NUNITO_REGULAR)) {
            fontCache.put(NUNITO_REGULAR, Typeface.createFromAsset(context.assets, NUNITO_REGULAR))
        }

        return fontCache[NUNITO_REGULAR]
    }
}
