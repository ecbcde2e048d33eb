/*
 * Renders the main activity's whole window, its decor view, into an ARGB bitmap under
 * Robolectric's native graphics and saves it as a PNG.
 */
package com.midevik.notepad;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app as its launcher does and writes target/main-window.png; not part of the suite. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends DiaryTestBase {
    @Test
    public void start() throws Exception {
        View window = startMain().getWindow().getDecorView();
        // A decor view that has not been laid out has zero size, and createBitmap throws on a zero
        // width or height.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-window.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
