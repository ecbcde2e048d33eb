/*
 * An editable text field that draws ruled lines under its text rows the same way LineTextView
 * does, controlled by the same "show_lines" default preference, and redraws them as the text
 * grows.
 */
package com.midevik.notepad.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.EditText;

import com.midevik.notepad.R;

public class LinedEditText extends EditText {

    private Rect bounds;
    private Paint linePaint;
    private final Context context;


    public LinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        bounds = new Rect();
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setColor(PDApplication.getColorCompat(R.color.ripple_effect));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("show_lines", true)) {
            // Integer division gives the whole rows that fit. For example, 500 px / 40 px = 12.
            int height = getHeight() / getLineHeight();

            int count = height;

            // Longer text gets a rule under every line, even past the visible height.
            if (getLineCount() > height)
                count = getLineCount();

            Rect r = bounds;
            Paint paint = linePaint;
            // Returns the first line's baseline and fills r with its left and right edges.
            int baseline = getLineBounds(0, r);

            for (int i = 0; i < count; i++) {

                canvas.drawLine(r.left, baseline + 4, r.right, baseline + 4, paint);
                baseline += getLineHeight();

            }
        }
        // Drawn last so the text and cursor sit on top of the rules.
        super.onDraw(canvas);
    }


}
