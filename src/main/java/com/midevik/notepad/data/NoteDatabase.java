/*
 * Stores notes in one SQLite table and feeds them, page by page, to an EntryAdapter as month
 * headers followed by entries. Writes go through insertEntry, updateEntry, updateStarred and
 * deleteEntry; each of the first three also sets the "item_change" preference, to 1 for an insert
 * and 2 for an edit. loadEntries and searchEntries read 50 rows per call ordered by date_time and
 * share the paging fields offset, sectionCount, lastMonth and lastYear, which carry over between
 * calls until resetPaging clears them and the adapter. deleteEntry keeps a copy of the removed row
 * so that restoreDeletedEntry can insert it again.
 */
package com.midevik.notepad.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.midevik.notepad.adapter.EntryAdapter;
import com.midevik.notepad.model.EntryState;
import com.midevik.notepad.model.LabelInfo;
import com.midevik.notepad.model.NoteEntry;
import com.midevik.notepad.util.Logger;
import com.midevik.notepad.util.PDApplication;

public class NoteDatabase extends SQLiteOpenHelper {

    private static final String TAG = "a";
    /**
     * offset is the LIMIT start of the next page. sectionCount is the index of the last header
     * sent to the adapter. lastYear and lastMonth hold the month of the last row sent. They
     * survive between pages, so a month split across two pages gets only one header.
     */
    private int sectionCount, lastMonth, lastYear, offset;
    /**
     * Null until deleteEntry runs; only the most recent deletion is kept.
     */
    private NoteEntry lastDeletedEntry;
    /**
     * May be null for insertEntry and resetPaging, which check it, but loadEntries, searchEntries
     * and restoreDeletedEntry need it non-null.
     */
    private final EntryAdapter listener;


    public NoteDatabase(Context context, EntryAdapter listener) {
        // Schema version 1; onUpgrade runs only when this number is raised on an existing
        // database.
        super(context, "PDDatabase", null, 1);
        this.listener = listener;
        // Sets the paging fields to their start values and empties the adapter.
        resetPaging();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Readers use column indexes, not names, so this order must not change: 0 entry_id, 1
        // year, 2 month, 3 date, 4 hour, 5 min, 6 monthName, 7 day, 8 date_time, 9
        // short_description, 10 description, 11 starred, 12 synced. AUTOINCREMENT makes SQLite
        // never reuse an id, even after a delete.
        final String NOTE_TABLE = "CREATE TABLE NoteTable_personal_lucidify("
                + "entry_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "year INTEGER, "
                + "month INTEGER, "
                + "date INTEGER, "
                + "hour INTEGER, "
                + "min INTEGER, "
                + "monthName TEXT, "
                + "day TEXT, "
                + "date_time INTEGER, "
                + "short_description TEXT, "
                + "description TEXT,"
                + "starred INTEGER,"
                + "synced INTEGER )";
        db.execSQL(NOTE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    /**
     * Returns the new entry_id, or -1 if SQLiteDatabase.insert fails. The adapter refresh and the
     * item_change flag happen after the database is closed.
     */
    public long insertEntry(NoteEntry data) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("year", data.year);
        values.put("month", data.month);
        values.put("date", data.dayOfMonth);
        values.put("hour", data.hour);
        values.put("min", data.minute);
        values.put("monthName", data.monthName);
        values.put("day", data.dayName);
        values.put("date_time", data.timestamp);
        values.put("short_description", data.shortDescription);
        values.put("description", data.content);
        values.put("starred", data.starred);
        values.put("synced", data.synced);
        // entry_id is left out of the values, so SQLite assigns the next id.
        long id = db.insert("NoteTable_personal_lucidify", null, values);
        db.close();

        if (listener != null){
            listener.refreshList();
        }
        PDApplication.putInt("item_change",1);
        return id;
    }

    /**
     * Returns null when no row has this id.
     */
    public NoteEntry getEntry(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM NoteTable_personal_lucidify WHERE entry_id = " + id, null);

        if (!(cursor.getCount() == 0)){
            cursor.moveToFirst();
            // Arguments are columns 1 to 12 in table order, skipping entry_id.
            NoteEntry data = new NoteEntry(cursor.getInt(1),cursor.getInt(2),
                    cursor.getInt(3), cursor.getInt(4),cursor.getInt(5),cursor.getString(6),
                    cursor.getString(7), cursor.getLong(8),cursor.getString(9),
                    cursor.getString(10),cursor.getInt(11), cursor.getInt(12));
            cursor.close();
            db.close();
            return data;
        } else{
            cursor.close();
            return null;
        }
    }

    /**
     * loadEntries with a filter and countStarred match only rows whose starred value is exactly 1.
     */
    public void updateStarred(int id , int value){
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "UPDATE NoteTable_personal_lucidify SET starred = " + value +
                " WHERE entry_id = " + id;
        db.execSQL(selectQuery);
        PDApplication.putInt("item_change",2);

        db.close();
    }

    /**
     * Overwrites every column except entry_id. The target row comes from the id argument, not from
     * data, and the adapter is not refreshed here.
     */
    public void updateEntry(NoteEntry data , int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("year", data.year);
        values.put("month", data.month);
        values.put("date", data.dayOfMonth);
        values.put("hour", data.hour);
        values.put("min", data.minute);
        values.put("monthName", data.monthName);
        values.put("day", data.dayName);
        values.put("date_time", data.timestamp);
        values.put("short_description", data.shortDescription);
        values.put("description", data.content);
        values.put("starred", data.starred);
        values.put("synced", data.synced);
        db.update("NoteTable_personal_lucidify" , values , "entry_id = " + id, null);
        PDApplication.putInt("item_change",2);
        db.close();
    }

    /**
     * order is pasted into the SQL as the sort direction of date_time. filterStarred 0 reads all
     * rows; any other value reads only starred rows. Results are appended to the adapter; call
     * resetPaging first to start from the top.
     */
    public void loadEntries(String order , int filterStarred){

        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery;

        if (filterStarred == 0){
            // LIMIT offset,50 skips offset rows. For example, the third call after a reset has
            // offset 100 and reads rows 101 to 150.
            selectQuery = "SELECT * FROM NoteTable_personal_lucidify ORDER BY DATE_TIME " + order +
                    " LIMIT " + offset + "," + 50;
        }else{
            selectQuery = "SELECT * FROM NoteTable_personal_lucidify WHERE starred = 1 ORDER BY DATE_TIME " + order +
                    " LIMIT " + offset + "," + 50;
        }

        Cursor cursor = db.rawQuery(selectQuery, null);
        // Advances even when fewer than 50 rows came back, so a call past the end reads an empty
        // page.
        offset += 50;

        if (cursor.moveToFirst()) {
            do{
                boolean hasHeader;
                // A header is sent whenever a row's year or month differs from the previous row's.
                // This relies on date_time ordering keeping each month's rows together. Example:
                // rows from March, March, February give header March (section 0), two entries,
                // header February (section 1), one entry.
                if (lastYear  == cursor.getInt(1) && lastMonth == cursor.getInt(2)){
                    hasHeader = false;
                }else{
                    lastYear = cursor.getInt(1);
                    lastMonth = cursor.getInt(2);
                    String countQuery = "SELECT * FROM NoteTable_personal_lucidify WHERE month = " + lastMonth +
                            " AND year = " + lastYear;
                    Cursor count = db.rawQuery(countQuery, null);
                    // The label takes the year, the month number and the stored monthName text of
                    // the row that starts the month.
                    LabelInfo label = new LabelInfo(lastYear, cursor.getInt(2), cursor.getString(6));

                    listener.addHeader(label);
                    // Incremented before the entry is built, so the row under a new header carries
                    // that header's section index.
                    sectionCount++;
                    hasHeader = true;
                    count.close();
                }

                // Passes id, section index, day name, date, hour, minute, short description,
                // header flag and starred value.
                EntryState state = new EntryState(cursor.getInt(0), sectionCount,
                        cursor.getString(7),cursor.getInt(3),cursor.getInt(4),cursor.getInt(5)
                        ,cursor.getString(9),hasHeader,cursor.getInt(11));

                listener.addEntry(state);

            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Uses the same paging and header rules as loadEntries, but keeps only rows whose description
     * contains the query. An empty query returns before any reading, and offset is not advanced.
     */
    public void searchEntries(String query , String order){
        SQLiteDatabase db = this.getReadableDatabase();
        if (query.equals("")) {
            return;
        }
        // The search text is bound as an argument instead of being pasted into the SQL
        String[] likeArgs = new String[]{"%" + query + "%"};
        // The % on both sides matches the text anywhere in the description. A % or _ typed in the
        // query acts as a LIKE wildcard, and SQLite LIKE ignores ASCII case by default.
        String selectQuery = "SELECT * FROM NoteTable_personal_lucidify WHERE description LIKE ? ORDER BY DATE_TIME "
                + order + " LIMIT " + offset + ",50";
        Cursor cursor = db.rawQuery(selectQuery, likeArgs);
        offset += 50;

        if (cursor.moveToFirst()) {
            do{
                boolean hasHeader;
                if (lastYear  == cursor.getInt(1) && lastMonth == cursor.getInt(2)){
                    hasHeader = false;
                }else{
                    lastYear = cursor.getInt(1);
                    lastMonth = cursor.getInt(2);
                    String countQuery = "SELECT * FROM NoteTable_personal_lucidify WHERE description LIKE ? AND month = "
                            + lastMonth + " AND year = " + lastYear;
                    Cursor count = db.rawQuery(countQuery, likeArgs);
                    LabelInfo label = new LabelInfo(lastYear, cursor.getInt(2),cursor.getString(6));

                    listener.addHeader(label);
                    sectionCount++;
                    hasHeader = true;
                    count.close();
                }

                EntryState state = new EntryState(cursor.getInt(0), sectionCount,
                        cursor.getString(7),cursor.getInt(3),cursor.getInt(4),cursor.getInt(5)
                        ,cursor.getString(9),hasHeader,cursor.getInt(11));

                listener.addEntry(state);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
    }

    /**
     * Counts every row in the table.
     */
    public int countEntries() {
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "SELECT entry_id FROM NoteTable_personal_lucidify";
        Cursor cursor = db.rawQuery(countQuery, null);
        cursor.moveToFirst();
        cursor.close();
        db.close();
        return cursor.getCount();
    }

    /**
     * Counts only rows with starred = 1.
     */
    public int countStarred() {
        SQLiteDatabase db = this.getReadableDatabase();
        String countQuery = "SELECT entry_id FROM NoteTable_personal_lucidify WHERE starred = 1";
        Cursor cursor = db.rawQuery(countQuery, null);
        cursor.moveToFirst();
        cursor.close();
        db.close();
        return cursor.getCount();
    }

    /**
     * id must match an existing row: the copy reads the cursor without checking what moveToFirst
     * returned.
     */
    public void deleteEntry(int id) {
        final SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM NoteTable_personal_lucidify WHERE entry_id = " + id, null);

        // The row is copied into lastDeletedEntry before the delete so restoreDeletedEntry can put it
        // back.
        cursor.moveToFirst();
        lastDeletedEntry = new NoteEntry(cursor.getInt(1), cursor.getInt(2),
                cursor.getInt(3), cursor.getInt(4), cursor.getInt(5),
                cursor.getString(6), cursor.getString(7), cursor.getLong(8),
                cursor.getString(9), cursor.getString(10), cursor.getInt(11) , cursor.getInt(12));

        Logger.logInfo(TAG,cursor.getLong(1) + " " +cursor.getString(2) + " "+ cursor.getInt(3));
        // Runs only after the copy above is made. It neither notifies the adapter nor writes
        // item_change.
        db.delete("NoteTable_personal_lucidify", "entry_id = '" + id + "'", null);

        cursor.close();
        db.close();
    }

    /**
     * Must be called before reloading from the first page, because both loaders append to the
     * adapter and continue from the saved offset and month.
     */
    public void resetPaging() {
        if (listener != null) {
            listener.clearAll();
        }
        offset = 0;
        // The -1 values make the first row of the next load always start a header, and that header
        // gets section 0.
        sectionCount = -1;
        lastMonth = -1;
        lastYear = -1;
    }

    public void restoreDeletedEntry() {
        // deleteEntry must have run on this instance first. The row comes back with a new id,
        // because AUTOINCREMENT does not reuse ids. insertEntry also refreshes the adapter and
        // sets item_change to 1 before the new id is passed on.
        listener.restoreEntry((int) insertEntry(lastDeletedEntry));
    }
}
