/*
 * Exercises the day and personal data pages of MainActivity under Robolectric. Helpers start the
 * activity, drain the main looper after every click, open the floating button menu to enter
 * amounts, and read today's User row straight from the database to check what the day page saved.
 * The expected figures follow a goal of weight × 40 ml plus 350 ml with sport, and a score of pass
 * / goal in percent capped at 100; person() stores weight 50 and cup 500, so the goal is 2000. The
 * personal data test shows a restart picking up the new BMI and goal.
 */
package com.example.likang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DayTest {
    private Activity activity;

    /**
     * Package-visible so other tests can share the same preferences and helpers.
     */
    static SharedPreferences info() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("info", Context.MODE_PRIVATE);
    }

    /** Personal data as PersonFragment leaves it: goal 50 × 40 = 2000, cup 500. */
    static void person() {
        // apply updates the in-memory preferences at once, so an activity started right after
        // reads these values.
        info().edit().putString("Sex", "男").putInt("Weight", 50).putInt("Cup", 500)
                .putString("BMI", "20.0").apply();
    }

    private void start(Intent intent) {
        // setup runs the activity through create, start and resume; draining the looper lets the
        // pages finish their posted work.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Opens the button menu, picks the action, types the amount and confirms it through the edit
     * dialog's button.
     */
    private void enter(int fab, String amount) {
        click(R.id.fab_load);
        click(fab);
        ((EditText) activity.findViewById(R.id.day_et_edit)).setText(amount);
        click(R.id.day_btn_edit);
    }

    private void assertDay(int pass, int score, int colour) {
        assertEquals("已完成：" + pass + "ml", text(R.id.day_pass));
        assertEquals(String.valueOf(score), text(R.id.day_score));
        ImageView ring = activity.findViewById(R.id.day_radius);
        // The ring is a plain ColorDrawable whose colour marks the score band.
        assertEquals(activity.getColor(colour), ((ColorDrawable) ring.getDrawable()).getColor());
    }

    /** Today's row: sport, goal, pass, score. */
    private int[] row() {
        Calendar c = Calendar.getInstance();
        // Unpadded year-month-day, the same key the day page saves today's row under.
        String date = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
        SQLiteDatabase db = new MyDatabaseHelper(activity, "User.db", null, 1).getReadableDatabase();
        try (Cursor cursor = db.rawQuery("select sport, goal, pass, score from User where date=?", new String[]{date})) {
            assertTrue("today's row saved", cursor.moveToFirst());
            return new int[]{cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3)};
        } finally {
            db.close();
        }
    }

    @Test
    public void savingPersonalDataGivesBmiAndTheDayPageItsClassAndGoal() {
        start(null);
        shadowOf(activity).clearNextStartedActivities(); // the permission request
        ViewPager pager = activity.findViewById(R.id.main_viewpager);
        // Page 1 is the personal data page.
        pager.setCurrentItem(1);
        idle();
        ((RadioButton) activity.findViewById(R.id.person_rb_male)).setChecked(true);
        ((EditText) activity.findViewById(R.id.person_et_height)).setText("170");
        ((EditText) activity.findViewById(R.id.person_et_cup)).setText("300");
        click(R.id.person_btn_save);
        // Weight is still empty, so saving is refused: a toast, no BMI stored, no restart and the
        // screen stays open.
        assertEquals("请填写完整的个人数据", ShadowToast.getTextOfLatestToast());
        assertFalse(info().contains("BMI"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.person_et_weight)).setText("65");
        click(R.id.person_btn_save);
        // 65 kg at 170 cm rounds to 22.5, and the restarted day page shows a goal of 65 × 40 =
        // 2600.
        assertEquals("22.5", info().getString("BMI", null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        start(next);
        assertEquals("BMI指数：22.5 （正常）", text(R.id.day_tv_bmi));
        assertEquals("今日目标：2600ml", text(R.id.day_goal));
    }

    @Test
    public void drinkingACupAddsTheCupSavesTodaysRowAndMovesTheIntervalReminder() {
        person();
        // Mode 2 is the interval reminder, here every 30 minutes, so a drink should move the next
        // reminder.
        info().edit().putInt("notify", 2).putInt("long", 30).apply();
        start(null);
        Calendar c = Calendar.getInstance();
        // Minutes since midnight plus the interval; the saved target may be one minute later if
        // the clock turns over during the clicks.
        int before = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE) + 30;
        click(R.id.fab_load);
        click(R.id.fab_add);
        // One cup of 500 against a goal of 2000 is 25 percent.
        assertDay(500, 25, R.color.day_radius_25);
        // Sport 0, goal 2000, pass 500, score 25.
        assertArrayEquals(new int[]{0, 2000, 500, 25}, row());
        int next = info().getInt("notify1_time", -1);
        assertTrue(next >= before && next <= before + 1);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // After moving the reminder the day page starts NotifyService.
        assertEquals(NotifyService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void subtractingLowersTheAmountNotBelowZeroAndAnEmptyAmountChangesNothing() {
        person();
        start(null);
        click(R.id.fab_load);
        click(R.id.fab_add);
        // An empty amount leaves 500; subtracting 600 from 500 stops at 0 rather than going
        // negative.
        enter(R.id.fab_cancel, "");
        assertDay(500, 25, R.color.day_radius_25);
        enter(R.id.fab_cancel, "600");
        assertDay(0, 0, R.color.day_radius_0);
        assertEquals(0, row()[2]);
    }

    @Test
    public void sportRaisesTheGoalBy350AndTheRowKeepsIt() {
        person();
        start(null);
        click(R.id.fab_load);
        click(R.id.fab_sport);
        // Sport adds 350 to the 2000 goal.
        assertEquals("今日目标：2350ml", text(R.id.day_goal));
        int[] row = row();
        assertEquals(1, row[0]);
        assertEquals(2350, row[1]);
    }

    @Test
    public void aManualAmountAddsItCappingTheScoreAt100() {
        person();
        start(null);
        enter(R.id.fab_edit, "2500");
        // 2500 of 2000 is 125 percent, shown and stored as 100.
        assertDay(2500, 100, R.color.day_radius_100);
        assertArrayEquals(new int[]{0, 2000, 2500, 100}, row());
    }

    @Test
    public void withoutPersonalDataLoadOnlyAsksForIt() {
        start(null);
        // Counting toasts proves the click showed exactly one, not just that one exists.
        int toasts = ShadowToast.shownToastCount();
        click(R.id.fab_load);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("请左滑添加个人数据", ShadowToast.getTextOfLatestToast());
        for (int id : new int[]{R.id.fab_add, R.id.fab_cancel, R.id.fab_sport, R.id.fab_edit}) {
            assertNotEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }
}
