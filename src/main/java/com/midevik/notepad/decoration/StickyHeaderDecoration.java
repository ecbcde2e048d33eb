/*
 * Draws section headers over a RecyclerView. Adjacent items with the same header id share one
 * header, which is built once per id, cached and reused. getItemOffsets reserves header height
 * above each group's first item unless floating. onDrawOver then draws a header at each group
 * start and at the top child, pinning that one to the top until the next group's header pushes it
 * up. Entries are only ever added to the cache, so a header keeps whatever it was first bound with
 * for that id.
 */
package com.midevik.notepad.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    private StickyHeaderAdapter adapter;
    private Map<Long, RecyclerView.ViewHolder> headerCache;
    private boolean floating;

    /**
     * When floating, a header counts as zero height, so no space is reserved and headers overlap
     * items.
     */
    private int getHeaderHeight(View header) {
        return floating ? 0 : header.getHeight();
    }

    /**
     * Normally a header sits just above its item: child y minus header height. For the top child,
     * the later children are scanned for the first one with a different header id. With 40-pixel
     * headers and that child at y 60, the result is 60 - (40 + 40) = -20, so the current header is
     * pushed up 20 pixels. Otherwise the offset is clamped to at least 0, keeping the header stuck
     * at the top.
     */
    private int getHeaderOffset(RecyclerView parent, View child, View header, int childAdapterPosition, int childPosition) {
        int offset = (int) child.getY() - getHeaderHeight(header);
        if (childPosition == 0) {
            final int count = parent.getChildCount();
            final long currentId = adapter.getHeaderId(childAdapterPosition);
            for (int i = 1; i < count; i++) {
                final int adapterPosition = parent.getChildAdapterPosition(parent.getChildAt(i));
                if (adapterPosition != -1
                        && adapter.getHeaderId(adapterPosition) != currentId) {
                    final View next = parent.getChildAt(i);
                    final int headerTopMargin = (int) next.getY() - (getHeaderHeight(header) + getHeaderView(parent, adapterPosition).itemView.getHeight());
                    // The next header pushes the current one up
                    if (headerTopMargin < 0) {
                        return headerTopMargin;
                    }
                    break;
                }
            }
            offset = Math.max(0, offset);
        }
        return offset;
    }

    /**
     * A new header is measured at exactly the parent's width, with height unrestricted, both less
     * the parent's padding. It is laid out at the origin because onDrawOver moves the canvas
     * before drawing it. The header view needs layout params here.
     */
    private RecyclerView.ViewHolder getHeaderView(RecyclerView parent, int adapterPosition) {
        final long headerId = adapter.getHeaderId(adapterPosition);
        if (headerCache.containsKey(headerId)) {
            return headerCache.get(headerId);
        } else {
            RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(parent);
            final View header = holder.itemView;
            adapter.onBindHeaderViewHolder(holder, adapterPosition);

            final int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            final int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

            final int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
            final int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);

            header.measure(childWidth, childHeight);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

            headerCache.put(headerId, holder);
            return holder;
        }
    }

    public StickyHeaderDecoration(StickyHeaderAdapter adapter) {
        this(adapter, false);
    }

    public StickyHeaderDecoration(StickyHeaderAdapter adapter, boolean isFloating) {
        this.adapter = adapter;
        this.headerCache = new HashMap<>();
        this.floating = isFloating;
    }

    /**
     * Assumes items with equal header ids are adjacent. A position starts a new header when it is
     * first or its id differs from the one before.
     */
    private boolean isNewHeader(int adapterPosition) {
        return adapterPosition == 0
                || adapter.getHeaderId(adapterPosition) != adapter.getHeaderId(adapterPosition - 1);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int count = parent.getChildCount();
        for (int layoutPosition = 0; layoutPosition < count; layoutPosition++) {
            final View child = parent.getChildAt(layoutPosition);

            final int adapterPosition = parent.getChildAdapterPosition(child);
            if (adapterPosition == -1) {
                continue;
            }

            // The top visible child always gets a header, even in the middle of a group. That
            // header is the sticky one.
            if (layoutPosition == 0 || isNewHeader(adapterPosition)) {
                final View header = getHeaderView(parent, adapterPosition).itemView;
                c.save();
                c.translate(child.getLeft(), getHeaderOffset(parent, child, header, adapterPosition, layoutPosition));
                header.draw(c);
                c.restore();
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only a group's first item gets top space, equal to the header height, which is 0 when
        // floating.
        final int adapterPosition = parent.getChildAdapterPosition(view);
        final int headerHeight = adapterPosition != -1
                && isNewHeader(adapterPosition) ? getHeaderHeight(getHeaderView(parent, adapterPosition).itemView) : 0;
        outRect.set(0, headerHeight, 0, 0);
    }
}
