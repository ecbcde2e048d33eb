// Stands in for MaterialFilePicker's builder: start() opens FilePickerActivity on a folder for
// the fragment's onActivityResult.
package com.nbsp.materialfilepicker;

import android.app.Fragment;
import android.content.Intent;

import com.nbsp.materialfilepicker.ui.FilePickerActivity;

public class MaterialFilePicker {
    private Fragment fragment;
    private int requestCode;
    private boolean showHidden;
    private String title;
    private String path;

    /**
     * start works only after withFragment: unlike the library's builder, this one has no
     * withActivity.
     */
    public MaterialFilePicker withFragment(Fragment fragment) {
        this.fragment = fragment;
        return this;
    }

    public MaterialFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public MaterialFilePicker withHiddenFiles(boolean showHidden) {
        this.showHidden = showHidden;
        return this;
    }

    public MaterialFilePicker withTitle(String title) {
        this.title = title;
        return this;
    }

    /** The folder to open. */
    public MaterialFilePicker withPath(String path) {
        this.path = path;
        return this;
    }

    public void start() {
        Intent intent = new Intent(fragment.getActivity(), FilePickerActivity.class)
                .putExtra(FilePickerActivity.EXTRA_PATH, path)
                .putExtra(FilePickerActivity.EXTRA_TITLE, title)
                .putExtra(FilePickerActivity.EXTRA_SHOW_HIDDEN, showHidden);
        fragment.startActivityForResult(intent, requestCode);
    }
}
