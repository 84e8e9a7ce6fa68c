/*
 * Decides once per process, from the application's manifest metadata, whether the app belongs to
 * the main category, and caches the answer in a static field.
 */
package com.prisavik.android.app.quickcontact.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class AppCategory
{
    private static float scale = 1.0F;
    
    private static int[] sizeBuffer = new int[2];
    
    // -1: not checked yet, 0: other category, 1: main category
    private static int mainCategoryState = -1;
    
    private static int cachedState = -1;
    
    private static boolean debugEnabled = false;
    
    public static final boolean isMainCategory(Context context)
    {
        if (mainCategoryState == -1) {
            // The state is set to 0 before the lookup, so the lookup runs at most once; a missing
            // entry or an exception leaves 0, and later calls return false without retrying.
            mainCategoryState = 0;
        } else {
            return mainCategoryState == 1;
        }
        
        try {
            PackageManager mgr = context.getPackageManager();
            String pkg = context.getPackageName();
            ApplicationInfo ai = mgr
                    .getApplicationInfo(pkg, PackageManager.GET_META_DATA);
            if (ai != null && ai.metaData != null) {
                Object label = ai.metaData.get("PRISAVIK_CATEGORY");
                
                // Calling equals on the literal handles a null or non-string metadata value
                // without throwing.
                if ("main".equals(label)) {
                    mainCategoryState = 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mainCategoryState == 1;
    }
    
}
