/*
 * Lock settings screen. It loads the lock preference layout and sends clicks on the three
 * lock-type entries to ActivitySetLock with a numeric lock_type extra. It handles removing the
 * lock and emailing the backup PIN through themed confirmation dialogs. The "lock_set" flag, read
 * through PDApplication, decides whether the removal and extra-option categories appear at all.
 * The public lockChanged flag is set whenever a set or remove action is taken, so the host can
 * read it after this screen is used.
 */
package com.midevik.notepad.activity.lock;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.midevik.notepad.R;
import com.midevik.notepad.data.NoteDatabase;
import com.midevik.notepad.util.PDApplication;

import ui.toast.styled.StyledToast;

public class LockOptionsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    /**
     * Set to true when the user starts setting a new lock or confirms removal; nothing here resets
     * it, so once true it stays true for the fragment's lifetime.
     */
    public boolean lockChanged;
    NoteDatabase dbHelper;

    private SharedPreferences sharedPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        dbHelper = new NoteDatabase(activity, null);

        // The preferences must be inflated before the findPreference calls below, which look up
        // keys defined in this resource.
        addPreferencesFromResource(R.xml.pref_lock_options);

        this.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // All five clickable entries share this fragment as their listener, and onPreferenceClick
        // tells them apart by key.
        Preference patternPref = findPreference("pattern_lock");
        patternPref.setOnPreferenceClickListener(this);

        Preference pinPref= findPreference("pin_lock");
        pinPref.setOnPreferenceClickListener(this);

        Preference passwordPref= findPreference("password_lock");
        passwordPref.setOnPreferenceClickListener(this);

        Preference removePref= findPreference("remove_lock");
        removePref.setOnPreferenceClickListener(this);

        Preference backupPinPref= findPreference("backup_pin");
        backupPinPref.setOnPreferenceClickListener(this);

        // With no lock stored, the removal and more-options categories are dropped from the
        // screen, so a fresh install (default false) never shows them.
        boolean isLockSet = PDApplication.getBoolean("lock_set", false);
        if (!isLockSet) {
            PreferenceScreen preferenceScreen = getPreferenceScreen();
            preferenceScreen.removePreference(findPreference("remove_lock_category"));
            preferenceScreen.removePreference(findPreference("more_options_category"));
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        // The intent is built for every click but started only by the three lock-type cases; the
        // dialog cases ignore it.
        Intent intent = new Intent(getActivity(), ActivitySetLock.class);
        switch (key){
            case "pattern_lock":
                // The lock_type codes passed on are 1 for pattern, 2 for PIN and 3 for password,
                // matching the preference keys.
                intent.putExtra("lock_type", 1);
                lockChanged = true;
                startActivity(intent);
                break;

            case "pin_lock":
                intent.putExtra("lock_type", 2);
                lockChanged = true;
                startActivity(intent);
                break;

            case "password_lock":
                intent.putExtra("lock_type", 3);
                lockChanged = true;
                startActivity(intent);
                break;

            case "remove_lock":
                Activity activity = getActivity();
                AlertDialog.Builder builder;

                // The dialog style follows the app's light/dark setting: 1 picks the light style
                // and any other value the dark one.
                if (1 == PDApplication.getLightDark()) {
                    builder = new AlertDialog.Builder(activity, R.style.AlertDialogLight);
                } else {
                    builder = new AlertDialog.Builder(activity, R.style.AlertDialogDark);
                }

                builder.setMessage(activity.getString(R.string.message_remove_lock));
                builder.setPositiveButton(activity.getString(R.string.button_remove), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        // ActivityMain.onResume shows the unlock screen only when both show_lock
                        // and lock_set are true, so clearing both stops any pending prompt; the
                        // host activity is then closed.
                        PDApplication.putBoolean("lock_set", false);
                        PDApplication.putBoolean("show_lock", false);
                        lockChanged = true;
                        StyledToast.success(getActivity(), getString(R.string.message_lock_removed),
                                Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                });
                builder.setNegativeButton(activity.getString(R.string.button_cancel), null);
                builder.show();
                break;

            case "backup_pin":
                Activity act = getActivity();
                AlertDialog.Builder builderB;

                if (1 == PDApplication.getLightDark()) {
                    builderB = new AlertDialog.Builder(act, R.style.AlertDialogLight);
                } else {
                    builderB = new AlertDialog.Builder(act, R.style.AlertDialogDark);
                }

                builderB.setMessage(act.getString(R.string.message_send_backup_pin));
                builderB.setPositiveButton(act.getString(R.string.button_send), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        // The stored backup PIN goes into the message body, or an empty string if
                        // none was saved.
                        String body = "Your backup pin for Personal Dairy is " +
                                PDApplication.getString("backup_pin_code","") + "\nPlease do not share this with anyone.";
                        // ACTION_SENDTO with a mailto URI and no recipient limits the chooser to
                        // email apps and leaves the address for the user to fill in.
                        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto", "", null));
                        email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) +
                                getString(R.string.pass_code_mail_subject));
                        email.putExtra(Intent.EXTRA_TEXT, body);
                        startActivity(Intent.createChooser(email, ""));
                    }
                });
                builderB.setNegativeButton(act.getString(R.string.button_cancel), null);
                builderB.show();
                break;

        }
        // Returning true marks every click as handled, including keys not matched by the switch.
        return true;
    }
}
