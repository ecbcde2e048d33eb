/*
 * Declares a single no-argument hook for starting an export.
 */
package com.midevik.notepad.callback;

public interface ExportRequester {
    void requestExport();
}
