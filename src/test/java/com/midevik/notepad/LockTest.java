/*
 * Exercises the lock feature: setting a pattern or PIN lock together with its backup PIN, the
 * unlock screen that appears after leaving the app and coming back, unlocking by PIN or backup
 * PIN, and the lock options that mail the backup PIN and remove the lock. Lock state is seeded and
 * read directly in the "com.midevik.notepad" shared preferences, the same file DiaryTestBase
 * points PreferenceStore at. Patterns are drawn as synthetic touch events over a three by three
 * grid, and dialogs are answered through the latest AlertDialog.
 */
package com.midevik.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.amnix.materiallockview.MaterialLockView;
import com.midevik.notepad.activity.lock.ActivityLockOptions;
import com.midevik.notepad.activity.lock.ActivitySetLock;
import com.midevik.notepad.activity.lock.ActivityUnlock;
import com.midevik.notepad.activity.main.ActivityMain;
import com.midevik.notepad.activity.settings.ActivitySettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextView;
import org.robolectric.shadows.ShadowToast;

public class LockTest extends DiaryTestBase {
    private SharedPreferences prefs() {
        return app.getSharedPreferences("com.midevik.notepad", 0);
    }

    /**
     * Writes the keys a finished lock setup leaves behind. Type 1 is a pattern and type 2 a PIN,
     * as these tests use them, and the backup PIN is always 1234. commit() writes synchronously,
     * so the activity built next reads the values.
     */
    private void storeLock(int type, String code) {
        prefs().edit().putBoolean("lock_set", true).putInt("lock_type", type)
                .putString("pass_code", code).putString("backup_pin_code", "1234").commit();
    }

    /**
     * Preference screens are ListViews whose adapter items are Preference objects. The row whose
     * key matches is clicked through the list, as a tap would be. A key missing from the list
     * fails the test rather than passing silently.
     */
    private static void clickPref(Activity activity, String key) {
        ListView list = activity.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int p = 0; p < adapter.getCount(); p++) {
            if (key.equals(((Preference) adapter.getItem(p)).getKey())) {
                list.performItemClick(adapter.getView(p, null, list), p, adapter.getItemId(p));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("no preference " + key);
    }

    private ActivityLockOptions lockOptions() {
        ActivityMain main = startMain();
        // Reads the light toolbar id directly, so this path expects the default, non-dark theme.
        Toolbar toolbar = main.findViewById(R.id.app_bar_main);
        main.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_settings));
        ActivitySettings settings = next(main, ActivitySettings.class);
        clickPref(settings, "lock");
        return next(settings, ActivityLockOptions.class);
    }

    /**
     * Cells are numbered 1 to 9 row by row. Zero-based cell c lies in column c % 3 and row c / 3,
     * and each touch lands at that cell's centre. The loop runs one step more than there are
     * cells: DOWN on the first cell, MOVE onto each later cell, and UP on the last cell again,
     * since Math.min clamps the index. For example, 1, 2, 3, 6 sends DOWN at cell 1, MOVEs to
     * cells 2, 3 and 6, and UP at cell 6. The view must already be laid out, or every point would
     * be zero.
     */
    private static void draw(MaterialLockView view, int... cells) {
        for (int i = 0; i <= cells.length; i++) {
            int c = cells[Math.min(i, cells.length - 1)] - 1;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(0, 0, action,
                    (c % 3 + .5f) * view.getWidth() / 3, (c / 3 + .5f) * view.getHeight() / 3, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Sets the text without idling. Text watchers react synchronously, and callers idle themselves
     * where needed.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static void confirm(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Fills both fields of the backup-PIN dialog and presses its positive button.
     */
    private void backupPin(String pin, String repeat) {
        View root = dialog().getWindow().getDecorView();
        type(root, R.id.et_new_pin, pin);
        type(root, R.id.et_repeat_pin, repeat);
        confirm(dialog());
    }

    /**
     * A refusal must show its message and leave lock_set false, so nothing counts as locked.
     */
    private void assertRefused(String message) {
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean("lock_set", false));
    }

    @Test
    public void job18SetPatternLockWithBackupPin() {
        ActivityLockOptions options = lockOptions();
        clickPref(options, "pattern_lock");
        ActivitySetLock set = next(options, ActivitySetLock.class);
        MaterialLockView pattern = set.findViewById(R.id.pattern_light);
        draw(pattern, 1, 2, 3, 6);
        assertEquals("Draw the pattern again", ((TextView) set.findViewById(R.id.tv_lock_title)).getText().toString());
        // The same four cells drawn a second time confirm the pattern and open the backup-PIN
        // dialog. The stored code, 1236, is the drawn cell numbers in order.
        draw(pattern, 1, 2, 3, 6);
        backupPin("1234", "1234");
        assertTrue(set.isFinishing());
        assertTrue(prefs().getBoolean("lock_set", false));
        assertEquals(1, prefs().getInt("lock_type", 0));
        assertEquals("1236", prefs().getString("pass_code", null));
        assertEquals("1234", prefs().getString("backup_pin_code", null));
    }

    @Test
    public void setPatternRefusesTooShortAndUnmatched() {
        ActivitySetLock set = Robolectric.buildActivity(ActivitySetLock.class,
                new Intent(app, ActivitySetLock.class).putExtra("lock_type", 1)).setup().get();
        ShadowLooper.idleMainLooper();
        MaterialLockView pattern = set.findViewById(R.id.pattern_light);
        TextView error = set.findViewById(R.id.tv_error_message);
        // Two dots are refused outright. Three dots are accepted as the first drawing, but a
        // different three-dot pattern as the repeat is refused, and no backup dialog opens.
        draw(pattern, 1, 2);
        assertEquals("Connect at least 3 dots", error.getText().toString());
        draw(pattern, 1, 2, 3);
        draw(pattern, 1, 4, 7);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("The patterns do not match", error.getText().toString());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(prefs().getBoolean("lock_set", false));
    }

    @Test
    public void setPinLockRefusesEmptyShortAndUnmatchedPinAndBackupPin() {
        ActivitySetLock set = Robolectric.buildActivity(ActivitySetLock.class,
                new Intent(app, ActivitySetLock.class).putExtra("lock_type", 2)).setup().get();
        ShadowLooper.idleMainLooper();
        View root = set.getWindow().getDecorView();
        // Each row holds the PIN, its repeat and the expected message. The same table is checked
        // first on the set-lock screen and then in the backup-PIN dialog, which must stay showing
        // after each refusal.
        String[][] refused = {{"", "", "The PIN cannot be empty"}, {"12", "12", "The PIN needs at least 4 digits"},
                {"4321", "4322", "The PINs do not match"}};
        for (String[] entry : refused) {
            type(root, R.id.et_pin, entry[0]);
            type(root, R.id.et_pin_repeat, entry[1]);
            root.findViewById(R.id.btn_save_lock).performClick();
            ShadowLooper.idleMainLooper();
            assertRefused(entry[2]);
            assertNull(ShadowDialog.getLatestDialog());
        }
        type(root, R.id.et_pin, "4321");
        type(root, R.id.et_pin_repeat, "4321");
        // A valid PIN opens the backup-PIN dialog, and the refusals below are typed into it.
        root.findViewById(R.id.btn_save_lock).performClick();
        for (String[] entry : refused) {
            backupPin(entry[0], entry[1]);
            assertRefused(entry[2]);
            assertTrue(dialog().isShowing());
        }
        backupPin("1234", "1234");
        assertEquals(2, prefs().getInt("lock_type", 0));
        assertEquals("4321", prefs().getString("pass_code", null));
        assertTrue(set.isFinishing());
    }

    @Test
    public void job19LeavingAndComingBackAsksForThePattern() {
        storeLock(1, "1236");
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        ShadowLooper.idleMainLooper();
        // A lock is stored but show_lock is not set, so the first start opens no unlock screen.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // Pausing without navigation started by the screen itself raises show_lock, so the next
        // resume starts the unlock screen.
        controller.pause().stop();
        controller.restart().start().resume();
        ShadowLooper.idleMainLooper();
        ActivityUnlock unlock = next(controller.get(), ActivityUnlock.class);
        MaterialLockView pattern = unlock.findViewById(R.id.pattern_light);
        draw(pattern, 1, 2, 3);
        assertEquals("Wrong pattern", ((TextView) unlock.findViewById(R.id.tv_lock_title)).getText().toString());
        assertFalse(unlock.isFinishing());
        draw(pattern, 1, 2, 3, 6);
        assertTrue(unlock.isFinishing());
        // The default of true means the assertion passes only if show_lock was actually written as
        // false, not merely left absent.
        assertFalse(prefs().getBoolean("show_lock", true));
    }

    @Test
    public void unlockByPinRefusesWrongPinAndWrongBackupPin() {
        storeLock(2, "4321");
        ActivityUnlock unlock = Robolectric.buildActivity(ActivityUnlock.class).setup().get();
        ShadowLooper.idleMainLooper();
        // A wrong PIN neither finishes the screen nor shows a toast.
        type(unlock.getWindow().getDecorView(), R.id.et_pin, "1111");
        assertFalse(unlock.isFinishing());
        unlock.findViewById(R.id.tv_forgot_wrapper).performClick();
        ShadowLooper.idleMainLooper();
        View root = dialog().getWindow().getDecorView();
        // The main PIN typed into the backup-PIN dialog is refused: this dialog accepts only the
        // backup PIN.
        type(root, R.id.et_pin_dialog, "4321");
        confirm(dialog());
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        assertFalse(unlock.isFinishing());
        type(root, R.id.et_pin_dialog, "1234");
        confirm(dialog());
        assertTrue(unlock.isFinishing());

        ActivityController<ActivityUnlock> again = Robolectric.buildActivity(ActivityUnlock.class).setup();
        // After a pause and resume, et_pin must still carry exactly one text watcher, so a resume
        // does not add a second one.
        again.pause().resume();
        unlock = again.get();
        ShadowLooper.idleMainLooper();
        ShadowTextView pin = Shadow.extract(unlock.findViewById(R.id.et_pin));
        assertEquals(1, pin.getWatchers().size());
        type(unlock.getWindow().getDecorView(), R.id.et_pin, "4321");
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void fingerprintIconHiddenWhenFingerprintUnlockCannotStart() {
        storeLock(2, "4321");
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        // The fingerprint hardware, an enrolled print and a secure keyguard are all reported
        // present, so the hidden icon can only come from the key and cipher setup failing.
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        // This host has no Android key store, so the fingerprint key and cipher cannot be made.
        ActivityUnlock unlock = Robolectric.buildActivity(ActivityUnlock.class).setup().get();
        assertEquals(View.GONE, unlock.findViewById(R.id.iv_fingerprint).getVisibility());
    }

    @Test
    public void lockOptionsWithShowLockSetStartOneUnlockScreen() {
        storeLock(1, "1236");
        prefs().edit().putBoolean("show_lock", true).commit();
        ActivityLockOptions options = Robolectric.buildActivity(ActivityLockOptions.class).setup().get();
        assertEquals(ActivityUnlock.class.getName(),
                shadowOf(options).getNextStartedActivity().getComponent().getClassName());
        // The second read being null shows that show_lock started exactly one unlock screen, not
        // two.
        assertNull(shadowOf(options).getNextStartedActivity());
    }

    @Test
    public void job20MailBackupPinThenRemoveLock() {
        storeLock(1, "1236");
        ActivityLockOptions options = lockOptions();
        // Reaching the options through the main and settings screens with a lock stored leaves an
        // unlock screen started first. It is taken from the queue here, so the next started
        // activity read is the mail chooser.
        assertEquals(ActivityUnlock.class.getName(),
                shadowOf(options).getNextStartedActivity().getComponent().getClassName());
        clickPref(options, "backup_pin");
        confirm(dialog());
        // The chooser wraps a mailto SENDTO intent whose text must contain the stored backup PIN.
        Intent mail = shadowOf(options).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("1234"));
        clickPref(options, "remove_lock");
        confirm(dialog());
        assertEquals("Lock removed", ShadowToast.getTextOfLatestToast());
        // The default of true means lock_set must have been written as false. Removing the lock
        // also closes the options screen.
        assertFalse(prefs().getBoolean("lock_set", true));
        assertTrue(options.isFinishing());
    }
}
