/*
 * Stand-in for MPAndroidChart, which no registry here serves: the chart description, which this
 * app only switches off. The stand-in chart never draws a description.
 */
package com.github.mikephil.charting.components;

/** The chart's description label. */
public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
