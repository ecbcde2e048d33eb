package com.midevik.notepad.model;

/**
 * Immutable snapshot of one stored note. starred holds 0 for unstarred. month is shown through
 * NoteFormatter.getMonthName, and timestamp supplies the day name.
 */
public class NoteEntry {
    public final int year, month, dayOfMonth, hour, minute, starred, colorIndex;
    public final String location, title, mood, content;
    public final long timestamp;

    public NoteEntry(int year,
                     int month,
                     int dayOfMonth,
                     int hour,
                     int minute,
                     String location,
                     String title,
                     long timestamp,
                     String mood,
                     String content,
                     int starred,
                     int colorIndex) {
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
        this.hour = hour;
        this.minute = minute;
        this.location = location;
        this.title = title;
        this.timestamp = timestamp;
        this.mood = mood;
        this.content = content;
        this.starred = starred;
        this.colorIndex = colorIndex;
    }
}
