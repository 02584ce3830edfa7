/*
 * Stand-in for MPAndroidChart, which no registry here serves: a highlighted value, kept only as
 * the type of PieChart.highlightValue's argument.
 */
package com.github.mikephil.charting.highlight;

public class Highlight {
}
