/*
 * Maps start, end and size to a child's top, bottom and height, and maps the bounds to the
 * parent's padded height.
 */
package app.recycler;

import android.view.View;

/**
 * Measures children along a vertical parent view, inside its padding. lastTotalSpace stays
 * Integer.MIN_VALUE until a caller records the total space of a layout.
 */
public final class LayoutHelper {
    public final View parent;

    public int lastTotalSpace = Integer.MIN_VALUE;

    public LayoutHelper(View parent) {
        this.parent = parent;
    }

    public final int getStart(View child) {
        return child.getTop();
    }

    public final int getEnd(View child) {
        return child.getBottom();
    }

    public final int getSize(View child) {
        return child.getHeight();
    }

    public final int getStartBound() {
        return parent.getPaddingTop();
    }

    public final int getEndBound() {
        // For example, a height of 800 with bottom padding 20 gives 780.
        return parent.getHeight() - parent.getPaddingBottom();
    }

    public final int getTotalSpace() {
        // For example, top padding 10 with an end bound of 780 gives 770 of usable space.
        return getEndBound() - getStartBound();
    }
}
