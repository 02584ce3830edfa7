/*
 * Shows the reminder settings: the status bar takes the theme's primary colour, the toolbar
 * becomes the action bar with an up arrow and no title, and a ViewPager built with
 * MainActivity.PageAdapter shows Notify0Fragment at index 0 and Notify1Fragment at index 1. The up
 * arrow finishes the screen and returns to whatever started it.
 */
package com.example.likang;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;

/**
 * The reminder settings: timed reminders on the first page, interval reminders on the second.
 */
public class NotifyActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify);
        //更改状态栏颜色
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        getWindow().setStatusBarColor(typedValue.data);
        //添加 toolbar 并添加返回按钮
        Toolbar toolbar = findViewById(R.id.notify_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when no action bar is set, so the up arrow and title
        // changes are guarded.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        ViewPager viewPager = findViewById(R.id.notify_viewpager);
        viewPager.setAdapter(new MainActivity.PageAdapter(getSupportFragmentManager(),
                new Notify0Fragment(), new Notify1Fragment()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for any item, so items other than the up arrow are consumed without doing
        // anything.
        return true;
    }
}
