package com.midevik.notepad.callback;

import com.midevik.notepad.model.NoteEntry;

/**
 * Callbacks for actions on one note. onEntryChanged carries the note and its adapter position.
 */
public interface EntryActionListener {
    void onEntryChanged(NoteEntry entry, int adapterPosition);
    void onDelete();
    void onEdit();
    void onShare();
    void onSaveAs();
    void onStar();
}
