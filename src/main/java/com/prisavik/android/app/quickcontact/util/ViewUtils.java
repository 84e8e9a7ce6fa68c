package com.prisavik.android.app.quickcontact.util;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public final class ViewUtils
{
    /**
     * A shared empty array that callers can return instead of allocating a new one.
     */
    public static final String[] EMPTY_STRINGS = new String[0];
    
    private static String[] stringBuffer1 = new String[1];
    
    private static String[] stringBuffer2 = new String[2];
    
    private static String[] stringBuffer3 = new String[3];
    
    private static ArrayList listPool = new ArrayList(10);
    
    private static StringBuilder builder = new StringBuilder();
    
    /**
     * Sets the visibility only when it differs and reports whether it changed.
     */
    public static final boolean setVisibilityIfChanged(View view, int visibility)
    {
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Sets the size, in scaled pixels, only when it differs and reports whether it changed. The
     * view's size is in pixels, so size is scaled the same way before they are compared.
     */
    public static final boolean setTextSizeIfChanged(TextView textView, int size)
    {
        float textSize = textView.getTextSize();
        float scaledSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                textView.getResources().getDisplayMetrics());
        
        if (textSize != scaledSize) {
            textView.setTextSize(size);
            return true;
        }
        
        return false;
    }
}
