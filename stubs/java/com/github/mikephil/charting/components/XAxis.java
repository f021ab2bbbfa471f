// Stand-in for MPAndroidChart (com.github.mikephil, not served by Maven Central): a small chart
// library with the members the app calls; it draws the data it is given.
package com.github.mikephil.charting.components;

/**
 * Empty here, while the library's XAxis adds label position and rotation settings.
 */
public class XAxis extends AxisBase {
}
