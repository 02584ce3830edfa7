/*
 * Edits and toggles the interval reminder (mode 2), keeping its state in the private "info"
 * preferences that NotifyService reads. On creation the fragment fills the switch card, interval
 * field and two time labels from those preferences. Tapping the card either stops NotifyService or
 * saves the interval and the next due minute and starts it. The two time labels open pickers that
 * store a window start and end as minutes since midnight ("00", "11") plus their HH:MM text
 * ("00t", "11t"). The OK button saves the interval and due minute, then replaces the hosting
 * activity with MainActivity.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Objects;

/**
 * The views are looked up once in onCreateView and then reused by every click listener, so none of
 * them may be touched before the layout is inflated.
 */
public class Notify1Fragment extends Fragment {
    CardView cardView;
    TextView text_NotifyState, tv0, tv1;
    EditText editText;
    Button btn;
    View view;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.notify1_fragment, container, false);
        cardView = view.findViewById(R.id.notify1_cv_text);
        text_NotifyState = view.findViewById(R.id.notify1_cv_text_text);
        editText = view.findViewById(R.id.notify1_et_0);
        tv0 = view.findViewById(R.id.notify1_tv_2);
        tv1 = view.findViewById(R.id.notify1_tv_4);
        btn = view.findViewById(R.id.notify1_btn_ok);
//colorPrimary的那个值
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's primary color into typedValue.data, the "on" color of the card; the
        // card listener captures this same object.
        Objects.requireNonNull(getActivity()).getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        //加载之前的数据
        SharedPreferences pref = Objects.requireNonNull(getActivity()).getSharedPreferences("info", Context.MODE_PRIVATE);
        // Only mode 2 counts as on; any other stored value, including the default 0, shows the
        // switch as off.
        if (pref.getInt("notify", 0) == 2) {
            text_NotifyState.setText("延时通知已开启，点击关闭");
            cardView.setCardBackgroundColor(typedValue.data);
            text_NotifyState.setTextColor(getResources().getColor(R.color.colorText));
        } else {
            text_NotifyState.setText("延时通知已关闭，点击开启");
            cardView.setCardBackgroundColor(getResources().getColor(R.color.colorText));
            text_NotifyState.setTextColor(getResources().getColor(R.color.colorTextDefault));
        }
        // Only the HH:MM labels are restored here; the minute values the service uses change only
        // when a picker is confirmed.
        editText.setText(String.valueOf(pref.getInt("long", 45)));
        tv0.setText(pref.getString("00t", "07:00"));
        tv1.setText(pref.getString("11t", "22:30"));

        //开关，开启时启动服务，再按下去的话，直接停止服务
        cardView.setOnClickListener(v -> {
            // The state is read again from preferences on each tap instead of from the label, so
            // the switch follows whatever is stored at that moment.
            SharedPreferences pref1 = Objects.requireNonNull(getActivity()).getSharedPreferences("info", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("info", Context.MODE_PRIVATE).edit();
            // The cast requires the fragment to be hosted by NotifyActivity; any other host throws
            // ClassCastException on the first tap.
            NotifyActivity activity = (NotifyActivity) getActivity();
            if (pref1.getInt("notify", 0) == 2) {
                text_NotifyState.setText("延时通知已关闭，点击开启");
                cardView.setCardBackgroundColor(getResources().getColor(R.color.colorText));
                text_NotifyState.setTextColor(getResources().getColor(R.color.colorTextDefault));
                editor.putInt("notify", 0);
                editor.apply();
                // apply() has already put 0 into the in-memory preferences, so the service's
                // onDestroy broadcast carries mode 0.
                activity.stopService(new Intent(activity, NotifyService.class));
            } else {
                // Without a whole number of minutes the reminder stays off and nothing is saved.
                Integer interval = interval();
                if (interval == null) {
                    return;
                }
                text_NotifyState.setText("延时通知已开启，点击关闭");
                cardView.setCardBackgroundColor(typedValue.data);
                text_NotifyState.setTextColor(getResources().getColor(R.color.colorText));
                editor.putInt("notify", 2);
                editor.apply();
                // Due minute = now in minutes since midnight plus the interval: at 14:20 with 45,
                // 860 + 45 = 905. Near midnight it can pass 1440 (23:50 gives 1475), which the
                // service treats as outside the window and restarts from its own current time.
                Calendar c = Calendar.getInstance();
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int min = c.get(Calendar.MINUTE);
                editor.putInt("long", interval);
                editor.putInt("notify1_time", hour * 60 + min + interval);
                editor.apply();
                // The service reads "notify" == 2 on its background thread and schedules itself
                // from the values just saved.
                activity.startService(new Intent(activity, NotifyService.class));
            }
        });


        //时间选择器
        tv0.setOnClickListener(v -> {
            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int min = c.get(Calendar.MINUTE);
            // The picker opens at the current time in 24-hour mode.
            new TimePickerDialog(getContext(), (view1, hourOfDay, minute) -> {
                // Both the minute count and a zero-padded label are built from the choice: 7:05
                // gives t = 425 and "07:05".
                int t = hourOfDay * 60 + minute;
                String str;
                if (hourOfDay < 10)
                    str = "0" + String.valueOf(hourOfDay);
                else str = String.valueOf(hourOfDay);
                if (minute < 10)
                    str = str + ":" + "0" + String.valueOf(minute);
                else str = str + ":" + String.valueOf(minute);
                tv0.setText(str);//设置显示的两组
                SharedPreferences.Editor editor = Objects.requireNonNull(getActivity()).getSharedPreferences("info", Context.MODE_PRIVATE).edit();
                // "00" is the window start the service compares against; "00t" is only used to
                // restore this label.
                editor.putInt("00", t);
                editor.putString("00t", str);
                editor.apply();
            }, hour, min, true).show();
        });
        tv1.setOnClickListener(v -> {
            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int min = c.get(Calendar.MINUTE);
            new TimePickerDialog(getContext(), (view1, hourOfDay, minute) -> {
                //切化单位
                int t = hourOfDay * 60 + minute;
                String str;
                if (hourOfDay < 10)
                    str = "0" + String.valueOf(hourOfDay);
                else str = String.valueOf(hourOfDay);
                if (minute < 10)
                    str = str + ":" + "0" + String.valueOf(minute);
                else str = str + ":" + String.valueOf(minute);
                tv1.setText(str);//设置显示的两组
                SharedPreferences.Editor editor = Objects.requireNonNull(getActivity()).getSharedPreferences("info", Context.MODE_PRIVATE).edit();
                // "11" is the window end; the service stops posting one hour before it.
                editor.putInt("11", t);
                editor.putString("11t", str);
                editor.apply();
            }, hour, min, true).show();
        });

        // Saves the interval and restarts the countdown from now without touching "notify", so a
        // switched-off reminder stays off.
        btn.setOnClickListener(v -> {
            Integer interval = interval();
            if (interval == null) {
                return;
            }
            SharedPreferences.Editor editor = Objects.requireNonNull(getActivity()).getSharedPreferences("info", Context.MODE_PRIVATE).edit();
            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int min = c.get(Calendar.MINUTE);
            editor.putInt("long", interval);
            editor.putInt("notify1_time", hour * 60 + min + interval);
            editor.apply();
            getActivity().finish();
            startActivity(new Intent(getActivity(), MainActivity.class));
        });
        return view;
    }

    /**
     * The interval typed in minutes, or null, with a toast, when the text is no whole number.
     */
    private Integer interval() {
        // Integer.valueOf accepts a leading sign, so "0" or "-5" are returned unchanged; an empty
        // field or a number beyond int range throws and gets the toast.
        try {
            return Integer.valueOf(editText.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(getActivity(), "请填写提醒间隔（分钟）", Toast.LENGTH_SHORT).show();
            return null;
        }
    }
}
