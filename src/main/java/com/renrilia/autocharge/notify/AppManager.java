/*
 * Tracks open activities in one process-wide stack so that every screen can be closed at once.
 * exit only finishes the tracked activities; it does not end the process.
 */
package com.renrilia.autocharge.notify;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 打开的Activity栈，BaseActivity创建时加入、销毁时移除。
 */
public class AppManager {
    private static AppManager instance;

    /**
     * add and remove are not synchronized here; they rely on Stack's own synchronized methods.
     */
    private final Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    /**
     * synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        // A copy, since finishing may call removeActivity while looping.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        // The stack is cleared after the loop, so it is empty afterwards whether or not the finish
        // calls removed their entries.
        activityStack.clear();
    }

    /**
     * 退出应用
     */
    public void exit(Context context) {
        // The context argument is not used.
        finishAllActivity();
    }
}
