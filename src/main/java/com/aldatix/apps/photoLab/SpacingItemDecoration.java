/*
 * Adds a fixed margin, given in dp, on all four sides of every RecyclerView item, with the values
 * converted to pixels once in the constructor. When a divider drawable is set, it also draws that
 * divider under each child that is currently laid out.
 */
package com.aldatix.apps.photoLab;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private Rect spacing;
    private Drawable divider;

    public SpacingItemDecoration(int left, int top, int right, int bottom) {
        super();
        // The conversion happens only here, so a later change in screen density does not update
        // the stored spacing.
        this.spacing = new Rect(dpToPx(left), dpToPx(top), dpToPx(right), dpToPx(bottom));
    }

    /**
     * Uses the system display density and truncates the result. For example, 8dp at density 2.75
     * is 22.0, giving 22 px, and 3dp at density 1.5 is 4.5, giving 4 px.
     */
    private static int dpToPx(int dp)
    {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int)(dp * density);
    }

    // Draws the divider below each child, if a divider is set
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        super.onDraw(c, parent, state);
        if (divider != null) {
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                // The divider begins just below the child's bottom margin, is as tall as the
                // drawable's intrinsic height, and spans the parent's width minus its left and
                // right padding.
                final int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
                final int bottom = top + divider.getIntrinsicHeight();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    // Applies the same spacing around every item
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        outRect.left = spacing.left;
        outRect.right = spacing.right;
        outRect.bottom = spacing.bottom;
        outRect.top = spacing.top;
    }
}
