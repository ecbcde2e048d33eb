package com.midevik.notepad.model;

/**
 * Immutable holder of a text with start and end ints.
 */
public class LabelInfo {
    public final int start, end;
    public final String text;

    public LabelInfo(int start, int end, String text) {
        this.start = start;
        this.end = end;
        this.text = text;
    }
}
