/*
 * Base for the app's activities. On creation each one passes itself to ActivityCollector and
 * applies the theme stored under "theme" in the "info" preferences; on destruction it removes
 * itself from the collector.
 */
package com.example.likang;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public abstract class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("水润", getClass().getSimpleName());
        ActivityCollector.addActivity(this);
        SharedPreferences prefs=getSharedPreferences("info", Context.MODE_PRIVATE);
        // Runs before any subclass calls setContentView, so the stored theme applies to its
        // layout. AppTheme is used when none is stored.
        setTheme(prefs.getInt("theme",R.style.AppTheme));
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
        Log.d("水润", getClass().getSimpleName()+"已销毁");
    }
}
