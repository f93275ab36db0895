/*
 * Gives the screen's width and height in dip from the context's display metrics, both converted
 * the same way through UZCoreUtil.pixToDip.
 */
package com.minetix.zhaofei.keyboard;

import android.content.Context;
import android.util.DisplayMetrics;

import com.uzmap.pkg.uzcore.UZCoreUtil;

/**
 * 屏幕宽高 (dip)
 */
public class GetDeviceInfo {

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // pixToDip divides by the system density and rounds, so 1080 px at density 3 gives 360
        // dip.
        return UZCoreUtil.pixToDip(dm.widthPixels);
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return UZCoreUtil.pixToDip(dm.heightPixels);
    }
}
