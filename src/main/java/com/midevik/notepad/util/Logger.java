/*
 * Static hooks for warning and info logs, each taking a tag and a message.
 */
package com.midevik.notepad.util;

public class Logger {

    public static void logWarning(String tag, String info){
    }

    public static void logInfo(String tag, String info){
    }
}
