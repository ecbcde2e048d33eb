/*
 * Robolectric tests for list paging and month headers, for deleting and restoring an entry through
 * EntryAdapter and NoteDatabase, and for the strings NoteFormatter builds. The header and row
 * helpers create and bind holders straight through the adapter API, so any position can be checked
 * whether or not it is on screen.
 */
package com.midevik.notepad;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.midevik.notepad.activity.main.ActivityMain;
import com.midevik.notepad.adapter.EntryAdapter;
import com.midevik.notepad.data.NoteDatabase;
import com.midevik.notepad.util.NoteFormatter;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class NoteRulesTest extends DiaryTestBase {

    private static String header(EntryAdapter adapter, RecyclerView parent, int pos) {
        RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(parent);
        adapter.onBindHeaderViewHolder(holder, pos);
        return ((TextView) holder.itemView.findViewById(R.id.tv_year_month)).getText().toString();
    }

    private static View row(EntryAdapter adapter, ActivityMain a, int pos) {
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(a), 0);
        adapter.onBindViewHolder(holder, pos);
        return holder.itemView;
    }

    @Test
    public void listPagesByFiftyKeepingOneHeaderPerMonth() {
        // i/2 spreads 52 March entries two per day over days 1 to 26, with i%2 giving hours 8 and
        // 9; three February entries follow, 55 in all.
        for (int i = 0; i < 52; i++) addEntry("march " + i, 2024, 2, 1 + i / 2, 8 + i % 2, 0);
        for (int i = 0; i < 3; i++) addEntry("february " + i, 2024, 1, 10 + i, 8, 0);
        ActivityMain a = startMain();
        RecyclerView rv = a.findViewById(R.id.rv_dairy_list);
        EntryAdapter adapter = (EntryAdapter) rv.getAdapter();
        assertEquals(50, adapter.getItemCount());

        // Scrolling far past the end reaches the last loaded row; after the idle all 55 are
        // listed.
        rv.scrollBy(0, 100000);
        ShadowLooper.idleMainLooper();
        assertEquals(55, adapter.getItemCount());
        // Newest first, rows 0 to 51 are March, so the section keeps one header id across the page
        // boundary at 50, and February starts at 52.
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(51));
        assertEquals("2024  March", header(adapter, rv, 50));
        assertNotEquals(adapter.getHeaderId(51), adapter.getHeaderId(52));
        assertEquals("2024  February", header(adapter, rv, 52));
    }

    @Test
    public void deleteThenRestoreKeepsEntryStarAndSection() {
        int id = addEntry("first", 2024, 11, 18, 21, 5);
        addEntry("second", 2024, 11, 2, 9, 0);
        addEntry("older", 2024, 10, 5, 9, 0);
        ActivityMain a = startMain();
        // A second adapter and database are wired to each other, apart from the screen's own list;
        // the star is set before loadEntries so the loaded rows carry it.
        EntryAdapter adapter = new EntryAdapter(a);
        NoteDatabase db = new NoteDatabase(a, adapter);
        adapter.setStore(db);
        db.updateStarred(id, 1);
        db.loadEntries("DESC", 0);
        assertEquals(1, db.countStarred());

        // Position 0 is "first", the newest; deleting it removes it from the store and lowers the
        // star count.
        adapter.deleteEntry(0);
        assertEquals(2, adapter.getItemCount());
        assertEquals(2, db.countEntries());
        assertEquals(0, db.countStarred());
        assertNull(db.getEntry(id));
        // Top padding marks a section's first row: row 0 now has it, and after the restore row 1
        // has none.
        assertTrue(row(adapter, a, 0).getPaddingTop() > 0);

        // Restoring puts the entry back at position 0 with its text, date and star.
        db.restoreDeletedEntry();
        assertEquals(3, adapter.getItemCount());
        assertEquals(1, db.countStarred());
        View restored = row(adapter, a, 0);
        assertEquals("first", ((TextView) restored.findViewById(R.id.tv_description)).getText().toString());
        assertEquals("18 Wednesday, 9:05 PM", ((TextView) restored.findViewById(R.id.tv_date)).getText().toString());
        assertEquals(View.VISIBLE, restored.findViewById(R.id.iv_starred).getVisibility());
        assertTrue(restored.getPaddingTop() > 0);
        assertEquals(0, row(adapter, a, 1).getPaddingTop());
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));

        adapter.deleteEntry(0);
        assertEquals(2, db.countEntries());
        assertEquals(0, db.countStarred());
    }

    @Test
    public void formatterGivesTwelveHourTimesAndPaddedFileNames() {
        // Hours 0 and 12 both print as 12, AM before noon and PM from noon; minutes are padded to
        // two digits, the hour is not.
        assertEquals("12:05 AM", NoteFormatter.formatTime(0, 5));
        assertEquals("11:59 AM", NoteFormatter.formatTime(11, 59));
        assertEquals("12:30 PM", NoteFormatter.formatTime(12, 30));
        assertEquals("1:07 PM", NoteFormatter.formatTime(13, 7));
        // File names pad day and hour to two digits and use a lowercase month abbreviation from a
        // zero-based month (7 is aug); 15:20 becomes 03-20pm.
        assertEquals("08-aug-1997_03-20pm", NoteFormatter.formatFileName(app, 1997, 7, 8, 15, 20));
        assertEquals("16-dec-2026_12-09am", NoteFormatter.formatFileName(app, 2026, 11, 16, 0, 9));
        assertEquals("01-jan-2025_12-00pm", NoteFormatter.formatFileName(app, 2025, 0, 1, 12, 0));
    }

    @Test
    public void formatterNamesTodayTomorrowYesterday() {
        Calendar c = Calendar.getInstance();
        assertEquals("Today", NoteFormatter.formatDate(app, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)));
        c.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals("Tomorrow", NoteFormatter.formatDate(app, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)));
        // Stepping back two days from tomorrow gives yesterday; other days print as day, short
        // month name and year.
        c.add(Calendar.DAY_OF_MONTH, -2);
        assertEquals("Yesterday", NoteFormatter.formatDate(app, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)));
        assertEquals("18 Dec 2024", NoteFormatter.formatDate(app, 2024, 11, 18));
    }
}
