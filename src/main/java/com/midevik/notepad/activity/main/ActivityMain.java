/*
 * Home screen of the notepad. It settles the theme before any view is inflated, hosts the
 * DairyFragment list, builds the options menu, and runs in-app billing for ad removal along with
 * ad display. The int "product_remove_ads_notepad_10" is the state shared by billing, menu and
 * ads: 1 means not bought, 0 means bought, and 2 is the default before any check. That value is
 * refreshed by binding the billing service from onCreateOptionsMenu. skipLock is set before each
 * navigation the screen starts itself, so onPause does not flag the lock, and onResume opens the
 * unlock screen when both lock flags are set.
 */
package com.midevik.notepad.activity.main;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.MobileAds;
import com.midevik.notepad.R;
import com.midevik.notepad.activity.ActivityBase;
import com.midevik.notepad.activity.lock.ActivityUnlock;
import com.midevik.notepad.activity.searchdairy.ActivitySearchDairy;
import com.midevik.notepad.activity.settings.ActivitySettings;
import com.midevik.notepad.callback.EntryActionListener;
import com.midevik.notepad.callback.ExportRequester;
import com.midevik.notepad.callback.Refreshable;
import com.midevik.notepad.data.NoteDatabase;
import com.midevik.notepad.model.NoteEntry;
import com.midevik.notepad.preferences.PreferenceStore;
import com.midevik.notepad.util.Logger;
import com.midevik.notepad.util.NoteFormatter;
import com.midevik.notepad.util.NotepadApplication;
import com.midevik.notepad.util.PDApplication;
import com.midevik.notepad.util.ThemeDialog;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import ui.toast.styled.StyledToast;

public class ActivityMain extends ActivityBase
        implements EntryActionListener, ExportRequester, Refreshable {

    private static final String TAG = "ActivityMain";

    /**
     * Bound only when the user taps remove-ads; as soon as the binding completes it calls
     * launchPurchase, so the purchase flow starts without a second tap.
     */
    ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
            launchPurchase();
        }
    };

    /**
     * Bound to query what the user already owns; the result updates the stored ad-removal state,
     * rebuilds the menu and then shows or hides ads.
     */
    ServiceConnection purchaseConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            purchaseService = IInAppBillingService.Stub.asInterface(service);
            Bundle ownedItems = null;
            // response stays -1 if the remote call throws, so the ownership update is skipped and
            // the ad decision below uses whatever value was stored before.
            int response = -1;
            try {
                ownedItems = purchaseService.getPurchases(3, getPackageName(), "inapp", null);
                response = ownedItems.getInt("RESPONSE_CODE");
            } catch (RemoteException e) {
            }

            if (response == 0) {
                ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                // 1 = not bought, 0 = bought
                PDApplication.putInt("product_remove_ads_notepad_10", 1);
                Logger.logWarning("=== product_remove_ads",
                        "" + PDApplication.getInt("product_remove_ads_notepad_10", 2));

                // The two lists are read together by index. The flag was just reset to 1, and it
                // flips to 0 only when the ad-removal SKU appears among the owned items, so an
                // account that does not own it gets ads again.
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String sku = ownedSkus.get(i);
                    if (sku.equals("product_remove_ads_notepad_10")) {
                        PDApplication.putInt("product_remove_ads_notepad_10", 0);
                        break;
                    }
                }
            }
            invalidateOptionsMenu();

            // A value of 0 hides ads; any other value, including the default 2, goes to showAds,
            // which loads ads only when the value read through PDApplication is exactly 1.
            if (PreferenceStore.getInt("product_remove_ads_notepad_10", 2) == 0) {
                hideAds();
            } else {
                showAds();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            purchaseService = null;
        }
    };
    /**
     * Holds the banner ad and is set to GONE when ad removal is bought.
     */
    LinearLayout adContainer;
    private IInAppBillingService billingService;
    /**
     * The return value of PDApplication.applyTheme; 1 is treated as light for dialog styles and
     * for the night-mode check box.
     */
    private int themeMode;
    /**
     * Kept with selectedEntry across the write-permission prompt so that
     * onRequestPermissionsResult can run the same export.
     */
    private int pendingAction;
    private NoteEntry selectedEntry;
    private Toolbar toolbar;
    private NoteDatabase dbHelper;
    private DairyFragment listFragment;
    /**
     * 1 selects the descending menu item and 2 the ascending one; the value is handed to
     * DairyFragment.setSortOrder.
     */
    private int sortOrder;
    /**
     * 0 shows all entries and 1 only starred ones; the menu toggles it and refresh resets it to 0.
     */
    private int showStarredMode;
    private NotepadApplication logger;
    private IInAppBillingService purchaseService;

    /**
     * Ads load only when the flag is exactly 1; bought (0) and not-yet-checked (2) both return
     * early, so nothing loads until ownership is confirmed as not bought.
     */
    private void showAds() {
        if (1 != PDApplication.getInt("product_remove_ads_notepad_10", 2)) {
            return;
        }

        MobileAds.initialize(this, adConfig.getString("admob_app_id"));
        loadBanner(adContainer, "ad_banner_home_2","ad_id_banner_home");
        loadInterstitial(adConfig.getString("ad_id_interstitial_home"));
    }

    private void hideAds() {
        adContainer.setVisibility(View.GONE);
        invalidateOptionsMenu();
    }

    /**
     * The dialog is offered at most once, because rating_asked is stored before the dialog is
     * built, so even a dismissed or failed dialog is not offered again.
     */
    private void showRatingDialog() {
        if (PDApplication.getBoolean("rating_asked", false)) {
            return;
        }
        PDApplication.putBoolean("rating_asked", true);

        AlertDialog.Builder builder;

        if (1 == themeMode) {
            builder = new AlertDialog.Builder(ActivityMain.this,
                    R.style.AlertDialogLight);
        } else {
            builder = new AlertDialog.Builder(ActivityMain.this,
                    R.style.AlertDialogDark);
        }

        builder.setMessage(getString(R.string.message_rate_now));

        builder.setPositiveButton(getString(R.string.button_rate_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.midevik.notepad")));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.midevik.notepad")));
                }
            }
        });

        builder.setNegativeButton(getString(R.string.button_may_be_later), null);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        // This runs from a delayed post in onResume, when the activity may no longer be able to
        // show a window, so any exception from show() is ignored.
        try {
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * The first call creates the list fragment and attaches it to R.id.main_fragment, so it needs
     * setContentView to have run; later calls reuse it, push the current sort and starred mode,
     * and reload entries.
     */
    private void showMainFragment() {
        if (listFragment == null) {
            listFragment = new DairyFragment();
            listFragment.setSortOrder(sortOrder, showStarredMode);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.main_fragment, listFragment);
            transaction.commit();
        } else {
            listFragment.setSortOrder(sortOrder, showStarredMode);
            listFragment.refreshEntries();
        }
    }

    /**
     * The menu is rebuilt 200 ms later rather than at once; onCreateOptionsMenu reads entry counts
     * from the database to decide which items are visible.
     */
    private void refreshMenuDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                invalidateOptionsMenu();
            }
        }, 200);
    }

    /**
     * An existing binding is reused; otherwise the purchase starts from
     * billingConnection.onServiceConnected once binding completes.
     */
    private void connectBilling() {
        if (null == billingService) {
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            // Android requires an explicit package when binding a service intent, which here
            // points the bind at the Play Store's billing service.
            serviceIntent.setPackage("com.android.vending");
            bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
        } else {
            launchPurchase();
        }
    }

    /**
     * This is called on every menu build but binds only while ownership is unknown (2) or not
     * bought (1) and no binding exists; once bought (0), no further check is made.
     */
    private void connectPurchaseService() {
        int bought = PDApplication.getInt("product_remove_ads_notepad_10", 2);
        if (2 != bought && 1 != bought) {
            return;
        }

        if (null == purchaseService) {
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            bindService(serviceIntent, purchaseConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void launchPurchase() {
        // Set before the early return so that leaving for the purchase screen does not flag the
        // lock in onPause.
        skipLock = true;

        int bought = PDApplication.getInt("product_remove_ads_notepad_10", 2);
        if (0 == bought) {
            return;
        }

        // Details are requested for the single ad-removal SKU; the productId of the last entry
        // that parses becomes the SKU to buy, and it stays empty if none parse.
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add("product_remove_ads_notepad_10");
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        Bundle skuDetails = null;
        try {
            skuDetails = billingService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        int response = skuDetails.getInt("RESPONSE_CODE");
        if (response == 0) {
            ArrayList<String> responseList
                    = skuDetails.getStringArrayList("DETAILS_LIST");

            String sku = "";
            for (String thisResponse : responseList) {
                try {
                    JSONObject object = new JSONObject(thisResponse);
                    sku = object.getString("productId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Bundle buyIntentBundle = null;
            try {
                buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), sku, "inapp", "DEVELOPER_PAYLOAD_PLACEHOLDER");
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            try {
                PendingIntent pendingIntent = buyIntentBundle == null ? null :
                        buyIntentBundle.getParcelable("BUY_INTENT");

                if (pendingIntent != null) {
                    // Request code 1001 is matched in onActivityResult, which re-queries
                    // ownership.
                    startIntentSenderForResult(pendingIntent.getIntentSender(),
                            1001, new Intent(), 0, 0, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any existing purchase binding is dropped and a new one is made, so that onServiceConnected
     * queries owned items again after a purchase attempt.
     */
    private void rebindPurchaseService() {
        if (purchaseService != null) {
            try {
                unbindService(purchaseConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, purchaseConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onSaveAs(NoteEntry entry, int action) {
        int hasWritePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The entry and action are stored first so the export can be finished after the user
        // answers the permission prompt (request code 500).
        selectedEntry = entry;
        pendingAction = action;

        if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
            skipLock = true;
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    500);
        } else {
            NoteFormatter.exportNote(this, selectedEntry, pendingAction);
        }
    }

    @Override
    public void onFetched() {
        showAds();
    }

    @Override
    public void requestExport() {
        // Sets manual_recreate_theme so the next onCreate takes the theme-from-dialog branch, then
        // recreates the screen without triggering the lock.
        skipLock = true;
        PDApplication.putBoolean("manual_recreate_theme", true);
        recreate();
    }

    @Override
    public void onFewEntriesLeft() {

    }

    @Override
    public void onDelete() {
        listFragment.showDeleteSnackbar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            // The purchase result extras are read, but ownership is decided by querying the
            // service again through rebindPurchaseService.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            rebindPurchaseService();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All theme inputs are resolved before applyTheme and super.onCreate, because the theme
        // must be set before any view is inflated.
        boolean mustRecreateDayNight = PDApplication.getBoolean("manual_recreate_day_night", false);
        boolean mustRecreateThemeForDialog = PDApplication.getBoolean("manual_recreate_theme", false);
        boolean manualThemeSet = PDApplication.getBoolean("manual_theme_set", false);
        boolean isAutoNightSet = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("auto_night_mode", false);

        // Times are minutes since midnight; the defaults give 21:00 = 1260 and 08:00 = 480.
        int nightFrom = PDApplication.getInt("auto_night_mode_from_hour", 21) * 60
                + PDApplication.getInt("auto_night_mode_from_min", 0);
        int nightTill = PDApplication.getInt("auto_night_mode_till_hour", 8) * 60
                + PDApplication.getInt("auto_night_mode_till_min", 0);

        Calendar calendar = Calendar.getInstance();
        int now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        // With the defaults from 1260 is greater than till 480, so the OR branch applies: 23:30
        // (1410) and 07:00 (420) count as dark, while 12:00 (720) does not.
        boolean isDark;

        // the night window may wrap past midnight
        if (nightFrom > nightTill)
            isDark = now >= nightFrom || now <= nightTill;
        else
            isDark = now >= nightFrom && now <= nightTill;

        Logger.logWarning("=== bought", "" +
                PDApplication.getInt("product_remove_ads_notepad_10", 2));

        // Order of precedence: an explicit night-mode toggle comes first, then a theme chosen from
        // the dialog, then the auto-night schedule, and otherwise the user's saved choices. Each
        // one-shot flag is cleared once used, so the next start falls through to the normal rules.
        if (mustRecreateDayNight) {
            PDApplication.putInt("light_dark", PDApplication.getInt("light_dark_user_set", 1));
            PDApplication.putInt("theme_id", PDApplication.getInt("theme_id_user_set", 10));
            PDApplication.putBoolean("manual_recreate_day_night", false);
        } else if (mustRecreateThemeForDialog) {
            PDApplication.putInt("theme_id", PDApplication.getInt("theme_id_user_set", 10));
            PDApplication.putBoolean("manual_theme_set", true);
            PDApplication.putBoolean("manual_recreate_theme", false);
        } else if (isAutoNightSet) {
            // At night, theme 15 is used unless the user set a theme manually; by day, the
            // previous theme is restored and also written back as the user's choice with light
            // mode.
            if (isDark) {
                PDApplication.putInt("theme_id", manualThemeSet ?
                        PDApplication.getInt("theme_id_user_set", 10)
                        : 15);

                PDApplication.putInt("light_dark", 2);
            } else {
                PDApplication.putInt("theme_id_user_set", PDApplication.getInt("prev_theme_id", 10));
                PDApplication.putInt("light_dark_user_set", 1);
                PDApplication.putInt("theme_id", PDApplication.getInt("prev_theme_id", 10));
                PDApplication.putInt("light_dark", 1);
            }
        } else {
            PDApplication.putInt("light_dark", PDApplication.getInt("light_dark_user_set", 1));
            PDApplication.putInt("theme_id", PDApplication.getInt("theme_id_user_set", 10));
        }

        themeMode = PDApplication.applyTheme(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = PDApplication.setupToolbar(this, false);
        getSupportActionBar().setTitle(getString(R.string.app_name));

        adContainer = findViewById(R.id.ll_ad_holder);
        dbHelper = new NoteDatabase(this, null);

        // Each fresh start uses descending order, because the chosen order is not stored.
        sortOrder = 1;
        showMainFragment();

        NoteFormatter.incrementHomeScreenCount();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item;
        // The menu is cleared first because invalidateOptionsMenu is called often and each rebuild
        // inflates it again.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_main, menu);

        if (0 == showStarredMode) {
            item = menu.findItem(R.id.action_show_starred);
            item.setTitle(getString(R.string.menu_show_starred));
        } else {
            item = menu.findItem(R.id.action_show_starred);
            item.setTitle(getString(R.string.menu_show_all));
        }

        // A sortOrder of 1 checks the descending item; any other value checks the ascending one.
        item = menu.findItem(1 == sortOrder ?
                R.id.action_sort_descending : R.id.action_sort_ascending);
        item.setChecked(true);

        // With no entries, the search, sort and starred-toggle items are hidden.
        if (dbHelper.countEntries() <= 0) {
            menu.findItem(R.id.action_search_reminder).setVisible(false);
            menu.findItem(R.id.action_sort_dreams).setVisible(false);
            menu.findItem(R.id.action_show_starred).setVisible(false);
        }

        // The remove-ads item is visible only when the product is known to be not bought (1).
        menu.findItem(R.id.action_remove_ads).setVisible(false);
        if (1 == PDApplication.getInt("product_remove_ads_notepad_10", 2)) {
            menu.findItem(R.id.action_remove_ads).setVisible(true);
        }

        if (1 == showStarredMode && dbHelper.countStarred() == 0) {
            menu.findItem(R.id.action_sort_dreams).setVisible(false);
        }

        // The night-mode item is checked whenever the theme is not light (themeMode other than 1).
        menu.findItem(R.id.action_night_mode).setChecked(1 != themeMode);
        connectPurchaseService();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (billingService != null) {
            unbindService(billingConnection);
        }

        if (purchaseService != null) {
            unbindService(purchaseConnection);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;

        // Each screen opened from the menu sets skipLock, so onPause does not ask for the lock on
        // this in-app navigation.
        if (R.id.action_search_reminder == item.getItemId()) {
            intent = new Intent(this, ActivitySearchDairy.class);
            skipLock = true;
            startActivity(intent);
        } else if (R.id.action_sort_dreams == item.getItemId()) {
            // no action for this item
        } else if (R.id.action_show_starred == item.getItemId()) {
            // Toggling starred mode refreshes the list at once and the menu after a delay.
            if (0 == showStarredMode) {
                showStarredMode = 1;
            } else {
                showStarredMode = 0;
            }

            refreshMenuDelayed();
            showMainFragment();
        } else if (R.id.action_sort_descending == item.getItemId()) {
            sortOrder = 1;
            invalidateOptionsMenu();
            showMainFragment();
        } else if (R.id.action_sort_ascending == item.getItemId()) {
            sortOrder = 2;
            invalidateOptionsMenu();
            showMainFragment();
        } else if (R.id.action_change_theme == item.getItemId()) {
            ThemeDialog.showThemeDialog(this);
        } else if (R.id.action_night_mode == item.getItemId()) {
            // The check box is flipped first and then read, so checked means night mode is on.
            // Turning it on saves the current user theme as prev_theme_id and selects theme 15
            // with light_dark 2. Turning it off restores prev_theme_id with light_dark 1. The
            // day-night flag makes the recreated onCreate apply these values.
            item.setChecked(!item.isChecked());

            int themeId = !item.isChecked()
                    ? PDApplication.getInt("prev_theme_id", 10)
                    : 15;

            if (item.isChecked()) {
                PDApplication.putInt("prev_theme_id", PDApplication.getInt("theme_id_user_set", 10));
                themeId = 15;
            }
            PDApplication.putInt("theme_id_user_set", themeId);
            PDApplication.putBoolean("manual_recreate_day_night", true);
            PDApplication.putInt("light_dark_user_set", !item.isChecked() ? 1 : 2);
            skipLock = true;
            recreate();
        } else if (R.id.action_remove_ads == item.getItemId()) {
            connectBilling();
        } else if (R.id.action_settings == item.getItemId()) {
            intent = new Intent(this, ActivitySettings.class);
            skipLock = true;
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        Logger.logInfo(TAG, "== onPause mManualPause " + skipLock);
        Logger.logInfo(TAG, "== onPause mFragmentMain.manualPause " + listFragment.addEntryStarted);
        Logger.logInfo(TAG, "== onPause mFragmentMain.mAdapter.manualPause " + listFragment.adapter.pendingRefresh);

        // The lock is flagged for the next resume only when the pause was not caused by this
        // screen's own navigation and neither addEntryStarted nor adapter.pendingRefresh is set on
        // the list fragment.
        if (!skipLock && !listFragment.addEntryStarted && !listFragment.adapter.pendingRefresh) {
            PDApplication.putBoolean("show_lock", true);
        }

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 500 matches the request made in onSaveAs; an empty results array, as
            // from a cancelled request, is treated as a denial.
            case 500: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    NoteFormatter.exportNote(this, selectedEntry, pendingAction);
                } else {
                    StyledToast.error(this, getString(R.string.message_permission_denied_write),
                            Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        logger = new NotepadApplication(TAG);
        // The navigation flags are reset on every return, so the next pause is judged afresh.
        skipLock = false;
        listFragment.addEntryStarted = false;
        listFragment.adapter.pendingRefresh = false;
        invalidateOptionsMenu();

        // After a database import, the screen is recreated once to reload everything; the flag is
        // cleared first so the recreate does not repeat.
        if (PDApplication.getBoolean("db_imported", false)) {
            PDApplication.putBoolean("db_imported", false);
            skipLock = true;
            recreate();
        }

        // With more than five entries, the rating prompt is posted after 400 ms; showRatingDialog
        // makes sure it appears only once.
        if (dbHelper.countEntries() > 5) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showRatingDialog();
                }
            }, 400);
        }

        // Both flags must be true: show_lock is set by an earlier onPause and lock_set by the lock
        // settings.
        if (PDApplication.getBoolean("show_lock", false) &&
                PDApplication.getBoolean("lock_set", false)) {
            startActivity(new Intent(this, ActivityUnlock.class));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        showInterstitialIfDue("key_home_screen_count");
    }

    @Override
    public void onListEmpty() {
        refreshMenuDelayed();
        // Emptiness is worked out again from the database count, and a menu rebuild is scheduled
        // so that entry-dependent items show or hide.
        boolean hasEntries = dbHelper.countEntries() > 0;
        listFragment.updateEmptyView(hasEntries);
    }

    @Override
    public void onEntryAdded() {
        refreshMenuDelayed();
        listFragment.hideEmptyView();
    }

    @Override
    public void onStar() {
    }

    @Override
    public void refresh() {
        // The view is reset to all entries before the list and menu are reloaded.
        showStarredMode = 0;
        refreshMenuDelayed();
        showMainFragment();
    }
}
