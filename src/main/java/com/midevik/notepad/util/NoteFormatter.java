/*
 * Turns a note's date and time fields into display text, file names and exported files, and keeps
 * per-screen visit counters in PreferenceStore. Month arguments index localized name arrays, and
 * formatDate compares them with Calendar.MONTH, which counts from 0. Hours run 0 to 23 and are
 * converted to a 12-hour clock with AM or PM. exportNote combines formatFileName, formatTime,
 * getDayName and getMonthName to build a unique file name and a heading. It then either writes a
 * text file itself or hands the PDF to PdfExportTask.
 */
package com.midevik.notepad.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.widget.Toast;

import ui.toast.styled.StyledToast;

import com.midevik.notepad.R;
import com.midevik.notepad.preferences.PreferenceStore;
import com.midevik.notepad.model.NoteEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class NoteFormatter {
    /**
     * Maps the hour to 12-hour form: 0 becomes 12 AM, 1 to 11 stay AM, 12 is PM, and 13 to 23 drop
     * 12 and are PM. For example, 13 and 5 give "1:05 PM", and 0 and 7 give "12:07 AM". Minutes
     * below 10 get a leading zero.
     */
    public static String formatTime(int hour, int minute){
        boolean pm = false;
        if(hour < 1){
            hour = 12;
        }else if(hour < 12){
            pm = false;
        }else if(hour == 12){
            pm = true;
        }else{
            pm = true;
            hour = hour % 12;
        }
        String minString = Integer.toString(minute);
        return Integer.toString(hour) + ":" + (minute < 10 ? ("0" + minString) : minString)
                + (pm ? " PM" : " AM");
    }

    /**
     * Indexes month_names with month directly, so an index outside the array throws.
     */
    public static String getMonthName(Context context, int month){
        Resources resources = context.getResources();
        String[] monthArray = resources.getStringArray(R.array.month_names);
        return monthArray[month];
    }

    public static String formatDate(Context context, int year, int month, int day){
        String monthName = getShortMonthName(context, month);

        boolean today = false, tomorrow = false, yesterday = false;

        Calendar calendar = Calendar.getInstance();

        if(calendar.get(Calendar.YEAR) == year &&
                calendar.get(Calendar.MONTH) == month &&
                calendar.get(Calendar.DAY_OF_MONTH) == day)
            today = true;

        // Moving the same calendar forward one day tests tomorrow, and the later -2 step lands on
        // yesterday, so these checks depend on this order.
        calendar.add(Calendar.DAY_OF_MONTH, 1);

        if(calendar.get(Calendar.YEAR) == year &&
                calendar.get(Calendar.MONTH) == month &&
                calendar.get(Calendar.DAY_OF_MONTH) == day)
            tomorrow = true;

        calendar.add(Calendar.DAY_OF_MONTH, -2);

        if(calendar.get(Calendar.YEAR) == year &&
                calendar.get(Calendar.MONTH) == month &&
                calendar.get(Calendar.DAY_OF_MONTH) == day)
            yesterday = true;

        // Today takes precedence over tomorrow and yesterday. Any other date is shown as the day
        // number, the short month name and the year, separated by spaces.
        return (today ? context.getString(R.string.text_today) :
                (tomorrow ? context.getString(R.string.text_tomorrow) :
                        (yesterday ? context.getString(R.string.text_yesterday) :
                                (day + " " + monthName + " " + year))));
    }

    /**
     * Day, hour and minute are padded to two digits and the short month name is lowercased. For
     * example, hour 15 and minute 20 become 03, 20 and the suffix pm. The 12-hour conversion
     * repeats formatTime's rules.
     */
    public static String formatFileName(Context context, int year, int month, int day, int hour,
                                         int minute){
        // Example: 08-aug-1997_03-20pm
        boolean pm = false;
        String dayString = day + "";
        if(hour < 1){
            hour = 12;
        }else if(hour < 12){
            pm = false;
        }else if(hour == 12){
            pm = true;
        }else{
            pm = true;
            hour = hour % 12;
        }
        String minString = Integer.toString(minute);
        String hourString = Integer.toString(hour);

        String minText = (minute < 10) ?
                (minString = "0" + minString) :
                (minString);
        String hourText = hour < 10 ? (hourString = "0" + hourString) : (hourString);

        String dayText = day < 10 ? ("0" + day) : (dayString);
        String monthText = getShortMonthName(context, month).toLowerCase();

        return (dayText + "-" + monthText + "-" + year + "_" +
                hourText + "-" + minText + (pm ? "pm" : "am"));
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives an index
     * from 0 to 6 into day_names, computed in the default time zone.
     */
    public static String getDayName(Context context, long timeStamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        Resources resources = context.getResources();
        String[] dayNames = resources.getStringArray(R.array.day_names);
        return dayNames[dayOfWeek - 1];
    }

    /**
     * Read-modify-write of a stored counter. A missing key reads as 0, so the first call stores 1.
     * The view and add counters below follow the same pattern under their own keys.
     */
    public static void incrementHomeScreenCount() {
        int count = PreferenceStore.getInt("key_home_screen_count", 0);
        count += 1;
        PreferenceStore.putInt("key_home_screen_count", count);
    }

    public static void exportNote(Context context, NoteEntry entry, int format){
        File directory = new File(Environment.getExternalStorageDirectory(),
                context.getResources().getString(R.string.output_path));

        if(!directory.exists()){
            directory.mkdirs();
        }

        // The base name joins the text_dairy_entry string and the formatFileName stamp; the
        // extension is added per format below.
        String fileNameSuffix = context.getString(R.string.text_dairy_entry) +
                "_" +
                formatFileName(
                        context,
                        entry.year,
                        entry.month,
                        entry.dayOfMonth,
                        entry.hour,
                        entry.minute
                );

        String title = formatTime(
                entry.hour,
                entry.minute
        ) + ", " + getDayName(
                context,
                entry.timestamp
        ) + ", " + entry.dayOfMonth + " " + getMonthName(
                context,
                entry.month) + " " + entry.year;

        // Only the text export uses this header-plus-content string; the PDF path receives the
        // title and the raw content separately.
        String content = context.getString(R.string.app_name) + " - " + title + "\n\n" + entry.content;

        // A format other than 0 or 1 writes no file, although the directory may already have been
        // created.
        File file;

        // 0 exports as text, 1 as PDF
        if(format == 0){
            file = new File(directory.getPath(), fileNameSuffix + ".txt");

            // If name.txt exists, this tries name_1.txt, name_2.txt and so on until a name is
            // free, so existing exports are not overwritten.
            int counter = 1;
            while(file.exists()){
                file = new File(directory.getPath(), fileNameSuffix + "_" + (counter++) + ".txt");
            }

            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                // getBytes() with no argument encodes with the platform default charset. The toast
                // reports the outcome, and an IOException is not rethrown.
                outputStream.write(content.getBytes());
                StyledToast.success(context, context.getString(R.string.message_text_save_success), Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                StyledToast.error(context, context.getString(R.string.message_text_save_failure), Toast.LENGTH_SHORT).show();
            }
        }else if(format == 1){
            file = new File(directory.getPath(), fileNameSuffix + ".pdf");

            int counter = 1;
            while(file.exists()){
                file = new File(directory.getPath(), fileNameSuffix + "_" + (counter++) + ".pdf");
            }

            // The PDF is written asynchronously and the task shows its own dialog and toast, so
            // this method returns before the file is complete.
            new PdfExportTask(context, file, title, entry.content).execute();
        }
    }

    /**
     * Works like getMonthName but indexes month_short_names.
     */
    public static String getShortMonthName(Context context, int month) {
        Resources resources = context.getResources();
        return resources.getStringArray(R.array.month_short_names)[month];
    }

    public static void incrementViewScreenCount() {
        int count = PreferenceStore.getInt("key_view_screen_count", 0);
        count += 1;
        PreferenceStore.putInt("key_view_screen_count", count);
    }

    public static void incrementAddScreenCount() {
        int count = PreferenceStore.getInt("key_add_screen_count", 0);
        count += 1;
        PreferenceStore.putInt("key_add_screen_count", count);
    }
}
