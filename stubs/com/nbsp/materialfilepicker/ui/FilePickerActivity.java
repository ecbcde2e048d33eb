// Stands in for MaterialFilePicker's picker screen: lists a folder (folders open, a file is
// chosen) and returns RESULT_OK with the extra "result_file_path".
package com.nbsp.materialfilepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilePickerActivity extends Activity implements AdapterView.OnItemClickListener {
    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SHOW_HIDDEN = "show_hidden";
    public static final String RESULT_FILE_PATH = "result_file_path";

    private final List<File> files = new ArrayList<>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title != null) setTitle(title);
        list = new ListView(this);
        list.setOnItemClickListener(this);
        setContentView(list);
        String path = getIntent().getStringExtra(EXTRA_PATH);
        open(path != null ? new File(path) : Environment.getExternalStorageDirectory());
    }

    /**
     * Replaces the listing in place and keeps no history, so Back leaves with RESULT_CANCELED from
     * any depth; the library's picker first steps back to the parent folder until it reaches the
     * start folder.
     */
    private void open(File folder) {
        boolean showHidden = getIntent().getBooleanExtra(EXTRA_SHOW_HIDDEN, false);
        File[] found = folder.listFiles();
        files.clear();
        List<String> names = new ArrayList<>();
        if (found != null) {
            Arrays.sort(found);
            for (File f : found) {
                if (!showHidden && f.isHidden()) continue;
                files.add(f);
                names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
            }
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File chosen = files.get(position);
        if (chosen.isDirectory()) {
            open(chosen);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(RESULT_FILE_PATH, chosen.getPath()));
        finish();
    }
}
