/*
 * Converts dimension resources into plain integers: one into whole pixels, the other divided back
 * by the font scale.
 */
package com.bravavel.financialmanagement.util;

import android.content.Context;
import android.content.res.Resources;

public class MDisplayUtil {

    /**
     * 把resId对应的尺寸换算成以sp为单位的值
     *
     * @param context context
     * @param spId    尺寸对应的resId
     * @return 换算之后的sp值
     */
    public static int sp2px(Context context, int spId) {
        Resources r = context.getApplicationContext().getResources();
        float sp = r.getDimension(spId);
        // getDimension returns pixels, and dividing by scaledDensity turns them into sp. For
        // example, 32px at scaledDensity 2 gives 16; the cast truncates, so 16.9 becomes 16.
        float px = sp / r.getDisplayMetrics().scaledDensity;
        return (int) px;
    }

    /**
     * 把单位为dp的值转换成px
     *
     * @param context context
     * @param dpId    需要转换成px的dp的值对应的resId
     * @return 转换之后的px值
     */
    public static int dip2px(Context context, int dpId) {
        Resources r = context.getApplicationContext().getResources();
        // getDimensionPixelSize rounds to whole pixels and returns at least 1 for a nonzero size.
        return r.getDimensionPixelSize(dpId);
    }


}
