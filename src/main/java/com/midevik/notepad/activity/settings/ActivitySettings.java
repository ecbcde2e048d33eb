/*
 * Hosts the settings preference screen in a themed activity with a toolbar, plus a banner when a
 * stored product value allows it. The activity's own finishing flag and the fragment's
 * suppressLock flag together decide in onPause whether to store show_lock. onResume reads
 * show_lock together with lock_set and opens the unlock screen if both are true, then clears both
 * flags.
 */
package com.midevik.notepad.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.midevik.notepad.R;
import com.midevik.notepad.activity.ActivityBase;
import com.midevik.notepad.activity.lock.ActivityUnlock;
import com.midevik.notepad.util.PDApplication;
import com.midevik.notepad.util.NotepadApplication;
import com.midevik.notepad.util.Logger;

public class ActivitySettings extends ActivityBase
{

    // log string
    private static final String TAG = ActivitySettings.class.getSimpleName();

    // for lifecycle logging
    private NotepadApplication logger;

    // UI Elements
    private SettingsFragment settingsFragment;
    LinearLayout adHolder;

    /**
     * Set when the user leaves through back or the toolbar home item, so onPause treats that as a
     * deliberate exit and stores no lock request; onResume resets it.
     */
    private boolean finishing;

    // Loads the settings banner only when the remove-ads product value is 1
    private void loadAds(){
        if (1 != PDApplication.getInt("product_remove_ads_notepad_10", 2) ){
            return;
        }

        loadBanner(adHolder, "ad_banner_settings_2", "ad_id_banner_settings");

    }

    @Override
    public void onBackPressed() {
        finishing = true;
        Logger.logInfo(TAG, "== onBackPressed");
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme is applied before super.onCreate and setContentView, so the inflated layout
        // uses it.
        PDApplication.applyTheme(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        PDApplication.setupToolbar(this, true);
        getSupportActionBar().setTitle(getString(R.string.title_settings));
        adHolder = findViewById(R.id.ll_ad_holder);

        // Kept in a field because onPause, onResume and the permission callback all reach into
        // this fragment.
        settingsFragment = new SettingsFragment();
        getFragmentManager().beginTransaction()
                .replace(R.id.settings, settingsFragment)
                .commit();

        // Runs after adHolder is looked up, because loadAds hands that view to loadBanner.
        loadAds();
    }

    @Override
    protected void onDestroy() {
        Logger.logInfo(TAG, "== onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            finishing = true;
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The fragment raises suppressLock before opening lock options, a permission prompt or the
        // file picker, so leaving for those screens stores no lock request.
        if (!finishing && !settingsFragment.suppressLock) {
            Logger.logInfo(TAG, "== onPause");
            //set show_lock so at respective Activity in onResume show lock
            PDApplication.putBoolean("show_lock", true);
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission requests are made with the activity, so results arrive here and are passed
        // on; the fragment matches codes 101 (export) and 102 (import).
        settingsFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.logInfo("=== super", "onRequestPermissionsResult" + requestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();

        logger = new NotepadApplication(TAG);
        finishing = false;
        // Reset on every return, so the next pause caused by leaving the app stores the lock
        // request again, for example after coming back from the file picker.
        settingsFragment.suppressLock = false;

        if (PDApplication.getBoolean("show_lock", false) && PDApplication.getBoolean("lock_set", false)) {
            startActivity(new Intent(this, ActivityUnlock.class));
        }
    }
}
