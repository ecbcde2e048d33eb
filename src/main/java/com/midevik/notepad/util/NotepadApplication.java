/*
 * Application subclass whose only constructor takes a string and does nothing.
 */
package com.midevik.notepad.util;

import android.app.Application;

public class NotepadApplication extends Application {

    public NotepadApplication(String tag) {

    }
}
