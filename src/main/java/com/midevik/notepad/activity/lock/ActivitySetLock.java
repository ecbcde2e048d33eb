/*
 * Collects a new lock of the type given in the "lock_type" extra (1 pattern, 2 PIN, 3 password, as
 * the switch in onCreate shows) and stores it only once a backup PIN is also chosen. A pattern
 * goes through SetLockPatternListener in two rounds, first and repeat; a PIN or password goes
 * through the save button to submitPassword. Both paths end in showBackupPinDialog, which checks
 * the backup PIN and writes lock_set, show_lock, lock_type, pass_code and backup_pin_code through
 * PDApplication before finishing. The leaving flag separates deliberate exits from other pauses,
 * which set show_lock and finish without saving.
 */
package com.midevik.notepad.activity.lock;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.amnix.materiallockview.MaterialLockView;
import com.midevik.notepad.R;
import com.midevik.notepad.util.PDApplication;
import com.midevik.notepad.util.ThemeStyle;
import com.midevik.notepad.util.NotepadApplication;

import java.util.List;

import ui.toast.styled.StyledToast;

public class ActivitySetLock extends AppCompatActivity {
    private static final String TAG = ActivitySetLock.class.getSimpleName();

    private NotepadApplication logger;
    private InputMethodManager inputMethodManager;

    private TextView titleView;
    private TextView resetPatternView;
    private TextView errorView;
    private Button saveButton;
    private EditText passwordField, repeatField;
    private MaterialLockView patternView;

    /**
     * lockType 1, 2 or 3 selects the pattern, PIN or password widgets; theme is the value returned
     * by applyTheme and is compared with 1 and 2 to pick light or dark widgets.
     */
    private int lockType, theme;

    /**
     * leaving marks a deliberate exit so onPause does not discard the screen; enteringFirstPattern
     * is true while the first of the two pattern rounds is expected, and firstPattern holds that
     * first round for the comparison.
     */
    private boolean leaving, enteringFirstPattern;
    private String firstPattern;

    /**
     * passCode is the already confirmed pattern string or password. It is saved only if the backup
     * PIN passes the same checks as a PIN lock: both fields non-empty, at least 4 characters, and
     * equal.
     */
    private void showBackupPinDialog(final String passCode) {
        // Puts the pattern screen back to its first round, so a user who cancels the dialog starts
        // a new pattern from scratch; for PIN and password types this does nothing.
        resetToPatternEntry();

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_set_pin, null);

        AlertDialog.Builder pinDialogBuild;
        if (1 == theme) {
            pinDialogBuild = new AlertDialog.Builder(this, R.style.AlertDialogLight);
        } else {
            pinDialogBuild = new AlertDialog.Builder(this, R.style.AlertDialogDark);
        }

        pinDialogBuild.setTitle(getString(R.string.title_backup_pin));
        pinDialogBuild.setView(dialogView);
        // Replaced after show() so the dialog stays open on invalid input
        pinDialogBuild.setPositiveButton(getString(R.string.button_save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        pinDialogBuild.setNegativeButton(getString(R.string.button_cancel), null);

        final AlertDialog pinDialog = pinDialogBuild.create();

        // The input mode is set before show() so the keyboard opens together with the dialog.
        pinDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        pinDialog.show();
        // An outside tap cannot close the dialog; only Cancel or a successful save closes it.
        pinDialog.setCanceledOnTouchOutside(false);
        final EditText fieldNewPin = (EditText) dialogView.findViewById(R.id.et_new_pin);
        final EditText fieldRepeatNewPin = (EditText) dialogView.findViewById(R.id.et_repeat_pin);

        // The handler dismisses only on success, so every failed check keeps the typed PINs and
        // leaves the dialog open for another try.
        pinDialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newPin = fieldNewPin.getText().toString();
                String repeatPin = fieldRepeatNewPin.getText().toString();

                // Checks run in order and stop at the first failure; for example "12" and "123"
                // report the minimum length, not the mismatch.
                if (newPin.equals("") || repeatPin.equals("")) {
                    StyledToast.error(ActivitySetLock.this, getString(R.string.message_pin_cant_be_empty), Toast.LENGTH_SHORT).show();
                } else if (newPin.length() < 4 || repeatPin.length() < 4) {
                    StyledToast.error(ActivitySetLock.this, getString(R.string.message_pin_min_length), Toast.LENGTH_SHORT).show();
                } else if (!newPin.equals(repeatPin)) {
                    StyledToast.error(ActivitySetLock.this, getString(R.string.message_pin_dont_match), Toast.LENGTH_SHORT).show();
                } else {
                    StyledToast.success(ActivitySetLock.this, getString(R.string.message_lock_set), Toast.LENGTH_SHORT).show();

                    PDApplication.putBoolean("lock_set", true);
                    // show_lock is cleared so the freshly set lock does not send the options
                    // screen straight to unlock when it resumes.
                    PDApplication.putBoolean("show_lock", false);
                    PDApplication.putInt("lock_type", lockType);
                    PDApplication.putString("pass_code", passCode);
                    PDApplication.putString("backup_pin_code", newPin);

                    // Set before finish() so the onPause that follows does not write show_lock
                    // back to true.
                    leaving = true;
                    inputMethodManager.hideSoftInputFromWindow(fieldNewPin.getWindowToken(), 0);
                    pinDialog.dismiss();

                    finish();
                }
            }
        });
    }

    /**
     * Handles PIN and password locks. The error code is 1 for an empty field, 2 for fewer than 4
     * characters and 3 for a mismatch, while lockType picks the wording; for example "abcd" and
     * "abce" give error 3.
     */
    private void submitPassword() {
        String password = passwordField.getText().toString();
        String passwordRepeat = repeatField.getText().toString();

        int error = 0;
        if (3 == lockType || 2 == lockType) {
            if (password.equals("") || passwordRepeat.equals("")) {
                error = 1;
            } else if (password.length() < 4 || passwordRepeat.length() < 4) {
                error = 2;
            } else if (!password.equals(passwordRepeat)) {
                error = 3;
            }
        }

        if (error != 0) {
            // Any failure clears both fields, so the user re-enters both.
            passwordField.setText("");
            repeatField.setText("");

            if (3 == lockType) {
                if (error == 1) {
                    StyledToast.error(this, getString(R.string.message_password_cant_be_empty), Toast.LENGTH_SHORT).show();
                    return;
                } else if (error == 2) {
                    StyledToast.error(this, getString(R.string.message_password_min_length), Toast.LENGTH_SHORT).show();
                    return;
                } else if (error == 3) {
                    StyledToast.error(this, getString(R.string.message_password_dont_match), Toast.LENGTH_SHORT).show();
                    return;
                }
            } else if (2 == lockType) {
                if (error == 1) {
                    StyledToast.error(this, getString(R.string.message_pin_cant_be_empty), Toast.LENGTH_SHORT).show();
                    return;
                } else if (error == 2) {
                    StyledToast.error(this, getString(R.string.message_pin_min_length), Toast.LENGTH_SHORT).show();
                    return;
                } else if (error == 3) {
                    StyledToast.error(this, getString(R.string.message_pin_dont_match), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        // Reached only when no error was set; the typed text becomes the pass code saved after the
        // backup PIN dialog.
        showBackupPinDialog(password);
    }

    /**
     * Only pattern locks are affected. firstPattern keeps its old value, but the next detected
     * pattern takes the first-round branch and overwrites it before any comparison.
     */
    private void resetToPatternEntry() {
        if (1 == lockType) {
            titleView.setText(getString(R.string.message_new_pattern));

            enteringFirstPattern = true;

            resetPatternView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the two-round pattern setup. simplePattern, the string form of the drawn cells, is what
     * gets stored as pass_code.
     */
    class SetLockPatternListener extends MaterialLockView.OnPatternListener {
        @Override
        public void onPatternStart() {
            // Hides the error from the previous attempt as soon as a new pattern starts.
            errorView.setVisibility(View.GONE);

            super.onPatternStart();
        }

        @Override
        public void onPatternCellAdded(List<MaterialLockView.Cell> pattern, String simplePattern) {
            super.onPatternCellAdded(pattern, simplePattern);
        }

        @Override
        public void onPatternCleared() {
            super.onPatternCleared();
        }


        @Override
        public void onPatternDetected(List<MaterialLockView.Cell> pattern, String simplePattern) {
            super.onPatternDetected(pattern, simplePattern);

            // Shown as correct by default; the failing branches below switch the display to Wrong.
            patternView.setDisplayMode(MaterialLockView.DisplayMode.Correct);

            if (enteringFirstPattern) {
                // The first pattern's string must be at least 3 characters long; a shorter one is
                // rejected and the user stays in round one.
                if (simplePattern.length() >= 3) {
                    titleView.setText(getString(R.string.message_repeat_pattern));

                    enteringFirstPattern = false;
                    firstPattern = simplePattern;

                    resetPatternView.setVisibility(View.VISIBLE);
                } else {
                    patternView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setText(getString(R.string.pattern_length_not_enough));
                }
            } else {
                // The repeat must equal the first string exactly; a match opens the backup PIN
                // dialog, which also puts the screen back to round one.
                if (simplePattern.equals(firstPattern)) {
                    showBackupPinDialog(firstPattern);
                } else {
                    patternView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setText(getString(R.string.pattern_not_matched));
                }
            }

            // The pattern is cleared after 500 ms, so the Correct or Wrong display stays visible
            // briefly.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    patternView.clearPattern();
                }
            }, 500);
        }
    }

    @Override
    public void onBackPressed() {
        leaving = true;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        theme = PDApplication.applyTheme(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_lock);
        PDApplication.setupToolbar(this, true);
        getSupportActionBar().setTitle(getString(R.string.title_set_lock));

        // A missing extra falls back to 1, the pattern lock.
        lockType = getIntent().getIntExtra("lock_type", 1);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        titleView = (TextView) findViewById(R.id.tv_lock_title);
        resetPatternView = (TextView) findViewById(R.id.tv_reset_pattern);
        errorView = (TextView) findViewById(R.id.tv_error_message);
        saveButton = (Button) findViewById(R.id.btn_save_lock);
        // Tints the save button with the primary color of the current theme.
        saveButton.setBackgroundColor(ThemeStyle.themes.get(PDApplication.getThemeId()).colorPrimary);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPassword();
            }
        });

        resetPatternView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetToPatternEntry();
            }
        });

        // Only the widgets for the chosen type are shown. For the pattern type the save button is
        // hidden and passwordField stays null, which onPause and onResume check before touching
        // the keyboard.
        switch (lockType) {
            case 1:
                titleView.setText(getString(R.string.message_new_pattern));
                saveButton.setVisibility(View.GONE);

                enteringFirstPattern = true;

                // Theme 2 uses the dark pattern view; any other value uses the light one.
                patternView = (MaterialLockView) findViewById(2 == theme ? R.id.pattern_dark : R.id.pattern_light);
                patternView.setVisibility(View.VISIBLE);
                patternView.setOnPatternListener(new SetLockPatternListener());
                break;

            case 2:
                titleView.setText(getString(R.string.message_new_pin));

                passwordField = (EditText) findViewById(R.id.et_pin);
                repeatField = (EditText) findViewById(R.id.et_pin_repeat);

                passwordField.setVisibility(View.VISIBLE);
                repeatField.setVisibility(View.VISIBLE);
                break;

            case 3:
                titleView.setText(getString(R.string.message_new_password));

                passwordField = (EditText) findViewById(R.id.et_password);
                repeatField = (EditText) findViewById(R.id.et_password_repeat);

                passwordField.setVisibility(View.VISIBLE);
                repeatField.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            leaving = true;
            finish();
        }

        // Returns false instead of calling super once the Up press has been handled.
        return false;
    }

    @Override
    protected void onPause() {
        if (null != passwordField) {
            inputMethodManager.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
        }

        // Leaving any other way throws away the partial entry: the screen finishes and show_lock
        // is set, so ActivityLockOptions opens the unlock screen on resume if a lock is already
        // set.
        if (!leaving) {
            PDApplication.putBoolean("show_lock", true);
            finish();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        logger = new NotepadApplication(TAG);

        // The keyboard is forced open only for PIN and password types, the only cases where
        // passwordField is assigned.
        if (null != passwordField) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }
}
