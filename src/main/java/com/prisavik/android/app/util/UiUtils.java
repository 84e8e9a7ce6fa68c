package com.prisavik.android.app.util;

import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

/**
 * Shorthands for common UI calls.
 *
 */
public final class UiUtils {

  private static String lastText = null;
  private static long lastTime = 0L;

  /**
   * Inflate a View from a layout
   * 
   * @param layoutResourceId - the layout id, such as R.layout.XXX
   * @param c - the context
   * @return the inflated view
   */
  public final static View inflateLayout(int layoutResourceId, Context c) {
    LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated with no parent, so the layout params of the root element are not applied until the
    // caller attaches the view.
    View v = inflater.inflate(layoutResourceId, null);

    return v;
  }
  
  /**
   * Display the string resource id as toast.
   * 
   * @param c - the context
   * @param stringResourceId - such as R.string.XX 
   */
  public final static void showToast(Context c, int stringResourceId) {
    String s = c.getString(stringResourceId);
    // Both toast overloads use the long duration.
    Toast.makeText(c, s, Toast.LENGTH_LONG).show();
  }
  
  /**
   * Shorthand to show a toast
   * @param c - the context
   * @param message - toast message
   */
  public final static void showToast(Context c, String message) {
    Toast.makeText(c, message, Toast.LENGTH_LONG).show();
  }

  /**
   * Start an activity of the given class.
   * 
   * @param t - the activity class
   * @param current - the context to start from
   */
  public final static void startActivity(Class t, Context current) {
    // No FLAG_ACTIVITY_NEW_TASK is added, so current should be an Activity context.
    Intent intent = new Intent(current, t);
    current.startActivity(intent);
  }

  /**
   * Copy a string to clipboard
   * 
   * @param c - the context
   * @param text - the text to copy
   */
  @SuppressWarnings("deprecation") public final static void copyToClipboard(Context c, String text) {
    // Uses the text-only clipboard API from android.text, hence the deprecation suppression; the
    // text replaces the current clip.
    ClipboardManager cmb = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
    cmb.setText(text);
  }

}
