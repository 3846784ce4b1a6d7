/*
 * Walks the screen list kept by MGoBack to tell which screen is in front, and hands exiting over
 * to MGoBack.
 */
package com.bravavel.financialmanagement.util;

import android.app.Activity;
import android.content.Context;

import java.util.List;

/**
 * Answers from the screens the app itself has opened (MGoBack.activityList, oldest first): the
 * newest one that is not finishing is the one the user sees.
 */
public class MActivityManager {

    /**
     * @param key 类名
     * @return true when the screen on top is of the class named by key
     */
    public static boolean isTopActivity(Context context, String key) {
        List<Activity> activities = MGoBack.getInstance().activityList;
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            // Screens already finishing are skipped, so with [A, B(finishing)] the answer is about
            // A.
            if (!activity.isFinishing()) {
                return activity.getClass().getName().equals(key);
            }
        }
        // An empty list, or one where every screen is finishing, gives false.
        return false;
    }

    /**
     * 退出客户端：关闭所有页面
     */
    public static void exitClient() {
        MGoBack.getInstance().destroyAllActivities();
    }
}
