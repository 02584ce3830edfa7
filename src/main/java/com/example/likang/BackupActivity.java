/*
 * Backs up and restores the app's data through one JSON file, shuirun.json, in the public
 * Downloads directory. Each bottom navigation item opens a confirm dialog whose OK button runs
 * either input or output. output writes every row of the User table as an object into a JSON
 * array, then appends the profile and reminder settings from the "info" preferences as the array's
 * last element. input reads that same layout back: every element but the last is a table row, and
 * the last holds the settings. After a restore, the open activities are finished and MainActivity
 * is started again.
 */
package com.example.likang;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackupActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
        //更改状态栏颜色
        TypedValue typedValue = new TypedValue();
        // Reads colorPrimary from the theme that BaseActivity.onCreate applied, so the status bar
        // follows the stored theme rather than a fixed color.
        getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        getWindow().setStatusBarColor(typedValue.data);
        //Tool Bar
        Toolbar toolbar = findViewById(R.id.backup_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The up arrow this enables is handled in onOptionsItemSelected, which finishes the
            // activity.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        BottomNavigationView bottomNavigationView = findViewById(R.id.backup_bnv);
        final Context context=BackupActivity.this;
        //BottomNavigationView监听器
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            // A new dialog is built on every tap, so listeners set in an earlier tap never carry
            // over.
            AlertDialog.Builder alertDialog=new AlertDialog.Builder(context);
            alertDialog.setView(R.layout.alertdialog_backup);
            AlertDialog dialog=alertDialog.create();
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            // show() comes before the size change and the view lookups because the dialog's
            // content views exist only once it is shown; before that, the findViewById calls below
            // would return null.
            dialog.show();
            WindowManager.LayoutParams attrs= Objects.requireNonNull(dialog.getWindow()).getAttributes();//获取AlertDialog的属性
            // Width and height are raw pixels, so the dialog takes a different share of the screen
            // on devices with different densities.
            attrs.width=800;     //通过AlertDialog的属性设置它的大小
            attrs.height=600;
            dialog.getWindow().setAttributes(attrs);  //将属性对象set到AlertDialog的窗口
            TextView dialog_tv1=dialog.findViewById(R.id.backup_input_warning);
            TextView dialog_tv2=dialog.findViewById(R.id.backup_input_warning1);
            TextView dialog_cancel=dialog.findViewById(R.id.dialog_cancel);
            TextView dialog_ok=dialog.findViewById(R.id.dialog_ok);
            dialog_cancel.setOnClickListener(v -> dialog.cancel());
            // The layout's texts already hold the import warning, so only the export case replaces
            // them.
            switch (item.getItemId()) {
                case R.id.backup_input:
                    dialog_ok.setOnClickListener(v -> {
                        dialog.cancel();
                        input();
                    });
                    break;
                case R.id.backup_output:
                    dialog_tv1.setText(getResources().getString(R.string.backup_dialog_out_warning));
                    dialog_tv2.setText(getResources().getString(R.string.backup_dialog_out_warning1));
                    dialog_ok.setOnClickListener(v -> {
                        dialog.cancel();
                        output();
                    });
                    break;
            }
            // Returning true lets the tapped item show as selected.
            return true;
        });
    }

    /**
     * 读取shuirun.json文件。
     */
    private void input(){
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            File file=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),"shuirun.json");
            // Both the file's presence and its volume's state must hold; otherwise only a toast is
            // shown and nothing is read.
            if (file.exists() && Environment.getExternalStorageState(file).equals(Environment.MEDIA_MOUNTED)){
                // A missing key or wrong value type in any element makes getString or getInt throw
                // into the catch below. Rows already written by then stay in the database, since
                // no transaction wraps the loop.
                try {
                    FileInputStream file_input_stream = new FileInputStream(file);
                    BufferedReader buffered_reader = new BufferedReader(new InputStreamReader(file_input_stream));
                    StringBuilder stringBuilder = new StringBuilder();
                    String read_data;
                    // readLine drops the line breaks, which output only places between array
                    // elements, so the joined text still parses as the same JSON.
                    while ((read_data = buffered_reader.readLine()) != null) {
                        stringBuilder.append(read_data);
                    }
                    buffered_reader.close();
                    String json=stringBuilder.toString();
                    JSONArray jsonArray=new JSONArray(json);
                    MyDatabaseHelper dbHelper = new MyDatabaseHelper(this, "User.db", null, 1);/*管理数据库*/
                    SQLiteDatabase db = dbHelper.getWritableDatabase();/*接口（提供数据库可写性）*/
                    ContentValues values = new ContentValues();/*数据暂存块*/
                    // Stops one short of the end because the last element is the settings object
                    // read below. A file holding only that element inserts no rows, and an empty
                    // array makes the getJSONObject(-1) call below throw, ending in the failure
                    // toast.
                    for (int i=0;i<jsonArray.length()-1;i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String db_date=jsonObject.getString("date");
                        // An entry dated today overwrites the existing row with today's date
                        // instead of adding a second one. Every other date is inserted as a new
                        // row.
                        if (db_date.equals(getDate())){
                            //更新数据库中当天数据
                            values.put("bmi",jsonObject.getString("bmi"));
                            values.put("weight",jsonObject.getInt("weight"));
                            values.put("cup",jsonObject.getInt("cup"));
                            values.put("sport",jsonObject.getInt("sport"));
                            values.put("goal",jsonObject.getInt("goal"));
                            values.put("pass",jsonObject.getInt("pass"));
                            values.put("score",jsonObject.getInt("score"));
                            // The match works only while stored dates use getDate's unpadded
                            // year-month-day form.
                            db.update("User",values,"date=?",new String[]{getDate()});
                            // Clearing after each row stops one row's values, such as the date key
                            // put by an insert, from leaking into the next update or insert.
                            values.clear();
                        }else{
                            values.put("date",jsonObject.getString("date"));
                            values.put("bmi",jsonObject.getString("bmi"));
                            values.put("weight",jsonObject.getInt("weight"));
                            values.put("cup",jsonObject.getInt("cup"));
                            values.put("sport",jsonObject.getInt("sport"));
                            values.put("goal",jsonObject.getInt("goal"));
                            values.put("pass",jsonObject.getInt("pass"));
                            values.put("score",jsonObject.getInt("score"));
                            db.insert("User", null, values);
                            values.clear();
                        }
                    }
                    db.close();
                    //更新个人信息数据
                    JSONObject jsonObject=jsonArray.getJSONObject(jsonArray.length()-1);
                    SharedPreferences.Editor editor = getSharedPreferences("info", Context.MODE_PRIVATE).edit();
                    editor.putString("Sex", jsonObject.getString("Sex"));
                    editor.putInt("Height", jsonObject.getInt("Height"));
                    editor.putInt("Weight", jsonObject.getInt("Weight"));
                    editor.putInt("Cup", jsonObject.getInt("Cup"));
                    editor.putString("BMI", jsonObject.getString("BMI"));
                    editor.putInt("notify", jsonObject.getInt("notify")); //提醒方式
                    editor.putInt("0", jsonObject.getInt("0")); //闹钟时间1（分钟）
                    editor.putInt("1", jsonObject.getInt("1")); //闹钟时间2（分钟）
                    editor.putInt("2", jsonObject.getInt("2")); //闹钟时间3（分钟）
                    editor.putInt("3", jsonObject.getInt("3")); //闹钟时间4（分钟）
                    editor.putInt("4", jsonObject.getInt("4")); //闹钟时间5（分钟）
                    editor.putInt("5", jsonObject.getInt("5")); //闹钟时间6（分钟）
                    editor.putInt("6", jsonObject.getInt("6")); //闹钟时间7（分钟）
                    editor.putInt("7", jsonObject.getInt("7")); //闹钟时间8（分钟）
                    editor.putString("0t", jsonObject.getString("0t")); //闹钟时间1（具体时间）
                    editor.putString("1t", jsonObject.getString("1t")); //闹钟时间2（具体时间）
                    editor.putString("2t", jsonObject.getString("2t")); //闹钟时间3（具体时间）
                    editor.putString("3t", jsonObject.getString("3t")); //闹钟时间4（具体时间）
                    editor.putString("4t", jsonObject.getString("4t")); //闹钟时间5（具体时间）
                    editor.putString("5t", jsonObject.getString("5t")); //闹钟时间6（具体时间）
                    editor.putString("6t", jsonObject.getString("6t")); //闹钟时间7（具体时间）
                    editor.putString("7t", jsonObject.getString("7t")); //闹钟时间8（具体时间）
                    editor.putInt("long", jsonObject.getInt("long"));   //闹钟间隔时间
                    editor.putInt("00", jsonObject.getInt("00"));   //一天中起止时间
                    editor.putInt("11", jsonObject.getInt("11"));
                    editor.putString("00t", jsonObject.getString("00t"));
                    editor.putString("11t", jsonObject.getString("11t"));
                    // apply() writes to disk in the background, but later reads of "info" in this
                    // process already see the new values.
                    editor.apply();
                    // A restored reminder runs again, as switching it on starts it.
                    if (jsonObject.getInt("notify") != 0) {
                        startService(new Intent(this, NotifyService.class));
                    }
                    // MainActivity is started again after this one finishes, so it reads the
                    // restored data. The main screen under this one, which still shows the old
                    // data, is closed.
                    ActivityCollector.saveActivity(this);
                    ActivityCollector.finishAll();
                    finish();
                    Intent intent=new Intent(this,MainActivity.class);
                    startActivity(intent);
                }catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this,"备份文件读取失败",Toast.LENGTH_SHORT).show();
                }
            }else {
                Toast.makeText(this,"备份文件不存在",Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(this,"内部存储设备不存在",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 将本地数据库数据及个人信息写入下载目录生成shuirun.json文件
     */
    private void output(){
        // When storage is not mounted, the export does nothing and shows no message.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            File file=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),"shuirun.json");

            // No exists check is needed here: the FileOutputStream below creates the file or
            // overwrites an earlier backup.
            if (Environment.getExternalStorageState(file).equals(Environment.MEDIA_MOUNTED)){
                String data;//数据
                StringBuilder stringBuilder=new StringBuilder();
                try {
                    MyDatabaseHelper dbHelper = new MyDatabaseHelper(this, "User.db", null, 1);/*管理数据库*/
                    SQLiteDatabase db = dbHelper.getReadableDatabase();                    /*接口（提供数据库只读性）*/
                    // Reads the whole table with all columns in no set order; input does not
                    // depend on row order.
                    Cursor cursor = db.query("User", null, null, null, null, null, null);/*查询在数据库中的数据*/
                    // With an empty table, moveToFirst fails and the array holds only the settings
                    // object, which input accepts as zero rows.
                    if (cursor.moveToFirst()) {
                        do {
                            //遍历Cursor对象，取出数据
                            data="{\"date\":\""+cursor.getString(cursor.getColumnIndex("date"))+
                                    "\",\"bmi\":\""+cursor.getString(cursor.getColumnIndex("bmi"))+
                                    "\",\"weight\":"+cursor.getInt(cursor.getColumnIndex("weight"))+
                                    ",\"cup\":"+cursor.getInt(cursor.getColumnIndex("cup"))+
                                    ",\"sport\":"+cursor.getInt(cursor.getColumnIndex("sport"))+
                                    ",\"goal\":"+cursor.getInt(cursor.getColumnIndex("goal"))+
                                    ",\"pass\":"+cursor.getInt(cursor.getColumnIndex("pass"))+
                                    ",\"score\":"+cursor.getInt(cursor.getColumnIndex("score"))+"},\n";
                            stringBuilder.append(data);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    db.close();
                    SharedPreferences saveData = getSharedPreferences("info", Context.MODE_PRIVATE);
                    // Unset preferences are exported with these fallbacks, so a device that never
                    // changed its settings still produces a complete file. Each minute default
                    // matches its time string: 420 = 7×60 pairs with "07:00", and 790 = 13×60+10
                    // pairs with "13:10".
                    data="[" + stringBuilder.append("{\"Sex\":\"" + saveData.getString("Sex", "")+
                            "\",\"Height\":" + saveData.getInt("Height", 0)+
                            ",\"Weight\":" + saveData.getInt("Weight", 0)+
                            ",\"Cup\":" + saveData.getInt("Cup", 0)+
                            ",\"BMI\":\"" + saveData.getString("BMI","")+ "\"," +
                            "\"notify\":"+saveData.getInt("notify",0)+
                            ",\"0\":"+saveData.getInt("0",420)+ ",\"1\":" + saveData.getInt("1", 540)+
                            ",\"2\":" + saveData.getInt("2", 660)+ ",\"3\":" + saveData.getInt("3", 790)+
                            ",\"4\":" + saveData.getInt("4", 900)+ ",\"5\":" + saveData.getInt("5", 1080)+
                            ",\"6\":" + saveData.getInt("6", 1170)+ ",\"7\":" + saveData.getInt("7", 1260)+
                            ",\"0t\":\"" + saveData.getString("0t","07:00")+ "\",\"1t\":\"" + saveData.getString("1t","09:00")+
                            "\",\"2t\":\"" + saveData.getString("2t","11:00")+ "\",\"3t\":\"" + saveData.getString("3t","13:10")+
                            "\",\"4t\":\"" + saveData.getString("4t","15:30")+ "\",\"5t\":\"" + saveData.getString("5t","18:00")+
                            "\",\"6t\":\"" + saveData.getString("6t","19:30")+ "\",\"7t\":\"" + saveData.getString("7t","21:00")+"\"," +
                            "\"long\":"+saveData.getInt("long",45)+
                            ",\"00\":"+saveData.getInt("00",420)+",\"11\":"+saveData.getInt("11",1260)+
                            ",\"00t\":\""+saveData.getString("00t","07:00")+"\",\"11t\":\""+saveData.getString("11t","21:00")+"\"}")
                            + "]";
                    FileOutputStream write = new FileOutputStream(file);
                    // getBytes here and the InputStreamReader in input both use the platform
                    // default charset, which keeps non-ASCII text the same between export and
                    // import.
                    write.write(data.getBytes());
                    write.close();
                    Toast.makeText(this,"导出成功",Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(this,"导出失败",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }else{
                Toast.makeText(this,"备份文件创建失败",Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Toolbar中按钮的监听事件
        if (item.getItemId() == android.R.id.home)
            finish();
        // Every item is reported as handled; only the up arrow has any effect.
        return true;
    }
    private String getDate() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1; no field is zero-padded, so the third
        // month's fifth day gives "-3-5" after the year.
        return calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH)+1) + "-" + calendar.get(Calendar.DATE);
    }
}
