/*
 * Covers NotifyActivity's two settings pages and NotifyService, which share the "info"
 * preferences. "notify" is the mode: 0 off, 1 timed, 2 interval; timed slot i keeps minutes since
 * midnight under "i" and its text under "it", and the interval page keeps its window under "00"
 * and "11", the interval under "long" and the next target under "notify1_time". The service tests
 * preset these keys, start the service, wait for the alarm its own thread sets, and check the
 * posted reminder with id 1 and the alarm's trigger time. Times are minutes since midnight, so
 * tests wait for a fresh minute to keep the service's clock and theirs in the same minute.
 */
package com.example.likang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotifyTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences pref = app.getSharedPreferences("info", Context.MODE_PRIVATE);

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Minutes since midnight, the unit every stored time uses.
     */
    private static int now() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    /** Waits (bounded) until at least 10 s remain in the current minute. */
    private static void awaitFreshMinute() throws InterruptedException {
        // Sleeps only while the second is 50 or more, at most 110 × 100 ms = 11 s, which always
        // reaches the next minute.
        for (int i = 0; i < 110 && Calendar.getInstance().get(Calendar.SECOND) >= 50; i++) {
            Thread.sleep(100);
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 100 × 50 ms = 5 s; the final check fails with a message if the condition
        // never became true.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue("service thread did not finish in 5 s", done.getAsBoolean());
    }

    private static void pickTime(NotifyActivity activity, int viewId, int hour, int minute) {
        activity.findViewById(viewId).performClick();
        idle();
        // Clicking the row opens a TimePickerDialog; pressing its positive button delivers the
        // updated time to the page.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String text(NotifyActivity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /**
     * getNextStartedService removes the intent it returns, so each call sees a later start or
     * null.
     */
    private String startedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private String stoppedService() {
        Intent intent = shadowOf(app).getNextStoppedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void timedRemindersToggleTheServiceAndStoreEachPickedTime() {
        // Mode 1 is preset so the page opens in the on state.
        pref.edit().putInt("notify", 1).apply();
        NotifyActivity activity = Robolectric.buildActivity(NotifyActivity.class).setup().get();
        idle();
        assertEquals("定时通知已开启，点击关闭", text(activity, R.id.notify0_cv_text_text));

        // Each click flips the mode between 0 and 1 and stops or starts NotifyService to match.
        activity.findViewById(R.id.notify0_cv_text).performClick();
        assertEquals(0, pref.getInt("notify", -1));
        assertEquals("定时通知已关闭，点击开启", text(activity, R.id.notify0_cv_text_text));
        assertEquals(NotifyService.class.getName(), stoppedService());
        activity.findViewById(R.id.notify0_cv_text).performClick();
        assertEquals(1, pref.getInt("notify", -1));
        assertEquals("定时通知已开启，点击关闭", text(activity, R.id.notify0_cv_text_text));
        assertEquals(NotifyService.class.getName(), startedService());

        // Each of the eight rows writes its own keys: slot i gets (7 + i):0i.
        for (int i = 0; i < 8; i++) {
            // Row and text ids are looked up by name: for i = 3, notify0_rl_3 and notify0_tv_33,
            // and 10:03 is stored as 603 under "3" and "10:03" under "3t".
            int row = activity.getResources().getIdentifier("notify0_rl_" + i, "id", app.getPackageName());
            int tv = activity.getResources().getIdentifier("notify0_tv_" + i + i, "id", app.getPackageName());
            pickTime(activity, row, 7 + i, i);
            String shown = String.format("%02d:%02d", 7 + i, i);
            assertEquals((7 + i) * 60 + i, pref.getInt(String.valueOf(i), -1));
            assertEquals(shown, pref.getString(i + "t", null));
            assertEquals(shown, text(activity, tv));
        }
    }

    @Test
    public void intervalRemindersToggleStoreTheWindowAndOkOpensMain() {
        NotifyActivity activity = Robolectric.buildActivity(NotifyActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.notify_viewpager)).setCurrentItem(1);
        idle();
        EditText interval = activity.findViewById(R.id.notify1_et_0);

        interval.setText("30");
        // The click is bracketed by two readings because the minute may change in between, so
        // either one plus 30 is accepted.
        int before = now();
        activity.findViewById(R.id.notify1_cv_text).performClick();
        int after = now();
        assertEquals(2, pref.getInt("notify", -1));
        assertEquals("延时通知已开启，点击关闭", text(activity, R.id.notify1_cv_text_text));
        assertEquals(30, pref.getInt("long", -1));
        int target = pref.getInt("notify1_time", -1);
        assertTrue(target == before + 30 || target == after + 30);
        assertEquals(NotifyService.class.getName(), startedService());
        activity.findViewById(R.id.notify1_cv_text).performClick();
        assertEquals(0, pref.getInt("notify", -1));
        assertEquals("延时通知已关闭，点击开启", text(activity, R.id.notify1_cv_text_text));
        assertEquals(NotifyService.class.getName(), stoppedService());

        // 8:05 is stored as 8 × 60 + 5 = 485, 21:30 as 1290.
        pickTime(activity, R.id.notify1_tv_2, 8, 5);
        assertEquals(485, pref.getInt("00", -1));
        assertEquals("08:05", pref.getString("00t", null));
        assertEquals("08:05", text(activity, R.id.notify1_tv_2));
        pickTime(activity, R.id.notify1_tv_4, 21, 30);
        assertEquals(1290, pref.getInt("11", -1));
        assertEquals("21:30", pref.getString("11t", null));
        assertEquals("21:30", text(activity, R.id.notify1_tv_4));

        // OK re-reads the interval, saves it, moves the target to now plus 60, starts MainActivity
        // and finishes.
        interval.setText("60");
        before = now();
        activity.findViewById(R.id.notify1_btn_ok).performClick();
        after = now();
        assertEquals(60, pref.getInt("long", -1));
        target = pref.getInt("notify1_time", -1);
        assertTrue(target == before + 60 || target == after + 60);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAWholeIntervalTheReminderStaysOffAndOkStaysOpen() {
        NotifyActivity activity = Robolectric.buildActivity(NotifyActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.notify_viewpager)).setCurrentItem(1);
        idle();
        ((EditText) activity.findViewById(R.id.notify1_et_0)).setText("");
        activity.findViewById(R.id.notify1_cv_text).performClick();
        assertEquals("请填写提醒间隔（分钟）", ShadowToast.getTextOfLatestToast());
        assertEquals("延时通知已关闭，点击开启", text(activity, R.id.notify1_cv_text_text));
        assertFalse(pref.contains("notify"));
        assertNull(startedService());
        activity.findViewById(R.id.notify1_btn_ok).performClick();
        // OK also refuses without an interval and keeps the screen open.
        assertFalse(pref.contains("long"));
        assertFalse(activity.isFinishing());
    }

    /** Starts NotifyService once and waits until its thread has set the alarm. */
    private ShadowAlarmManager.ScheduledAlarm runServiceUntilAlarm() throws InterruptedException {
        // startCommand with flags 0 and start id 1; the service must have gone to the foreground
        // with a notification id other than 0.
        NotifyService service = Robolectric.buildService(NotifyService.class).create().startCommand(0, 1).get();
        assertNotEquals("foreground", 0, shadowOf(service).getLastForegroundNotificationId());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The alarm is set from the service's own thread, so it is polled for rather than read at
        // once.
        await(() -> alarms.peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm uses elapsed time, so trigger times below are exact sums over
        // SystemClock.elapsedRealtime().
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        return alarm;
    }

    private Notification postedReminder() {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        assertNotNull("no reminder posted", n);
        return n;
    }

    @Test
    public void timedModePostsAtASetMinuteAndSchedulesTheNextTime() throws InterruptedException {
        awaitFreshMinute();
        int now = now();
        SharedPreferences.Editor editor = pref.edit().putInt("notify", 1);
        for (int i = 0; i < 8; i++) {
            // Slot 0 equals now, so a reminder is posted, and slot 1 is one minute on, so the
            // alarm waits 60 000 ms.
            editor.putInt(String.valueOf(i), now + i);
        }
        editor.apply();
        ShadowAlarmManager.ScheduledAlarm alarm = runServiceUntilAlarm();
        assertEquals("水润提示您：该喝水啦", postedReminder().extras.getCharSequence(Notification.EXTRA_TEXT));
        assertEquals(SystemClock.elapsedRealtime() + 60_000, alarm.getTriggerAtMs());
    }

    @Test
    public void intervalModePostsAtTheTargetAndMovesItByTheInterval() throws InterruptedException {
        awaitFreshMinute();
        int now = now();
        // The window runs from ten minutes ago to two hours ahead and the target is now, so the
        // reminder is posted and the target moves on by the 30-minute interval.
        pref.edit().putInt("notify", 2).putInt("00", now - 10).putInt("11", now + 120)
                .putInt("long", 30).putInt("notify1_time", now).apply();
        ShadowAlarmManager.ScheduledAlarm alarm = runServiceUntilAlarm();
        assertEquals("水润提示您：该喝水啦", postedReminder().extras.getCharSequence(Notification.EXTRA_TEXT));
        assertEquals(now + 30, pref.getInt("notify1_time", -1));
        // The alarm waits the full interval, 30 × 60 000 ms.
        assertEquals(SystemClock.elapsedRealtime() + 30 * 60_000, alarm.getTriggerAtMs());
    }

    @Test
    public void intervalModePostsALateTargetAndRestartsOneLeftPastTheWindow() throws InterruptedException {
        awaitFreshMinute();
        int now = now();
        // A target one minute late still posts, and the new target counts from now, giving now +
        // 30 rather than now + 29.
        pref.edit().putInt("notify", 2).putInt("00", now - 10).putInt("11", now + 120)
                .putInt("long", 30).putInt("notify1_time", now - 1).apply();
        runServiceUntilAlarm();
        postedReminder();
        assertEquals(now + 30, pref.getInt("notify1_time", -1));

        // Past the window's end (one hour before "11"), as the last target of a day is.
        pref.edit().putInt("notify1_time", now + 90).apply();
        assertEquals(SystemClock.elapsedRealtime() + 30 * 60_000L, runServiceUntilAlarm().getTriggerAtMs());
        assertEquals(now + 30, pref.getInt("notify1_time", -1));
    }

    @Test
    public void serviceWaitsWithoutPostingBeforeTheNextReminder() throws InterruptedException {
        awaitFreshMinute();
        int now = now();
        SharedPreferences.Editor editor = pref.edit().putInt("notify", 1);
        for (int i = 0; i < 8; i++) {
            // All eight slots lie in the last eight minutes, so none is due now.
            editor.putInt(String.valueOf(i), now - 8 + i);
        }
        editor.apply();
        // Past the last time of the day: wait for tomorrow's first, 1440 - now + (now - 8).
        assertEquals(SystemClock.elapsedRealtime() + 1432 * 60_000L, runServiceUntilAlarm().getTriggerAtMs());

        // A target 20 minutes ahead inside the window: the alarm waits for it, the target stays
        // put and nothing is posted.
        pref.edit().putInt("notify", 2).putInt("00", now - 10).putInt("11", now + 120)
                .putInt("long", 30).putInt("notify1_time", now + 20).apply();
        assertEquals(SystemClock.elapsedRealtime() + 20 * 60_000L, runServiceUntilAlarm().getTriggerAtMs());
        assertEquals(now + 20, pref.getInt("notify1_time", -1));
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
    }

    @Test
    public void serviceStopsInModeZeroAndIsRestartedOnlyWhileRemindersAreOn() throws InterruptedException {
        // The preferences hold no mode yet, so the service stops itself, and destroying it must
        // not start it again.
        ServiceController<NotifyService> off = Robolectric.buildService(NotifyService.class).create();
        off.startCommand(0, 1);
        await(() -> shadowOf(off.get()).isStoppedBySelf());
        off.destroy();
        idle();
        assertNull(startedService());

        // With mode 1 set, destroying the service starts it again.
        pref.edit().putInt("notify", 1).apply();
        Robolectric.buildService(NotifyService.class).create().destroy();
        idle();
        assertEquals(NotifyService.class.getName(), startedService());
    }
}
