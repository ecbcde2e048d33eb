package com.midevik.notepad.activity.addentry;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.midevik.notepad.R;
import com.midevik.notepad.activity.ActivityBase;
import com.midevik.notepad.activity.lock.ActivityUnlock;
import com.midevik.notepad.data.NoteDatabase;
import com.midevik.notepad.model.NoteEntry;
import com.midevik.notepad.util.LinedEditText;
import com.midevik.notepad.util.NoteFormatter;
import com.midevik.notepad.util.PDApplication;

import java.util.Calendar;

import ui.toast.styled.StyledToast;

/**
 * Writes a new note (entry_action 1) or edits the note with entry_id (entry_action 2). Saving
 * stores it through NoteDatabase, which sets "item_change" so the list reloads on its next resume,
 * and closes the screen. skipLock is set before any navigation this screen starts itself.
 */
public class ActivityAddEntry extends ActivityBase {
    private static final int PREVIEW_LENGTH = 100;
    private NoteDatabase database;
    private int entryAction;
    private int entryId;
    private NoteEntry entry;
    LinearLayout adHolder;
    private LinedEditText contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PDApplication.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_entry);
        PDApplication.setupToolbar(this, true);
        getSupportActionBar().setTitle(getString(R.string.app_name));
        adHolder = findViewById(R.id.ll_ad_holder);
        contentView = findViewById(R.id.et_entry_content);

        database = new NoteDatabase(this, null);
        entryAction = getIntent().getIntExtra("entry_action", 1);
        entryId = getIntent().getIntExtra("entry_id", -1);

        // An edit starts from the stored text. A restored text replaces it after onCreate.
        if (2 == entryAction) {
            entry = database.getEntry(entryId);
            contentView.setText(entry.content);
        }

        NoteFormatter.incrementAddScreenCount();

        loadAds();
    }

    private void loadAds() {
        // Ads load only when the stored value is exactly 1, as on the view screen.
        if (1 != PDApplication.getInt("product_remove_ads_notepad_10", 2)) {
            return;
        }

        loadBanner(adHolder, "ad_banner_add_2", "ad_id_banner_add");
        loadInterstitial(adConfig.getString("ad_id_interstitial_add"));
    }

    /**
     * Stores the text and closes the screen. A blank text is not stored and the screen stays open.
     * An edit keeps the entry's date, starred and synced values.
     */
    private void saveEntry() {
        String text = contentView.getText().toString();
        if (text.trim().isEmpty()) {
            StyledToast.error(this, getString(R.string.message_entry_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        // The list shows the start of the text as the entry's preview.
        String preview = text.trim();
        if (preview.length() > PREVIEW_LENGTH) {
            preview = preview.substring(0, PREVIEW_LENGTH);
        }

        if (2 == entryAction) {
            database.updateEntry(new NoteEntry(entry.year, entry.month, entry.dayOfMonth,
                    entry.hour, entry.minute, entry.monthName, entry.dayName, entry.timestamp,
                    preview, text, entry.starred, entry.synced), entryId);
        } else {
            Calendar calendar = Calendar.getInstance();
            long now = calendar.getTimeInMillis();
            int month = calendar.get(Calendar.MONTH);
            database.insertEntry(new NoteEntry(calendar.get(Calendar.YEAR), month,
                    calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE), NoteFormatter.getMonthName(this, month),
                    NoteFormatter.getDayName(this, now), now, preview, text, 0, 0));
        }

        skipLock = true;
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_entry, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            // Leaves without storing and without flagging the lock.
            skipLock = true;
            finish();
            return false;
        } else if (R.id.action_save_entry == item.getItemId()) {
            saveEntry();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        skipLock = true;
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The unlock screen opens only when a lock is set and an earlier pause flagged it.
        if (PDApplication.getBoolean("show_lock", false) && PDApplication.getBoolean("lock_set", false)) {
            Intent unlockIntent = new Intent(this, ActivityUnlock.class);
            startActivity(unlockIntent);
        }
    }

    @Override
    protected void onPause() {

        showInterstitialIfDue("key_add_screen_count");

        // show_lock is raised only when the pause was not caused by navigation this screen
        // started.
        if (!skipLock) {
            PDApplication.putBoolean("show_lock", true);
        }

        super.onPause();
    }
}
