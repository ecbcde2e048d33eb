/*
 * Drives the note screens end to end under Robolectric. Entries are seeded straight into
 * NoteDatabase with addEntry, then the main list, add, view and search screens are built, tapped
 * and checked against both the database and the rows on screen. Helpers select menu items from a
 * freshly inflated menu, lay out a RecyclerView so its rows get bound, and answer the latest
 * AlertDialog by list position or by its positive button. Each helper idles the main looper, so
 * work the screens post has run before the next assertion. Tests that go back to the main list
 * pause and resume its controller before reading rows again.
 */
package com.midevik.notepad;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.midevik.notepad.activity.addentry.ActivityAddEntry;
import com.midevik.notepad.activity.main.ActivityMain;
import com.midevik.notepad.activity.searchdairy.ActivitySearchDairy;
import com.midevik.notepad.activity.viewentry.ActivityViewEntry;
import com.midevik.notepad.data.NoteDatabase;
import com.midevik.notepad.model.NoteEntry;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class EntryScreensTest extends DiaryTestBase {
    /**
     * The date line that the view screen and the exported files are expected to build from an
     * entry stored with the fields 2026, 11, 16, 21, 5, the same fields every test that checks it
     * passes to addEntry.
     */
    private static final String DATE_LINE = "9:05 PM, Wednesday, 16 December 2026";

    /**
     * A new NoteDatabase over the test application on each call, so reads see what the screens
     * have just written.
     */
    private NoteDatabase db() {
        return new NoteDatabase(app, null);
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Inflates the screen's options menu into a standalone MenuBuilder rather than reading the
     * toolbar. The visibility check makes a hidden action fail the test instead of being selected
     * anyway.
     */
    private static void menu(Activity activity, int id) {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(id).isVisible());
        activity.onOptionsItemSelected(menu.findItem(id));
        idle();
    }

    /**
     * A RecyclerView has no size until it is measured, and without a layout no view holders are
     * bound. Laying it out at 1080 by 1920 binds the rows that fit. Callers call this again after
     * each data change so the new rows are bound before they are read.
     */
    private static RecyclerView list(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Clicks and long clicks go to the item_view child of the bound holder, not to the holder's
     * root view.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_view);
    }

    private static String rowText(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_description)).getText().toString();
    }

    /**
     * Clicks an entry of the latest dialog's list. The position doubles as the id. In these tests,
     * position 0 of the long-press list is edit, 1 is delete and 3 is save-as, and in the save-as
     * list 0 is text and 1 is PDF.
     */
    private static void pick(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        idle();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Idling after setText lets work that text watchers post, such as search filtering, run before
     * the test reads the results.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Taps the row, then builds the view screen from the intent the main screen started, checking
     * its class on the way.
     */
    private ActivityViewEntry openRow(ActivityMain main, int position) {
        row(list(main, R.id.rv_dairy_list), position).performClick();
        return next(main, ActivityViewEntry.class);
    }

    /**
     * Keeps the controller rather than the activity, so a test can pause and resume the main
     * screen later.
     */
    private static ActivityController<ActivityMain> mainController() {
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        idle();
        return main;
    }

    @Test
    public void fabWritesEntryWithNowAndListsItOnTop() {
        // The seeded older note takes id 1, so the note saved through the screen is read back as
        // id 2, and it must sort above the older one.
        addEntry("older note", 2020, 0, 1, 8, 0);
        ActivityController<ActivityMain> main = mainController();
        main.get().findViewById(R.id.fab_add_new).performClick();
        assertEquals(1, shadowOf(main.get()).peekNextStartedActivity().getIntExtra("entry_action", 0));
        ActivityAddEntry add = next(main.get(), ActivityAddEntry.class);
        type(add, R.id.et_entry_content, "Fresh thoughts");
        // before and after bracket the save, so the stored timestamp must fall between them, which
        // shows it was taken at save time.
        long before = Calendar.getInstance().getTimeInMillis();
        menu(add, R.id.action_save_entry);
        long after = Calendar.getInstance().getTimeInMillis();
        assertTrue(add.isFinishing());

        NoteEntry stored = db().getEntry(2);
        assertEquals("Fresh thoughts", stored.content);
        assertTrue(stored.timestamp >= before && stored.timestamp <= after);
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(stored.timestamp);
        // Packs year, month and day into one number so that a single assertion compares all three;
        // month and day are both under 100, so their digits never overlap.
        assertEquals(when.get(Calendar.YEAR) * 10000 + when.get(Calendar.MONTH) * 100 + when.get(Calendar.DAY_OF_MONTH),
                stored.year * 10000 + stored.month * 100 + stored.dayOfMonth);
        // Compares hour and minute as minutes of the day, for example 21 * 60 + 5 = 1265.
        assertEquals(when.get(Calendar.HOUR_OF_DAY) * 60 + when.get(Calendar.MINUTE), stored.hour * 60 + stored.minute);

        // The list is checked only after a pause and resume, the point at which it reloads.
        main.pause().resume();
        idle();
        RecyclerView list = list(main.get(), R.id.rv_dairy_list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Fresh thoughts", rowText(list, 0));
    }

    @Test
    public void emptyListMessageOpensAddScreenThatRefusesBlankText() {
        ActivityMain main = startMain();
        TextView message = main.findViewById(R.id.tv_add_new_entry);
        assertEquals(View.VISIBLE, message.getVisibility());
        message.performClick();
        ActivityAddEntry add = next(main, ActivityAddEntry.class);
        // Spaces and a newline trim to nothing, so the save is refused with a toast, the screen
        // stays open and no row is written.
        type(add, R.id.et_entry_content, "  \n ");
        menu(add, R.id.action_save_entry);
        assertEquals(app.getString(R.string.message_entry_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(0, db().countEntries());
    }

    @Test
    public void tapRowShowsFullTextAndDateLine() {
        addEntry("A long day.\nWent to the sea and back.", 2026, 11, 16, 21, 5);
        ActivityViewEntry view = openRow(startMain(), 0);
        // The view screen shows the full content, line break included, rather than the shortened
        // preview used in the list.
        assertEquals("A long day.\nWent to the sea and back.", text(view, R.id.tv_dairy_content));
        assertEquals(DATE_LINE, text(view, R.id.tv_date_time));
    }

    @Test
    public void longPressEditChangesTextKeepsDate() {
        int id = addEntry("first draft", 2026, 11, 16, 21, 5);
        long time = db().getEntry(id).timestamp;
        ActivityController<ActivityMain> main = mainController();
        row(list(main.get(), R.id.rv_dairy_list), 0).performLongClick();
        // Position 0 of the long-press list is edit, which starts the add screen with entry_action
        // 2 and the row's id.
        pick(0);
        Intent intent = shadowOf(main.get()).peekNextStartedActivity();
        assertEquals(2, intent.getIntExtra("entry_action", 0));
        assertEquals(id, intent.getIntExtra("entry_id", 0));
        ActivityAddEntry add = next(main.get(), ActivityAddEntry.class);
        assertEquals("first draft", text(add, R.id.et_entry_content));
        type(add, R.id.et_entry_content, "final text");
        menu(add, R.id.action_save_entry);

        NoteEntry stored = db().getEntry(id);
        assertEquals("final text", stored.content);
        // An edit rewrites only the text: timestamp, hour, minute and day stay as stored, and the
        // count stays at 1 because the row is updated rather than a new one inserted.
        assertEquals(time, stored.timestamp);
        assertEquals(21 * 60 + 5, stored.hour * 60 + stored.minute);
        assertEquals(16, stored.dayOfMonth);
        assertEquals(1, db().countEntries());

        main.pause().resume();
        idle();
        assertEquals("final text", rowText(list(main.get(), R.id.rv_dairy_list), 0));
        ActivityViewEntry view = openRow(main.get(), 0);
        assertEquals("final text", text(view, R.id.tv_dairy_content));
        // The view screen's edit action must send the same action and id as the long-press edit.
        menu(view, R.id.action_edit_entry);
        intent = shadowOf(view).peekNextStartedActivity();
        assertEquals(2, intent.getIntExtra("entry_action", 0));
        assertEquals(id, intent.getIntExtra("entry_id", 0));
    }

    @Test
    public void longPressDeleteUndoesAndViewDeleteRemoves() {
        int keep = addEntry("keep me", 2026, 10, 1, 9, 0);
        addEntry("drop me", 2026, 11, 16, 21, 5);
        ActivityMain main = startMain();
        RecyclerView list = list(main, R.id.rv_dairy_list);
        // The list is newest first, so row 0 is "drop me", the later of the two entries.
        row(list, 0).performLongClick();
        pick(1);
        confirm();
        list = list(main, R.id.rv_dairy_list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("keep me", rowText(list, 0));
        assertEquals(1, db().countEntries());

        // The snackbar's undo action stores the deleted entry again, so it is back on top and the
        // count returns to 2.
        main.findViewById(R.id.snackbar_action).performClick();
        idle();
        list = list(main, R.id.rv_dairy_list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("drop me", rowText(list, 0));
        assertEquals(2, db().countEntries());
        assertEquals((int) app.getResources().getDimension(R.dimen.header_padding),
                list.findViewHolderForAdapterPosition(1).itemView.getPaddingTop());

        // Row 1 is now "keep me". Deleting it from the view screen closes that screen and leaves
        // only the restored entry.
        ActivityViewEntry view = openRow(main, 1);
        menu(view, R.id.action_delete_entry);
        confirm();
        assertTrue(view.isFinishing());
        assertNull(db().getEntry(keep));
        assertEquals(1, db().countEntries());
    }

    @Test
    public void searchListsMatchesOrNoResultsAndDeletesThere() {
        addEntry("walk in the park", 2026, 11, 16, 21, 5);
        addEntry("rainy day at home", 2026, 11, 17, 8, 30);
        ActivityMain main = startMain();
        menu(main, R.id.action_search_reminder);
        ActivitySearchDairy search = next(main, ActivitySearchDairy.class);
        View none = search.findViewById(R.id.tv_no_results);

        // The query "the park" matches only the first note. "snow" matches none, which empties the
        // results and shows tv_no_results.
        type(search, R.id.tv_search_dream, "the park");
        RecyclerView results = list(search, R.id.rv_search_results);
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals("walk in the park", rowText(results, 0));
        assertEquals(View.GONE, none.getVisibility());

        type(search, R.id.tv_search_dream, "snow");
        assertEquals(0, list(search, R.id.rv_search_results).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, none.getVisibility());

        type(search, R.id.tv_search_dream, "home");
        row(list(search, R.id.rv_search_results), 0).performLongClick();
        pick(1);
        confirm();
        assertEquals(0, list(search, R.id.rv_search_results).getAdapter().getItemCount());
        assertEquals(1, db().countEntries());
        // Deleting from the search results removes the row from the database. The survivor is id 1
        // because it was inserted first.
        assertEquals("walk in the park", db().getEntry(1).content);
    }

    @Test
    public void saveAsTextFromListAndPdfFromView() throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // AsyncTask work then runs inline on the calling thread, so the export file already exists
        // when the assertions read it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        addEntry("Dear diary", 2026, 11, 16, 21, 5);
        ActivityMain main = startMain();
        row(list(main, R.id.rv_dairy_list), 0).performLongClick();
        // Save-as on the long-press list, then the text format. The file is named after the
        // entry's date and holds the "Diary - " heading, the date line, a blank line and the
        // content.
        pick(3);
        pick(0);
        File dir = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.output_path));
        File txt = new File(dir, "diary_entry_16-dec-2026_09-05pm.txt");
        assertEquals("Diary - " + DATE_LINE + "\n\nDear diary", new String(Files.readAllBytes(txt.toPath())));
        assertEquals(app.getString(R.string.message_text_save_success), ShadowToast.getTextOfLatestToast());

        ActivityViewEntry view = openRow(main, 0);
        menu(view, R.id.action_save_as);
        pick(1);
        byte[] pdf = Files.readAllBytes(new File(dir, "diary_entry_16-dec-2026_09-05pm.pdf").toPath());
        // Only the first four bytes are checked, the header that every PDF file starts with.
        assertEquals("%PDF", new String(pdf, 0, 4));
        assertEquals(app.getString(R.string.message_pdf_save_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWithoutPermissionAsksAndReportsRefusal() {
        addEntry("Dear diary", 2026, 11, 16, 21, 5);
        ActivityMain main = startMain();
        row(list(main, R.id.rv_dairy_list), 0).performLongClick();
        pick(3);
        pick(0);
        // With no permission granted, the save asks for WRITE_EXTERNAL_STORAGE. The refusal is fed
        // back by hand, because Robolectric does not answer the request itself.
        PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(app.getString(R.string.message_permission_denied_write), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(),
                app.getString(R.string.output_path) + "/diary_entry_16-dec-2026_09-05pm.txt").exists());
    }

    @Test
    public void viewShareOffersPlainTextChooser() {
        addEntry("share this thought", 2026, 11, 16, 21, 5);
        ActivityViewEntry view = openRow(startMain(), 0);
        menu(view, R.id.action_share);
        Intent chooser = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND intent, which carries the note's content as
        // plain text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("share this thought", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
