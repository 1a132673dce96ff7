package com.telvolio.webapp.share;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities (BaseActivity adds and removes itself) so they can be counted and all
 * closed at once.
 */
public class ActivityCollector {
    private static final ActivityCollector instance = new ActivityCollector();

    private final List<Activity> activities = new ArrayList<>();

    private ActivityCollector() {
    }

    public static ActivityCollector getInstance() {
        return instance;
    }

    public void add(Activity activity) {
        // One entry per activity, even if add runs twice.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void remove(Activity activity) {
        // Removing an activity that is not in the list does nothing.
        activities.remove(activity);
    }

    public int getActivityCount() {
        return activities.size();
    }

    /**
     * Finishes every tracked activity that is not already finishing.
     */
    public void finishAll() {
        // Copy first: finishing may remove entries while the list is walked.
        for (Activity activity : new ArrayList<>(activities)) {
            // Activities already finishing are skipped, so finish is not called on them twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared here whether or not the finished activities removed themselves.
        activities.clear();
    }
}
