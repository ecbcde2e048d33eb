/*
 * Draws a single foreground drawable on top of a LinearLayoutCompat's children, and handles the
 * drawable's callback, state, hotspot and bounds itself. The constructor reads the drawable, its
 * gravity and the inside-padding choice from attributes. Layout and size changes only raise
 * foregroundBoundsChanged. draw() computes the bounds once per change and then paints the
 * foreground after the children. setForeground ties the drawable to this view, which lets
 * verifyDrawable, drawableStateChanged and jumpDrawablesToCurrentState reach it.
 */
package com.google.android.material.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.R;

/**
 * Linear layout that draws one drawable over its children. The drawable is placed by the gravity
 * in foregroundGravity, which defaults to FILL, either across the whole view or inside the padding.
 */
public class ForegroundLinearLayout extends LinearLayoutCompat {
    /**
     * Null when no foreground is set, and every method that uses it checks for null first.
     */
    private Drawable foreground;
    /**
     * The area the foreground may occupy. draw() rebuilds it whenever foregroundBoundsChanged is
     * set, and it is kept as a field so no Rect is allocated while drawing.
     */
    private final Rect selfBounds;
    /**
     * The result of Gravity.apply inside selfBounds, which is handed to the foreground's
     * setBounds.
     */
    private final Rect overlayBounds;
    private int foregroundGravity;
    protected boolean mForegroundInPadding;
    /**
     * Raised by onSizeChanged, and by onLayout when the layout changed. draw() clears it after
     * recomputing the bounds.
     */
    boolean foregroundBoundsChanged;

    public ForegroundLinearLayout(Context context) {
        this(context, null);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.selfBounds = new Rect();
        this.overlayBounds = new Rect();
        this.foregroundGravity = Gravity.FILL;
        this.mForegroundInPadding = true;
        this.foregroundBoundsChanged = false;
        TypedArray attributes = ThemeEnforcement.obtainStyledAttributes(context, attrs, R.styleable.ForegroundLinearLayout, defStyleAttr, 0);
        // The attribute value is stored directly, so the START and TOP fallback in
        // setForegroundGravity does not apply to it.
        this.foregroundGravity = attributes.getInt(R.styleable.ForegroundLinearLayout_android_foregroundGravity, this.foregroundGravity);
        Drawable drawable = attributes.getDrawable(R.styleable.ForegroundLinearLayout_android_foreground);
        if (drawable != null) {
            this.setForeground(drawable);
        }

        // This is read after setForeground, and the order does not matter because the padding
        // choice is used only when draw() computes the bounds.
        this.mForegroundInPadding = attributes.getBoolean(R.styleable.ForegroundLinearLayout_foregroundInsidePadding, true);
        attributes.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        // super.draw paints the children first, so the foreground lands over them.
        super.draw(canvas);
        if (this.foreground != null) {
            if (this.foregroundBoundsChanged) {
                this.foregroundBoundsChanged = false;
                int width = this.getRight() - this.getLeft();
                int height = this.getBottom() - this.getTop();
                // When mForegroundInPadding is true the foreground covers the full view, padding
                // included. For example, a 200x100 view with padding 10 on each side gives
                // 0,0,200,100 here, and 10,10,190,90 in the other branch.
                if (this.mForegroundInPadding) {
                    selfBounds.set(0, 0, width, height);
                } else {
                    selfBounds.set(this.getPaddingLeft(), this.getPaddingTop(), width - this.getPaddingRight(), height - this.getPaddingBottom());
                }

                // With FILL the overlay takes all of selfBounds. With another gravity the
                // intrinsic size is placed inside it, so CENTER and a 24x24 drawable in
                // 0,0,200,100 give 88,38,112,62.
                Gravity.apply(this.foregroundGravity, foreground.getIntrinsicWidth(), foreground.getIntrinsicHeight(), selfBounds, overlayBounds);
                foreground.setBounds(overlayBounds);
            }

            foreground.draw(canvas);
        }

    }

    @Override
    @TargetApi(21)
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if (this.foreground != null) {
            // Moves the touch feedback hotspot, such as a ripple's, to the touch point. setHotspot
            // needs API 21, hence the TargetApi mark.
            this.foreground.setHotspot(x, y);
        }

    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Only stateful drawables receive the view's state, so their pressed or focused look
        // follows the view.
        if (this.foreground != null && this.foreground.isStateful()) {
            this.foreground.setState(this.getDrawableState());
        }

    }

    @Override
    public Drawable getForeground() {
        return this.foreground;
    }

    @Override
    public int getForegroundGravity() {
        return this.foregroundGravity;
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (this.foreground != null) {
            // Ends any state transition animation at once, in step with the children and the
            // background.
            this.foreground.jumpToCurrentState();
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Using |= keeps a pending true from onSizeChanged when a later layout pass reports no
        // change.
        this.foregroundBoundsChanged |= changed;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        this.foregroundBoundsChanged = true;
    }

    @Override
    public void setForeground(Drawable drawable) {
        if (this.foreground != drawable) {
            if (this.foreground != null) {
                // The old drawable is detached first so it can no longer invalidate or schedule
                // work on this view.
                this.foreground.setCallback(null);
                this.unscheduleDrawable(this.foreground);
            }

            this.foreground = drawable;
            if (drawable != null) {
                // A ViewGroup skips draw() by default, and clearing the flag makes draw() run so
                // the foreground gets painted.
                this.setWillNotDraw(false);
                drawable.setCallback(this);
                if (drawable.isStateful()) {
                    // A new drawable starts with the view's current state instead of waiting for
                    // the next state change.
                    drawable.setState(this.getDrawableState());
                }

                if (this.foregroundGravity == Gravity.FILL) {
                    Rect padding = new Rect();
                    drawable.getPadding(padding);
                }
            } else {
                this.setWillNotDraw(true);
            }

            // Layout and a redraw are both requested so the new foreground appears.
            this.requestLayout();
            this.invalidate();
        }

    }

    @Override
    public void setForegroundGravity(int gravity) {
        if (this.foregroundGravity != gravity) {
            // Fall back to start and top when no horizontal or vertical gravity is set
            if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.START;
            }

            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.TOP;
            }

            this.foregroundGravity = gravity;
            if (this.foregroundGravity == Gravity.FILL && this.foreground != null) {
                Rect padding = new Rect();
                this.foreground.getPadding(padding);
            }

            this.requestLayout();
        }

    }

    @Override
    protected boolean verifyDrawable(Drawable drawable) {
        // Accepting the foreground lets its invalidate and schedule requests through the callback
        // set in setForeground.
        return super.verifyDrawable(drawable) || drawable == this.foreground;
    }
}
