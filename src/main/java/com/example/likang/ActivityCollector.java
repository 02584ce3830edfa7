package com.example.likang;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds every open activity, so that a new theme or restored data can close them all at once.
 */
public class ActivityCollector {
    private static final List<Activity> activities = new ArrayList<>();
    private static Activity savedActivity;

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Spares this activity from the next finishAll(); it finishes itself.
     */
    public static void saveActivity(Activity activity) {
        savedActivity = activity;
    }

    public static void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity != savedActivity && !activity.isFinishing()) {
                activity.finish();
            }
        }
        savedActivity = null;
    }
}
