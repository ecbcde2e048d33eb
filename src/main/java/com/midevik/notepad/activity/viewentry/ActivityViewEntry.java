/*
 * Shows one stored note, chosen by id, and lets the user edit, star, share, export or delete it.
 * The id comes from saved state or the launching intent. Each onResume opens a new NoteDatabase
 * and reloads the entry, so database, entry and starred are only set after the first resume.
 * Navigation the screen starts itself sets the inherited skipLock flag first, so onPause does not
 * set show_lock; otherwise the next onResume opens the unlock screen. Export runs through
 * requestExport, which may ask for storage permission and finish in onRequestPermissionsResult.
 */
package com.midevik.notepad.activity.viewentry;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.midevik.notepad.R;
import com.midevik.notepad.activity.ActivityBase;
import com.midevik.notepad.activity.addentry.ActivityAddEntry;
import com.midevik.notepad.activity.lock.ActivityUnlock;
import com.midevik.notepad.data.NoteDatabase;
import com.midevik.notepad.model.NoteEntry;
import com.midevik.notepad.util.NoteFormatter;
import com.midevik.notepad.util.PDApplication;

import ui.toast.styled.StyledToast;

public class ActivityViewEntry extends ActivityBase {
    private static final String TAG = "ActivityViewEntry";
    private NoteDatabase database;
    private int entryId;
    private int saveAsIndex;
    private int starred;
    private NoteEntry entry;
    LinearLayout adHolder;
    private Toolbar toolbar;
    private TextView contentView, dateTimeView;
    private String dateTimeText;
    private int themeStyle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView. The style code it returns drives later
        // choices: 2 gives the dark note background here, and 1 picks the light dialog style.
        themeStyle = PDApplication.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_entry);
        toolbar = PDApplication.setupToolbar(this, true);
        getSupportActionBar().setTitle(getString(R.string.app_name));
        adHolder = findViewById(R.id.ll_ad_holder);
        contentView = findViewById(R.id.tv_dairy_content);
        dateTimeView = findViewById(R.id.tv_date_time);
        LinearLayout dairyLayout = findViewById(R.id.ll_dairy);

        int padding = (int) getResources().getDimension(R.dimen.padding_10);

        if (2 == themeStyle) {
            dairyLayout.setBackgroundResource(R.drawable.view_dairy_text_dark);
            // Padding is set after the background because a background drawable's own padding can
            // replace the view's padding.
            dairyLayout.setPadding(padding, padding, padding, padding);
            contentView.setTextColor(PDApplication.getColorCompat(R.color.dark_theme_text_color));
        }
        // On recreation, the id written in onSaveInstanceState wins over the intent extra. The id
        // is -1 when neither holds it.
        if (savedInstanceState != null) {
            entryId = savedInstanceState.getInt("entry_id", -1);
        } else {
            entryId = getIntent().getIntExtra("entry_id", -1);
        }

        NoteFormatter.incrementViewScreenCount();

        loadAds();
    }

    private void loadAds() {

        // Ads load only when the stored value is exactly 1. An unset key reads as 2, so nothing
        // loads.
        int removeAds = PDApplication.getInt("product_remove_ads_notepad_10", 2);

        if (1 != removeAds) {
            return;
        }

        loadBanner(adHolder, "ad_banner_view_2", "ad_id_banner_view");
        loadInterstitial(adConfig.getString("ad_id_interstitial_view"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_view_entry, menu);
        // starred is still 0 until onResume loads the entry. The invalidateOptionsMenu call there
        // rebuilds this menu with the stored value.
        MenuItem starItem = menu.findItem(R.id.action_star_entry);
        int starTitleRes;
        if (starred == 0) {
            starItem.setIcon(R.drawable.ic_star_border_white_24dp);
            starTitleRes = R.string.menu_star_entry;
        } else {
            starItem.setIcon(R.drawable.ic_star_white_24dp);
            starTitleRes = R.string.menu_unstar_entry;
        }
        starItem.setTitle(getString(starTitleRes));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen with skipLock set, so leaving does not arm the lock. It returns
        // false without reaching super.
        if (android.R.id.home == item.getItemId()) {
            skipLock = true;
            finish();
            return false;
        } else if (R.id.action_edit_entry == item.getItemId()) {
            Intent intent = new Intent(this, ActivityAddEntry.class);
            intent.putExtra("entry_action", 2);
            intent.putExtra("entry_id", entryId);
            skipLock = true;
            startActivity(intent);

        } else if (R.id.action_star_entry == item.getItemId()) {
            // Toggles between 0 and 1. The new value is saved, item_change is set to 2, and the
            // menu is redrawn with the matching icon and title.
            if (starred == 0) {
                starred = 1;
            } else {
                starred = 0;
            }
            database.updateStarred(entryId, starred);
            PDApplication.putInt("item_change", 2);
            invalidateOptionsMenu();
        } else if (R.id.action_save_as == item.getItemId()) {
            showSaveAsDialog();
        } else if (R.id.action_share == item.getItemId()) {
            // Shares the note body as plain text. The subject is the app name plus the date line
            // built in onResume.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - " + dateTimeText);
            shareIntent.putExtra(Intent.EXTRA_TEXT, entry.content);
            skipLock = true;
            Intent chooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
            startActivity(chooser);
        } else if (R.id.action_delete_entry == item.getItemId()) {
            showDeleteDialog();
        }

        // Every branch except home falls through to here.
        return super.onOptionsItemSelected(item);
    }

    private void showSaveAsDialog() {
        AlertDialog.Builder dialogBuilder;
        if (1 == themeStyle) {
            dialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogLight);
        } else {
            dialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogDark);
        }

        // The chosen list index is stored in saveAsIndex, which requestExport and the permission
        // callback both read. The entry is reloaded first so the freshest content is exported.
        dialogBuilder.setItems(getResources().getStringArray(R.array.save_as), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                entry = database.getEntry(entryId);
                saveAsIndex = which;
                requestExport();
            }
        });

        dialogBuilder.show();
    }

    private void showDeleteDialog() {
        AlertDialog.Builder dialogBuilder;
        if (1 == themeStyle) {
            dialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogLight);
        } else {
            dialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogDark);
        }

        dialogBuilder.setMessage(getString(R.string.message_delete_entry));

        // On confirm, deletes the row, sets item_change to 3 and closes the screen with skipLock
        // set. The success toast uses the activity as its context even though finish has already
        // been called.
        dialogBuilder.setPositiveButton(getString(R.string.button_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                database.deleteEntry(entryId);
                PDApplication.putInt("item_change", 3);

                skipLock = true;
                ActivityViewEntry.this.finish();
                StyledToast.success(ActivityViewEntry.this, getString(R.string.message_entry_deleted),
                        Toast.LENGTH_SHORT).show();

            }
        });

        dialogBuilder.setNegativeButton(getString(R.string.button_cancel), null);

        dialogBuilder.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the id so a recreated screen reloads the same note.
        outState.putInt("entry_id", entryId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back navigation must not arm the lock either.
        skipLock = true;
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        database = new NoteDatabase(this, null);
        entry = database.getEntry(entryId);
        starred = entry.starred;
        contentView.setText(entry.content);

        // Joins time, day name, day of month, month name and year. The first three parts are
        // separated by ", " and the last three by spaces. The result is shown here and reused as
        // the share subject.
        dateTimeText = NoteFormatter.formatTime(entry.hour, entry.minute) + ", " +
                NoteFormatter.getDayName(this, entry.timestamp) + ", " +
                entry.dayOfMonth + " " + NoteFormatter.getMonthName(this, entry.month) + " " +
                entry.year;
        dateTimeView.setText(dateTimeText);
        invalidateOptionsMenu();

        // The unlock screen opens only when show_lock and lock_set are both true.
        if (PDApplication.getBoolean("show_lock", false) && PDApplication.getBoolean("lock_set", false)) {
            Intent unlockIntent = new Intent(this, ActivityUnlock.class);
            startActivity(unlockIntent);
        }
    }

    @Override
    protected void onPause() {

        // The interstitial check runs before the lock flag is written. Any pause not marked with
        // skipLock, such as leaving the app, sets show_lock for the next resume.
        showInterstitialIfDue("key_view_screen_count");

        if (!skipLock) {
            PDApplication.putBoolean("show_lock", true);
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void requestExport() {
        // skipLock is set because the permission prompt pauses this screen. Request code 500 is
        // matched in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            skipLock = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 500);
        } else {
            NoteFormatter.exportNote(this, entry, saveAsIndex);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Uses the entry and saveAsIndex kept from the save-as dialog. A denial shows an error
        // toast and exports nothing.
        if (requestCode == 500) {
            // Check if the only required permission has been granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                NoteFormatter.exportNote(this, entry, saveAsIndex);
            } else {
                StyledToast.error(this, getString(R.string.message_permission_denied_write),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
