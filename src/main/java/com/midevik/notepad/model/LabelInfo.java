package com.midevik.notepad.model;

/**
 * Immutable holder of a month header: its year, month and month name.
 */
public class LabelInfo {
    public final int year, month;
    public final String monthName;

    public LabelInfo(int year, int month, String monthName) {
        this.year = year;
        this.month = month;
        this.monthName = monthName;
    }
}
