/*
 * Reads the app's versionName from the package manager, using the app's own package name.
 */
package com.bravavel.financialmanagement.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class MSystemManager {

    /**
     * 获取版本号(versionName)
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package can't be found, the stack trace is printed and an empty string is
            // returned.
            return "";
        }
    }
}
