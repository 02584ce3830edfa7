/*
 * Collects sex, height, weight and cup size, and on Save checks that all four are filled, works
 * out a one-decimal BMI from height and weight, and writes all five values to the "info"
 * preferences. It then finishes the host activity and starts a new MainActivity, so the day page
 * is rebuilt from the saved data. With any input missing it shows a toast and leaves the
 * preferences and the screen unchanged.
 */
package com.example.likang;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.Objects;

/**
 * The personal data that DayFragment reads from the "info" preferences: sex, height, weight, cup
 * and the BMI worked out from them.
 */
public class PersonFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.person_fragment, container, false);
        RadioGroup rg_sex = view.findViewById(R.id.person_rg_sex);
        EditText et_height = view.findViewById(R.id.person_et_height);
        EditText et_weight = view.findViewById(R.id.person_et_weight);
        EditText et_cup = view.findViewById(R.id.person_et_cup);
        Button btn_save = view.findViewById(R.id.person_btn_save);

        btn_save.setOnClickListener(v -> {
            String height = et_height.getText().toString();
            String weight = et_weight.getText().toString();
            String cup = et_cup.getText().toString();
            int sex = rg_sex.getCheckedRadioButtonId();
            // getCheckedRadioButtonId gives -1 when no button is checked; any missing field stops
            // here before anything is written.
            if (sex == -1 || height.equals("") || weight.equals("") || cup.equals("")) {
                Toast.makeText(getActivity(), "请填写完整的个人数据", Toast.LENGTH_SHORT).show();
                return;
            }
            // BMI = kg / m², one decimal: 65 kg at 170 cm gives "22.5".
            float metres = Integer.valueOf(height) / 100f;
            // Multiplying by 10, rounding and dividing by 10f keeps one decimal: 65 / (1.7 × 1.7)
            // ≈ 22.49, × 10 ≈ 224.9, rounded 225, giving 22.5.
            float bmi = Math.round(Integer.valueOf(weight) / (metres * metres) * 10) / 10f;
            SharedPreferences.Editor editor = Objects.requireNonNull(getActivity())
                    .getSharedPreferences("info", Context.MODE_PRIVATE).edit();
            // Any checked button other than the male one is stored as "女".
            editor.putString("Sex", sex == R.id.person_rb_male ? "男" : "女");
            editor.putInt("Height", Integer.valueOf(height));
            editor.putInt("Weight", Integer.valueOf(weight));
            editor.putInt("Cup", Integer.valueOf(cup));
            editor.putString("BMI", String.valueOf(bmi));
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so the MainActivity started below already reads the new values.
            editor.apply();
            // Finishing and restarting replaces the current main screen with a new one built from
            // the stored data.
            getActivity().finish();
            startActivity(new Intent(getActivity(), MainActivity.class));
        });
        return view;
    }
}
