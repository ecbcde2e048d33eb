/*
 * Draws a solid bar under each visible RecyclerView child in the paint color. getItemOffsets
 * reserves the same height below every item, so the bar fills that gap instead of covering
 * content. The Builder turns dimension and color resource ids into pixel sizes and a color value.
 * Its defaults are a 1-pixel bar, no insets and black.
 */
package com.midevik.notepad.decoration;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerDecoration extends RecyclerView.ItemDecoration {
    private Paint paint;
    private int dividerHeight;
    private int leftInset;
    private int rightInset;

    /**
     * Private, so instances come only from Builder.build.
     */
    private DividerDecoration(int dividerHeight, int leftInset, int rightInset, int color) {
        this.dividerHeight = dividerHeight;
        this.leftInset = leftInset;
        this.rightInset = rightInset;

        paint = new Paint();
        paint.setColor(color);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // The bar starts at the child's bottom edge, inside the space getItemOffsets adds
            // below it.
            final int top = child.getBottom();
            final int bottom = top + dividerHeight;
            final int left = child.getLeft() + leftInset;
            final int right = child.getRight() + rightInset;
            c.save();
            c.drawRect(left, top, right, bottom, paint);
            c.restore();
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item gets the same bottom gap, including the last one.
        outRect.set(0, 0, 0, dividerHeight);
    }

    public static class Builder {

        private Resources resources;
        private int leftInset;
        private int rightInset;
        private int color;
        private int width;

        public Builder(Context context) {
            resources = context.getResources();
            // COMPLEX_UNIT_PX returns the value unchanged, so the default bar height is 1 pixel.
            width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 1f,
                    context.getResources().getDisplayMetrics());
            leftInset = 0;
            rightInset = 0;
            color = Color.BLACK;
        }

        /**
         * Takes a dimension resource id, not pixels. Despite the name, it sets the bar's
         * thickness.
         */
        public Builder setWidth(int dividerWidth) {
            width = resources.getDimensionPixelSize(dividerWidth);
            return this;
        }

        public DividerDecoration build() {
            return new DividerDecoration(width, leftInset, rightInset, color);
        }

        /**
         * Uses the same dimension resource for both sides.
         */
        public Builder setInset(int inset) {
            setLeftInset(inset);
            setRightInset(inset);
            return this;
        }

        public Builder setLeftInset(int leftInset) {
            this.leftInset = resources.getDimensionPixelSize(leftInset);
            return this;
        }

        public Builder setRightInset(int rightInset) {
            this.rightInset = resources.getDimensionPixelSize(rightInset);
            return this;
        }

        public Builder setColorRes(int colorRes) {
            setColor(resources.getColor(colorRes));
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }
    }
}
