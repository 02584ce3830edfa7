/*
 * Draws a seven-bar chart of the past week from the "User" table, one bar per day from yesterday
 * back to seven days ago. onCreateView inflates the layout and must call initView before initDate,
 * because initDate writes into the views and uses the theme color that initView stores in fields.
 * For each day initDate reads the goal and pass values, scales the bar height, colors the bar by
 * whether the goal was reached and labels it. It then shows how many days beat their goal.
 */
package com.example.likang;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Objects;

public class WeekFragment extends Fragment{

    private View view;
    /**
     * pass1 to pass6 receive the month/day labels of bars fl_pass1 to fl_pass6; the bar for
     * yesterday, fl_pass0, gets no date label from this code.
     */
    private TextView pass1,pass2,pass3,pass4,pass5,pass6;
    /**
     * pass00 to pass06 show each day's pass value above bars fl_pass0 to fl_pass6, and are left
     * untouched on a day whose pass is 0.
     */
    private TextView pass01,pass02,pass03,pass04,pass05,pass06,pass00;
    private TextView tv_count;
    /**
     * Holds the theme's colorPrimary, resolved once in initView, and used as the color of bars
     * whose goal was reached or passed.
     */
    private TypedValue typedValue;
    /**
     * fl_pass0 is yesterday and fl_pass6 is seven days ago; initDate sets each one's height in
     * pixels.
     */
    private FrameLayout fl_pass0,fl_pass1,fl_pass2,fl_pass3,fl_pass4,fl_pass5,fl_pass6;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.week_fragment,container,false);
        initView();
        initDate();
        return view;
    }

    public void initView(){
        pass6 = view.findViewById(R.id.tv_pass6);
        pass5 = view.findViewById(R.id.tv_pass5);
        pass4 = view.findViewById(R.id.tv_pass4);
        pass3 = view.findViewById(R.id.tv_pass3);
        pass2 = view.findViewById(R.id.tv_pass2);
        pass1 = view.findViewById(R.id.tv_pass1);
        pass06 = view.findViewById(R.id.tv_pass06);
        pass05 = view.findViewById(R.id.tv_pass05);
        pass04 = view.findViewById(R.id.tv_pass04);
        pass03 = view.findViewById(R.id.tv_pass03);
        pass02 = view.findViewById(R.id.tv_pass02);
        pass01 = view.findViewById(R.id.tv_pass01);
        pass00 = view.findViewById(R.id.tv_pass00);
        tv_count = view.findViewById(R.id.tv_count);
        fl_pass6 = view.findViewById(R.id.fl_pass6);
        fl_pass5 = view.findViewById(R.id.fl_pass5);
        fl_pass4 = view.findViewById(R.id.fl_pass4);
        fl_pass3 = view.findViewById(R.id.fl_pass3);
        fl_pass2 = view.findViewById(R.id.fl_pass2);
        fl_pass1 = view.findViewById(R.id.fl_pass1);
        fl_pass0 = view.findViewById(R.id.fl_pass0);
        typedValue = new TypedValue();
        // requireNonNull throws when the fragment has no activity; the resolved color ends up in
        // typedValue.data.
        Objects.requireNonNull(getActivity()).getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
    }

    public void initDate(){
        int goal;
        Cursor cursor;
        // Counts only days whose pass is strictly above the goal, so a day that exactly meets its
        // goal is not counted.
        int count = 0;
        Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.DAY_OF_YEAR);
        // The database handle is opened once and closed only after all seven queries, at the end
        // of this method.
        MyDatabaseHelper dbHelper = new MyDatabaseHelper(getActivity(), "User.db", null,1);   //获取数据库
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // i is the number of days back from today: 1 is yesterday and 7 is a week ago, and the
        // switch below draws day i into bar i-1.
        for (int i=1;i<8;i++){
            // When today-i is zero or negative, for example today is day 3 and i is 5, the lenient
            // Calendar rolls into the previous year, so YEAR below reads that earlier year.
            calendar.set(Calendar.DAY_OF_YEAR,today-i);
            int year = calendar.get(Calendar.YEAR);
            // MONTH is zero-based, hence the +1 for both the query key and the label.
            int month= calendar.get(Calendar.MONTH)+1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // Adding the days back returns to today, also from late December, so every offset
            // stays relative to today and to this year.
            calendar.add(Calendar.DAY_OF_YEAR,i);

            // The key is unpadded, so month 3 day 5 gives year-3-5; a row matches only if its date
            // text uses the same form.
            String yearmonthday = year+"-"+month+"-"+day;
            String monthday = month+"/"+day;

            // Only the first matching row is read; a day without a row is treated as goal 0 and
            // pass 0.
            cursor = db.query("User",new String[]{"date","goal","pass"},"date=?",new String[]{yearmonthday},null,null,null);
            int pass;
            if (cursor.moveToFirst()){
                goal =cursor.getInt(cursor.getColumnIndex("goal"));
                pass = cursor.getInt(cursor.getColumnIndex("pass"));
            }else {
                goal=0;
                pass=0;
            }
            cursor.close();
            // Checked before goal is changed below, so a day with goal 0 and any positive pass is
            // counted.
            if (pass>goal){
                count++;
            }
            // Prevents division by zero; with no row pass stays 0, so the height is 0, and since 0
            // is below the new goal of 1 the bar is colored colorWeight.
            if (goal==0){
                goal=1;
            }
            // A reached goal maps to 600 px: goal 8000 with pass 4000 gives 300, and pass 12000
            // gives 900, capped to 690, so an overshoot draws at most 15% taller.
            int height = pass*600/goal;
            if (height>690){
                height = 690;
            }
            String strpass = String.valueOf(pass);
            // Every case repeats the same steps on its own bar and labels; case 1 sets no date
            // label.
            switch (i){
                case 1:
                    // Below the goal uses colorWeight; reaching or passing it uses the theme's
                    // primary color.
                    if (pass<goal){
                        fl_pass0.setBackgroundColor(getResources().getColor(R.color.colorWeight));

                    }else {
                        fl_pass0.setBackgroundColor(typedValue.data);
                    }
                    ViewGroup.LayoutParams params0= fl_pass0.getLayoutParams();
                    params0.height=height;
                    fl_pass0.setLayoutParams(params0);

                    if (pass!=0){
                        pass00.setText(strpass);
                    }
                    break;
                case 2:
                    if (pass<goal){
                        fl_pass1.setBackgroundColor(getResources().getColor(R.color.colorWeight));

                    }else {
                        fl_pass1.setBackgroundColor(typedValue.data);
                    }
                    ViewGroup.LayoutParams params1= fl_pass1.getLayoutParams();
                    params1.height=height;
                    fl_pass1.setLayoutParams(params1);

                    pass1.setText(monthday);
                    if (pass!=0){
                        pass01.setText(strpass);
                    }
                    break;
                case 3:
                    if (pass<goal){
                        fl_pass2.setBackgroundColor(getResources().getColor(R.color.colorWeight));

                    }else {
                        fl_pass2.setBackgroundColor(typedValue.data);
                    }
                    ViewGroup.LayoutParams params2= fl_pass2.getLayoutParams();
                    params2.height=height;
                    fl_pass2.setLayoutParams(params2);

                    pass2.setText(monthday);
                    if (pass!=0){
                        pass02.setText(strpass);
                    }
                    break;
                case 4:
                    if (pass<goal){
                        fl_pass3.setBackgroundColor(getResources().getColor(R.color.colorWeight));

                    }else {
                        fl_pass3.setBackgroundColor(typedValue.data);
                    }
                    ViewGroup.LayoutParams params3= fl_pass3.getLayoutParams();
                    params3.height=height;
                    fl_pass3.setLayoutParams(params3);

                    pass3.setText(monthday);
                    if (pass!=0){
                        pass03.setText(strpass);
                    }
                    break;
                case 5:
                    if (pass<goal){
                        fl_pass4.setBackgroundColor(getResources().getColor(R.color.colorWeight));

                    }else {
                        fl_pass4.setBackgroundColor(typedValue.data);
                    }
                    ViewGroup.LayoutParams params4= fl_pass4.getLayoutParams();
                    params4.height=height;
                    fl_pass4.setLayoutParams(params4);

                    pass4.setText(monthday);
                    if (pass!=0){
                        pass04.setText(strpass);
                    }
                    break;
                case 6:
                    if (pass<goal){
                        fl_pass5.setBackgroundColor(getResources().getColor(R.color.colorWeight));

                    }else {
                        fl_pass5.setBackgroundColor(typedValue.data);
                    }
                    ViewGroup.LayoutParams params5= fl_pass5.getLayoutParams();
                    params5.height=height;
                    fl_pass5.setLayoutParams(params5);

                    pass5.setText(monthday);
                    if (pass!=0){
                        pass05.setText(strpass);
                    }
                    break;
                case 7:
                    if (pass<goal){
                        fl_pass6.setBackgroundColor(getResources().getColor(R.color.colorWeight));

                    }else {
                        fl_pass6.setBackgroundColor(typedValue.data);
                    }
                    ViewGroup.LayoutParams params6= fl_pass6.getLayoutParams();
                    params6.height=height;
                    fl_pass6.setLayoutParams(params6);

                    pass6.setText(monthday);
                    if (pass!=0){
                        pass06.setText(strpass);
                    }
                    break;
            }
        }

        db.close();
        // Shows a number from 0 to 7.
        tv_count.setText(String.valueOf(count));
    }
}
