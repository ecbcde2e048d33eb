package com.midevik.notepad.model;

/**
 * columnCount, rowCount, label and hint are fixed at construction. index, the scroll offsets,
 * count and checked can change later. The constructor's argument order differs from the field
 * order.
 */
public class EntryState {
    public int index, scrollX, scrollY, count;
    public final int columnCount;
    public final int rowCount;
    public final String label, hint;
    public boolean checked;

    public EntryState(int index, int columnCount, String label, int rowCount, int scrollX, int scrollY, String hint, boolean checked, int count) {
        this.index = index;
        this.columnCount = columnCount;
        this.rowCount = rowCount;
        this.scrollX = scrollX;
        this.scrollY = scrollY;
        this.label = label;
        this.hint = hint;
        this.checked = checked;
        this.count = count;
    }
}
