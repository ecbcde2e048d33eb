/*
 * Keeps the lock settings screen behind the unlock screen whenever a lock exists. onCreate and
 * onResume read the shared "lock_set" and "show_lock" flags through PDApplication and start
 * ActivityUnlock when both call for it. onPause sets "show_lock" to true unless the user left on
 * purpose (back or Up, tracked in exitRequested) or the fragment reported a lock change. onResume
 * builds a new LockOptionsFragment on each resume and clears both flags, so onPause reads the
 * fragment created by the latest resume.
 */
package com.midevik.notepad.activity.lock;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.midevik.notepad.R;
import com.midevik.notepad.util.PDApplication;
import com.midevik.notepad.util.NotepadApplication;
import com.midevik.notepad.util.Logger;

public class ActivityLockOptions extends AppCompatActivity {
    private static final String TAG = ActivityLockOptions.class.getSimpleName();

    private NotepadApplication logger;
    private LockOptionsFragment settingsFragment;
    /**
     * True once the user leaves through back or Up, so onPause does not re-arm the lock; onResume
     * clears it again.
     */
    private boolean exitRequested;

    @Override
    public void onBackPressed() {
        exitRequested = true;

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        PDApplication.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_options);

        PDApplication.setupToolbar(this, true);
        getSupportActionBar().setTitle(getString(R.string.app_name));

        boolean lockSet = PDApplication.getBoolean("lock_set", false);
        // With show_lock set, onResume starts the unlock screen instead.
        if (lockSet && !PDApplication.getBoolean("show_lock", false)) {
            Intent intent = new Intent(this, ActivityUnlock.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            exitRequested = true;
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Any other pause sets show_lock, so the next resume of this screen opens the unlock
        // screen; a lock change made in the fragment is exempt.
        if (!exitRequested && !settingsFragment.lockChanged) {
            Logger.logInfo(TAG, "== onPause");
            PDApplication.putBoolean("show_lock", true);
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        logger = new NotepadApplication(TAG);

        // The new fragment replaces the previous one on each resume, which is why its lockChanged
        // flag is reset just below.
        settingsFragment = new LockOptionsFragment();
        getFragmentManager().beginTransaction().replace(R.id.settings, settingsFragment).commit();

        exitRequested = false;
        settingsFragment.lockChanged = false;

        final boolean showLock = PDApplication.getBoolean("show_lock", false);
        final boolean lockSet = PDApplication.getBoolean("lock_set", false);
        // Both flags are needed: with show_lock set but no lock configured, nothing is opened.
        if (showLock && lockSet) {
            Intent intent = new Intent(this, ActivityUnlock.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }
}
