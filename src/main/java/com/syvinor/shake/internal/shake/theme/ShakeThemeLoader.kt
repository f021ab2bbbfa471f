package com.syvinor.shake.internal.shake.theme

import android.content.Context
import android.graphics.Typeface
import androidx.annotation.Keep
import com.syvinor.shake.R
import com.syvinor.shake.internal.ShakeGlobals
import fonts.FontLoader

@Keep
internal class ShakeThemeLoader(private val context: Context) {
    /**
     * Caches asset typefaces by path so each file is loaded once per loader; not synchronized.
     */
    private val fontCache = HashMap<String, Typeface>()

    private fun getFontFromAssets(path: String): Typeface {
        // A failed asset load throws, which the calling getters catch and replace with the bundled
        // default font.
        return fontCache[path] ?: Typeface.createFromAsset(context.assets, path).apply {
            fontCache[path] = this
        }
    }

    /**
     * An explicit color value wins over the theme's color resource; a bad resource id throws and
     * drops to the SDK default.
     */
    val backgroundColor: Int
        get() {
            try {
                val theme = ShakeGlobals.getGlobalConfig().theme
                if (theme != null) {
                    if (theme.backgroundColorValue != null) {
                        // The value was just checked non-null, so the 0 fallback only matters if
                        // another thread clears it in between.
                        return theme.backgroundColorValue ?: 0
                    }
                    return context.getColor(theme.backgroundColor)
                }
            } catch (ex: Exception) {
                // Fall back to the default value below.
            }
            // Reached when no theme is set or any lookup above threw.
            return context.getColor(R.color.shake_sdk_primary_color)
        }

    val secondaryBackgroundColor: Int
        get() {
            try {
                val theme = ShakeGlobals.getGlobalConfig().theme
                if (theme != null) {
                    if (theme.secondaryBackgroundColorValue != null) {
                        return theme.secondaryBackgroundColorValue ?: 0
                    }
                    return context.getColor(theme.secondaryBackgroundColor)
                }
            } catch (ex: Exception) {
                // Fall back to the default value below.
            }
            return context.getColor(R.color.shake_sdk_secondary_color)
        }

    val outlineColor: Int
        get() {
            try {
                val theme = ShakeGlobals.getGlobalConfig().theme
                if (theme != null) {
                    if (theme.outlineColorValue != null) {
                        return theme.outlineColorValue ?: 0
                    }
                    return context.getColor(theme.outlineColor)
                }
            } catch (ex: Exception) {
                // Fall back to the default value below.
            }
            return context.getColor(R.color.shake_sdk_outline_color)
        }

    val accentColor: Int
        get() {
            try {
                val theme = ShakeGlobals.getGlobalConfig().theme
                if (theme != null) {
                    if (theme.accentColorValue != null) {
                        return theme.accentColorValue ?: 0
                    }
                    return context.getColor(theme.accentColor)
                }
            } catch (ex: Exception) {
                // Fall back to the default value below.
            }
            return context.getColor(R.color.shake_sdk_accent_color)
        }

    val accentTextColor: Int
        get() {
            try {
                val theme = ShakeGlobals.getGlobalConfig().theme
                if (theme != null) {
                    if (theme.accentTextColorValue != null) {
                        return theme.accentTextColorValue ?: 0
                    }
                    return context.getColor(theme.accentTextColor)
                }
            } catch (ex: Exception) {
                // Fall back to the default value below.
            }
            return context.getColor(R.color.shake_sdk_accent_text_color)
        }

    val textColor: Int
        get() {
            try {
                val theme = ShakeGlobals.getGlobalConfig().theme
                if (theme != null) {
                    if (theme.textColorValue != null) {
                        return theme.textColorValue ?: 0
                    }
                    return context.getColor(theme.textColor)
                }
            } catch (ex: Exception) {
                // Fall back to the default value below.
            }
            return context.getColor(R.color.shake_sdk_primary_text_color)
        }

    val secondaryTextColor: Int
        get() {
            try {
                val theme = ShakeGlobals.getGlobalConfig().theme
                if (theme != null) {
                    if (theme.secondaryTextColorValue != null) {
                        return theme.secondaryTextColorValue ?: 0
                    }
                    return context.getColor(theme.secondaryTextColor)
                }
            } catch (ex: Exception) {
                // Fall back to the default value below.
            }
            return context.getColor(R.color.shake_sdk_secondary_text_color)
        }

    /**
     * Nullable because the font loader may return null; a set asset path takes precedence over the
     * font resource.
     */
    val fontFamilyBold: Typeface?
        get() {
            try {
                val theme = ShakeGlobals.getGlobalConfig().theme
                if (theme != null) {
                    if (theme.fontFamilyBoldValue != null) {
                        // The empty-string fallback only applies if the value is cleared after the
                        // null check.
                        return getFontFromAssets(theme.fontFamilyBoldValue ?: "")
                    }
                    return FontLoader.load(context, theme.fontFamilyBold)
                }
            } catch (ex: Exception) {
                // Fall back to the default value below.
            }
            return FontLoader.load(context, R.font.shake_sdk_roobert_bold)
        }

    val fontFamilyMedium: Typeface?
        get() {
            try {
                val theme = ShakeGlobals.getGlobalConfig().theme
                if (theme != null) {
                    if (theme.fontFamilyMediumValue != null) {
                        return getFontFromAssets(theme.fontFamilyMediumValue ?: "")
                    }
                    return FontLoader.load(context, theme.fontFamilyMedium)
                }
            } catch (ex: Exception) {
                // Fall back to the default value below.
            }
            return FontLoader.load(context, R.font.shake_sdk_roobert_medium)
        }

    /**
     * Explicit values are returned as given, while resource dimensions come back from getDimension
     * already in pixels.
     */
    val borderRadius: Float
        get() {
            try {
                val theme = ShakeGlobals.getGlobalConfig().theme
                if (theme != null) {
                    if (theme.borderRadiusValue != null) {
                        return theme.borderRadiusValue ?: 0f
                    }
                    // An invalid dimension resource id throws and falls through to the SDK border
                    // radius.
                    return context.resources.getDimension(theme.borderRadius)
                }
            } catch (ex: Exception) {
                // Fall back to the default value below.
            }
            return context.resources.getDimension(R.dimen.shake_sdk_border_radius)
        }

    /**
     * Same precedence as borderRadius: explicit value, then theme dimension, then SDK default.
     */
    val elevation: Float
        get() {
            try {
                val theme = ShakeGlobals.getGlobalConfig().theme
                if (theme != null) {
                    if (theme.elevationValue != null) {
                        return theme.elevationValue ?: 0f
                    }
                    return context.resources.getDimension(theme.elevation)
                }
            } catch (ex: Exception) {
                // Fall back to the default value below.
            }
            return context.resources.getDimension(R.dimen.shake_sdk_card_elevation)
        }
}
