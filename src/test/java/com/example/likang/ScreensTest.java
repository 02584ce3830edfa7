/*
 * Drives the app's screens under Robolectric, building each activity through start, which runs its
 * lifecycle and then drains the main looper so that posted work has run before any assertion. The
 * tests check the status bar colour against the theme saved under the "theme" key of the "info"
 * preferences. They follow a theme swatch click through to the restart of MainActivity, pick a
 * phone system from the bottom sheet on the wear screen, and walk the options menu to each screen
 * and back. A test can keep an activity it built earlier and check later that an action finished
 * it.
 */
package com.example.likang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The application context supplies the colours and strings used as expected values, and it
     * writes the same preferences the app reads.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void startsInTheSavedThemeOnTheDayPage() {
        MainActivity main = start(MainActivity.class, null);
        assertEquals(app.getColor(R.color.colorPrimary), main.getWindow().getStatusBarColor());
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        assertEquals(0, pager.getCurrentItem());
        // The day page is item 0 of the pager's adapter, the page shown at position 0.
        View day = ((MainActivity.PageAdapter) pager.getAdapter()).getItem(0).getView();
        assertTrue(day.findViewById(R.id.day_goal).isShown());

        // commit writes synchronously, so the MainActivity built next already reads the teal theme
        // when it is created.
        app.getSharedPreferences("info", Context.MODE_PRIVATE).edit()
                .putInt("theme", R.style.AppThemeTeal).commit();
        main = start(MainActivity.class, null);
        assertEquals(app.getColor(R.color.colorTeal500), main.getWindow().getStatusBarColor());
    }

    @Test
    public void aSwatchSavesItsThemeAndRestartsMainInIt() {
        MainActivity oldMain = start(MainActivity.class, null);
        ThemeActivity theme = start(ThemeActivity.class, null);
        theme.findViewById(R.id.theme_red).performClick();
        // Without idle, the click's posted work would not have run, so neither the saved theme nor
        // the finish calls would be visible yet.
        idle();
        assertEquals(R.style.AppThemeRed,
                app.getSharedPreferences("info", Context.MODE_PRIVATE).getInt("theme", 0));
        // The main screen started before the swatch click and the theme screen must both be
        // finishing, and the intent the theme screen fired is used to build the new main screen.
        assertTrue(oldMain.isFinishing());
        assertTrue(theme.isFinishing());
        Intent next = shadowOf(theme).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = start(MainActivity.class, next);
        assertEquals(app.getColor(R.color.colorRed500), main.getWindow().getStatusBarColor());
    }

    @Test
    public void aPhoneSystemFromTheSheetShowsItsKeepAliveSteps() {
        WearActivity wear = start(WearActivity.class, null);
        wear.findViewById(R.id.wear_btn_select).performClick();
        idle();
        // getLatestDialog returns the last dialog shown, here the sheet opened by the select
        // button.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog);
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.wear_dialog_tv_emui).performClick();
        idle();
        assertFalse(sheet.isShowing());
        // views and texts pair by index: each view must show the EMUI string at the same position.
        int[] views = {R.id.wear_tv_ui_name, R.id.wear_tv_restart1, R.id.wear_tv_battery1, R.id.wear_tv_lock1};
        int[] texts = {R.string.wear_tv_ui_name_emui, R.string.wear_tv_restart1_emui,
                R.string.wear_tv_battery1_emui, R.string.wear_tv_lock1_emui};
        for (int i = 0; i < views.length; i++) {
            assertEquals(app.getString(texts[i]), ((TextView) wear.findViewById(views[i])).getText().toString());
        }
    }

    @Test
    public void theMenuOpensEachScreenAndItsUpArrowClosesIt() {
        MainActivity main = start(MainActivity.class, null);
        int[] items = {R.id.main_notify, R.id.main_theme, R.id.main_backup, R.id.main_wear};
        Class<?>[] screens = {NotifyActivity.class, ThemeActivity.class, BackupActivity.class, WearActivity.class};
        for (int i = 0; i < items.length; i++) {
            // The activity that the menu item starts is only recorded by the shadow, not launched,
            // so the test reads its intent back and builds the screen itself.
            shadowOf(main).clickMenuItem(items[i]);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            Activity screen = start(screens[i].asSubclass(Activity.class), intent);
            // android.R.id.home is the up arrow, and the screen's simple name labels the assertion
            // if it fails.
            shadowOf(screen).clickMenuItem(android.R.id.home);
            assertTrue(screens[i].getSimpleName(), screen.isFinishing());
        }
    }

    /**
     * setup runs create through resume and makes the window visible, and idle then runs whatever
     * those steps posted.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Runs every task already queued on the main looper, such as click handlers and dialog
        // work, before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
