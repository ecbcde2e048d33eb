/*
 * Static helpers over a single private SharedPreferences file, opened when the class first
 * initializes. PDApplication.getAppContext() must already return a context at that point. Writes
 * use apply, which updates the in-memory values at once and saves to disk in the background, so a
 * read right after a write sees the new value.
 */
package com.midevik.notepad.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.midevik.notepad.util.PDApplication;

public class PreferenceStore {
    private static SharedPreferences prefs = PDApplication.getAppContext().getSharedPreferences("com.midevik.notepad", Context.MODE_PRIVATE);

    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }
}
