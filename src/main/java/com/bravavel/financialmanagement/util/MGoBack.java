/*
 * Back navigation built on two shared structures in one eagerly created singleton: goBackStack, a
 * stack of Bundles whose "back2" string names the activity class to return to, and activityList,
 * the tracked live activities. Callers push a Bundle when moving forward. goBack pops it, finishes
 * the activities lying between the current one and the target in activityList, then either
 * finishes the current activity or restarts MMainActivity with FLAG_ACTIVITY_CLEAR_TOP. The stack
 * is created lazily by push, setBackStackSize or initialize, and the locate and shrink helpers
 * trim it by class name before a pop.
 */
package com.bravavel.financialmanagement.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bravavel.financialmanagement.MFinancialApp;
import com.bravavel.financialmanagement.R;
import com.bravavel.financialmanagement.module.main.MMainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 *   根据使用情景分栈回退
 *
 */
public class MGoBack {

    /**
     * Created lazily; getBackStackSize, locate(String) and shrink(String) dereference it without a
     * null check, so push, setBackStackSize or initialize must run first.
     */
    public Stack<Bundle> goBackStack;

    private static final String TAG = "GoBackStack";

    private static MGoBack instance = new MGoBack();

    public Activity lastActivity;

    /**
     * Searches run from the end, so findActivity returns the highest index among entries of the
     * same class.
     */
    public List<Activity> activityList = new ArrayList<Activity>();

    public static MGoBack getInstance() {
        return instance;
    }

    public void push(Bundle obj) {
        if (goBackStack == null) {
            goBackStack = new Stack<Bundle>();
        }
        goBackStack.push(obj);
    }

    public void setBackStackSize(int size) {
        if (goBackStack == null) {
            goBackStack = new Stack<Bundle>();
        }
        // Stack.setSize pads with null entries when growing and drops top entries when shrinking;
        // a null padding entry popped later sends goBack into its empty-stack branch.
        goBackStack.setSize(size);
    }

    public int getBackStackSize() {
        return goBackStack.size();
    }

    public void initialize() {
        if (goBackStack == null) {
            goBackStack = new Stack<Bundle>();
        } else {
            goBackStack.clear();
        }
    }

    public Bundle pop() {
        if (goBackStack == null || goBackStack.isEmpty()) {
            return null;
        }
        return goBackStack.pop();
    }

    /**
     * 一般通用回退
     *
     * @param ac
     */
    public void goBack(Activity ac) {
        goBack(ac, true);
    }

    public void goBack(Activity ac, boolean needResume) {

        // pop returns null for an uncreated or empty stack, which leads to the restart branch
        // below.
        Bundle bundle = pop();
        if (bundle != null) {

            // 要回退到的activity类名
            String back2 = bundle.getString("back2");

            Log.v(TAG, "BackTo:" + back2);
            Class<?> classType;

            // A named class that cannot be loaded falls back to MMainActivity but still sets
            // isFirstRun false; a missing back2 sets it true.
            if (back2 != null) {
                try {
                    classType = Class.forName(back2);
                } catch (ClassNotFoundException e) {
                    classType = MMainActivity.class;
                }
                MFinancialApp.isFirstRun = false;
            } else {
                classType = MMainActivity.class;
                MFinancialApp.isFirstRun = true;
            }
            Log.v(TAG, "classType:" + classType);

            // Positions are found by class name, and destroyActivities takes the raw back2 string,
            // so a null back2 finds no target and finishes nothing there.
            int currentIndex = findActivity(ac.getClass().getName());
            Log.v(TAG, "currentIndex:" + currentIndex);
            destroyActivities(back2, currentIndex);
            if (needResume) {
                // With one or no tracked activity, MMainActivity is started with CLEAR_TOP before
                // the current activity finishes; otherwise the current one just finishes.
                if (activityList != null && activityList.size() <= 1) {
                    Intent intent_back = new Intent();
                    intent_back.setClassName(ac, MMainActivity.class.getName());
                    intent_back.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ac.startActivity(intent_back);
                    ac.finish();
                    ac.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                } else {
                    ac.finish();
                }
                ac.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }

        } else {

            // Empty stack: every tracked activity is finished and MMainActivity restarted;
            // activityList is assigned at construction, so the else branch runs only if it was
            // later set to null.
            if (activityList != null) {
                destroyAllActivities();
                Intent intent_back = new Intent();
                intent_back.setClassName(ac, MMainActivity.class.getName());
                intent_back.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ac.startActivity(intent_back);
                ac.finish();
                ac.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            } else {
                ac.finish();
            }
            ac.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }

    public void goBack(Activity ac, Class<?> targetActivity) {
        // If the target is on the stack, entries above its topmost one are removed and the plain
        // goBack pops it; otherwise the stack is cut to its bottom entry, or padded to one null
        // entry, and the target is started directly.
        if (hasActivityInStack(targetActivity.getName())) {
            shrinkAbove(targetActivity.getName());
            goBack(ac);
        } else {
            setBackStackSize(1);
            ac.startActivity(new Intent(ac, targetActivity));
            ac.finish();
        }
    }

    /**
     * 销毁栈中所有ac
     */
    public void destroyAllActivities() {
        // Runs from the last entry to the first and skips null entries.
        for (int i = activityList.size() - 1; i >= 0; i--) {
        	if(activityList.get(i) != null)
            activityList.get(i).finish();
        }
    }

    /**
     * 销毁栈中AC
     *
     * @param fromIndex
     */
    private void destroyActivities(String back2, int fromIndex) {

        Log.v(TAG, "fromIndex:" + fromIndex);

        int length = activityList == null ? 0 : activityList.size();
        // 当activities中没有元素的时候直接返回
        if (length < 1 || fromIndex == -1) {
            return;
        }

        int toIndex = findActivity(back2);

        Log.v(TAG, "toIndex:" + toIndex);

        // Three layouts are handled relative to the MMainActivity index, with fromIndex as the
        // current and toIndex as the target position; any other layout, or a missing target or
        // main entry, finishes nothing.
        if (toIndex >= 0) {

            int mainIndex = findActivity(MMainActivity.class.getName());
            Log.v(TAG, "mainIndex:" + mainIndex);
            if (mainIndex < 0) {
                return;
            }

            // Target at or above main and below current: finish from current down to just above
            // target, e.g. [Main, A, B, C] with from 3 and to 1 finishes C and B.
            if (fromIndex > toIndex && toIndex >= mainIndex) {
                for (int i = fromIndex; i > toIndex; i--) {
                    activityList.get(i).finish();
                }
            } else if (fromIndex < toIndex && (toIndex < mainIndex)) {
                for (int i = toIndex - 1; i >= fromIndex; i--) {
                    activityList.get(i).finish();
                }
            } else if ((fromIndex < mainIndex && toIndex >= mainIndex)) {
                for (int i = activityList.size() - 1; i > toIndex; i--) {
                    activityList.get(i).finish();
                }
                for (int i = mainIndex - 1; i >= fromIndex; i--) {
                    activityList.get(i).finish();
                }
            }
        }
    }

    /**
     * 在栈 中找到
     *
     * @param activityName
     * @return -1:没找到该activity
     */
    private int findActivity(String activityName) {
        int ret = -1;

        int length = activityList == null ? 0 : activityList.size();

        if (length >= 1) {
            // Newest entry first; a null name matches nothing and yields -1.
            for (int i = length - 1; i >= 0; i--) {
                Activity activity = activityList.get(i);
                if (activity.getClass().getName().equals(activityName)) {
                    return i;
                }
            }
        }
        return ret;
    }

    /**
     * 返回从栈顶length层中ac类名称为back2的栈顶位置（指向最后一个ac的位置，如果有相同的ac在栈中返回最后一个ac的位置）
     */
    private int locate(String back2, int len) {
        if (goBackStack == null || goBackStack.isEmpty()) {
            return -1;
        }
        Bundle bundle;
        int length = goBackStack.size();
        if (len > length) {
            len = length;
        }
        // Scans only the top len entries from the top down, so the index returned is the topmost
        // match; len beyond the stack size is clipped, and back2 must be non-null.
        for (int i = length - 1; i >= (length - len); i--) {
            bundle = goBackStack.elementAt(i);
            Log.v("sss", "" + bundle);
            if (bundle != null && back2.equals(bundle.getString("back2"))) {
                return i;
            }
        }
        return -1;
    }

    private int locate(String back2) {
        return locate(back2, goBackStack.size());
    }

    public int shrink(String back2, int len) {
        int i = locate(back2, len);
        // setSize(i) removes the match and everything above it; a match at index 0 leaves the
        // stack unchanged here, while shrink(String) clears it.
        if (i > 0) {
            goBackStack.setSize(i);
        }
        return i;
    }

    public int shrink(String back2) {
        int i = locate(back2);
        if (i >= 0) {
            goBackStack.setSize(i);
        }
        return i;
    }

    private int shrinkAbove(String back2) {
        int location = 0;
        Log.d("sss", back2);
        if (goBackStack == null) {
            return 0;
        }
        location = locate(back2);
        Log.d("sss", "location:" + location);
        if (location >= 0) {
            // Keeps the matched entry on top, so the next pop returns it.
            goBackStack.setSize(location + 1);
        }
        for (int i = 0; i < goBackStack.size(); i++) {
            Log.d("sss", "" + goBackStack.get(i));
        }
        return location;
    }

    /**
     * goBackStack中是否存在某个activity
     *
     * @param name
     * @return
     */
    private boolean hasActivityInStack(String name) {
        if (goBackStack == null) {
            return false;
        }
        int i = locate(name);
        if (i >= 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isTop(String back2) {
        if (goBackStack == null || goBackStack.isEmpty()) {
            return false;
        }
        Bundle bundle;
        bundle = goBackStack.peek();
        // Compares only the top entry; a null top entry counts as no match.
        if (bundle != null && back2.equals(bundle.getString("back2"))) {
            return true;
        }

        return false;
    }

    public void clean() {
        if (goBackStack != null)
            goBackStack.clear();
    }

    public void goBackAndDestoryAC(int i) {
        // The same index cuts the stack to i entries and finishes activityList entries from i to
        // the end.
        goBackStack.setSize(i);
        destoryAC(i);
    }

    public void destoryAC(int from, int end) {
        if (activityList != null) {
            // Finishes entries in [from, end) only when from is a valid index and end lies in
            // 1..size; other bounds do nothing.
            if (from >= 0 && from < activityList.size() && end > 0 && end <= activityList.size()) {
                for (int i = 0; i < activityList.size(); i++) {
                    Log.i("sss2", "destoryAC====>>>" + activityList.get(i).getClass().getName());
                }
                for (int i = from; i < end; i++) {
                    if (activityList.get(i) != null) {
                        Log.i("sss", "destoryAC====>>>" + activityList.get(i).getClass().getName());
                        activityList.get(i).finish();
                    }
                }
            }
        }
    }
    public void destoryACFromList(int from) {
        if (activityList != null) {
            if (from >= 0 && from < activityList.size() ) {
                for (int i = 0; i < activityList.size(); i++) {
                    Log.i("sss2", "destoryAC====>>>" + activityList.get(i).getClass().getName());
                }
               
                // from only gates the call: once it is valid, every entry is finished from last to
                // first, with the index rechecked against the current size at each step.
                int len=activityList.size();
                if(len >0){
                for (int i = len-1; i>=0; i--) {
                	Log.e("###############", i+">>>>>>>>>"+activityList.size());
                	if(i< activityList.size()){
                		if (i>=0 && activityList.get(i) != null) {
                			Log.i("sss", "destoryAC====>>>" + activityList.get(i).getClass().getName());
                			activityList.get(i).finish();
                		}
                	}
                }
                }
            }
        }
    }

    public void destoryAC(int from) {
        if (activityList != null) {
            // Finishes from the given index through the end of the list.
            int end = activityList.size();
            destoryAC(from, end);
        }
    }

}
