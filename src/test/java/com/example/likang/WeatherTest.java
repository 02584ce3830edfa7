/*
 * Checks how the relative humidity reported for the station near a GPS fix changes the day page's
 * water goal. Before each test, LocationHelper's static fields are reset by reflection so that one
 * test's location manager, listener and fix state do not carry into the next. The same step also
 * stores the person and a 300 ml cup through DayTest helpers. startAt grants location, builds
 * MainActivity and then feeds a fix through the shadow location manager, while click and text
 * drive and read the page by view id.
 */
package com.example.likang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import interfaces.heweather.com.interfacesmodule.location.LocationHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeatherTest.ShadowLocationManagerForTarget28.class)
public class WeatherTest {
    /** As a device does for an app that targets SDK 28, lets addGpsStatusListener through. */
    @Implements(LocationManager.class)
    public static class ShadowLocationManagerForTarget28 extends org.robolectric.shadows.ShadowLocationManager {
        @Implementation
        protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
            return true;
        }
    }

    private Activity activity;

    @Before
    public void resetLocationHelper() throws Exception {
        // Each row holds a field name and its starting value; the fields are static, so set is
        // given a null instance.
        Object[][] fields = {{"locationManager", null}, {"locationListener", null},
                {"firstFix", true}, {"gpsSignalGood", false}};
        for (Object[] f : fields) {
            Field field = LocationHelper.class.getDeclaredField((String) f[0]);
            field.setAccessible(true);
            field.set(null, f[1]);
        }
        DayTest.person();
        // Each fab_add click drinks this Cup amount of 300 ml, as the 400 ml total below shows
        // (300 + 100).
        DayTest.info().edit().putInt("Cup", 300).apply();
    }

    /** Starts the day page with location granted and a GPS fix (WGS-84) near the given station. */
    private void startAt(double lng, double lat) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DayTest.idle();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(lng);
        location.setLatitude(lat);
        location.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to listeners registered on the shadowed manager, and idle
        // then runs the work that the fix posted.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        DayTest.idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        DayTest.idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void atADryStationACupRaisesTheGoalBy30() {
        // At this fix the page shows 22%, and one 300 ml cup lifts the goal from 2000 to 2030 ml.
        startAt(87.61, 43.82);
        assertEquals("相对湿度：22%（乌鲁木齐）", text(R.id.day_tv_hum));
        click(R.id.fab_load);
        click(R.id.fab_add);
        assertEquals("今日目标：2030ml", text(R.id.day_goal));
    }

    @Test
    public void below40OnlyAManualAmountRaisesTheGoal() {
        startAt(116.40, 39.90);
        // At 35% a cup leaves the goal at 2000 ml, while a typed 100 ml lifts it to 2030 ml and
        // the drunk total to 300 + 100 = 400 ml.
        assertEquals("相对湿度：35%（北京）", text(R.id.day_tv_hum));
        click(R.id.fab_load);
        click(R.id.fab_add);
        assertEquals("今日目标：2000ml", text(R.id.day_goal));
        click(R.id.fab_load);
        click(R.id.fab_edit);
        ((EditText) activity.findViewById(R.id.day_et_edit)).setText("100");
        click(R.id.day_btn_edit);
        assertEquals("今日目标：2030ml", text(R.id.day_goal));
        assertEquals("已完成：400ml", text(R.id.day_pass));
    }

    @Test
    public void withoutLocationPermissionHumidityShowsTheFailure() {
        // No permission is granted here, so the humidity line shows the failure text.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DayTest.idle();
        assertEquals("相对湿度：获取失败，请检查定位权限、网络是否开启", text(R.id.day_tv_hum));
    }
}
