/*
 * Lets the user pick one of twenty colour themes and restarts the app's main screen with it.
 * onCreate tints the status bar from the current theme's colorPrimary and sets up the toolbar,
 * then initView attaches this activity as click listener to every colour button. onClick runs the
 * ActivityCollector calls, stores the chosen style resource id under key "theme" in the private
 * "info" preferences, recolours the status bar and toolbar, then starts MainActivity and finishes
 * itself. The toolbar field is shared between onCreate, which fills it, and onClick, which
 * repaints it.
 */
package com.example.likang;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;

public class ThemeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Kept as a field rather than a local so onClick can repaint it with the newly chosen colour;
     * it is set in onCreate before any click can arrive.
     */
    Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);

        /**
         * 获取主题属性，调整状态栏颜色
         */
        TypedValue typedValue = new TypedValue();
        // Passing true resolves references, so data ends up holding the final colour value of
        // colorPrimary for whichever theme is applied to this activity right now.
        getTheme().resolveAttribute(R.attr.colorPrimary,typedValue,true);
        getWindow().setStatusBarColor(typedValue.data);

        //添加 toolbar 并添加返回按钮
        toolbar = findViewById(R.id.theme_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, so the Up button and title settings are only
        // applied when a bar exists.
        if(actionBar!=null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Only the back arrow is shown in the toolbar; the title text is hidden.
            actionBar.setDisplayShowTitleEnabled(false);
        }

        initView();
    }

    private void initView() {
        // Each button id must exist in activity_theme, otherwise the matching setOnClickListener
        // call below throws a NullPointerException.
        FloatingActionButton theme_red = findViewById(R.id.theme_red);
        FloatingActionButton theme_pink = findViewById(R.id.theme_pink);
        FloatingActionButton theme_purple = findViewById(R.id.theme_purple);
        FloatingActionButton theme_deepPurple = findViewById(R.id.theme_deepPurple);
        FloatingActionButton theme_indigo = findViewById(R.id.theme_indigo);
        FloatingActionButton theme_blue = findViewById(R.id.theme_blue);
        FloatingActionButton theme_lightBlue = findViewById(R.id.theme_lightBlue);
        FloatingActionButton theme_cyan = findViewById(R.id.theme_cyan);
        FloatingActionButton theme_teal = findViewById(R.id.theme_teal);
        FloatingActionButton theme_green = findViewById(R.id.theme_green);
        FloatingActionButton theme_lightGreen = findViewById(R.id.theme_lightGreen);
        FloatingActionButton theme_lime = findViewById(R.id.theme_lime);
        FloatingActionButton theme_yellow = findViewById(R.id.theme_yellow);
        FloatingActionButton theme_amber = findViewById(R.id.theme_amber);
        FloatingActionButton theme_orange = findViewById(R.id.theme_orange);
        FloatingActionButton theme_deepOrange = findViewById(R.id.theme_deepOrange);
        FloatingActionButton theme_brown = findViewById(R.id.theme_brown);
        FloatingActionButton theme_grey = findViewById(R.id.theme_grey);
        FloatingActionButton theme_blueGrey = findViewById(R.id.theme_blueGrey);
        FloatingActionButton theme_main = findViewById(R.id.theme_main);
        // All twenty buttons share this activity as listener, so onClick tells them apart only by
        // view id; a new colour button needs both a line here and a case in onClick.
        theme_red.setOnClickListener(this);
        theme_pink.setOnClickListener(this);
        theme_purple.setOnClickListener(this);
        theme_deepPurple.setOnClickListener(this);
        theme_indigo.setOnClickListener(this);
        theme_blue.setOnClickListener(this);
        theme_lightBlue.setOnClickListener(this);
        theme_cyan.setOnClickListener(this);
        theme_teal.setOnClickListener(this);
        theme_green.setOnClickListener(this);
        theme_lightGreen.setOnClickListener(this);
        theme_lime.setOnClickListener(this);
        theme_yellow.setOnClickListener(this);
        theme_amber.setOnClickListener(this);
        theme_orange.setOnClickListener(this);
        theme_deepOrange.setOnClickListener(this);
        theme_brown.setOnClickListener(this);
        theme_grey.setOnClickListener(this);
        theme_blueGrey.setOnClickListener(this);
        theme_main.setOnClickListener(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up (android.R.id.home) closes this screen; every other item falls through to default.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            default :
                break;
        }
        // Returns true for every item, including ones it ignores, so the menu event is always
        // reported as handled.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Runs before the new theme is stored; whatever else happens, this activity still finishes
        // itself at the end of this method.
        ActivityCollector.saveActivity(ThemeActivity.this);
        ActivityCollector.finishAll();
        // Edits go to the private "info" preferences; nothing is written until apply() after the
        // switch.
        SharedPreferences.Editor prefs = getSharedPreferences("info",MODE_PRIVATE).edit();
        // Each case stores a style id under "theme" and paints the status bar and toolbar in the
        // matching colour; for example, tapping theme_blue stores R.style.AppThemeBlue and uses
        // colorBlue500 for both. A click from a view with no matching case stores nothing, but the
        // activity still restarts MainActivity.
        switch (v.getId()){
            case R.id.theme_red:
                prefs.putInt("theme",R.style.AppThemeRed);
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorRed500));
                toolbar.setBackgroundColor(getResources().getColor(R.color.colorRed500));
                break;
            case R.id.theme_pink:
                prefs.putInt("theme",R.style.AppThemePink);
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPink500));
                toolbar.setBackgroundColor(getResources().getColor(R.color.colorPink500));
                break;
            case R.id.theme_purple:
                prefs.putInt("theme",R.style.AppThemePurple);
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPurple500));
                toolbar.setBackgroundColor(getResources().getColor(R.color.colorPurple500));
                break;
            case R.id.theme_deepPurple:
                prefs.putInt("theme",R.style.AppThemeDeepPurple);
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorDeepPurple500));
                toolbar.setBackgroundColor(getResources().getColor(R.color.colorDeepPurple500));
                break;
            case R.id.theme_indigo:
                prefs.putInt("theme",R.style.AppThemeIndigo);
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorIndigo500));
                toolbar.setBackgroundColor(getResources().getColor(R.color.colorIndigo500));
                break;
            case R.id.theme_blue:
                prefs.putInt("theme",R.style.AppThemeBlue);
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorBlue500));
                toolbar.setBackgroundColor(getResources().getColor(R.color.colorBlue500));
                break;
            case R.id.theme_lightBlue:
                prefs.putInt("theme",R.style.AppThemeLighBlue);
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorLightBlue500));
                toolbar.setBackgroundColor(getResources().getColor(R.color.colorLightBlue500));
                break;
            case R.id.theme_cyan:
                prefs.putInt("theme",R.style.AppThemeCyan);
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorCyan500));
                toolbar.setBackgroundColor(getResources().getColor(R.color.colorCyan500));
                break;
            case R.id.theme_teal:
                prefs.putInt("theme",R.style.AppThemeTeal);
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorTeal500));
                toolbar.setBackgroundColor(getResources().getColor(R.color.colorTeal500));
                break;
            case R.id.theme_green:
                prefs.putInt("theme",R.style.AppThemeGreen);
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorGreen500));
                toolbar.setBackgroundColor(getResources().getColor(R.color.colorGreen500));
                break;
            case R.id.theme_lightGreen:
                prefs.putInt("theme",R.style.AppThemeLightGreen);
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorLightGreen500));
                toolbar.setBackgroundColor(getResources().getColor(R.color.colorLightGreen500));
                break;
            case R.id.theme_lime:
                prefs.putInt("theme",R.style.AppThemeLime);
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorLime500));
                toolbar.setBackgroundColor(getResources().getColor(R.color.colorLime500));
                break;
            case R.id.theme_yellow:
                prefs.putInt("theme",R.style.AppThemeYellow);
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorYellow500));
                toolbar.setBackgroundColor(getResources().getColor(R.color.colorYellow500));
                break;
            case R.id.theme_amber:
                prefs.putInt("theme",R.style.AppThemeAmber);
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorAmber500));
                toolbar.setBackgroundColor(getResources().getColor(R.color.colorAmber500));
                break;
            case R.id.theme_orange:
                prefs.putInt("theme",R.style.AppThemeOrange);
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorOrange500));
                toolbar.setBackgroundColor(getResources().getColor(R.color.colorOrange500));
                break;
            case R.id.theme_deepOrange:
                prefs.putInt("theme",R.style.AppThemeDeepOrange);
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorDeepOrange500));
                toolbar.setBackgroundColor(getResources().getColor(R.color.colorDeepOrange500));
                break;
            case R.id.theme_brown:
                prefs.putInt("theme",R.style.AppThemeBrown);
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorBrown500));
                toolbar.setBackgroundColor(getResources().getColor(R.color.colorBrown500));
                break;
            case R.id.theme_grey:
                prefs.putInt("theme",R.style.AppThemeGrey);
                // Grey uses colorGrey rather than a 500 shade like the other cases.
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorGrey));
                toolbar.setBackgroundColor(getResources().getColor(R.color.colorGrey));
                break;
            case R.id.theme_blueGrey:
                prefs.putInt("theme",R.style.AppThemeBlueGrey);
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorBlueGrey500));
                toolbar.setBackgroundColor(getResources().getColor(R.color.colorBlueGrey500));
                break;
            // The main button restores the default AppTheme and paints with colorPrimary.
            case R.id.theme_main:
                prefs.putInt("theme",R.style.AppTheme);
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
                toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                break;
        }
        // apply() commits the edit in memory at once and writes it to disk in the background, so
        // later reads of "theme" in this process see the new value.
        prefs.apply();
        // MainActivity is started anew after the choice is stored, and this screen finishes so
        // Back does not return to the picker.
        Intent intent = new Intent(ThemeActivity.this,MainActivity.class);
        startActivity(intent);
        finish();
    }
}
