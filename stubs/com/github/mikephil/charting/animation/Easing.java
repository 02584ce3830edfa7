/*
 * Stand-in for MPAndroidChart, which no registry here serves: only the easing constant this app
 * passes to PieChart.animateY.
 */
package com.github.mikephil.charting.animation;

/** Easing curves for chart animations. */
public enum Easing {
    EaseInOutQuad
}
