/*
 * Shows and records one day's water intake, using saved profile values, a local User table and a
 * live humidity reading. onCreateView inflates the layout, initView binds the views and hides the
 * action buttons, and initData then reads the 'info' preferences, restores or derives today's
 * goal, drunk total and score, and attaches the button listeners. Each change to the sport count,
 * drunk amount or goal recomputes the score as a capped percentage, recolours the ring through
 * color and writes the day's row through saveSQLite, keyed by getDate. Humidity answers come back
 * through callbacks and may raise the goal afterwards through saveRaisedGoal.
 */
package com.example.likang;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import de.hdodenhof.circleimageview.CircleImageView;

import interfaces.heweather.com.interfacesmodule.bean.weather.now.Now;
import interfaces.heweather.com.interfacesmodule.view.HeConfig;
import interfaces.heweather.com.interfacesmodule.view.HeWeather;

import java.util.Calendar;
import java.util.List;
import java.util.Objects;

/**
 * Keeps the day's numbers in fields shared by every listener, so each handler starts from the
 * values the previous one left; a handler that changes them redraws the affected labels and saves
 * the row itself.
 */
public class DayFragment extends Fragment {
    private FloatingActionButton fab_load,fab_cancel,fab_add,fab_sport,fab_edit;
    private CardView cv_edit;
    private EditText et_edit;
    private Button btn_edit;
    private CircleImageView day_radius;
    private TextView tv_bmi;
    private TextView tv_score;
    private TextView tv_pass;
    TextView tv_goal;
    TextView tv_hum;
    /**
     * Parsed from the stored BMI text; a value of 0 or below selects the not-yet-available
     * message.
     */
    private float bmi = 0.0f;
    private String bmi_s = "0.0";
    private Integer weight = 0;
    /**
     * Amount in ml that one tap of fab_add adds to the drunk total, read from preferences.
     */
    private Integer cup = 0;
    /**
     * Count of sport sessions today; each one adds 350 ml to the goal.
     */
    private Integer sport = 0;
    /**
     * Today's target in ml; 0 means no profile data, which the load button checks before it opens
     * the menu.
     */
    Integer goal = 0;
    /**
     * Millilitres drunk so far; subtraction clamps it at 0.
     */
    private Integer pass = 0;
    /**
     * Completion percentage, kept between 0 and 100 by every path that sets it.
     */
    private Integer score = 0;
    private String t_score;
    private String t_pass;
    String t_goal;
    private View view;
    /**
     * FAB_LOAD tracks whether the four action buttons are shown; FAB_EDIT and FAB_CANCEL track
     * whether the input card was opened by the edit or the subtract button.
     */
    private boolean FAB_LOAD = false;
    private boolean FAB_EDIT = false;
    private boolean FAB_CANCEL = false;
    String TAG = "水润";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.day_fragment,container,false);
        // initView must run first, because initData writes to the views that initView looks up and
        // attaches listeners to them.
        initView();
        initData();
        return view;
    }

    /**
     * Runs once for each created view. It fills the BMI and humidity lines, rebuilds today's goal
     * from the saved row and the current profile, and then installs the listeners, which keep
     * changing the shared fields afterwards.
     */
    public void initData() {
        //读取SharePreferences数据库
        SharedPreferences sharedPreferences = Objects.requireNonNull(getActivity()).getSharedPreferences("info",Context.MODE_PRIVATE);
        // The empty default matches neither case of the switch below, so with no saved sex the BMI
        // line keeps its layout text.
        String sex = sharedPreferences.getString("Sex","");
        bmi_s = sharedPreferences.getString("BMI","0.0");
        if(bmi_s != null){
            bmi = Float.valueOf(bmi_s);
        }
        weight = sharedPreferences.getInt("Weight",0);
        cup = sharedPreferences.getInt("Cup",0);
        //BMI状态
        switch (sex) {
            // The two cases differ only in the underweight cut-off, 17.9 or 17.2. A BMI of 17.5 is
            // underweight in this case and normal in the next one, and a BMI of 0 or below reaches
            // the final branch in both.
            case "男":
                if (bmi < 17.9f && bmi > 0.0f) {
                    String s = "BMI指数：" + bmi + " （低体重）";
                    tv_bmi.setText(s);
                } else if (bmi >= 17.9f && bmi < 24.0f) {
                    String s = "BMI指数：" + bmi + " （正常）";
                    tv_bmi.setText(s);
                } else if (bmi >= 24.0f && bmi < 28.0f) {
                    String s = "BMI指数：" + bmi + " （超重）";
                    tv_bmi.setText(s);
                } else if (bmi >= 28.0) {
                    String s = "BMI指数：" + bmi + " （肥胖）";
                    tv_bmi.setText(s);
                } else {
                    tv_bmi.setText("BMI指数暂未获取");
                }
                break;
            case "女":
                if (bmi < 17.2f && bmi > 0.0f) {
                    String s = "BMI指数：" + bmi + " （低体重）";
                    tv_bmi.setText(s);
                } else if (bmi >= 17.2f && bmi < 24.0f) {
                    String s = "BMI指数：" + bmi + " （正常）";
                    tv_bmi.setText(s);
                } else if (bmi >= 24.0f && bmi < 28.0f) {
                    String s = "BMI指数：" + bmi + " （超重）";
                    tv_bmi.setText(s);
                } else if (bmi >= 28.0) {
                    String s = "BMI指数：" + bmi + " （肥胖）";
                    tv_bmi.setText(s);
                } else {
                    tv_bmi.setText("BMI指数暂未获取");
                }
                break;
        }

        //天气获取
        HeConfig.init("YOUR_HEWEATHER_USER_ID", "YOUR_HEWEATHER_KEY");
        HeConfig.switchToFreeServerNode();
        // The result comes back through this listener, not as a return value, and only the first
        // entry of the list is shown.
        HeWeather.getWeatherNow(getActivity(), new HeWeather.OnResultWeatherNowBeanListener() {
            @Override
            public void onError(Throwable throwable) {
                tv_hum.setText("相对湿度：获取失败，请检查定位权限、网络是否开启");
                Log.d(TAG,"天气获取失败");
            }

            @Override
            public void onSuccess(List<Now> list) {
                Now now = list.get(0);
                String s = "相对湿度：" + now.getNow().getHum() + "%（" + now.getBasic().getLocation() + "）";
                tv_hum.setText(s);
                Log.d(TAG,"天气获取成功");
            }
        });

        // A goal can be derived only when both cup size and weight are known. Without them no row
        // is read, so goal stays at its initial 0 on a fresh fragment.
        if(cup != 0 && weight !=0) {
            //获取SQLite数据
            MyDatabaseHelper databaseHelper = new MyDatabaseHelper(getActivity(), "User.db", null, 1);
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            // Reads today's row, matched on the date string from getDate; only the first matching
            // row is used.
            Cursor cursor = db.query("User", new String[]{"sport", "goal", "pass", "score", "weight"}, "date=?", new String[]{getDate()}, null, null, null);
            // What dry weather has added to today's saved goal, kept when the goal is worked out
            // again below for the current weight.
            int dry = 0;
            if (cursor.moveToFirst()) {
                sport = cursor.getInt(cursor.getColumnIndex("sport"));
                goal = cursor.getInt(cursor.getColumnIndex("goal"));
                pass = cursor.getInt(cursor.getColumnIndex("pass"));
                score = cursor.getInt(cursor.getColumnIndex("score"));
                // Worked example: a saved row with weight 60, sport 1 and goal 2780 gives dry =
                // 2780 - 2400 - 350 = 30.
                dry = goal - cursor.getInt(cursor.getColumnIndex("weight")) * 40 - sport * 350;
                cursor.close();
            } else {
                cursor.close();
                // With no row for today yet, the counters start from zero and dry stays 0.
                sport = 0;
                goal = 0;
                pass = 0;
                score = 0;
            }

            //补充数据
            if (sport == 0) {
                // With sport 0 both branches give the same value. Weight 50 with no saved row
                // gives 2000 ml, and the example above with a new weight of 62 gives 2480 + 350 +
                // 30 = 2860 ml.
                goal = weight * 40 + dry;
            } else {
                goal = weight * 40 + sport * 350 + dry;
            }

            t_goal = "今日目标：" + goal + "ml";
            tv_goal.setText(t_goal);
            t_pass = "已完成：" + pass + "ml";
            tv_pass.setText(t_pass);
            t_score = String.valueOf(score);
            tv_score.setText(t_score);

            //颜色更改
            color();
            db.close();
        }
        else {
            // Shown when the weight or the cup size is still 0.
            Toast.makeText(getActivity(),"请左滑添加个人数据",Toast.LENGTH_LONG).show();
        }
        //FAB载入
        fab_load.setOnClickListener(v -> {
            // A goal of 0 means the profile was never filled in, so the menu stays shut and the
            // hint is shown instead.
            if(goal == 0) {
                Toast.makeText(getActivity(),"请左滑添加个人数据",Toast.LENGTH_LONG).show();
            }
            else {
                // Opening or closing the menu always hides the input card and clears both card
                // flags, so the next tap on subtract or edit opens the card again.
                cv_edit.setVisibility(View.GONE);
                if (!FAB_LOAD) {
                    fab_add.show();
                    fab_cancel.show();
                    fab_sport.show();
                    fab_edit.show();
                    FAB_LOAD = true;
                    FAB_EDIT = false;
                    FAB_CANCEL = false;
                } else {
                    fab_edit.hide();
                    fab_cancel.hide();
                    fab_sport.hide();
                    fab_add.hide();
                    FAB_LOAD = false;
                    FAB_EDIT = false;
                    FAB_CANCEL = false;
                }
            }
        });
        //FAB减少键
        fab_cancel.setOnClickListener(v -> {
            // The first tap opens the card and points btn_edit at subtraction; a second tap only
            // closes the card. setOnClickListener replaces any earlier listener, so btn_edit acts
            // for whichever of subtract or edit opened the card last.
            if(!FAB_CANCEL) {
                cv_edit.setVisibility(View.VISIBLE);
                FAB_CANCEL = true;
                btn_edit.setOnClickListener(button -> {
                    cv_edit.setVisibility(View.GONE);
                    String inputText = et_edit.getText().toString();
                    et_edit.getText().clear();
                    et_edit.clearFocus();
                    // An empty entry only closes the card and leaves the totals unchanged.
                    if(inputText.equals("")) {
                        cv_edit.setVisibility(View.GONE);
                    }
                    else{
                        // This local cup shadows the field, so the stored per-tap amount stays
                        // unchanged.
                        int cup = Integer.valueOf(inputText);
                        pass = pass - cup;
                        // The total is clamped at 0, so 300 drunk minus 500 gives 0, not -200.
                        if(pass<0){
                            pass = 0;
                        }
                        //完成率计算
                        if (goal == 0) {
                            score = 0;
                        } else {
                            // Integer division rounds down, so 750 drunk against a 2000 ml goal
                            // gives 37.
                            score = pass * 100 / goal;
                        }
                        // The cap keeps the score at 100 once the goal is passed, which lets color
                        // reach its top shade.
                        if (score > 100) {
                            score = 100;
                        }
                        t_score = String.valueOf(score);
                        tv_score.setText(t_score);
                        t_pass = "已完成：" + pass + "ml";
                        tv_pass.setText(t_pass);
                        //隐藏FAB
                        fab_add.hide();
                        fab_sport.hide();
                        fab_cancel.hide();
                        fab_edit.hide();
                        // Only FAB_LOAD is reset here. The card flags are cleared by the load
                        // button, which must be tapped before these buttons show again.
                        FAB_LOAD = false;
                        //改变颜色
                        color();
                        //保存数据
                        saveSQLite();
                        //收起键盘
                        InputMethodManager methodmanage = (InputMethodManager) Objects.requireNonNull(getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the soft keyboard using the window token of the fragment's view.
                        methodmanage.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                });
            }
            else {
                cv_edit.setVisibility(View.GONE);
                FAB_CANCEL = false;
            }
        });
        //FAB添加键
        fab_add.setOnClickListener(v -> {
            //天气获取
            HeConfig.init("YOUR_HEWEATHER_USER_ID", "YOUR_HEWEATHER_KEY");
            HeConfig.switchToFreeServerNode();
            // This callback arrives after the code below has already run, so a raised goal is
            // scored and saved again there.
            HeWeather.getWeatherNow(getActivity(), new HeWeather.OnResultWeatherNowBeanListener() {
                @Override
                public void onError(Throwable throwable) {
                    Log.d(TAG,"天气获取失败");
                }

                @Override
                public void onSuccess(List<Now> list) {
                    Now now = list.get(0);
                    // Humidity below 30 adds 30 ml to the goal; the humidity text has to parse as
                    // an integer.
                    if(Integer.valueOf(now.getNow().getHum()) < 30){
                        goal = goal + 30;
                        t_goal = "今日目标：" + String.valueOf(goal) + "ml";
                        tv_goal.setText(t_goal);
                        saveRaisedGoal();
                    }
                    String s = "相对湿度：" + now.getNow().getHum() + "%（" + now.getBasic().getLocation() + "）";
                    tv_hum.setText(s);
                    Log.d(TAG,"天气获取成功");
                }
            });
            //喝水记录增加
            pass = pass + cup;
            //完成率计算
            if (goal == 0) {
                score = 0;
            } else {
                score = pass * 100 / goal;
            }
            if (score > 100) {
                score = 100;
            }
            t_score = String.valueOf(score);
            tv_score.setText(t_score);
            t_pass = "已完成：" + pass + "ml";
            tv_pass.setText(t_pass);
            //隐藏FAB
            fab_add.hide();
            fab_sport.hide();
            fab_cancel.hide();
            fab_edit.hide();
            FAB_LOAD = false;
            //改变颜色
            color();
            //保存数据
            saveSQLite();
            //重置通知
            SharedPreferences notify_info = Objects.requireNonNull(getActivity()).getSharedPreferences("info",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("info",Context.MODE_PRIVATE).edit();
            Calendar calendar = Calendar.getInstance();
            // Sets the next reminder to the current minutes since midnight plus the 'long'
            // interval, which defaults to 45; at 14:10 this stores 850 + 45 = 895.
            editor.putInt("notify1_time", calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE) + notify_info.getInt("long",45));
            editor.apply();
            MainActivity mainActivity = (MainActivity) getActivity();
            Intent serviceIntent = new Intent(mainActivity, NotifyService.class);
            int notify = notify_info.getInt("notify",0);
            // The service is started only when the 'notify' setting is 2; otherwise only the
            // stored time changes.
            if(notify ==2){
                mainActivity.startService(serviceIntent);
            }
        });
        //FAB增加键
        fab_sport.setOnClickListener(v -> {
            //目标设定
            sport = sport + 1;
            // Each session adds 350 ml, the same amount per session that initData uses when it
            // rebuilds the goal.
            goal = goal + 350;
            //显示目标，显示完成率
            t_goal = "今日目标：" + goal + "ml";
            tv_goal.setText(t_goal);
            // The goal has just grown by 350, so the divisor is positive for any starting goal
            // that was not negative.
            score = (pass * 100) / goal;
            if (score > 100) {
                score = 100;
            }
            t_score = String.valueOf(score);
            tv_score.setText(t_score);
            //隐藏FAB
            fab_add.hide();
            fab_sport.hide();
            fab_cancel.hide();
            fab_edit.hide();
            FAB_LOAD = false;
            //改变颜色
            color();
            //保存数据
            saveSQLite();
        });
        //FAB手动
        fab_edit.setOnClickListener(v -> {
            // Uses the same open and close toggle as subtract, but the entered amount is added,
            // and the reminder time is reset as well.
            if(!FAB_EDIT) {
                cv_edit.setVisibility(View.VISIBLE);
                FAB_EDIT = true;
                btn_edit.setOnClickListener(button -> {
                    cv_edit.setVisibility(View.GONE);
                    String inputText = et_edit.getText().toString();
                    et_edit.getText().clear();
                    et_edit.clearFocus();
                    if(inputText.equals("")) {
                        cv_edit.setVisibility(View.GONE);
                    }
                    else{
                        int cup = Integer.valueOf(inputText);
                        //天气获取
                        HeConfig.init("YOUR_HEWEATHER_USER_ID", "YOUR_HEWEATHER_KEY");
                        HeConfig.switchToFreeServerNode();
                        HeWeather.getWeatherNow(getActivity(), new HeWeather.OnResultWeatherNowBeanListener() {
                            @Override
                            public void onError(Throwable throwable) {
                                Log.d(TAG,"天气获取失败");
                            }

                            @Override
                            public void onSuccess(List<Now> list) {
                                Now now = list.get(0);
                                // This path raises the goal by 30 ml when humidity is below 40, a
                                // wider range than the below-30 check of the add button.
                                if(Integer.valueOf(now.getNow().getHum())<40){
                                    goal = goal +30;
                                    t_goal = "今日目标：" + String.valueOf(goal) + "ml";
                                    tv_goal.setText(t_goal);
                                    saveRaisedGoal();
                                }
                                String s = "相对湿度：" + now.getNow().getHum() + "%（" + now.getBasic().getLocation() + "）";
                                tv_hum.setText(s);
                                Log.d(TAG,"天气获取成功");
                            }
                        });
                        //喝水记录增加
                        pass = pass + cup;
                        //完成率计算
                        if (goal == 0) {
                            score = 0;
                        } else {
                            score = pass * 100 / goal;
                        }
                        if (score > 100) {
                            score = 100;
                        }
                        t_score = String.valueOf(score);
                        tv_score.setText(t_score);
                        t_pass = "已完成：" + pass + "ml";
                        tv_pass.setText(t_pass);
                        //隐藏FAB
                        fab_add.hide();
                        fab_sport.hide();
                        fab_cancel.hide();
                        fab_edit.hide();
                        FAB_LOAD = false;
                        //改变颜色
                        color();
                        //保存数据
                        saveSQLite();
                        //重置通知
                        SharedPreferences notify_info = Objects.requireNonNull(getActivity()).getSharedPreferences("info",Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("info",Context.MODE_PRIVATE).edit();
                        Calendar calendar = Calendar.getInstance();
                        editor.putInt("notify1_time", calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE) + notify_info.getInt("long",45));
                        editor.apply();
                        MainActivity mainActivity = (MainActivity) getActivity();
                        Intent serviceIntent = new Intent(mainActivity, NotifyService.class);
                        int notify = notify_info.getInt("notify",0);
                        if(notify ==2){
                            mainActivity.startService(serviceIntent);
                        }
                        //收起键盘
                        InputMethodManager methodmanage = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        methodmanage.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                });
            }
            else {
                cv_edit.setVisibility(View.GONE);
                FAB_EDIT = false;
            }
        });
    }

    /**
     * Picks the ring colour by score band, and later checks overwrite earlier ones. A score of 60
     * first sets the 25 shade and then the 50 shade, while 30 keeps the 25 shade; 100 is reached
     * through the callers' cap.
     */
    private void color() {
        if(score < 25){
            day_radius.setImageResource(R.color.day_radius_0);
        }
        if(score >= 25) {
            day_radius.setImageResource(R.color.day_radius_25);
        }
        if(score>=50 && score<75){
            day_radius.setImageResource(R.color.day_radius_50);
        }
        if(score>=75 && score<100){
            day_radius.setImageResource(R.color.day_radius_75);
        }
        if(score == 100){
            day_radius.setImageResource(R.color.day_radius_100);
        }
    }

    /**
     * Binds every view from the inflated layout and starts with only the load button visible and
     * the input card hidden; view must already be set by onCreateView.
     */
    public void initView() {
        tv_goal = view.findViewById(R.id.day_goal);
        tv_pass = view.findViewById(R.id.day_pass);
        tv_score = view.findViewById(R.id.day_score);
        fab_load = view.findViewById(R.id.fab_load);
        fab_cancel = view.findViewById(R.id.fab_cancel);
        fab_add = view.findViewById(R.id.fab_add);
        fab_sport = view.findViewById(R.id.fab_sport);
        fab_edit = view.findViewById(R.id.fab_edit);
        day_radius = view.findViewById(R.id.day_radius);
        tv_bmi = view.findViewById(R.id.day_tv_bmi);
        tv_hum = view.findViewById(R.id.day_tv_hum);
        cv_edit = view.findViewById(R.id.day_cv_edit);
        et_edit = view.findViewById(R.id.day_et_edit);
        btn_edit = view.findViewById(R.id.day_btn_edit);

        fab_cancel.hide();
        fab_add.hide();
        fab_sport.hide();
        fab_edit.hide();
        cv_edit.setVisibility(View.GONE);
    }

    /**
     * Scores, colours and saves the day again once a weather answer, which comes after the tap's
     * own save, has raised the goal. An answer that comes after the page has gone saves nothing.
     */
    private void saveRaisedGoal() {
        // goal has just grown by 30, so the divisor is at least 30 whenever the goal was not
        // negative before.
        score = Math.min(pass * 100 / goal, 100);
        t_score = String.valueOf(score);
        tv_score.setText(t_score);
        color();
        // saveSQLite needs the host activity to open the database.
        if (isAdded()) {
            saveSQLite();
        }
    }

    //数据保存
    private void saveSQLite() {
        //获取SQLite数据
        MyDatabaseHelper databaseHelper = new MyDatabaseHelper(getActivity(),"User.db",null,1);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // Looks up today's row only to choose between update and insert, which keeps one row per
        // date string.
        Cursor cursor = db.query("User",new String[]{"date"},"date=?",new String[]{getDate()},null,null,null);
        if(cursor.moveToFirst()) {
            cursor.close();
            ContentValues values = new ContentValues();
            //Update方法
            values.put("bmi",bmi_s);
            values.put("weight",weight);
            values.put("cup",cup);
            values.put("sport",sport);
            values.put("goal",goal);
            values.put("pass",pass);
            values.put("score",score);
            db.update("User",values,"date=?",new String[]{getDate()});
            values.clear();
        }
        else {
            cursor.close();
            ContentValues values = new ContentValues();
            //Insert方法
            values.put("date",getDate());
            values.put("bmi",bmi);
            values.put("weight",weight);
            values.put("cup",cup);
            values.put("sport",sport);
            values.put("goal",goal);
            values.put("pass",pass);
            values.put("score",score);
            db.insert("User",null,values);
            values.clear();
        }
        db.close();
    }

    /**
     * Builds the day key from the current local date. Calendar months count from zero, hence the
     * +1, and no zero padding is added, so the fifth day of the third month gives the year
     * followed by -3-5.
     */
    private String getDate() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR) + "-"
                + (calendar.get(Calendar.MONTH)+1) + "-"
                + calendar.get(Calendar.DAY_OF_MONTH);
    }
}
