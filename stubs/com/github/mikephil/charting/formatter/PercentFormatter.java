/*
 * Stand-in for MPAndroidChart, which no registry here serves: writes a slice value as a percentage.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.charts.PieChart;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formats values with one decimal. When the chart uses percent values (or there is no chart) the
 * value is a share in percent and gets a " %" suffix, so 62.5 gives "62.5 %".
 */
public class PercentFormatter {
    private final DecimalFormat format =
            new DecimalFormat("###,###,##0.0", DecimalFormatSymbols.getInstance(Locale.US));
    private final PieChart pieChart;

    public PercentFormatter(PieChart pieChart) {
        this.pieChart = pieChart;
    }

    public String getFormattedValue(float value) {
        String number = format.format(value);
        return pieChart == null || pieChart.isUsePercentValuesEnabled() ? number + " %" : number;
    }
}
