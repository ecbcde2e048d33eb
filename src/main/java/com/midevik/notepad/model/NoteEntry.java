/*
 * Immutable record of one stored note. It holds the date parts, time, month and day names, a
 * timestamp, a short description, the full content, and starred and synced flags as ints.
 * ActivityViewEntry treats starred 0 as unstarred and toggles it between 0 and 1.
 */
package com.midevik.notepad.model;

public class NoteEntry {
    public final int year, month, dayOfMonth, hour, minute, starred, synced;
    public final String monthName, dayName, shortDescription, content;
    public final long timestamp;

    public NoteEntry(int year,
                     int month,
                     int dayOfMonth,
                     int hour,
                     int minute,
                     String monthName,
                     String dayName,
                     long timestamp,
                     String shortDescription,
                     String content,
                     int starred,
                     int synced) {
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
        this.hour = hour;
        this.minute = minute;
        this.monthName = monthName;
        this.dayName = dayName;
        this.timestamp = timestamp;
        this.shortDescription = shortDescription;
        this.content = content;
        this.starred = starred;
        this.synced = synced;
    }
}
