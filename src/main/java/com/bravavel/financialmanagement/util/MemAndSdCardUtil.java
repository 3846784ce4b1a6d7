/*
 * Compares a requested byte count with the usable space of external storage or of the app's files
 * directory.
 */
package com.bravavel.financialmanagement.util;

import android.content.Context;
import android.os.Environment;

/**
 * Whether a download of a given size fits, from the free space the file system reports.
 */
public class MemAndSdCardUtil {

    public static boolean existSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isEnoughSdSize(long size) {
        // The comparison is strict, so a size equal to the usable space gives false. Unmounted
        // storage gives false before any space is read.
        return existSDCard() && Environment.getExternalStorageDirectory().getUsableSpace() > size;
    }

    public static boolean isEnoughMemSize(long size, Context context) {
        return context.getFilesDir().getUsableSpace() > size;
    }
}
