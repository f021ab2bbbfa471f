package com.syvinor.shake.theme

import androidx.annotation.Keep
import com.syvinor.shake.R

/**
 * Holds two sets of theme settings: resource ids, which always start at the SDK defaults, and
 * optional raw values, which stay null unless given to the primary constructor.
 */
@Keep
class ShakeTheme (fontFamilyMediumValue: String? = null,
                  fontFamilyBoldValue: String? = null,
                  backgroundColorValue: Int? = null,
                  secondaryBackgroundColorValue: Int? = null,
                  textColorValue: Int? = null,
                  secondaryTextColorValue: Int? = null,
                  accentColorValue: Int? = null,
                  accentTextColorValue: Int? = null,
                  outlineColorValue: Int? = null,
                  borderRadiusValue: Float? = null,
                  elevationValue: Float? = null)
{

    /** Resource id of the medium font, default font used is Roobert-Medium */
    var fontFamilyMedium: Int

    /** Resource id of the bold font, default font used is Roobert-Bold */
    var fontFamilyBold: Int

    /** Resource color id of the primary background color */
    var backgroundColor: Int

    /** Resource color id of the accent color, used for elements like switches */
    var accentColor: Int

    /** Resource color id of the secondary background color */
    var secondaryBackgroundColor: Int

    /** Resource color id of the primary text color */
    var textColor: Int

    /** Resource color id of the secondary text color */
    var secondaryTextColor: Int

    /** Resource color id of the accent text color */
    var accentTextColor: Int

    /** Resource color id of the outline color */
    var outlineColor: Int

    /** Resource dimension of border radius */
    var borderRadius: Int

    /** Resource dimension of elevation */
    var elevation: Int

    /**
     * Raw overrides for the resource ids above; null means no override was given.
     */
    var fontFamilyMediumValue: String? = null
    var fontFamilyBoldValue: String? = null
    var backgroundColorValue: Int? = null
    var secondaryBackgroundColorValue: Int? = null
    var textColorValue: Int? = null
    var secondaryTextColorValue: Int? = null
    var accentColorValue: Int? = null
    var accentTextColorValue: Int? = null
    var outlineColorValue: Int? = null
    var borderRadiusValue: Float? = null
    var elevationValue: Float? = null

    /**
     * Runs for both constructors, so the resource ids always start at the SDK defaults before any
     * secondary constructor body replaces them.
     */
    init {
        this.fontFamilyMedium = R.font.shake_sdk_roobert_medium
        this.fontFamilyBold = R.font.shake_sdk_roobert_bold

        this.backgroundColor =  R.color.shake_sdk_primary_color
        this.secondaryBackgroundColor =  R.color.shake_sdk_secondary_color

        this.textColor =  R.color.shake_sdk_primary_text_color
        this.secondaryTextColor =  R.color.shake_sdk_secondary_text_color

        this.accentColor =  R.color.shake_sdk_accent_color
        this.accentTextColor = R.color.shake_sdk_accent_text_color
        this.outlineColor =  R.color.shake_sdk_outline_color

        this.borderRadius = R.dimen.shake_sdk_border_radius
        this.elevation = R.dimen.shake_sdk_card_elevation

        this.fontFamilyMediumValue = fontFamilyMediumValue
        this.fontFamilyBoldValue = fontFamilyBoldValue
        this.backgroundColorValue = backgroundColorValue
        this.secondaryBackgroundColorValue = secondaryBackgroundColorValue
        this.textColorValue = textColorValue
        this.secondaryTextColorValue = secondaryTextColorValue
        this.accentColorValue = accentColorValue
        this.accentTextColorValue = accentTextColorValue
        this.outlineColorValue = outlineColorValue
        this.borderRadiusValue = borderRadiusValue
        this.elevationValue = elevationValue
    }

    /**
     * Resource-id form: it delegates to the primary constructor with no arguments, so every raw
     * value stays null and only the ids given here replace the defaults.
     */
    constructor(fontFamilyMedium: Int,
                fontFamilyBold: Int,
                backgroundColor: Int,
                secondaryBackgroundColor: Int,
                textColor: Int,
                secondaryTextColor: Int,
                accentColor: Int,
                accentTextColor: Int,
                outlineColor: Int,
                borderRadius: Int,
                elevation: Int) : this() {

        this.fontFamilyMedium = fontFamilyMedium
        this.fontFamilyBold = fontFamilyBold
        this.backgroundColor = backgroundColor
        this.secondaryBackgroundColor = secondaryBackgroundColor
        this.textColor = textColor
        this.secondaryTextColor = secondaryTextColor
        this.accentColor = accentColor
        this.accentTextColor = accentTextColor
        this.outlineColor = outlineColor
        this.borderRadius = borderRadius
        this.elevation = elevation
    }
}
