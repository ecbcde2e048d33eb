/*
 * Shows a dialog with a grid of theme colors, tracks which cell the user taps, and on Apply stores
 * the choice. If the choice differs from the theme in use when the dialog opened, it calls
 * requestExport on the hosting context, which must implement ExportRequester.
 */
package com.midevik.notepad.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.midevik.notepad.R;
import com.midevik.notepad.adapter.ColorAdapter;
import com.midevik.notepad.callback.ExportRequester;

public class ThemeDialog {

    /**
     * Static so the click listeners can update it. Each showThemeDialog call resets it to the
     * stored theme.
     */
    private static int selectedTheme;

    public static void showThemeDialog(final Context context) {

        // Read under "theme_id", while Apply writes "theme_id_user_set" and "prev_theme_id".
        final int previousTheme = PDApplication.getInt("theme_id", 10);
        int lightDark = PDApplication.getInt("light_dark" , 1);
        selectedTheme = previousTheme;

        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogContainer = inflater.inflate(R.layout.dialog_theme_selection, null, false);

        final GridView palette = dialogContainer.findViewById(R.id.color_palette);
        palette.setAdapter(new ColorAdapter(context));

        palette.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ImageView selectedIcon = view.findViewById(R.id.color_selected);
                // Uses the grid child at the old position. This assumes child index equals adapter
                // position, which holds while every palette cell is on screen, because GridView
                // reuses children.
                View previouslySelected = palette.getChildAt(selectedTheme);
                previouslySelected.findViewById(R.id.color_selected).setVisibility(View.INVISIBLE);
                selectedIcon.setVisibility(View.VISIBLE);
                // Grid positions match ThemeStyle.themes indexes.
                selectedTheme = position;
            }
        });

        AlertDialog.Builder builder;
        if (1 == lightDark) {
            builder = new AlertDialog.Builder(context , R.style.AlertDialogLight);
        }else{
            builder = new AlertDialog.Builder(context , R.style.AlertDialogDark);
        }

        builder.setView(palette);
        builder.setTitle(context.getString(R.string.alert_title_select_theme));
        builder.setPositiveButton(context.getString(R.string.button_apply), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                PDApplication.putInt("theme_id_user_set", selectedTheme);
                PDApplication.putInt("prev_theme_id", selectedTheme);
                // Cancel writes nothing, and Apply with an unchanged choice triggers no request.
                if (previousTheme != selectedTheme) {
                    ((ExportRequester) context).requestExport();
                }
            }
        });
        builder.setNegativeButton(context.getString(R.string.button_cancel), null);
        builder.show();
    }
}
