package us.brinonex.elsa.utils

/**
 * The view utilities (dp to pixel conversion) under the name older screens import them by.
 */
typealias DimenUtils = ViewUtils
