/*
 * Builds the preference screen and handles every click in one switch: lock options, feedback mail,
 * store rating, the about dialog, auto night mode with its time window, and backup export and
 * import. Export and import first check a storage permission (request codes 101 write, 102 read).
 * Export then copies the PDDatabase file to a timestamped file on external storage. Import opens a
 * file picker (code 103), asks for confirmation, checks the chosen file, and copies it over
 * PDDatabase. suppressLock is raised before each step that sends the user to another screen, so
 * the host activity does not demand the lock on return.
 */
package com.midevik.notepad.activity.settings;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.midevik.notepad.R;
import com.midevik.notepad.activity.lock.ActivityLockOptions;
import com.midevik.notepad.data.NoteDatabase;
import com.midevik.notepad.util.PDApplication;
import com.midevik.notepad.util.NoteFormatter;
import com.midevik.notepad.util.RemoteConfigManager;
import com.nbsp.materialfilepicker.MaterialFilePicker;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Calendar;

import ui.toast.styled.StyledToast;

public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener, RemoteConfigManager.FetchListener {

    /**
     * Read and cleared by the host activity; true while this fragment has sent the user to another
     * screen or system prompt on purpose.
     */
    public boolean suppressLock;

    NoteDatabase noteDatabase;
    private SharedPreferences prefs;
    /**
     * Cached night window; updateNightModeSummary reloads it from storage, and both pickers seed
     * from it and compare against it.
     */
    private int fromHour, tillHour, fromMinute, tillMinute;
    /**
     * Supplies the feedback mail address used by the feedback and about items; created and fetched
     * in onActivityCreated.
     */
    private RemoteConfigManager feedbackHelper;

    /**
     * First of the two chained pickers. It rejects a start equal to the current end, stores the
     * start, and then opens the end picker.
     */
    private class FromTimeListener implements TimePickerDialog.OnTimeSetListener {

        @Override
        public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {

            // Example: with the end at 08:00, choosing 08:00 as the start shows an error, keeps
            // the old start and opens no end picker.
            if (hourOfDay == tillHour && minute == tillMinute) {
                StyledToast.error(getActivity(), getString(R.string.message_time_cant_be_same), Toast.LENGTH_SHORT).show();
                return;
            }

            fromHour = hourOfDay;
            fromMinute = minute;

            TimePickerDialog tillTimePickerDialog = TimePickerDialog.newInstance(
                    new TillTimeListener(),
                    tillHour,
                    tillMinute,
                    false
            );
            tillTimePickerDialog.setTitle(getString(R.string.title_auto_night_mode_till));
            tillTimePickerDialog.show(getFragmentManager(), "TimePickerDialog");

            // The start is saved here, so it stays saved even if the end picker that follows is
            // cancelled.
            PDApplication.putInt("auto_night_mode_from_hour", fromHour);
            PDApplication.putInt("auto_night_mode_from_min", fromMinute);
            updateNightModeSummary();
        }
    }

    /**
     * Second picker. It rejects an end equal to the start just chosen; otherwise it saves the end
     * and refreshes the summary.
     */
    private class TillTimeListener implements TimePickerDialog.OnTimeSetListener {
        @Override
        public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {

            if (hourOfDay == fromHour && minute == fromMinute) {
                StyledToast.error(getActivity(), getString(R.string.message_time_cant_be_same), Toast.LENGTH_SHORT).show();
                return;
            }

            tillHour = hourOfDay;
            tillMinute = minute;

            PDApplication.putInt("auto_night_mode_till_hour", tillHour);
            PDApplication.putInt("auto_night_mode_till_min", tillMinute);

            updateNightModeSummary();
        }
    }

    private void importDatabase(String inFileName) {
        Activity activity = getActivity();
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(inFileName, null, SQLiteDatabase.OPEN_READONLY);
            try {
                // The query only proves the file opens as SQLite and has this table with an
                // entry_id column. Any SQLException means the file is not a diary backup, and the
                // current data is left untouched.
                Cursor cursor = db.rawQuery("SELECT entry_id FROM NoteTable_personal_lucidify", null);
                cursor.close();
            } catch (SQLException e) {
                StyledToast.error(activity, activity.getString(R.string.message_error_invalid_db), Toast.LENGTH_LONG).show();
                return;
            } finally {
                db.close();
            }

            // The app's live database file; the copy below replaces its contents with the backup's
            // bytes.
            File currentDB = getActivity().getDatabasePath("PDDatabase");
            File oldDatabase = new File(inFileName);

            // The backup is opened first, so the current diary is not emptied when that fails.
            try (FileInputStream fileInputStream = new FileInputStream(oldDatabase);
                 FileOutputStream fileOutputStream = new FileOutputStream(currentDB)) {
                FileChannel dst = fileOutputStream.getChannel();
                FileChannel src = fileInputStream.getChannel();
                dst.transferFrom(src, 0, src.size());
            }

            StyledToast.success(activity, activity.getString(R.string.message_import_success), Toast.LENGTH_LONG).show();

            // Export is re-enabled because updateExportOption may have disabled it while the diary
            // was empty.
            PDApplication.putBoolean("db_imported", true);
            Preference exportBackup = findPreference("export_backup");
            exportBackup.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
            StyledToast.error(activity, activity.getString(R.string.message_error), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // fetchConfig is started with this fragment as the listener; the mail address is read from
        // feedbackHelper later, when the feedback or about item is clicked.
        feedbackHelper = new RemoteConfigManager(getActivity());
        feedbackHelper.fetchConfig(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        // Only a successful result from the file picker (code 103) continues. The picker returns
        // the path in result_file_path, and it goes to a confirmation dialog before anything is
        // overwritten.
        if (Activity.RESULT_OK == resultCode && 103 == requestCode) {
            String filePath = data.getStringExtra("result_file_path");
            confirmImport(filePath);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Activity activity = getActivity();
        // Opened here only for the entry count read by updateExportOption.
        noteDatabase = new NoteDatabase(activity, null);

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.pref_settings);

        // Default shared preferences, where the preference widgets store their values; the
        // auto_night_mode click reads them back.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Initialise the preference listeners
        this.findPreference("lock").setOnPreferenceClickListener(this);
        this.findPreference("show_lines").setOnPreferenceClickListener(this);
        this.findPreference("export_backup").setOnPreferenceClickListener(this);
        this.findPreference("import_backup").setOnPreferenceClickListener(this);
        this.findPreference("auto_night_mode").setOnPreferenceClickListener(this);
        this.findPreference("auto_night_mode_duration").setOnPreferenceClickListener(this);
        this.findPreference("feedback").setOnPreferenceClickListener(this);
        this.findPreference("rate").setOnPreferenceClickListener(this);
        this.findPreference("about").setOnPreferenceClickListener(this);

        // Runs after prefs is assigned, because these methods read prefs and the stored night
        // times. The duration item is enabled only while night mode is on, the summary shows the
        // stored window, and export is disabled when there are no entries.
        updateNightModeDuration();
        updateNightModeSummary();

        updateExportOption();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        Intent intent;
        // Cases that break share the single startActivity at the end with the intent they built;
        // the others finish their own work. Every path returns true, so each click counts as
        // handled.
        switch (preference.getKey()) {

            case "lock":
                // Raised before opening lock options, so the host's onPause does not store a lock
                // request for this navigation.
                suppressLock = true;
                intent = new Intent(getActivity(), ActivityLockOptions.class);
                break;

            case "show_lines":
                return true;

            case "import_backup":
                requestImportPermission();
                return true;

            case "export_backup":
                requestExportPermission();
                return true;

            case "feedback":

                // The mailto address comes from the remote config helper, and the subject is the
                // app name, a fixed version label and the subject string. The mail intent is
                // wrapped in a chooser.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", feedbackHelper.getFeedbackMail(), null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " (V3.0.2) - " + getString(R.string.feedback_mail_subject));

                intent = Intent.createChooser(emailIntent, "");
                break;

            case "auto_night_mode":

                // Re-syncs the duration item with the stored on/off value; the info toast appears
                // only when night mode is on.
                updateNightModeDuration();
                if (prefs.getBoolean("auto_night_mode", false)) {
                    StyledToast.info(getActivity(), getString(R.string.message_night_mode), Toast.LENGTH_LONG).show();
                }
                return true;

            case "auto_night_mode_duration":

                // Seeded with the cached start time; choosing a start chains to the end picker in
                // FromTimeListener.
                TimePickerDialog fromTimePickerDialog = TimePickerDialog.newInstance(
                        new FromTimeListener(),
                        fromHour,
                        fromMinute,
                        false
                );
                fromTimePickerDialog.setTitle(getString(R.string.title_auto_night_mode_from));
                fromTimePickerDialog.show(getFragmentManager(), "TimePickerDialog");
                return true;

            case "rate":
                // Tries the store app's market scheme first. If no activity handles it, the web
                // page intent is built instead and opened by the startActivity after the switch.
                try {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.app"));
                    startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.app"));
                }
                break;

            case "about":
                Activity activity = getActivity();
                AlertDialog.Builder alert;
                LayoutInflater inflater;
                View v;
                // A light/dark value of 1 selects the light style and layout; any other value
                // selects the dark ones.
                if (1 == PDApplication.getLightDark()) {
                    alert = new AlertDialog.Builder(activity, R.style.AlertDialogLight);
                    inflater = LayoutInflater.from(activity);
                    v = inflater.inflate(R.layout.dialog_about_app, null);
                } else {
                    alert = new AlertDialog.Builder(activity, R.style.AlertDialogDark);
                    inflater = LayoutInflater.from(activity);
                    v = inflater.inflate(R.layout.dialog_about_app_dark, null);
                }
                alert.setView(v);

                TextView title = v.findViewById(R.id.tv_title);
                title.setText(getString(R.string.app_name) + " (3.0.2)");
                TextView feedbackId = v.findViewById(R.id.tv_feedback_mail_id);
                feedbackId.setText(feedbackHelper.getFeedbackMail());

                // The empty listener means the button only closes the dialog.
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

                AlertDialog alertDialog = alert.create();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();
                return true;

            default:
                return true;
        }

        startActivity(intent);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Activity activity = getActivity();

        // Empty grantResults is treated as a denial. Case 102 has no return, but nothing follows
        // the switch.
        switch (requestCode) {
            case 101: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    exportDatabase();
                } else {
                    StyledToast.error(activity, getString(R.string.message_permission_denied_write), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 102: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickBackupFile();

                } else {
                    StyledToast.error(activity, getString(R.string.message_permission_denied_read), Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    /**
     * Only disables export, when there are no entries; importDatabase is where it is turned back
     * on.
     */
    private void updateExportOption() {

        long entryCount = noteDatabase.countEntries();
        if (entryCount < 1) {
            Preference exportBackup = findPreference("export_backup");
            exportBackup.setEnabled(false);
        }
    }

    private void updateNightModeDuration() {

        boolean autoNightMode = prefs.getBoolean("auto_night_mode", false);
        Preference autoNightModeDuration = findPreference("auto_night_mode_duration");
        autoNightModeDuration.setEnabled(autoNightMode);
    }

    /**
     * Reloads all four stored values, which also refreshes the cached fields the pickers use. With
     * nothing stored, the window is 21:00 to 08:00.
     */
    private void updateNightModeSummary() {

        fromHour = PDApplication.getInt("auto_night_mode_from_hour", 21);
        fromMinute = PDApplication.getInt("auto_night_mode_from_min", 0);
        tillHour = PDApplication.getInt("auto_night_mode_till_hour", 8);
        tillMinute = PDApplication.getInt("auto_night_mode_till_min", 0);

        Preference autoNightModeDuration = findPreference("auto_night_mode_duration");
        autoNightModeDuration.setSummary(getString(R.string.text_from) + " " + NoteFormatter.formatTime(fromHour, fromMinute) +
                " " + getString(R.string.text_till) + " " + NoteFormatter.formatTime(tillHour, tillMinute));
    }

    private void exportDatabase() {
        Activity activity = getActivity();
        File sd;
        String backupFileName;

        try {

            // The backup folder named by backup_path under external storage is created if it is
            // missing; if it is still not writable, an error toast is shown instead.
            sd = new File(Environment.getExternalStorageDirectory(), getActivity().getResources().getString(R.string.backup_path));
            if (!sd.exists()) {
                sd.mkdirs();
            }

            Calendar cal = Calendar.getInstance();
            if (sd.canWrite()) {

                // Calendar.MONTH is zero-based (January is 0) and is passed unchanged to
                // formatFileName. Since the name is built from inputs down to the minute, a second
                // export in the same minute reuses the name, and FileOutputStream overwrites that
                // file.
                backupFileName = activity.getString(R.string.text_dairy_backup) + "_" +
                        NoteFormatter.formatFileName(getActivity(), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)) + ".db";
                File currentDB = getActivity().getDatabasePath("PDDatabase");
                File backupDB = new File(sd, backupFileName);

                try (FileInputStream fileInputStream = new FileInputStream(currentDB);
                     FileOutputStream fileOutputStream = new FileOutputStream(backupDB)) {
                    FileChannel src = fileInputStream.getChannel();
                    FileChannel dst = fileOutputStream.getChannel();
                    dst.transferFrom(src, 0, src.size());
                }
                StyledToast.success(activity, activity.getString(R.string.message_db_saved), Toast.LENGTH_LONG).show();
            } else {
                StyledToast.error(activity, activity.getString(R.string.message_error), Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            StyledToast.error(activity, activity.getString(R.string.message_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Raised because the picker is a separate screen; its result returns to onActivityResult with
     * code 103.
     */
    private void pickBackupFile() {
        suppressLock = true;

        File sd = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.backup_path));
        // The folder is created first so the picker can open in it even before any export has
        // happened.
        if (!sd.exists())
            sd.mkdirs();

        new MaterialFilePicker()
                .withFragment(this)
                .withRequestCode(103)
                .withHiddenFiles(false)
                .withTitle("Select the backup file")
                .withPath(sd.getPath())
                .start();
    }

    /**
     * Reads light_dark directly (default 1) to pick the dialog style. Confirm runs importDatabase,
     * while cancel does nothing.
     */
    void confirmImport(final String filePath) {
        Activity activity = getActivity();

        AlertDialog.Builder alert;
        if (1 == PDApplication.getInt("light_dark", 1)) {
            alert = new AlertDialog.Builder(activity, R.style.AlertDialogLight);
        } else {
            alert = new AlertDialog.Builder(activity, R.style.AlertDialogDark);
        }

        alert.setMessage(activity.getString(R.string.message_import_dp));

        alert.setPositiveButton(activity.getString(R.string.button_confirm_import), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                importDatabase(filePath);
            }
        });

        alert.setNegativeButton(activity.getString(R.string.button_cancel), null);
        alert.show();
    }

    /**
     * Exports at once if write access is already granted. Otherwise it raises suppressLock,
     * because the system prompt pauses the activity, and the answer returns through the activity
     * as request 101.
     */
    public void requestExportPermission() {
        Activity activity = getActivity();

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            suppressLock = true;
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
        } else {
            exportDatabase();
        }
    }

    /**
     * Same flow for reading: it opens the picker at once if read access is granted, or else
     * requests it as code 102.
     */
    public void requestImportPermission() {
        Activity activity = getActivity();

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            suppressLock = true;
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
        } else {

            pickBackupFile();
        }
    }

    /**
     * Nothing is refreshed here; the mail address is fetched again from feedbackHelper whenever
     * feedback or about is clicked.
     */
    @Override
    public void onFetched() {

    }
}
