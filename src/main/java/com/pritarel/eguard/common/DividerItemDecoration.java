/*
 * Draws 1px separators in a RecyclerView in two steps. getItemOffsets reserves a 1px gap under or
 * to the right of every item except the last. onDraw then paints the divider drawable into each
 * reserved gap. Both steps ask isLast, so the gaps and the lines always agree. The orientation
 * given to the constructor must match the layout manager's.
 */
package com.pritarel.eguard.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider (android.R.attr.listDivider), 1px thick, between the items of a
 * RecyclerView. orientation is LinearLayoutManager.VERTICAL (a line under each item but the last)
 * or LinearLayoutManager.HORIZONTAL (a line right of each item but the last).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * The divider is 1px thick.
     */
    private static final int SIZE = 1;

    private Drawable divider;
    private int orientation;

    public DividerItemDecoration(Context context, int orientation) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        // The TypedArray is recycled right after the drawable is read, as Android requires for
        // arrays from obtainStyledAttributes.
        a.recycle();
        // A theme without listDivider gets a light grey line.
        if (divider == null) {
            divider = new ColorDrawable(Color.LTGRAY);
        }
        // Any value other than LinearLayoutManager.VERTICAL is treated as horizontal by both
        // getItemOffsets and onDraw.
        this.orientation = orientation;
    }

    private boolean isLast(View view, RecyclerView parent) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);
        // A view counts as last, and gets no divider, in three cases: there is no adapter, the
        // view has no adapter position (for example, while it is being removed), or it is the
        // final item. With 5 items, position 4 and above qualify.
        return adapter == null || position == RecyclerView.NO_POSITION || position >= adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isLast(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, SIZE);
        } else {
            outRect.set(0, 0, SIZE, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            // The cast holds because children of a RecyclerView always carry
            // RecyclerView.LayoutParams.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The line starts just below the child's bottom margin and follows its
                // translation, so it moves with the item during animations. Example: a child
                // bottom of 200, a margin of 8 and no translation give a line from 208 to 209.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                // The line spans the parent's width inside its padding, not just the child's
                // width.
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                        top + SIZE);
            } else {
                // Mirrors the vertical case: the line starts at the child's right edge plus its
                // right margin and spans the parent's height inside its padding.
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                divider.setBounds(left, parent.getPaddingTop(), left + SIZE,
                        parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }
}
