/*
 * Robolectric tests for the main screen's diary list: the hint with no entries, newest-first rows
 * with relative day labels and month headers, starring from the long-press menu with a
 * starred-only filter, the sort menu, and a rating prompt that comes after a delay once more than
 * five entries exist. Entries are stored with addEntry before startMain opens the screen that
 * should list them. Clicks on dialog items are followed by draining the main looper, so posted
 * work runs before the next assertion.
 */
package com.midevik.notepad;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.midevik.notepad.activity.main.ActivityMain;
import com.midevik.notepad.adapter.EntryAdapter;
import com.midevik.notepad.data.NoteDatabase;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class MainListTest extends DiaryTestBase {

    private static RecyclerView list(ActivityMain a) {
        return a.findViewById(R.id.rv_dairy_list);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so pos
     * must be a visible row or this throws NullPointerException.
     */
    private static String row(ActivityMain a, int pos, int id) {
        return ((TextView) list(a).findViewHolderForAdapterPosition(pos).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsEntriesNewestFirstUnderMonthHeaders() {
        // The empty screen is finished before any entries are stored, so the filled list is
        // checked on a second, new screen.
        ActivityMain empty = startMain();
        TextView message = empty.findViewById(R.id.tv_add_new_entry);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(app.getString(R.string.message_add_entry), message.getText().toString());
        empty.finish();

        // c starts at the current moment and later steps back one day; Calendar months count from
        // zero, so month 11 in the fixed entries is December.
        Calendar c = Calendar.getInstance();
        // Entries go in out of date order, so the positions asserted below come from sorting, not
        // insertion order.
        addEntry("early december", 2024, 11, 2, 9, 0);
        addEntry("today's note", c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0);
        addEntry("wednesday note", 2024, 11, 18, 21, 5);
        // add on DAY_OF_MONTH carries into the month and year, so the yesterday entry stays
        // correct on the first of a month.
        c.add(Calendar.DAY_OF_MONTH, -1);
        addEntry("yesterday's note", c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 23, 30);

        ActivityMain a = startMain();
        assertEquals(View.GONE, a.findViewById(R.id.tv_add_new_entry).getVisibility());
        RecyclerView rv = list(a);
        assertEquals(4, rv.getAdapter().getItemCount());
        assertEquals("today's note", row(a, 0, R.id.tv_description));
        // Hour 0, minute 0 prints as 12:00 AM after the relative day name; older rows show day
        // number and weekday instead, and 21:05 prints as 9:05 PM.
        assertEquals("Today, 12:00 AM", row(a, 0, R.id.tv_date));
        assertEquals("Yesterday, 11:30 PM", row(a, 1, R.id.tv_date));
        assertEquals("wednesday note", row(a, 2, R.id.tv_description));
        assertEquals("18 Wednesday, 9:05 PM", row(a, 2, R.id.tv_date));

        EntryAdapter adapter = (EntryAdapter) rv.getAdapter();
        // Rows of the same year and month share a header id: rows 2 and 3 are both December 2024,
        // while row 1 is dated yesterday.
        assertEquals(adapter.getHeaderId(2), adapter.getHeaderId(3));
        assertNotEquals(adapter.getHeaderId(1), adapter.getHeaderId(2));
        // The header holder is created and bound by hand for position 3; its text is the year, two
        // spaces, then the month name.
        RecyclerView.ViewHolder header = adapter.onCreateHeaderViewHolder(rv);
        adapter.onBindHeaderViewHolder(header, 3);
        assertEquals("2024  December", ((TextView) header.itemView.findViewById(R.id.tv_year_month)).getText().toString());
    }

    /**
     * Passes a null view with position and id both set to which.
     */
    private static void pick(Dialog dialog, int which) {
        ((AlertDialog) dialog).getListView().performItemClick(null, which, which);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void longPressStarsRowAndMenuShowsOnlyStarred() {
        addEntry("plain", 2024, 11, 2, 9, 0);
        addEntry("favourite", 2024, 11, 18, 21, 5);
        ActivityMain a = startMain();
        // Long-pressing the row's item_view opens the options dialog; entry 2 is checked to be the
        // star option before it is picked.
        list(a).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_view).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.option_star), menu.getListView().getAdapter().getItem(2).toString());
        pick(menu, 2);
        assertEquals(View.VISIBLE, list(a).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_starred).getVisibility());
        assertEquals(View.GONE, list(a).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_starred).getVisibility());
        // A new NoteDatabase reads the stored count, showing the star was saved and not only
        // drawn.
        assertEquals(1, new NoteDatabase(app, null).countStarred());

        select(a, R.id.action_show_starred);
        assertEquals(1, list(a).getAdapter().getItemCount());
        assertEquals("favourite", row(a, 0, R.id.tv_description));
        assertEquals(app.getString(R.string.menu_show_all), item(a, R.id.action_show_starred).getTitle().toString());

        list(a).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_view).performLongClick();
        menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.option_unstar), menu.getListView().getAdapter().getItem(2).toString());
        pick(menu, 2);
        // Unstarring while only starred rows are shown drops the row from the list straight away.
        assertEquals(0, list(a).getAdapter().getItemCount());
        assertEquals(0, new NoteDatabase(app, null).countStarred());

        select(a, R.id.action_show_starred);
        assertEquals(2, list(a).getAdapter().getItemCount());
        assertEquals(View.GONE, list(a).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_starred).getVisibility());
    }

    @Test
    public void sortMenuRelistsOldestOrNewestFirst() {
        addEntry("middle", 2024, 5, 10, 12, 0);
        addEntry("oldest", 2023, 0, 1, 8, 0);
        addEntry("newest", 2025, 2, 3, 18, 45);
        ActivityMain a = startMain();
        // Ascending relists oldest first and marks its menu item checked.
        select(a, R.id.action_sort_ascending);
        assertEquals("oldest", row(a, 0, R.id.tv_description));
        assertEquals("middle", row(a, 1, R.id.tv_description));
        assertEquals("newest", row(a, 2, R.id.tv_description));
        assertTrue(item(a, R.id.action_sort_ascending).isChecked());
        select(a, R.id.action_sort_descending);
        assertEquals("newest", row(a, 0, R.id.tv_description));
        assertEquals("middle", row(a, 1, R.id.tv_description));
        assertEquals("oldest", row(a, 2, R.id.tv_description));
    }

    @Test
    public void ratingPromptComesOnceWithMoreThanFiveEntries() {
        // Five entries stay at the threshold, so no prompt appears even after 400 ms of delayed
        // callbacks.
        for (int i = 1; i <= 5; i++) addEntry("entry " + i, 2024, 3, i, 10, 0);
        startMain();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertNull(ShadowDialog.getLatestDialog());

        addEntry("entry 6", 2024, 3, 6, 10, 0);
        startMain();
        // With a sixth entry nothing shows at launch; the prompt appears only once the looper is
        // advanced by 400 ms.
        assertNull(ShadowDialog.getLatestDialog());
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        assertEquals(app.getString(R.string.message_rate_now),
                ((TextView) rating.findViewById(android.R.id.message)).getText().toString());
        rating.dismiss();

        // A further launch creates no new dialog, so the latest dialog is still the dismissed one.
        startMain();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertSame(rating, ShadowDialog.getLatestDialog());
        assertFalse(rating.isShowing());
    }
}
