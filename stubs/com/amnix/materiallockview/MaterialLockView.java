// Stands in for MaterialLockView, a 3x3 pattern lock: a drag joins the dots it passes over and
// the listener gets the cells and the pattern as their numbers ("1" top left .. "9" bottom right).
package com.amnix.materiallockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MaterialLockView extends View {
    /** A dot of the grid. */
    public static class Cell {
        public final int row;
        public final int column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    /** How the drawn path is shown. */
    public enum DisplayMode { Correct, Wrong }

    /** Pattern listener: started, cell added, cleared, drawn (on release). */
    public abstract static class OnPatternListener {
        public void onPatternStart() {}

        public void onPatternCellAdded(List<Cell> pattern, String simplePattern) {}

        public void onPatternCleared() {}

        public void onPatternDetected(List<Cell> pattern, String simplePattern) {}
    }

    private final List<Cell> cells = new ArrayList<>();
    private final StringBuilder pattern = new StringBuilder();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private DisplayMode mode = DisplayMode.Correct;
    private boolean dragging;
    private float lastX, lastY;

    public MaterialLockView(Context context) {
        this(context, null);
    }

    public MaterialLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode mode) {
        this.mode = mode;
        invalidate();
    }

    public void clearPattern() {
        reset();
        // Here clearPattern also calls onPatternCleared on the listener. In MaterialLockView, as
        // in LockPatternView, clearPattern only resets the drawing, and the cleared callback comes
        // from the touch handling.
        if (listener != null) listener.onPatternCleared();
    }

    private void reset() {
        cells.clear();
        pattern.setLength(0);
        mode = DisplayMode.Correct;
        dragging = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int size = (int) (240 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthSpec), resolveSize(size, heightSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getWidth() == 0 || getHeight() == 0) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                reset();
                dragging = true;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                // This stub calls onPatternStart on every touch-down, even one that hits no dot.
                // MaterialLockView, like Android's LockPatternView, signals the start only once
                // the first dot is hit.
                if (listener != null) listener.onPatternStart();
                hit(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) return false;
                // Walk the segment from the last point so a fast move still passes over cells.
                float step = Math.min(getWidth(), getHeight()) / 12f;
                int n = (int) Math.ceil(Math.hypot(x - lastX, y - lastY) / step);
                float fromX = lastX, fromY = lastY;
                for (int i = 1; i <= n; i++) hit(fromX + (x - fromX) * i / n, fromY + (y - fromY) * i / n);
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) return false;
                dragging = false;
                if (cells.isEmpty()) clearPattern();
                else if (listener != null) listener.onPatternDetected(new ArrayList<>(cells), pattern.toString());
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                return true;
            default:
                return true;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /** Adds the cell under (x, y) if the point is near its centre and the cell is unused. */
    private void hit(float x, float y) {
        lastX = x;
        lastY = y;
        float cw = getWidth() / 3f, ch = getHeight() / 3f;
        int column = (int) (x / cw), row = (int) (y / ch);
        if (column < 0 || column > 2 || row < 0 || row > 2 || x < 0 || y < 0) return;
        if (Math.hypot(x / cw - column - 0.5f, y / ch - row - 0.5f) > 0.4f) return;
        char number = (char) ('1' + row * 3 + column);
        if (pattern.indexOf(String.valueOf(number)) >= 0) return;
        cells.add(new Cell(row, column));
        pattern.append(number);
        if (listener != null) listener.onPatternCellAdded(new ArrayList<>(cells), pattern.toString());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = getWidth() / 3f, ch = getHeight() / 3f, unit = Math.min(cw, ch);
        int pathColour = mode == DisplayMode.Wrong ? 0xFFE53935 : 0xFF1E88E5;
        paint.setColor(pathColour);
        paint.setStrokeWidth(unit / 12f);
        for (int i = 1; i < cells.size(); i++) {
            Cell p = cells.get(i - 1), q = cells.get(i);
            canvas.drawLine((p.column + .5f) * cw, (p.row + .5f) * ch, (q.column + .5f) * cw, (q.row + .5f) * ch, paint);
        }
        if (dragging && !cells.isEmpty()) {
            Cell p = cells.get(cells.size() - 1);
            canvas.drawLine((p.column + .5f) * cw, (p.row + .5f) * ch, lastX, lastY, paint);
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean used = pattern.indexOf(String.valueOf((char) ('1' + row * 3 + column))) >= 0;
                paint.setColor(used ? pathColour : Color.GRAY);
                canvas.drawCircle((column + .5f) * cw, (row + .5f) * ch, unit * (used ? .12f : .07f), paint);
            }
        }
    }
}
