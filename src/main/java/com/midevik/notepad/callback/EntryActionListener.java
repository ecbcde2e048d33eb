package com.midevik.notepad.callback;

import com.midevik.notepad.model.NoteEntry;

/**
 * Callbacks from the entry list. onSaveAs carries the note and its save_as format index.
 */
public interface EntryActionListener {
    void onSaveAs(NoteEntry entry, int format);
    void onDelete();
    void onEntryAdded();
    void onListEmpty();
    void onFewEntriesLeft();
    void onStar();
}
