/*
 * Exercises the week page (index 2) and month page (index 3) of MainActivity. Each test inserts
 * User rows with weight 50 first and then builds a new MainActivity, so the pages read them when
 * created. The week page covers the seven days before today: amounts, bar heights, day labels, bar
 * colours and the number of days over goal. The month page shows the month's total in litres and
 * splits it into regular, sport and dry parts in a pie chart, and its total reads the same under a
 * locale with a decimal comma.
 */
package com.example.likang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private final SQLiteDatabase db =
            new MyDatabaseHelper(RuntimeEnvironment.getApplication(), "User.db", null, 1).getWritableDatabase();

    @Test
    public void weekPageShowsTheLastSevenDaysAsBarsAndCountsDaysOverGoal() {
        // days ago -> {goal, pass}: over and capped, equal, under, none, none, none, over
        int[][] days = {{2000, 2500}, {2000, 2000}, {2000, 1000}, null, null, null, {1500, 1600}};
        // Index i holds the label for i days ago; index 0 is left unused.
        String[] labels = new String[8];
        for (int i = 1; i <= 7; i++) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, -i);
            labels[i] = (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DATE);
            if (days[i - 1] != null) {
                // Replacing '/' by '-' turns the label into the unpadded month-day part of the row
                // date.
                insert(c.get(Calendar.YEAR) + "-" + labels[i].replace('/', '-'), 2, days[i - 1][0], days[i - 1][1]);
            }
        }
        Activity main = page(2);
        // Only days where pass exceeds goal count: one and seven days ago; the day equal to its
        // goal does not.
        assertEquals("2", text(main, R.id.tv_count));
        int[] amounts = {R.id.tv_pass00, R.id.tv_pass01, R.id.tv_pass02, R.id.tv_pass03, R.id.tv_pass04,
                R.id.tv_pass05, R.id.tv_pass06};
        int[] bars = {R.id.fl_pass0, R.id.fl_pass1, R.id.fl_pass2, R.id.fl_pass3, R.id.fl_pass4,
                R.id.fl_pass5, R.id.fl_pass6};
        String[] passes = {"2500", "2000", "1000", "0", "0", "0", "1600"};
        // Height is 600 × pass / goal capped at 690: 2000/2000 gives 600, 1000/2000 300, 1600/1500
        // 640, and 2500/2000 would give 750 but is capped.
        int[] heights = {690, 600, 300, 0, 0, 0, 640};
        // Bar i shows the day i + 1 days ago, so its label is labels[i + 1]; bar 0 has no label
        // view checked, hence the placeholder 0.
        int[] dayLabels = {0, R.id.tv_pass1, R.id.tv_pass2, R.id.tv_pass3, R.id.tv_pass4, R.id.tv_pass5, R.id.tv_pass6};
        for (int i = 0; i < 7; i++) {
            assertEquals(passes[i], text(main, amounts[i]));
            assertEquals(heights[i], main.findViewById(bars[i]).getLayoutParams().height);
            if (i > 0) {
                assertEquals(labels[i + 1], text(main, dayLabels[i]));
            }
        }
        int primary = main.getColor(R.color.colorPrimary);
        int under = main.getColor(R.color.colorWeight);
        // The day that met its goal exactly takes the primary colour, the day under it
        // colorWeight.
        assertEquals(primary, ((ColorDrawable) main.findViewById(R.id.fl_pass1).getBackground()).getColor());
        assertEquals(under, ((ColorDrawable) main.findViewById(R.id.fl_pass2).getBackground()).getColor());
    }

    @Test
    public void weekPageInEarlyJanuaryFindsTheDaysOfLastDecember() {
        // CALLS_REAL_METHODS keeps every other Calendar method real; each call gets its own clone,
        // so callers can add days without moving the fixed today.
        try (MockedStatic<Calendar> clock = Mockito.mockStatic(Calendar.class, Mockito.CALLS_REAL_METHODS)) {
            Calendar today = new GregorianCalendar(2027, Calendar.JANUARY, 3, 12, 0);
            clock.when(() -> Calendar.getInstance()).thenAnswer(call -> today.clone());
            // Four days before the fixed today, across the year boundary, so the page must step
            // back into the previous year and month.
            insert("2026-12-30", 0, 2000, 1500);
            Activity main = page(2);
            assertEquals("12/30", text(main, R.id.tv_pass3));
            // Bar 3 shows the day four days ago.
            assertEquals("1500", text(main, R.id.tv_pass03));
        }
    }

    @Test
    @Config(qualifiers = "de")
    public void monthTotalReadsTheSameWhereTheLocaleWritesADecimalComma() {
        Calendar c = Calendar.getInstance();
        insert(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DATE), 0, 2000, 1500);
        assertEquals("本月已完成总量：1.5L", text(page(3), R.id.month_tv));
    }

    @Test
    public void monthPageShowsTheTotalInLitresAndItsRegularSportAndDryParts() {
        Calendar c = Calendar.getInstance();
        // weight 50 and one sport: regular 1500 - 350 - 150, sport 350, dry 2500 - 50 * 40 - 350
        insert(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DATE), 1, 2500, 1500);
        Activity main = page(3);
        assertEquals("本月已完成总量：1.5L", text(main, R.id.month_tv));
        List<PieEntry> slices = ((PieChart) main.findViewById(R.id.month_pieChart))
                .getData().getDataSet().getEntries();
        // Slices come in the order regular, sport, dry.
        assertEquals(3, slices.size());
        assertEquals("常规饮水 1000.0", slices.get(0).getLabel() + " " + slices.get(0).getValue());
        assertEquals("运动加水 350.0", slices.get(1).getLabel() + " " + slices.get(1).getValue());
        assertEquals("干燥加水 150.0", slices.get(2).getLabel() + " " + slices.get(2).getValue());
    }

    /**
     * Only date, weight, sport, goal and pass are set; other columns are left to the table's
     * defaults.
     */
    private void insert(String date, int sport, int goal, int pass) {
        ContentValues row = new ContentValues();
        row.put("date", date);
        row.put("weight", 50);
        row.put("sport", sport);
        row.put("goal", goal);
        row.put("pass", pass);
        db.insert("User", null, row);
    }

    /**
     * A new MainActivity per call; setCurrentItem and the looper drain make the chosen page build
     * its content.
     */
    private static Activity page(int item) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
