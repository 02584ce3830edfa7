/*
 * Drives BackupActivity under Robolectric through its bottom navigation, confirming each action in
 * the dialog it opens. Export writes shuirun.json in the public Downloads directory as a JSON
 * array with one object per User row followed by one object of personal data from the "info"
 * preferences; import restores both and then finishes the screen and starts MainActivity. The
 * second test walks the failure cases of import, each of which only shows a toast. Both tests use
 * the real database helper and preferences, so they see exactly what the activity writes.
 */
package com.example.likang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("info", Context.MODE_PRIVATE);
    /**
     * Every preference key import is expected to restore, including the reminder keys that were
     * never stored before export.
     */
    private static final String[] KEYS = {"Sex", "Height", "Weight", "Cup", "BMI", "0", "1", "2", "3", "4",
            "5", "6", "7", "0t", "1t", "2t", "3t", "4t", "5t", "6t", "7t", "long", "00", "11", "00t", "11t"};

    @Test
    public void exportWritesRowsAndPersonalDataThatImportRestores() throws Exception {
        Calendar c = Calendar.getInstance();
        // Months are shifted by one and nothing is zero-padded, giving the same unpadded
        // year-month-day text the rows are keyed by.
        String today = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DATE);
        File downloads = mount();
        SQLiteDatabase db = db();
        db.insert("User", null, row("2020-1-2", 1800));
        db.insert("User", null, row(today, 1500));
        prefs.edit().putString("Sex", "女").putInt("Height", 165).putInt("Weight", 55).putInt("Cup", 250)
                .putString("BMI", "20.2").putInt("3", 800).putString("3t", "13:20").putInt("long", 30).commit();
        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();

        choose(backup, R.id.backup_output);
        assertEquals("导出成功", ShadowToast.getTextOfLatestToast());
        JSONArray json = new JSONArray(new String(Files.readAllBytes(new File(downloads, "shuirun.json").toPath())));
        // Two table rows plus the trailing personal data object.
        assertEquals(3, json.length());
        assertEquals("{\"date\":\"2020-1-2\",\"bmi\":\"20.2\",\"weight\":55,\"cup\":250,\"sport\":1,"
                + "\"goal\":2550,\"pass\":1800,\"score\":70}", json.getJSONObject(0).toString());
        assertEquals(today, json.getJSONObject(1).getString("date"));
        JSONObject info = json.getJSONObject(2);
        // Keys "0" and "11t" were never stored, so 420 and "21:00" are the values export filled in
        // when missing; 420 is 7 × 60 minutes.
        assertEquals("女 165 55 250 20.2 800 13:20 30 420 21:00", info.getString("Sex") + " " + info.getInt("Height")
                + " " + info.getInt("Weight") + " " + info.getInt("Cup") + " " + info.getString("BMI") + " "
                + info.getInt("3") + " " + info.getString("3t") + " " + info.getInt("long") + " "
                + info.getInt("0") + " " + info.getString("11t"));

        // Deleting one row and zeroing pass on the other checks that import both re-inserts
        // missing rows and overwrites existing ones.
        db.delete("User", "date=?", new String[]{"2020-1-2"});
        db.execSQL("update User set pass = 0");
        prefs.edit().clear().commit();
        choose(backup, R.id.backup_input);
        assertEquals(1800, pass(db, "2020-1-2"));
        assertEquals(1500, pass(db, today));
        for (String key : KEYS) {
            assertTrue(key, prefs.contains(key));
        }
        assertEquals("女", prefs.getString("Sex", ""));
        assertEquals(165, prefs.getInt("Height", 0));
        assertEquals("13:20", prefs.getString("3t", ""));
        assertEquals(420, prefs.getInt("0", 0));
        // A successful import finishes the screen and starts MainActivity so the restored data is
        // shown.
        assertTrue(backup.isFinishing());
        Intent next = shadowOf(backup).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void importWithoutStorageOrBackupFileOnlyToasts() throws Exception {
        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
        choose(backup, R.id.backup_input);
        assertEquals("内部存储设备不存在", ShadowToast.getTextOfLatestToast());
        File downloads = mount();
        choose(backup, R.id.backup_input);
        assertEquals("备份文件不存在", ShadowToast.getTextOfLatestToast());
        downloads.mkdirs();
        Files.write(new File(downloads, "shuirun.json").toPath(), "[".getBytes());
        choose(backup, R.id.backup_input);
        assertEquals("备份文件读取失败", ShadowToast.getTextOfLatestToast());
        // None of the failures may finish the screen or start another one.
        assertFalse(backup.isFinishing());
        assertNull(shadowOf(backup).getNextStartedActivity());
    }

    /** A device reports its storage mounted; Robolectric only once told, for the file's own volume too. */
    private static File mount() {
        // Reports the external storage mounted both in general and for the Downloads directory's
        // own volume; the directory itself may still not exist, which the second test creates with
        // mkdirs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        ShadowEnvironment.setExternalStorageState(downloads, Environment.MEDIA_MOUNTED);
        return downloads;
    }

    /**
     * Selecting the navigation item opens a confirmation dialog; after clicking OK the main looper
     * is drained so posted work and toasts complete before the caller checks them.
     */
    private static void choose(BackupActivity backup, int item) {
        ((BottomNavigationView) backup.findViewById(R.id.backup_bnv)).setSelectedItemId(item);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the click the dialog must be dismissed.
        assertFalse(dialog.isShowing());
    }

    private SQLiteDatabase db() {
        // Same database name and version 1 as the app uses, so the test reads and writes the app's
        // own User table.
        return new MyDatabaseHelper(app, "User.db", null, 1).getWritableDatabase();
    }

    private static ContentValues row(String date, int pass) {
        ContentValues row = new ContentValues();
        row.put("date", date);
        row.put("bmi", "20.2");
        row.put("weight", 55);
        row.put("cup", 250);
        row.put("sport", 1);
        row.put("goal", 2550);
        row.put("pass", pass);
        row.put("score", 70);
        return row;
    }

    private static int pass(SQLiteDatabase db, String date) {
        // try-with-resources closes the cursor; the assertion names the date when no row matches
        // it.
        try (Cursor cursor = db.rawQuery("select pass from User where date=?", new String[]{date})) {
            assertTrue(date, cursor.moveToFirst());
            return cursor.getInt(0);
        }
    }
}
