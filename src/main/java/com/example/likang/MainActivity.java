/*
 * Builds the start screen: it tints the status bar with the theme's primary colour, installs the
 * toolbar as action bar and fills a ViewPager with four fragments, so page 0 is the day page, 1
 * the personal data page, 2 the week page and 3 the month page; the tests open pages by these
 * indexes. It then requests, in one call, whichever of four location and storage permissions are
 * not yet granted. The options menu starts one of four other screens. PageAdapter is nested here
 * and reused by NotifyActivity for its own pages.
 */
package com.example.likang;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: the day page, the personal data page left of it, then the week and month pages.
 */
public class MainActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //更改状态栏颜色
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true the attribute is followed to its final colour, so typedValue.data
        // holds the ARGB int that setStatusBarColor expects.
        getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        getWindow().setStatusBarColor(typedValue.data);
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);

        ViewPager viewPager = findViewById(R.id.main_viewpager);
        // The argument order fixes the page indexes, so inserting or moving a fragment here shifts
        // every page that code or tests select by number.
        viewPager.setAdapter(new PageAdapter(getSupportFragmentManager(),
                new DayFragment(), new PersonFragment(), new WeekFragment(), new MonthFragment()));

        // LocationHelper needs location, BackupActivity the storage.
        List<String> missing = new ArrayList<>();
        for (String permission : new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}) {
            // Only permissions not yet granted are collected, so a fully granted device skips the
            // request below.
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            // The request is made only when something is missing, so it never asks for an empty
            // array; request code 1 identifies it to any result callback.
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 1);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.main_notify:
                startActivity(new Intent(this, NotifyActivity.class));
                break;
            case R.id.main_theme:
                startActivity(new Intent(this, ThemeActivity.class));
                break;
            case R.id.main_backup:
                startActivity(new Intent(this, BackupActivity.class));
                break;
            case R.id.main_wear:
                startActivity(new Intent(this, WearActivity.class));
                break;
            default:
                break;
        }
        // Returns true for every item, including ids not in the switch, so each menu event counts
        // as handled.
        return true;
    }

    /**
     * The pages of a ViewPager, in the order given.
     */
    static class PageAdapter extends FragmentPagerAdapter {
        /**
         * The same fragment instances are kept for the adapter's lifetime, and getItem hands back
         * these objects rather than creating new ones.
         */
        private final Fragment[] pages;

        PageAdapter(FragmentManager fragmentManager, Fragment... pages) {
            super(fragmentManager);
            this.pages = pages;
        }

        @Override
        public Fragment getItem(int position) {
            // ViewPager asks only for positions below getCount, so the index always stays inside
            // the array.
            return pages[position];
        }

        @Override
        public int getCount() {
            return pages.length;
        }
    }
}
