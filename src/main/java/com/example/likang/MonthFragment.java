/*
 * Builds the monthly water summary. It sums the User rows for each day of the current month up to
 * today, shows the total in litres, and draws a pie chart that splits the total into regular,
 * sport-extra and dry-extra water. All work happens in onCreateView in a fixed order: the chart is
 * styled, the database is queried day by day, and the entries are built with a parallel color
 * list. setData and invalidate come last.
 */
package com.example.likang;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

public class MonthFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.month_fragment,container,false);
        TextView completeText = view.findViewById(R.id.month_tv);
        PieChart pieChart = view.findViewById(R.id.month_pieChart);
        //对饼图设置数据
        pieChart.setUsePercentValues(true);
        pieChart.getDescription().setEnabled(false);
        pieChart.setExtraOffsets(5, 10, 5, 5);
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.WHITE);
        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);
        // Both radii are percentages of the chart radius. A translucent white ring (alpha 110 of
        // 255) shows between 58 and 61 around the white hole.
        pieChart.setHoleRadius(58f);
        pieChart.setTransparentCircleRadius(61f);
        pieChart.setDrawCenterText(false);
        pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(true);
        pieChart.setHighlightPerTapEnabled(true);
        pieChart.animateY(1400, Easing.EaseInOutQuad);



        Legend legend = pieChart.getLegend();
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setDrawInside(false);
        legend.setXEntrySpace(7f);
        legend.setYEntrySpace(0f);
        legend.setYOffset(0f);

        pieChart.setEntryLabelColor(Color.WHITE);
        pieChart.setEntryLabelTypeface(Typeface.DEFAULT);
        pieChart.setEntryLabelTextSize(12f);
        //数据库相关参数
        MyDatabaseHelper dbHelper = new MyDatabaseHelper(getActivity(), "User.db",
                null, 1);
        // The helper creates the User table if the file is new. The handle is closed once the
        // daily loop ends.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        //查询数据的参数

        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence month+1. The parts are not zero-padded, so day 5
        // yields a key ending in "-5", and stored date texts must use the same unpadded form to
        // match.
        int month = calendar.get(Calendar.MONTH);
        String head = calendar.get(Calendar.YEAR) + "-" + (month+1) + "-";
        int tail = calendar.get(Calendar.DATE);
        int dryWater = 0;
        int sportWater = 0;
        int sumWater = 0;

        // Visits each day from 1 through today inclusive. A day with no row adds nothing to any
        // total.
        for (int date = 1; date < tail+1; date++){
            String time = head + date;
            Cursor cursor = db.query("User", new String[]{"weight",
                            "sport", "goal", "pass"},
                    "date=?", new String[]{time},
                    null, null, null);
            // date is the table's primary key, so at most one row can match.
            if (cursor.moveToFirst()){
                sumWater = sumWater + (cursor.getInt(cursor.getColumnIndex("pass")));
                sportWater = sportWater + (cursor.getInt(cursor.getColumnIndex("sport")) * 350);
                // The dry extra is goal minus 40 per weight unit minus the sport extra, where each
                // sport unit adds 350. With goal 2800, weight 60 and sport 1 this gives 2800 -
                // 2400 - 350 = 50.
                dryWater = dryWater + ((cursor.getInt(cursor.getColumnIndex("goal"))) -
                        (cursor.getInt(cursor.getColumnIndex("weight")) * 40) -
                        (cursor.getInt(cursor.getColumnIndex("sport")) * 350));
            }
            cursor.close();
        }
        db.close();
        // Converts ml to litres with one decimal, so 1500 shows "1.5L". A total of 0 formats as
        // ".0" and displays as "0.0L". The point is fixed, whatever the locale, so that
        // Float.valueOf can read the text back.
        DecimalFormat df = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.ROOT));
        completeText.setText("本月已完成总量："
                + Float.valueOf(df.format(sumWater * 0.001)) + "L");

        ArrayList<PieEntry> entries = new ArrayList<>();
        // The regular slice is whatever remains of the total, and it is added even when zero. With
        // pass 2500, sport 350 and dry 50 it is 2100.
        entries.add(new PieEntry(sumWater - sportWater - dryWater, "常规饮水"));
        // Zero-valued extras are left out, so the list holds one to three entries.
        if (sportWater != 0){entries.add(new PieEntry(sportWater, "运动加水"));}
        if (dryWater != 0){entries.add(new PieEntry(dryWater, "干燥加水"));}
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setDrawIcons(false);
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        ArrayList<Integer> colors = new ArrayList<>();
        TypedValue typedValue = new TypedValue();
        // Colors pair with entries by position. This list must therefore be built in the same
        // order and under the same conditions as the entries, with primary first, then sport, then
        // dry.
        Objects.requireNonNull(getActivity()).getTheme().resolveAttribute(
                R.attr.colorPrimary, typedValue, true);
        colors.add(typedValue.data);
        if (sportWater != 0){
            colors.add(Objects.requireNonNull(getActivity()).getResources().getColor(R.color.colorDeepPurple300));
        }
        if (dryWater != 0){
            colors.add(Objects.requireNonNull(getActivity()).getResources().getColor(R.color.colorBrown300));
        }

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter(pieChart));
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);

        pieChart.setData(data);
        pieChart.setDrawEntryLabels(false);
        // undo all highlights
        pieChart.highlightValue(null);
        pieChart.invalidate();

        return view;
    }
}
