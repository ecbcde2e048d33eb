/*
 * Robolectric tests for settings and options-menu features: theme colours, manual and timed night
 * mode, ruled note text, backup export and import, feedback, rating and about, remote config
 * values, and ads against the remove-ads purchase. launch keeps the controller of each new main
 * screen in main, so a test can tell whether the screen was recreated. settings stores the screen
 * it opens in settingsActivity, which pickTime and importFile rely on, so it must run first.
 * clockAt fakes the time of day through the default time zone, and restoreZone puts the original
 * back after each test.
 */
package com.midevik.notepad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.InterstitialAd;
import com.midevik.notepad.activity.ActivityBase;
import com.midevik.notepad.activity.main.ActivityMain;
import com.midevik.notepad.activity.settings.ActivitySettings;
import com.midevik.notepad.activity.settings.SettingsFragment;
import com.midevik.notepad.activity.viewentry.ActivityViewEntry;
import com.midevik.notepad.data.NoteDatabase;
import com.midevik.notepad.preferences.PreferenceStore;
import com.midevik.notepad.util.PDApplication;
import com.midevik.notepad.util.RemoteConfigManager;
import com.midevik.notepad.util.ThemeStyle;
import com.nbsp.materialfilepicker.ui.FilePickerActivity;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends DiaryTestBase {
    private final TimeZone zone = TimeZone.getDefault();
    private ActivityController<ActivityMain> main;
    private Activity settingsActivity;

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * setup takes the activity through create, start and resume; main then follows the screen
     * launched last, including any recreation of it.
     */
    private ActivityMain launch() {
        main = Robolectric.buildActivity(ActivityMain.class).setup();
        idle();
        return main.get();
    }

    private static int toolbarColour(Activity a) {
        return ((ColorDrawable) a.findViewById(R.id.app_bar_main).getBackground()).getColor();
    }

    /**
     * Looks the field up on ActivityBase itself, so the name must be declared there; a field
     * declared only on a subclass throws NoSuchFieldException.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = ActivityBase.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Selecting the settings item only records the started intent under Robolectric, so the
     * settings activity is built from that intent here; its fragment sits in the framework
     * FragmentManager under R.id.settings.
     */
    private SettingsFragment settings() {
        ActivityMain m = launch();
        select(m, R.id.action_settings);
        settingsActivity = Robolectric.buildActivity(ActivitySettings.class, shadowOf(m).getNextStartedActivity())
                .setup().get();
        idle();
        return (SettingsFragment) settingsActivity.getFragmentManager().findFragmentById(R.id.settings);
    }

    /**
     * Matches adapter items to the Preference by identity; if no row matches, nothing is clicked.
     */
    private static void click(SettingsFragment f, String key) {
        ListView list = f.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == f.findPreference(key)) list.performItemClick(null, i, i);
        }
        idle();
    }

    /**
     * Answers the time picker on the settings screen, found by its tag, by setting the radial
     * layout's time and pressing OK.
     */
    private void pickTime(int hour, int minute) {
        TimePickerDialog d = (TimePickerDialog) settingsActivity.getFragmentManager().findFragmentByTag("TimePickerDialog");
        ((RadialPickerLayout) d.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.time_picker))
                .setTime(new Timepoint(hour, minute));
        d.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        idle();
    }

    /**
     * offset is the target time of day minus the current UTC time of day, taken modulo one day,
     * then moved into minus to plus twelve hours. Example: at 20:00 UTC, 72,000,000 ms into the
     * day, a 12:30 target of 45,000,000 ms gives (45,000,000 − 72,000,000 + 86,400,000) %
     * 86,400,000 = 59,400,000, above half a day, so the offset becomes −27,000,000 ms.
     */
    private static void clockAt(int hour, int minute) {
        long day = 86400000L;
        long offset = ((hour * 60 + minute) * 60000L - System.currentTimeMillis() % day + day) % day;
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "T"));
    }

    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * getChildAt needs the swatch at position to be laid out in the grid; the idle lets any
     * recreation finish.
     */
    private static void pickColour(Activity a, int position, int button) {
        select(a, R.id.action_change_theme);
        GridView palette = latestAlert().findViewById(R.id.color_palette);
        palette.performItemClick(palette.getChildAt(position), position, 0);
        latestAlert().getButton(button).performClick();
        idle();
    }

    @Test
    public void changeThemeRecreatesInPickedColourAndCancelKeepsIt() {
        ActivityMain m = launch();
        int old = toolbarColour(m);
        pickColour(m, 3, DialogInterface.BUTTON_NEGATIVE);
        assertSame(m, main.get());
        assertEquals(old, toolbarColour(m));
        assertEquals(10, PDApplication.getInt("theme_id", 10));

        // Confirming recreates the screen; the colour is checked there and on a fresh launch,
        // showing it was stored.
        pickColour(m, 3, DialogInterface.BUTTON_POSITIVE);
        assertNotSame(m, main.get());
        assertEquals(3, PDApplication.getInt("theme_id", 10));
        assertEquals(ThemeStyle.themes.get(3).colorPrimary, toolbarColour(main.get()));
        assertEquals(ThemeStyle.themes.get(3).colorPrimary, toolbarColour(launch()));
    }

    @Test
    public void themeSwatchesKeepTheirOwnColourAndMarkWhenRecycled() {
        select(launch(), R.id.action_change_theme);
        GridView palette = latestAlert().findViewById(R.id.color_palette);
        ListAdapter swatches = palette.getAdapter();
        View first = swatches.getView(0, null, palette);
        // View 3 is passed back as the convertView for position 10, as a recycling GridView does;
        // it must take theme 10's colour and show the mark, matching the theme id 10 that reads
        // back when nothing is stored.
        View recycled = swatches.getView(10, swatches.getView(3, null, palette), palette);
        assertEquals(ThemeStyle.themes.get(0).colorPrimary, swatchColour(first));
        assertEquals(ThemeStyle.themes.get(10).colorPrimary, swatchColour(recycled));
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.color_selected).getVisibility());
        // Reusing it for position 3 recolours it and hides the mark with INVISIBLE, which keeps
        // its space.
        swatches.getView(3, recycled, palette);
        assertEquals(ThemeStyle.themes.get(3).colorPrimary, swatchColour(recycled));
        assertEquals(View.INVISIBLE, recycled.findViewById(R.id.color_selected).getVisibility());
    }

    /**
     * The StateListDrawable's state drawable 1 is a LayerDrawable whose layer 1 is a
     * GradientDrawable filled with the swatch colour; other background structures fail the casts.
     */
    private static int swatchColour(View swatch) {
        LayerDrawable normal = (LayerDrawable) ((StateListDrawable) swatch.getBackground()).getStateDrawable(1);
        return ((GradientDrawable) normal.getDrawable(1)).getColor().getDefaultColor();
    }

    @Test
    public void nightModeDarkensAndUntickedRestoresPreviousTheme() {
        // Theme 3 is stored as the user's choice, so switching night mode off has a theme to
        // return to.
        PDApplication.putInt("theme_id_user_set", 3);
        ActivityMain m = launch();
        assertFalse(item(m, R.id.action_night_mode).isChecked());
        // Turning night mode on recreates the screen dark, stores light_dark as 2 and checks the
        // menu item.
        select(m, R.id.action_night_mode);
        ActivityMain night = main.get();
        assertNotSame(m, night);
        assertTrue(dark(night));
        assertEquals(2, PDApplication.getInt("light_dark", 1));
        assertTrue(item(night, R.id.action_night_mode).isChecked());

        select(night, R.id.action_night_mode);
        assertFalse(dark(main.get()));
        assertEquals(ThemeStyle.themes.get(3).colorPrimary, toolbarColour(main.get()));
    }

    @Test
    public void autoNightModeDarkensLaunchInsideWindowAndRefusesSameTimes() {
        clockAt(12, 30);
        SettingsFragment f = settings();
        assertFalse(f.findPreference("auto_night_mode_duration").isEnabled());
        click(f, "auto_night_mode");
        assertTrue(f.findPreference("auto_night_mode_duration").isEnabled());

        // A single pick of 8:00 is refused with the same-time toast, and the from-hour still reads
        // 21.
        click(f, "auto_night_mode_duration");
        pickTime(8, 0);
        assertEquals(app.getString(R.string.message_time_cant_be_same), ShadowToast.getTextOfLatestToast());
        assertEquals(21, PDApplication.getInt("auto_night_mode_from_hour", 21));

        click(f, "auto_night_mode_duration");
        // A window from 11:30 to 13:30 contains the faked 12:30, so the next launch starts dark.
        pickTime(11, 30);
        pickTime(13, 30);
        assertTrue(dark(launch()));
    }

    @Test
    public void autoNightWindowWrapsPastMidnight() {
        clockAt(12, 30);
        // commit writes the switch synchronously before the launches. Hours only: 22 to 13 crosses
        // midnight and covers 12:30, 22 to 12 ends before it, and 13 to 14 starts after it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("auto_night_mode", true).commit();
        assertTrue(darkInWindow(22, 13));
        assertFalse(darkInWindow(22, 12));
        assertFalse(darkInWindow(13, 14));
    }

    private boolean darkInWindow(int from, int till) {
        PDApplication.putInt("auto_night_mode_from_hour", from);
        PDApplication.putInt("auto_night_mode_till_hour", till);
        return dark(launch());
    }

    @Test
    public void showLinesSettingRulesOrPlainsTheNoteText() {
        int id = addEntry("ruled note", 2026, 0, 5, 9, 5);
        // Lines are drawn by default; clicking show_lines turns them off and the same entry draws
        // none.
        assertTrue(ruleCount(id) > 0);
        click(settings(), "show_lines");
        assertEquals(0, ruleCount(id));
    }

    /**
     * Draws the viewer's content view onto a 400 by 400 bitmap through a Canvas that counts
     * drawLine calls instead of drawing; the one-element array lets the anonymous class change the
     * counter.
     */
    private int ruleCount(int id) {
        Activity view = Robolectric.buildActivity(ActivityViewEntry.class,
                new Intent(app, ActivityViewEntry.class).putExtra("entry_id", id)).setup().get();
        idle();
        int[] count = {0};
        view.findViewById(R.id.tv_dairy_content).draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
                count[0]++;
            }
        });
        return count[0];
    }

    @Test
    public void exportBackupCopiesDatabaseAndIsDisabledWithoutEntries() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.backup_path));
        SettingsFragment f = settings();
        // With no entries export is disabled, and clicking it writes nothing: dir.list() returns
        // null because the backup folder does not exist.
        assertFalse(f.findPreference("export_backup").isEnabled());
        click(f, "export_backup");
        assertNull(dir.list());

        addEntry("backed up", 2026, 0, 5, 9, 5);
        // A fresh settings screen, opened after an entry is added, exports exactly one .db file
        // that is a byte-for-byte copy of PDDatabase.
        click(settings(), "export_backup");
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".db"));
        assertArrayEquals(Files.readAllBytes(app.getDatabasePath("PDDatabase").toPath()), Files.readAllBytes(files[0].toPath()));
        assertEquals(app.getString(R.string.message_db_saved), ShadowToast.getTextOfLatestToast());

        // External storage now points at a plain file, so the backup folder cannot be made under
        // it and export shows the error toast.
        File notAFolder = new File(app.getCacheDir(), "storage");
        assertTrue(notAFolder.createNewFile());
        ShadowEnvironment.setExternalStorageDirectory(notAFolder.toPath());
        click(settings(), "export_backup");
        assertEquals(app.getString(R.string.message_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void importBackupReplacesEntriesAndRefusesOtherFiles() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File dir = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.backup_path));
        dir.mkdirs();
        // The backup is copied while the store holds one entry, and a second is added after;
        // other.db is a valid SQLite file with an unrelated table.
        addEntry("from the backup", 2025, 5, 1, 8, 0);
        File backup = new File(dir, "backup.db");
        Files.copy(app.getDatabasePath("PDDatabase").toPath(), backup.toPath());
        addEntry("written later", 2026, 0, 2, 9, 0);
        File other = new File(dir, "other.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(other, null);
        db.execSQL("CREATE TABLE notes(text)");
        db.close();

        importFile(other);
        assertEquals(app.getString(R.string.message_error_invalid_db), ShadowToast.getTextOfLatestToast());
        assertEquals(2, new NoteDatabase(app, null).countEntries());

        importFile(backup);
        assertFalse(heldOpen(other) || heldOpen(backup));
        // The screen is paused and resumed before its rows are searched; only the backup's entry
        // should be listed.
        main.pause().resume();
        idle();
        View list = main.get().findViewById(R.id.rv_dairy_list);
        assertTrue(shows(list, "from the backup"));
        assertFalse(shows(list, "written later"));
    }

    /** Whether this process still has the file open, as a database connection left open does. */
    private static boolean heldOpen(File file) throws IOException {
        // Each fd entry resolves to the file it refers to, so canonical paths are compared.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (fd.getCanonicalFile().equals(file.getCanonicalFile())) return true;
        }
        return false;
    }

    /**
     * Opens a new settings screen, checks the file picker was started for a result, returns the
     * path as if picked, and accepts the confirmation dialog.
     */
    private void importFile(File file) {
        click(settings(), "import_backup");
        ShadowActivity.IntentForResult picker = shadowOf(settingsActivity).getNextStartedActivityForResult();
        assertEquals(FilePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        shadowOf(settingsActivity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(FilePickerActivity.RESULT_FILE_PATH, file.getPath()));
        idle();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void feedbackRateAndAboutFromSettings() {
        SettingsFragment f = settings();
        ShadowActivity shadow = shadowOf(settingsActivity);
        click(f, "feedback");
        // Feedback goes through a chooser whose EXTRA_INTENT holds a mailto SENDTO intent.
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getScheme());
        assertEquals("feedback@app.example", mail.getData().getSchemeSpecificPart());

        click(f, "rate");
        Intent store = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("market://details?id="));

        click(f, "about");
        android.app.Dialog about = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.app_name) + " (3.0.2)",
                ((TextView) about.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("feedback@app.example", ((TextView) about.findViewById(R.id.tv_feedback_mail_id)).getText().toString());
    }

    @Test
    public void remoteConfigServesFallbackValuesOnAScreen() throws Exception {
        RemoteConfigManager config = (RemoteConfigManager) field(launch(), "adConfig");
        assertEquals("admob_app_id", config.getString("admob_app_id"));
        assertEquals("YOUR_BANNER_HOME_AD_UNIT_ID", config.getString("ad_id_banner_home"));
        assertEquals(6, config.getLong("interstitial_home_frequency"));
        assertEquals(4, config.getLong("interstitial_add_frequency"));
        assertEquals("feedback@app.example", config.getFeedbackMail());
    }

    @Test
    public void unpaidShowsAdsAndPurchaseGrantsNothing() throws Exception {
        // The home screen count is set before launch; the interstitial is then already loaded.
        PreferenceStore.putInt("key_home_screen_count", 5);
        ActivityMain m = launch();
        assertTrue(item(m, R.id.action_remove_ads).isVisible());
        InterstitialAd ad = (InterstitialAd) field(m, "interstitialAd");
        assertTrue(ad.isLoaded());
        assertEquals("YOUR_INTERSTITIAL_HOME_AD_UNIT_ID", ad.getAdUnitId());

        // After selecting remove ads the flag reads 1 and the item stays; the interstitial shows
        // only once the screen is paused and stopped.
        select(m, R.id.action_remove_ads);
        assertEquals(1, PDApplication.getInt("product_remove_ads_notepad_10", 2));
        assertTrue(item(m, R.id.action_remove_ads).isVisible());
        assertFalse(ad.wasShown());
        main.pause().stop();
        assertTrue(ad.wasShown());
    }

    @Test
    public void paidShowsNoAdsAndNoRemoveAdsItem() throws Exception {
        // With the product owned the flag reads 0, no interstitial is created and the ad holder is
        // gone.
        billing.markOwned("product_remove_ads_notepad_10");
        ActivityMain m = launch();
        assertEquals(0, PDApplication.getInt("product_remove_ads_notepad_10", 2));
        assertFalse(item(m, R.id.action_remove_ads).isVisible());
        assertNull(field(m, "interstitialAd"));
        assertEquals(View.GONE, m.findViewById(R.id.ll_ad_holder).getVisibility());
    }
}
