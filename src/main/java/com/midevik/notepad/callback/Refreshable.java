/*
 * Declares a single no-argument refresh method for implementers to provide.
 */
package com.midevik.notepad.callback;

public interface Refreshable {
    public void refresh();
}
