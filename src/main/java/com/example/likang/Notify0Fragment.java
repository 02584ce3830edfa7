/*
 * Runs the reminder settings screen: a card that switches timed notifications on or off, and eight
 * rows that each show and edit one reminder time. All state lives in the "info" SharedPreferences.
 * "notify" is 1 when notifications are on. For slot n, key "nt" holds the HH:mm text, the bare key
 * "n" holds the minutes since midnight, and "ns" is set to false on every change. The card starts
 * or stops NotifyService as it flips the flag. Each row opens a 24-hour TimePickerDialog whose
 * callback updates its label and saves that slot.
 */
package com.example.likang;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Objects;

public class Notify0Fragment extends Fragment {
    /**
     * These are fields so that the lambdas below can still update the card and labels after
     * onCreateView returns.
     */
    View view;
    CardView cardView;
    TextView time0,time1,time2,time3,time4,time5,time6,time7,text_NotifyState;
    /**
     * Filled with the theme's colorPrimary during onCreateView. The card listener reuses
     * typedValue.data when turning notifications on.
     */
    TypedValue typedValue = new TypedValue();
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.notify0_fragment,container,false);
        cardView = view.findViewById(R.id.notify0_cv_text);
        text_NotifyState = view.findViewById(R.id.notify0_cv_text_text);
        // Row rN opens the picker for slot N and writes label timeN. Row, label and preference
        // keys must stay aligned by index.
        RelativeLayout r0,r1,r2,r3,r4,r5,r6,r7;
        r0 = view.findViewById(R.id.notify0_rl_0);
        r1 = view.findViewById(R.id.notify0_rl_1);
        r2 = view.findViewById(R.id.notify0_rl_2);
        r3 = view.findViewById(R.id.notify0_rl_3);
        r4 = view.findViewById(R.id.notify0_rl_4);
        r5 = view.findViewById(R.id.notify0_rl_5);
        r6 = view.findViewById(R.id.notify0_rl_6);
        r7 = view.findViewById(R.id.notify0_rl_7);
        time0 = view.findViewById(R.id.notify0_tv_00);
        time1 = view.findViewById(R.id.notify0_tv_11);
        time2 = view.findViewById(R.id.notify0_tv_22);
        time3 = view.findViewById(R.id.notify0_tv_33);
        time4 = view.findViewById(R.id.notify0_tv_44);
        time5 = view.findViewById(R.id.notify0_tv_55);
        time6 = view.findViewById(R.id.notify0_tv_66);
        time7 = view.findViewById(R.id.notify0_tv_77);

        // requireNonNull throws if the fragment is not attached to an activity.
        Objects.requireNonNull(getActivity()).getTheme().resolveAttribute(
                R.attr.colorPrimary, typedValue, true);
        SharedPreferences n0pref = Objects.requireNonNull(getActivity()).getSharedPreferences("info", Context.MODE_PRIVATE);
        // A missing "notify" key reads as 0, so the card shows off until the user first enables
        // it.
        if (n0pref.getInt("notify",0) == 1){
            text_NotifyState.setText("定时通知已开启，点击关闭");
            // In the on look, the card takes the primary color and the text takes colorText. The
            // off branch uses a colorText card with colorTextDefault text. The click listener
            // repeats these same pairs, so change both places together.
            cardView.setCardBackgroundColor(typedValue.data);
            text_NotifyState.setTextColor(getResources().getColor(R.color.colorText));

        } else{
            text_NotifyState.setText("定时通知已关闭，点击开启");
            cardView.setCardBackgroundColor(getResources().getColor(R.color.colorText));
            text_NotifyState.setTextColor(getResources().getColor(R.color.colorTextDefault));

        }
        // Eight entries, one per slot; every entry is overwritten just below.
        String[] string = {"","","","","","","",""};
        //初始时间

        string[0] = n0pref.getString("0t", "07:00");
        string[1] = n0pref.getString("1t", "09:00");
        string[2] = n0pref.getString("2t", "11:00");
        string[3] = n0pref.getString("3t", "12:50");
        string[4] = n0pref.getString("4t", "15:00");
        string[5] = n0pref.getString("5t", "18:00");
        string[6] = n0pref.getString("6t", "19:30");
        string[7] = n0pref.getString("7t", "21:00");

        time0.setText(string[0]);
        time1.setText(string[1]);
        time2.setText(string[2]);
        time3.setText(string[3]);
        time4.setText(string[4]);
        time5.setText(string[5]);
        time6.setText(string[6]);
        time7.setText(string[7]);

        // Reads the flag when the card is tapped rather than reusing the value from setup, so
        // every tap flips the current state.
        cardView.setOnClickListener(view ->{
            SharedPreferences n0pref2 = Objects.requireNonNull(getActivity()).getSharedPreferences("info", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("info",Context.MODE_PRIVATE).edit();

            // The cast throws ClassCastException if the fragment is hosted by an activity other
            // than NotifyActivity.
            NotifyActivity notifyActivity = (NotifyActivity) getActivity();
            Intent notifyService = new Intent(notifyActivity, NotifyService.class);

            if ( n0pref2.getInt("notify",0) == 1){
                text_NotifyState.setText("定时通知已关闭，点击开启");
                cardView.setCardBackgroundColor(getResources().getColor(R.color.colorText));
                text_NotifyState.setTextColor(getResources().getColor(R.color.colorTextDefault));

                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so a quick second tap already sees the new value.
                editor.putInt("notify",0);
                editor.apply();
                // Turning off stops NotifyService; the on branch below starts it with the same
                // explicit intent.
                Objects.requireNonNull(notifyActivity).stopService(notifyService);
            } else{
                text_NotifyState.setText("定时通知已开启，点击关闭");
                // Reuses the colorPrimary resolved during setup.
                cardView.setCardBackgroundColor(typedValue.data);
                text_NotifyState.setTextColor(getResources().getColor(R.color.colorText));

                editor.putInt("notify",1);//是否开启通知
                editor.apply();
                Objects.requireNonNull(notifyActivity).startService(notifyService);
            }
        });
        // The picker opens at the current time in 24-hour mode. If the dialog is cancelled, the
        // callback never runs and nothing is saved.
        r0.setOnClickListener(view -> {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            TimePickerDialog timePicker;
            timePicker = new TimePickerDialog(getContext(),(timePicker1, hourOfDay, minute1) -> {
                // Minutes since midnight, from 0 to 1439. For example, 7:05 gives 7 * 60 + 5 =
                // 425.
                int time = hourOfDay * 60 + minute1;
                // Pads hour and minute to two digits, so 7 and 5 become "07:05", the same form as
                // the defaults.
                String s = hourOfDay < 10 ? "0" + String.valueOf(hourOfDay) : String.valueOf(hourOfDay);
                s += minute1 < 10 ? ":0" + String.valueOf(minute1) : ":" + String.valueOf(minute1);

                time0.setText(s);
                // All three keys for the slot go through one editor, so one apply writes them
                // together.
                SharedPreferences.Editor editor0 = Objects.requireNonNull(getActivity()).getSharedPreferences("info", Context.MODE_PRIVATE).edit();
                editor0.putInt("0",time);//通知0的时间
                editor0.putString("0t",s);//通知0的文字
                editor0.putBoolean("0s",false);//通知0的显示
                editor0.apply();
            }, hour,minute,true);
            // show only opens the dialog; the callback above runs later, once the user confirms a
            // time.
            timePicker.show();
        });
        // Slot 1 uses the same flow as slot 0, with keys "1", "1t" and "1s" and label time1.
        r1.setOnClickListener(view -> {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            TimePickerDialog timePicker;
            timePicker = new TimePickerDialog(getContext(),(timePicker12, hourOfDay, minute12) -> {
                int time = hourOfDay * 60 + minute12;
                String s = hourOfDay < 10 ? "0" + String.valueOf(hourOfDay) : String.valueOf(hourOfDay);
                s += minute12 < 10 ? ":0" + String.valueOf(minute12) : ":" + String.valueOf(minute12);
                time1.setText(s);
                SharedPreferences.Editor editor1 = Objects.requireNonNull(
                        getActivity()).getSharedPreferences("info", Context.MODE_PRIVATE).edit();
                // The bare index key holds the minutes since midnight; the "t" key holds the
                // display text.
                editor1.putInt("1",time);
                editor1.putString("1t",s);
                editor1.putBoolean("1s",false);
                editor1.apply();
            }, hour,minute,true);
            timePicker.show();
        });
        // Slot 2 uses the same flow, with keys "2", "2t" and "2s" and label time2.
        r2.setOnClickListener(view -> {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            TimePickerDialog timePicker;
            timePicker = new TimePickerDialog(getContext(),(timePicker13, hourOfDay, minute13) -> {
                int time = hourOfDay * 60 + minute13;
                String s = hourOfDay < 10 ? "0" + String.valueOf(hourOfDay) : String.valueOf(hourOfDay);
                s += minute13 < 10 ? ":0" + String.valueOf(minute13) : ":" + String.valueOf(minute13);

                time2.setText(s);
                SharedPreferences.Editor editor2 = Objects.requireNonNull(getActivity()).getSharedPreferences("info", Context.MODE_PRIVATE).edit();
                editor2.putInt("2",time);//通知2的时间
                editor2.putString("2t",s);//通知2的文字
                editor2.putBoolean("2s",false);
                editor2.apply();
            }, hour,minute,true);
            timePicker.show();
        });
        // Slot 3 uses the same flow, with keys "3", "3t" and "3s" and label time3.
        r3.setOnClickListener(view -> {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            TimePickerDialog timePicker;
            timePicker = new TimePickerDialog(getContext(),(timePicker14, hourOfDay, minute14) -> {
                int time = hourOfDay * 60 + minute14;
                String s = hourOfDay < 10 ? "0" + String.valueOf(hourOfDay) : String.valueOf(hourOfDay);
                s += minute14 < 10 ? ":0" + String.valueOf(minute14) : ":" + String.valueOf(minute14);

                time3.setText(s);
                SharedPreferences.Editor editor3 = Objects.requireNonNull(getActivity()).getSharedPreferences("info", Context.MODE_PRIVATE).edit();
                editor3.putInt("3",time);
                editor3.putString("3t",s);
                editor3.putBoolean("3s",false);
                editor3.apply();
            }, hour,minute,true);
            timePicker.show();
        });
        // Slot 4 uses the same flow, with keys "4", "4t" and "4s" and label time4.
        r4.setOnClickListener(view -> {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            TimePickerDialog timePicker;
            timePicker = new TimePickerDialog(getContext(),(timePicker15, hourOfDay, minute15) -> {
                int time = hourOfDay * 60 + minute15;
                String s = hourOfDay < 10 ? "0" + String.valueOf(hourOfDay) : String.valueOf(hourOfDay);
                s += minute15 < 10 ? ":0" + String.valueOf(minute15) : ":" + String.valueOf(minute15);

                time4.setText(s);
                SharedPreferences.Editor editor4 = Objects.requireNonNull(getActivity()).getSharedPreferences("info", Context.MODE_PRIVATE).edit();
                editor4.putInt("4",time);
                editor4.putString("4t",s);
                editor4.putBoolean("4s",false);
                editor4.apply();
            }, hour,minute,true);
            timePicker.show();
        });
        // Slot 5 uses the same flow, with keys "5", "5t" and "5s" and label time5.
        r5.setOnClickListener(view -> {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            TimePickerDialog timePicker;
            timePicker = new TimePickerDialog(getContext(),(timePicker16, hourOfDay, minute16) -> {
                int time = hourOfDay * 60 + minute16;
                String s = hourOfDay < 10 ? "0" + String.valueOf(hourOfDay) : String.valueOf(hourOfDay);
                s += minute16 < 10 ? ":0" + String.valueOf(minute16) : ":" + String.valueOf(minute16);

                time5.setText(s);
                SharedPreferences.Editor editor5 = Objects.requireNonNull(getActivity()).getSharedPreferences("info", Context.MODE_PRIVATE).edit();
                editor5.putInt("5",time);
                editor5.putString("5t",s);
                editor5.putBoolean("5s",false);
                editor5.apply();
            }, hour,minute,true);
            timePicker.show();
        });
        // Slot 6 uses the same flow, with keys "6", "6t" and "6s" and label time6.
        r6.setOnClickListener(view -> {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            TimePickerDialog timePicker;
            timePicker = new TimePickerDialog(getContext(),(timePicker17, hourOfDay, minute17) -> {
                int time = hourOfDay * 60 + minute17;
                String s = hourOfDay < 10 ? "0" + String.valueOf(hourOfDay) : String.valueOf(hourOfDay);
                s += minute17 < 10 ? ":0" + String.valueOf(minute17) : ":" + String.valueOf(minute17);

                time6.setText(s);
                SharedPreferences.Editor editor6 = Objects.requireNonNull(getActivity()).getSharedPreferences("info", Context.MODE_PRIVATE).edit();
                editor6.putInt("6",time);
                editor6.putString("6t",s);
                editor6.putBoolean("6s",false);
                editor6.apply();
            }, hour,minute,true);
            timePicker.show();
        });
        // Slot 7, the last, uses the same flow, with keys "7", "7t" and "7s" and label time7. A
        // ninth slot would need a row, a label, a default and its own keys added in step with
        // these.
        r7.setOnClickListener(view -> {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            TimePickerDialog timePicker;
            timePicker = new TimePickerDialog(getContext(),(timePicker18, hourOfDay, minute18) -> {
                int time = hourOfDay * 60 + minute18;
                String s = hourOfDay < 10 ? "0" + String.valueOf(hourOfDay) : String.valueOf(hourOfDay);
                s += minute18 < 10 ? ":0" + String.valueOf(minute18) : ":" + String.valueOf(minute18);

                time7.setText(s);
                SharedPreferences.Editor editor7 = Objects.requireNonNull(getActivity()).getSharedPreferences("info", Context.MODE_PRIVATE).edit();
                editor7.putInt("7",time);
                editor7.putString("7t",s);
                editor7.putBoolean("7s",false);
                editor7.apply();
            }, hour,minute,true);
            timePicker.show();
        });

        // The returned view is also kept in the view field that the listeners reach through the
        // other fields.
        return view;
    }


}
