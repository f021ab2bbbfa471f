package us.brinonex.elsa.screens.share

/**
 * The share link generator under the name older screens import it by.
 */
typealias ScreenShareHelper = ShareLinkGenerator
