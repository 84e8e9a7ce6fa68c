/*
 * Static helpers for activities and contexts: theme and window setup driven by Settings, reading
 * the package version, opening a preferences editor, building Settings from an intent, and opening
 * an app's store page.
 */
package com.prisavik.android.app.quickcontact.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.prisavik.android.app.util.AppConstants;
import com.prisavik.android.app.util.UiUtils;
import com.prisavik.android.app.quickcontact.settings.Settings;
import com.yang.android.ansta.R;

import java.util.List;

public final class AppUtils
{
    public static final Drawable getThemeDrawable(Context context,
            int[] drawableAttr, int index)
    {
        Theme theme = context.getTheme();
        TypedArray array = theme.obtainStyledAttributes(drawableAttr);
        // The drawable is read before recycle, since the TypedArray must not be used afterwards;
        // index is a position in drawableAttr.
        Drawable result = array.getDrawable(index);
        array.recycle();
        
        return result;
    }
    
    public final static Settings loadProfile(Intent intent)
    {
        final String profileName = intent.getStringExtra("profile");
        // A profile name is required; the rest of the extras bundle is passed whole to restore.
        if (profileName == null) {
            throw new RuntimeException("Must have a profile");
        }
        
        Bundle extras = intent.getExtras();
        Settings setting = new Settings(profileName);
        setting.restore(extras);
        return setting;
    }
    
    public static final int getVersionCode(Context context)
    {
        String packageName = context.getPackageName();
        // Stays -1 if the package info lookup fails.
        int version = -1;
        
        try {
            version = context.getPackageManager().getPackageInfo(packageName,
                    0).versionCode;
        } catch (PackageManager.NameNotFoundException ex) {}
        
        return version;
    }
    
    public static final String getVersionName(Context context)
    {
        String packageName = context.getPackageName();
        String version = "";
        
        try {
            version = context.getPackageManager().getPackageInfo(packageName,
                    0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {}
        
        return version;
    }
    
    public static final SharedPreferences.Editor getPreferencesEditor(Context context)
    {
        // The preferences file name is the package name with dots changed to underscores, e.g.
        // "a.b.c" becomes "a_b_c". Each call returns a new editor, which the caller must commit or
        // apply.
        String name = context.getPackageName().replace('.', '_');
        SharedPreferences preferences = context.getSharedPreferences(name,
                Context.MODE_PRIVATE);
        
        return preferences.edit();
    }
    
    public final static void applyTheme(int themeId, Activity activity)
    {
        switch (themeId) {
            case 0:
                activity.setTheme(R.style.ThemeBase);
                break;
            
            case 1:
                activity.setTheme(R.style.ThemeA);
                break;
            
            case 2:
                activity.setTheme(R.style.ThemeB);
                break;
            
            // Unknown ids fall back to the base theme.
            default:
                activity.setTheme(R.style.ThemeBase);
                break;
        }
    }
    
    public final static void applyWindowSettings(final Activity activity,
            final Settings settings)
    {
        Window window = activity.getWindow();
        if (settings.fullScreen) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The theme is set before the background is read, so the drawable comes from the newly
        // applied theme's attributes.
        applyTheme(settings.keyTheme, activity);
        window.setBackgroundDrawable(AppUtils.getThemeDrawable(activity,
                AppConstants.THEME_ATTRS, 0));
    }
    
    public final static void setFullscreen(boolean fullscreen, Activity activity)
    {
        if (fullscreen) {
            activity.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
                    LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(LayoutParams.FLAG_FULLSCREEN);
        }
    }
    
    public static final void openMarketPage(String pkg, Context context)
    {
        Intent intent = new Intent();
        intent.setData(Uri.parse("market://details?id=" + pkg));
        // Restricting the intent to one package means only that app can handle it.
        intent.setPackage("com.android.vending");
        intent.setAction(Intent.ACTION_VIEW);
        
        @SuppressWarnings("rawtypes")
        List result = context.getPackageManager().queryIntentActivities(intent,
                0);
        
        // Checking for a handler first avoids the exception startActivity throws when no activity
        // matches; a toast is shown instead.
        if (result == null || result.size() == 0) {
            UiUtils.showToast(context, R.string.market_not_installed);
        } else {
            context.startActivity(intent);
        }
    }
}
