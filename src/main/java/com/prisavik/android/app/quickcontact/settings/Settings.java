/*
 * Holds display, sorting and language settings under keys built from a prefix, and copies them to
 * and from a Bundle and SharedPreferences. The writers and both readers share the same key names,
 * so a key renamed in one place must change in all of them. The two read paths use different
 * defaults for fullScreen and useGroup: a Bundle gives false and true, while preferences give true
 * and false.
 */
package com.prisavik.android.app.quickcontact.settings;

import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Locale;

public class Settings {

    /**
     * text size to show contact name
     */
    public int textSize;

    /**
     * Defaults to -1 when no value was stored.
     */
    private int appVersion;

    /**
     * language setting, "default" means the system language
     */
    private String language;

    /**
     * field used to sort contacts
     */
    public int sortingField;

    /**
     * the theme used by the key board
     */
    public int keyTheme;

    /**
     * popup setting
     */
    private int popupSetting;

    /**
     * whether contacts are shown by group
     */
    public boolean useGroup;

    /**
     * how to display contact
     */
    public int displayOption;

    /**
     * whether full screen mode is used
     */
    public boolean fullScreen;

    private boolean ready = true;

    /**
     * Preference prefix
     */
    public String prefix;

    /**
     * Ensures the prefix ends with a dot, so "main" gives keys such as "main.text.size". An empty
     * name throws StringIndexOutOfBoundsException.
     */
    public Settings(String name) {
        if (name.charAt(name.length() - 1) != '.') {
            name = name + ".";
        }
        prefix = name;
    }

    /**
     * Reads every field from the bundle, and each missing key takes the default given here.
     */
    public static final void load(Settings settings, Bundle bundle) {
        String prefix = settings.prefix;
        settings.textSize = bundle.getInt(prefix + "text.size", 14);
        settings.appVersion = bundle.getInt(prefix + "main.app.version", -1);
        settings.fullScreen = bundle.getBoolean(prefix + "is.full.screen", false);
        settings.useGroup = bundle.getBoolean(prefix + "use.group", true);
        settings.displayOption = bundle
                .getInt(prefix + "contact.display.option", 4);
        settings.sortingField = bundle.getInt(prefix + "sorting.field", 0);
        settings.keyTheme = bundle.getInt(prefix + "key.theme", 0);
        settings.popupSetting = bundle.getInt(prefix + "loc.popup.enabled", 4);
        // Bundle.getString returns null for a missing key, so "default" is filled in.
        settings.language = bundle.getString(prefix + "lan.setting");
        if (settings.language == null)
            settings.language = "default";
    }

    /**
     * Save current settings to shared preference
     * 
     * @param editor
     */
    public void writeTo(SharedPreferences.Editor editor) {
        editor.putInt(prefix + "text.size", textSize);
        editor.putInt(prefix + "main.app.version", appVersion);
        editor.putBoolean(prefix + "is.full.screen", fullScreen);
        editor.putBoolean(prefix + "use.group", useGroup);
        editor.putInt(prefix + "contact.display.option", displayOption);
        editor.putInt(prefix + "sorting.field", sortingField);
        editor.putInt(prefix + "key.theme", keyTheme);
        editor.putInt(prefix + "loc.popup.enabled", popupSetting);
        editor.putString(prefix + "lan.setting", language);
    }

    /**
     * read current settings from shared preference
     */
    public void readFrom(SharedPreferences pref) {
        textSize = pref.getInt(prefix + "text.size", 14);
        appVersion = pref.getInt(prefix + "main.app.version", -1);
        // By default, we use full screen mode
        fullScreen = pref.getBoolean(prefix + "is.full.screen", true);
        useGroup = pref.getBoolean(prefix + "use.group", false);
        displayOption = pref.getInt(prefix + "contact.display.option", 4);
        sortingField = pref.getInt(prefix + "sorting.field", 0);
        keyTheme = pref.getInt(prefix + "key.theme", 0);
        popupSetting = pref.getInt(prefix + "loc.popup.enabled", 4);
        // Unlike the Bundle path, the "default" fallback is passed straight to getString.
        language = pref.getString(prefix + "lan.setting", "default");
    }

    /**
     * Save current setting to bundle
     * 
     * @param bundle
     */
    public void writeTo(Bundle bundle) {
        bundle.putInt(prefix + "text.size", textSize);
        bundle.putInt(prefix + "main.app.version", appVersion);
        bundle.putBoolean(prefix + "is.full.screen", fullScreen);
        bundle.putBoolean(prefix + "use.group", useGroup);
        bundle.putInt(prefix + "contact.display.option", displayOption);
        bundle.putInt(prefix + "sorting.field", sortingField);
        bundle.putInt(prefix + "key.theme", keyTheme);
        bundle.putInt(prefix + "loc.popup.enabled", popupSetting);
        bundle.putString(prefix + "lan.setting", language);
    }

    /**
     * restore setting from bundle
     * 
     * @param bundle
     */
    public void restore(Bundle bundle) {
        // Delegates to load, so a restored instance gets the Bundle defaults rather than the
        // preference ones.
        load(this, bundle);
    }

    /**
     * "default" resolves to the language code of the default Locale, such as "en"; any other value
     * is returned as stored.
     */
    public final String resolveLanguage() {
        return "default".equals(language) ? Locale.getDefault().getLanguage()
                : language;
    }
}
