/*
 * Runs the diary search screen: a toolbar, a text field and a SearchDairyFragment added in
 * onCreate() that shows the results. Every text change calls the fragment's search(), which
 * restarts paging with the new query. Entry callbacks write "item_change" so the list screens
 * reload when they next resume, and forward the event to the fragment. The lock screen uses the
 * leaving flag: back and home set it, onPause() stores "show_lock" unless the screen is leaving or
 * the adapter has pendingRefresh, and onResume() opens ActivityUnlock when "show_lock" and
 * "lock_set" are both true. onResume() and onPause() read resultsFragment.adapter, which only
 * exists once the fragment's onActivityCreated() has run.
 */
package com.midevik.notepad.activity.searchdairy;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.midevik.notepad.R;
import com.midevik.notepad.activity.lock.ActivityUnlock;
import com.midevik.notepad.callback.EntryActionListener;
import com.midevik.notepad.model.NoteEntry;
import com.midevik.notepad.util.Logger;
import com.midevik.notepad.util.NoteFormatter;
import com.midevik.notepad.util.NotepadApplication;
import com.midevik.notepad.util.PDApplication;

public class ActivitySearchDairy extends AppCompatActivity implements
        EntryActionListener {

    private static final String TAG = ActivitySearchDairy.class.getSimpleName();

    private Toolbar toolbar;
    private EditText searchField;
    private SearchDairyFragment resultsFragment;
    private NotepadApplication logger;

    private InputMethodManager inputMethodManager;

    /**
     * True only while the user leaves by back or home, so that this pause does not ask for the
     * lock screen.
     */
    private boolean leaving;

    // ---------------------------------------------------------------------------------------------
    // Export

    @Override
    public void onSaveAs(NoteEntry newEntry, int format) {
        // The chosen export format is passed straight to NoteFormatter together with the entry.
        NoteFormatter.exportNote(this, newEntry, format);
    }

    @Override
    public void onFewEntriesLeft() { }

    // ---------------------------------------------------------------------------------------------
    // Overrides

    @Override
    public void onBackPressed() {
        leaving = true;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PDApplication.applyThemeNoActionMode(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_dairy);

        toolbar = PDApplication.setupToolbar(this, true);

        getSupportActionBar().setTitle(getString(R.string.app_name));

        // setup fragments
        resultsFragment = new SearchDairyFragment();

        // setup edit field
        searchField = findViewById(R.id.tv_search_dream);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // nothing
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Each keystroke starts a fresh search from the first page with the full current
                // text.
                resultsFragment.search(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // nothing
            }
        });
        // Focus is requested so that the keyboard shown in onResume() types into this field.
        searchField.requestFocus();

        // setup input manager
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // show filter_results
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.dairy_search_results, resultsFragment);
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_search_dairy, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // hide keyboard
        inputMethodManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);

        if (android.R.id.home == item.getItemId()) {
            // Set before finish() so that the onPause() that follows does not set "show_lock".
            leaving = true;
            finish();
            return false;
        }
        if (item.getItemId() == R.id.action_search_reminder) {
            // Runs the search again with the text currently in the field.
            resultsFragment.search(searchField.getText().toString());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause not caused by back or home, such as switching apps, asks for the lock on
        // return. The exception is when the adapter has marked pendingRefresh.
        if (!leaving && !resultsFragment.adapter.pendingRefresh) {
            PDApplication.putBoolean("show_lock", true);
        }

        // hide keyboard
        inputMethodManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
    }

    // ---------------------------------------------------------------------------------------------
    // Activity events
    @Override
    protected void onResume() {
        super.onResume();
        logger = new NotepadApplication(TAG);
        Logger.logInfo(TAG, "== onResume" + PDApplication.getBoolean("show_lock", false));

        // turn off exit
        leaving = false;
        // Both flags are cleared on every resume so that the next pause is judged on its own.
        resultsFragment.adapter.pendingRefresh = false;

        // show keyboard
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        // The unlock screen is started only when a pause requested it and a lock has been set.
        if (PDApplication.getBoolean("show_lock", false)
                && PDApplication.getBoolean("lock_set", false)) {
            Intent intent = new Intent(this, ActivityUnlock.class);
            startActivity(intent);
        }
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    public void onDelete() {
        // Value 3 makes both list fragments reload on their next onResume().
        PDApplication.putInt("item_change", 3);
        resultsFragment.showDeleteSnackbar();
    }

    @Override
    public void onListEmpty() {
        resultsFragment.showNoResults();
    }

    @Override
    public void onEntryAdded() {
        // Value 2 makes both list fragments reload on their next onResume(). The no-results view
        // is hidden because the list is no longer empty.
        PDApplication.putInt("item_change", 2);
        resultsFragment.hideNoResults();
    }

    @Override
    public void onStar() {
        // Only the change flag is set. The results here are left as they are.
        PDApplication.putInt("item_change", 2);
    }
}
