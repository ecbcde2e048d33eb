package com.midevik.notepad.model;

/**
 * section, dayOfMonth, dayName and shortDescription are fixed at construction. index, hour,
 * minute, starred and sectionStart can change later. The constructor's argument order differs
 * from the field order.
 */
public class EntryState {
    public int index, hour, minute, starred;
    public final int section;
    public final int dayOfMonth;
    public final String dayName, shortDescription;
    public boolean sectionStart;

    public EntryState(int index, int section, String dayName, int dayOfMonth, int hour, int minute, String shortDescription, boolean sectionStart, int starred) {
        this.index = index;
        this.section = section;
        this.dayOfMonth = dayOfMonth;
        this.hour = hour;
        this.minute = minute;
        this.dayName = dayName;
        this.shortDescription = shortDescription;
        this.sectionStart = sectionStart;
        this.starred = starred;
    }
}
