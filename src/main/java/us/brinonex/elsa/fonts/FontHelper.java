/*
 * Hands out typefaces by asset path: each getter passes one path constant through load to
 * FontUtils, except Nunito regular, which has its own FontUtils method. Several getters are
 * aliases. getContentFont and getContentTypeface give Open Sans regular, and getLabelTypeface
 * gives Open Sans semibold, so changing the target of one of these changes every screen that calls
 * it.
 */
package us.brinonex.elsa.fonts;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The Open Sans, Nunito and SF UI Text typefaces, loaded from the app's assets once and cached by
 * FontUtils.
 */
public class FontHelper {
    /**
     * Paths under fonts/ are passed unchanged to FontUtils, so renaming a font file needs its
     * constant changed too.
     */
    private static final String OPEN_SANS_REGULAR = "fonts/opensans-regular.ttf";
    private static final String OPEN_SANS_SEMI_BOLD = "fonts/opensans-semibold.ttf";
    private static final String OPEN_SANS_BOLD = "fonts/opensans-bold.ttf";
    private static final String NUNITO_LIGHT = "fonts/nunito-light.ttf";
    private static final String SF_UI_TEXT_REGULAR = "fonts/sf_ui_text_regular.ttf";
    private static final String SF_UI_TEXT_MEDIUM = "fonts/sf_ui_text_medium.ttf";
    private static final String SF_UI_TEXT_SEMI_BOLD = "fonts/sf_ui_text_semibold.ttf";
    private static final String SF_UI_TEXT_BOLD = "fonts/sf_ui_text_bold.ttf";

    /**
     * Every path-based getter goes through FontUtils.getFiraSansTypeFace, whatever font the path
     * names.
     */
    private static Typeface load(Context context, String path) {
        return FontUtils.INSTANCE.getFiraSansTypeFace(context, path);
    }

    public static Typeface getOpenSansRegularTypeface(Context context) {
        return load(context, OPEN_SANS_REGULAR);
    }

    /**
     * The word art game's content font: the regular Open Sans.
     */
    public static Typeface getContentFont(Context context) {
        return getOpenSansRegularTypeface(context);
    }

    /**
     * The sentence stress game's content font: the regular Open Sans.
     */
    public static Typeface getContentTypeface(Context context) {
        return getOpenSansRegularTypeface(context);
    }

    public static Typeface getOpenSansSemiBoldTypeface(Context context) {
        return load(context, OPEN_SANS_SEMI_BOLD);
    }

    /**
     * The typeface of button labels.
     */
    public static Typeface getLabelTypeface(Context context) {
        return getOpenSansSemiBoldTypeface(context);
    }

    public static Typeface getOpenSansBoldTypeface(Context context) {
        return load(context, OPEN_SANS_BOLD);
    }

    public static Typeface getNunitoTypeface(Context context) {
        // Unlike the others, this passes no path and goes to FontUtils.getNunitoRegularTypeFace.
        return FontUtils.INSTANCE.getNunitoRegularTypeFace(context);
    }

    public static Typeface getNunitoLightTypeface(Context context) {
        return load(context, NUNITO_LIGHT);
    }

    /**
     * The unprefixed getters from here on give the SF UI Text weights: regular, medium, semibold
     * and bold.
     */
    public static Typeface getRegularTypeface(Context context) {
        return load(context, SF_UI_TEXT_REGULAR);
    }

    public static Typeface getMediumTypeface(Context context) {
        return load(context, SF_UI_TEXT_MEDIUM);
    }

    public static Typeface getSemiBoldTypeface(Context context) {
        return load(context, SF_UI_TEXT_SEMI_BOLD);
    }

    public static Typeface getBoldTypeface(Context context) {
        return load(context, SF_UI_TEXT_BOLD);
    }
}
