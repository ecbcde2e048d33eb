/*
 * An Application subclass that exposes app-wide static helpers: the application context, typed
 * reads and writes on a private shared preferences file, and theme setup. onCreate must run before
 * any static call, because prefs and instance are null until then. applyTheme or
 * applyThemeNoActionMode reads "theme_id" and "light_dark" and caches them. setupToolbar,
 * getThemeId and getLightDark read that cache, so an apply call must come first in each activity.
 */
package com.midevik.notepad.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.midevik.notepad.R;

public class PDApplication extends Application {

    /**
     * A named preferences file, separate from the default shared preferences that the lined views
     * read "show_lines" from.
     */
    private static SharedPreferences prefs;
    /**
     * Zero until an apply method runs.
     */
    private static int currentThemeId, lightDark;
    private static PDApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        prefs = getSharedPreferences("com.midevik.notepad", MODE_PRIVATE);
    }

    public static int applyTheme(AppCompatActivity activity) {
        // The default 10 is a position in ThemeStyle.themes; counting from 0, it is the LightBlue
        // entry.
        currentThemeId = prefs.getInt("theme_id", 10);
        lightDark = prefs.getInt("light_dark", 1);
         // A light_dark of 1 selects the light style; any other value selects the dark one. The
         // value read is returned.
         activity.setTheme(1 == lightDark ?
                ThemeStyle.themes.get(currentThemeId).styleLight :
                ThemeStyle.themes.get(currentThemeId).styleDark);
        return lightDark;
    }

    /**
     * Same lookup, but using the NoContextual style pair and returning nothing.
     */
    public static void applyThemeNoActionMode(AppCompatActivity activity) {
        currentThemeId = prefs.getInt("theme_id", 10);
        lightDark = prefs.getInt("light_dark", 1);
        activity.setTheme(1 == lightDark ?
                ThemeStyle.themes.get(currentThemeId).styleLightNoContextual :
                ThemeStyle.themes.get(currentThemeId).styleDarkNoContextual);
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static String getString(String key , String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * apply() writes to disk in the background, but a get call sees the new value at once.
     */
    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getThemeId() {
        return currentThemeId;
    }

    public static int getLightDark(){return lightDark;}

    public static int getInt(String key , int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public static Drawable getDrawableCompat(int drawableResId) {
        return ContextCompat.getDrawable(getAppContext(), drawableResId);
    }

    /**
     * The layout must hold both app_bar_main and app_bar_main_dark under one parent. The one not
     * matching the cached lightDark is removed from that parent.
     */
    public static Toolbar setupToolbar(AppCompatActivity activity, boolean showBackArrow) {
        Toolbar toolbar;
        if (1 == lightDark) {
            toolbar = activity.findViewById(R.id.app_bar_main);
            ((ViewGroup) toolbar.getParent()).removeView(activity.findViewById(R.id.app_bar_main_dark));
        } else {
            toolbar = activity.findViewById(R.id.app_bar_main_dark);
            ((ViewGroup) toolbar.getParent()).removeView(activity.findViewById(R.id.app_bar_main));
        }
        // The background color is set from the cached theme's primary color on top of the activity
        // style.
        toolbar.setBackgroundColor(ThemeStyle.themes.get(currentThemeId).colorPrimary);
        activity.setSupportActionBar(toolbar);
        if (showBackArrow) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        return toolbar;
    }

    public static boolean getBoolean(String key , boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static int getColorCompat(int color) {
        return ContextCompat.getColor(getAppContext(), color);
    }

}
