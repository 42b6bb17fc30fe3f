/*
 * Keeps a process-wide list of live activities in creation order, so the last entry is the topmost
 * one. Callers add an activity when it is created and remove it when it is destroyed, and
 * finishAll closes every listed activity at once.
 */
package com.talteria.clorisapp.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 已创建且未销毁的 Activity，按创建顺序排列
 */
public class ActivityStack {

    private static final ActivityStack instance = new ActivityStack();

    private final List<Activity> activities = new ArrayList<>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        // List.remove drops only the first equal entry, so an activity added twice stays listed
        // once after one removal.
        activities.remove(activity);
    }

    /**
     * 最后创建的 Activity，没有时返回 null
     */
    public Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public int size() {
        return activities.size();
    }

    /**
     * 结束所有 Activity
     */
    public void finishAll() {
        // Loops over a copy so the list may change during the finish calls without breaking the
        // loop.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
