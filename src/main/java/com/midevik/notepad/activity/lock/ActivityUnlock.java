/*
 * Blocks access until the stored pass code, the backup PIN or an enrolled fingerprint is given.
 * onCreate loads lock_type, pass_code and backup_pin_code. onResume sets up the matching input: a
 * pattern listener, or a TextWatcher on the PIN or password field that unlocks once the text
 * equals the pass code. It also sets up the forgot link that opens the backup PIN dialog and, on
 * Android M and later, a fingerprint authentication bound to an Android Keystore AES key. Each
 * success path calls finishUnlock, which clears show_lock, sets just_unlocked and finishes.
 * onPause undoes the text listener and the fingerprint authentication that onResume started.
 */
package com.midevik.notepad.activity.lock;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.amnix.materiallockview.MaterialLockView;
import com.midevik.notepad.R;
import com.midevik.notepad.util.PDApplication;
import com.midevik.notepad.util.NotepadApplication;

import java.security.KeyStore;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import ui.toast.styled.StyledToast;

public class ActivityUnlock extends AppCompatActivity {
    private static final String TAG = ActivityUnlock.class.getSimpleName();

    private NotepadApplication logger;
    private TextView titleView;
    private TextView forgotLink;
    private TextView fingerprintError;
    private EditText passwordField;
    private MaterialLockView patternView;

    private int lockType;
    private int theme;
    private boolean fingerprintEnabled;

    /**
     * passCode is the stored pattern string or password that unlock input is compared with;
     * backupPinCode is the PIN chosen in the set-lock backup dialog.
     */
    private String passCode;
    private String backupPinCode;


    private ImageView fingerprintIcon;
    private InputMethodManager inputMethodManager;
    /**
     * keyStore and cipher are shared by createFingerprintKey and initFingerprintCipher, and the
     * cipher is then wrapped in the CryptoObject passed to authenticate.
     */
    private KeyStore keyStore;
    private Cipher cipher;
    /**
     * Kept so onPause can cancel the fingerprint authentication started by the last onResume.
     */
    private CancellationSignal cancellationSignal;
    /**
     * Kept as a field so onPause removes the same listener that onResume added.
     */
    private TextWatcher passCodeWatcher;

    /**
     * Unlocks only when the entered PIN equals backupPinCode exactly; a wrong PIN shows a toast
     * and leaves the dialog open for another try.
     */
    private void showForgotPinDialog() {
        if (null != passwordField) {
            // Clears any half-typed pass code from the main field before the dialog opens.
            passwordField.setText("");
        }

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_forgot_pass_code, null);

        AlertDialog.Builder forgotPinDialogBuild;
        if (1 == theme) {
            forgotPinDialogBuild = new AlertDialog.Builder(this, R.style.AlertDialogLight);
        } else {
            forgotPinDialogBuild = new AlertDialog.Builder(this, R.style.AlertDialogDark);
        }

        forgotPinDialogBuild.setTitle(getString(R.string.title_dialog_forgot_pass_code));
        forgotPinDialogBuild.setView(dialogView);
        // Replaced after show() so the dialog stays open on a wrong PIN
        forgotPinDialogBuild.setPositiveButton(getString(R.string.button_unlock), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        final EditText pinField = (EditText) dialogView.findViewById(R.id.et_pin_dialog);
        forgotPinDialogBuild.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel hides the keyboard; the dialog itself closes through the builder's
                // standard negative-button handling.
                inputMethodManager.hideSoftInputFromWindow(pinField.getWindowToken(), 0);
            }
        });

        final AlertDialog forgotPinDialog = forgotPinDialogBuild.create();

        forgotPinDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        forgotPinDialog.show();
        // An outside tap cannot close the dialog; only Cancel or the correct PIN closes it.
        forgotPinDialog.setCanceledOnTouchOutside(false);
        forgotPinDialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pin = pinField.getText().toString();

                if (!pin.equals(backupPinCode)) {
                    StyledToast.error(ActivityUnlock.this, getString(R.string.message_wrong_pin), Toast.LENGTH_SHORT).show();
                } else {
                    inputMethodManager.hideSoftInputFromWindow(pinField.getWindowToken(), 0);
                    forgotPinDialog.dismiss();

                    finishUnlock();
                }
            }
        });
    }


    /**
     * Compares each finished pattern with the stored pass code. A match unlocks; otherwise the
     * title shows the wrong-pattern message until the next pattern starts, when onPatternStart
     * clears it.
     */
    class UnlockPatternListener extends MaterialLockView.OnPatternListener {
        @Override
        public void onPatternStart() {
            titleView.setText("");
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

            if (simplePattern.equals(passCode)) {
                patternView.setDisplayMode(MaterialLockView.DisplayMode.Correct);

                finishUnlock();
            } else {
                titleView.setText(getString(R.string.message_wrong_pattern));
                patternView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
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

    /**
     * Shared success exit. Clearing show_lock stops ActivityLockOptions.onResume from reopening
     * this screen, just_unlocked is recorded for other code that reads it, and the zero transition
     * shows the screen underneath without animation.
     */
    private void finishUnlock() {
        PDApplication.putBoolean("show_lock", false);
        PDApplication.putBoolean("just_unlocked", true);
        finish();
        overridePendingTransition(0, 0);
    }


    @TargetApi(Build.VERSION_CODES.M)
    protected void createFingerprintKey() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // load(null) initializes the keystore instance before any key lookup.
            keyStore.load(null);
            keyGenerator.init(new
                    KeyGenParameterSpec.Builder("NotePad",
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean initFingerprintCipher() {
        try {
            cipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (Exception e) {
            return false;
        }
        try {
            keyStore.load(null);
            final SecretKey key = (SecretKey) keyStore.getKey("NotePad",
                    null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing, so this screen cannot
        // be dismissed with back.
        moveTaskToBack(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        theme = PDApplication.applyTheme(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock);

        PDApplication.setupToolbar(this, false);
        getSupportActionBar().setTitle(getString(R.string.app_name));

        // The stored type, 1 pattern, 2 PIN or 3 password, falls back to pattern when unset.
        lockType = PDApplication.getInt("lock_type", 1);

        titleView = (TextView) findViewById(R.id.tv_lock_title);

        fingerprintIcon = (ImageView) findViewById(R.id.iv_fingerprint);
        fingerprintError = (TextView) findViewById(R.id.tv_fingerprint_error);

        passCode = PDApplication.getString("pass_code", "");
        backupPinCode = PDApplication.getString("backup_pin_code", "");

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onPause() {
        // The watcher is removed because onResume adds a new one each time; without this, every
        // resume would stack another listener on the field.
        if (passwordField != null && 1 != lockType) {
            inputMethodManager.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
            passwordField.removeTextChangedListener(passCodeWatcher);
        }
        // onResume starts a new fingerprint authentication each time.
        if (null != cancellationSignal) {
            cancellationSignal.cancel();
        }

        // Clears a wrong-pattern message or prompt, and onResume sets the title again.
        titleView.setText("");

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        logger = new NotepadApplication(TAG);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);

            if (null != fingerprintManager) {
                try {
                    // Fingerprint unlock is offered only when all four hold: a sensor is present,
                    // the permission is granted, at least one fingerprint is enrolled and the
                    // device has a secure lock screen.
                    if (fingerprintManager.isHardwareDetected()
                            && ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED
                            && fingerprintManager.hasEnrolledFingerprints() && keyguardManager.isKeyguardSecure()) {
                        fingerprintEnabled = true;
                        fingerprintIcon.setVisibility(View.VISIBLE);

                        createFingerprintKey();

                        if (initFingerprintCipher()) {
                            FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);

                            // Error and help events are ignored; a non-matching finger shows the
                            // error text and a match unlocks.
                            FingerprintManager.AuthenticationCallback authenticationCallback = new FingerprintManager.AuthenticationCallback() {
                                @Override
                                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                                }

                                @Override
                                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                                }

                                @Override
                                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                                    fingerprintError.setVisibility(View.GONE);
                                    finishUnlock();
                                }

                                @Override
                                public void onAuthenticationFailed() {
                                    fingerprintError.setVisibility(View.VISIBLE);
                                }
                            };

                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                cancellationSignal = new CancellationSignal();
                                // The permission is checked again right before authenticate is
                                // called.
                                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) !=
                                        PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }
                                fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, authenticationCallback, null);
                            }
                        } else {
                            fingerprintIcon.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the fingerprint setup hides the icon, leaving only the
                    // pass code and the forgot link.
                    fingerprintIcon.setVisibility(View.GONE);
                }
            }
        }

        // Views are looked up again on each resume. For patterns the theme picks both the pattern
        // view and its forgot link, while PIN and password share tv_forgot_wrapper.
        switch (lockType) {
            case 1:
                titleView.setText("");

                if (2 == theme) {
                    patternView = (MaterialLockView) findViewById(R.id.pattern_dark);
                    patternView.setVisibility(View.VISIBLE);
                    forgotLink = (TextView) findViewById(R.id.tv_forgot_dark);
                } else {
                    patternView = (MaterialLockView) findViewById(R.id.pattern_light);
                    patternView.setVisibility(View.VISIBLE);
                    forgotLink = (TextView) findViewById(R.id.tv_forgot_light);
                }

                forgotLink.setText(getText(R.string.forgot_pattern));
                patternView.setOnPatternListener(new UnlockPatternListener());
                break;

            case 2:
                titleView.setText(getString(R.string.message_enter_pin));
                passwordField = (EditText) findViewById(R.id.et_pin);
                passwordField.setVisibility(View.VISIBLE);
                forgotLink = (TextView) findViewById(R.id.tv_forgot_wrapper);
                forgotLink.setText(getText(R.string.forgot_pin));
                break;

            case 3:
                titleView.setText(getString(R.string.message_enter_password));
                passwordField = (EditText) findViewById(R.id.et_password);
                passwordField.setVisibility(View.VISIBLE);
                forgotLink = (TextView) findViewById(R.id.tv_forgot_wrapper);
                forgotLink.setText(getText(R.string.forgot_password));
                break;
        }

        forgotLink.setVisibility(View.VISIBLE);
        forgotLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showForgotPinDialog();
            }
        });

        // There is no submit button: the whole field text is compared on each edit, so with pass
        // code "1234", typing 1, 2, 3, 4 unlocks on the fourth character.
        if (1 != lockType) {
            passCodeWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.toString().equals(passCode)) {
                        finishUnlock();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
            passwordField.addTextChangedListener(passCodeWatcher);
        }

        // The keyboard opens for PIN and password locks; for patterns it is kept hidden.
        if (null != passwordField && 1 != lockType) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }
}
