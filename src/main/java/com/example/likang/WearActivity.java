/*
 * Shows a set of instructions for one phone system skin and lets the user switch between seven
 * skins from a bottom sheet. initView sets the status bar colour and toolbar, keeps the four
 * TextViews that hold the instructions, and wires the select button to build a new
 * BottomSheetDialog. Each option in that sheet uses this activity as its listener, and onClick
 * swaps all four texts for the chosen skin's strings, then cancels the sheet through the shared
 * dialog field. The sheet must therefore have been opened before any option click arrives.
 */
package com.example.likang;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class WearActivity extends BaseActivity implements View.OnClickListener{
    private TextView tv_ui_name;
    private TextView tv_restart;
    private TextView tv_battery;
    private TextView tv_lock;
    private TextView tv_emui;
    private TextView tv_miui;
    private TextView tv_oneui;
    private TextView tv_flyme;
    private TextView tv_coloros;
    private TextView tv_funtouchos;
    private TextView tv_smartisanos;
    /**
     * Holds the most recently built sheet; onClick cancels this one, so it has to be assigned
     * before the sheet's options can be clicked.
     */
    private BottomSheetDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wear);
        initView();
    }
    private void initView () {

        /**
         * 获取主题属性，调整状态栏颜色
         */
        TypedValue typedValue = new TypedValue();
        // Resolving with true gives the final colorPrimary value of the current theme, which is
        // then used for the status bar.
        getTheme().resolveAttribute(R.attr.colorPrimary,typedValue,true);
        getWindow().setStatusBarColor(typedValue.data);
        //添加 toolbar 并添加返回按钮
        Toolbar toolbar = findViewById(R.id.wear_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Called without a null check, so this screen relies on setSupportActionBar having
        // supplied an action bar.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        // These four views are the only ones onClick rewrites when a skin is picked.
        tv_ui_name = findViewById(R.id.wear_tv_ui_name);
        tv_restart = findViewById(R.id.wear_tv_restart1);
        tv_battery = findViewById(R.id.wear_tv_battery1);
        tv_lock = findViewById(R.id.wear_tv_lock1);
        AppCompatImageButton btn_select = findViewById(R.id.wear_btn_select);
        // Each press creates a fresh dialog and overwrites the dialog field, so the option fields
        // below always point at the views of the latest sheet.
        btn_select.setOnClickListener(view -> {
            dialog = new BottomSheetDialog(WearActivity.this);
            dialog.setContentView(R.layout.activity_wear_bottomsheetdialog);
            dialog.show();

            // The option views live in the sheet's layout, so they are looked up on the dialog
            // after setContentView rather than on the activity.
            tv_miui = dialog.findViewById(R.id.wear_dialog_tv_miui);
            tv_emui = dialog.findViewById(R.id.wear_dialog_tv_emui);
            tv_oneui = dialog.findViewById(R.id.wear_dialog_tv_oneui);
            tv_flyme = dialog.findViewById(R.id.wear_dialog_tv_flyme);
            tv_coloros = dialog.findViewById(R.id.wear_dialog_tv_coloros);
            tv_funtouchos = dialog.findViewById(R.id.wear_dialog_tv_funtouchos);
            tv_smartisanos = dialog.findViewById(R.id.wear_dialog_tv_smartisanos);
            // All seven options share this activity as listener and are told apart by view id in
            // onClick.
            tv_miui.setOnClickListener(this);
            tv_emui.setOnClickListener(this);
            tv_oneui.setOnClickListener(this);
            tv_flyme.setOnClickListener(this);
            tv_coloros.setOnClickListener(this);
            tv_funtouchos.setOnClickListener(this);
            tv_smartisanos.setOnClickListener(this);
        });
    }

    @Override
    public void onClick(View v) {
        // Each case loads four strings for one skin and closes the sheet; for example, tapping
        // wear_dialog_tv_flyme sets the name, restart, battery and lock texts from the _flyme
        // strings. Ids with no case change nothing and leave the sheet open.
        switch (v.getId()){
            case R.id.wear_dialog_tv_emui:
                tv_ui_name.setText(getResources().getString(R.string.wear_tv_ui_name_emui));
                tv_restart.setText(getResources().getString(R.string.wear_tv_restart1_emui));
                tv_battery.setText(getResources().getString(R.string.wear_tv_battery1_emui));
                tv_lock.setText(getResources().getString(R.string.wear_tv_lock1_emui));
                dialog.cancel();
                break;
            case R.id.wear_dialog_tv_miui:
                tv_ui_name.setText(getResources().getString(R.string.wear_tv_ui_name_miui));
                tv_restart.setText(getResources().getString(R.string.wear_tv_restart1_miui));
                tv_battery.setText(getResources().getString(R.string.wear_tv_battery1_miui));
                tv_lock.setText(getResources().getString(R.string.wear_tv_lock1_miui));
                dialog.cancel();
                break;
            case R.id.wear_dialog_tv_oneui:
                tv_ui_name.setText(getResources().getString(R.string.wear_tv_ui_name_oneui));
                tv_restart.setText(getResources().getString(R.string.wear_tv_restart1_oneui));
                tv_battery.setText(getResources().getString(R.string.wear_tv_battery1_oneui));
                tv_lock.setText(getResources().getString(R.string.wear_tv_lock1_oneui));
                dialog.cancel();
                break;
            case R.id.wear_dialog_tv_flyme:
                tv_ui_name.setText(getResources().getString(R.string.wear_tv_ui_name_flyme));
                tv_restart.setText(getResources().getString(R.string.wear_tv_restart1_flyme));
                tv_battery.setText(getResources().getString(R.string.wear_tv_battery1_flyme));
                tv_lock.setText(getResources().getString(R.string.wear_tv_lock1_flyme));
                dialog.cancel();
                break;
            case R.id.wear_dialog_tv_coloros:
                tv_ui_name.setText(getResources().getString(R.string.wear_tv_ui_name_coloros));
                tv_restart.setText(getResources().getString(R.string.wear_tv_restart1_coloros));
                tv_battery.setText(getResources().getString(R.string.wear_tv_battery1_coloros));
                tv_lock.setText(getResources().getString(R.string.wear_tv_lock1_coloros));
                dialog.cancel();
                break;
            case R.id.wear_dialog_tv_funtouchos:
                tv_ui_name.setText(getResources().getString(R.string.wear_tv_ui_name_funtouchos));
                tv_restart.setText(getResources().getString(R.string.wear_tv_restart1_funtouchos));
                tv_battery.setText(getResources().getString(R.string.wear_tv_battery1_funtouchos));
                tv_lock.setText(getResources().getString(R.string.wear_tv_lock1_funtouchos));
                dialog.cancel();
                break;
            case R.id.wear_dialog_tv_smartisanos:
                tv_ui_name.setText(getResources().getString(R.string.wear_tv_ui_name_smartisanos));
                tv_restart.setText(getResources().getString(R.string.wear_tv_restart1_smartisanos));
                tv_battery.setText(getResources().getString(R.string.wear_tv_battery1_smartisanos));
                tv_lock.setText(getResources().getString(R.string.wear_tv_lock1_smartisanos));
                dialog.cancel();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only Up closes the screen, but true is returned for every item, so all menu events count
        // as handled.
        if(item.getItemId()==android.R.id.home){
            finish();
        }
        return true;
    }
}
