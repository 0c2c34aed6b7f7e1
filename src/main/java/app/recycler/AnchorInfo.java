/*
 * Holds a layout anchor, an adapter position and a pixel coordinate, derived from a child view
 * through the helper, which must be set before either assign method runs. reset returns the fields
 * to unset markers (-1, Integer.MIN_VALUE, false). The keep-bounds variant, when the helper's
 * total space has shrunk since lastTotalSpace, shifts the coordinate by comparing the child with
 * the start and end bounds.
 */
package app.recycler;

import android.view.View;

public final class AnchorInfo {
    public int position;

    public int coordinate;

    public boolean layoutFromEnd;

    public boolean valid;

    public LayoutHelper helper;


    public AnchorInfo() {
        reset();
    }

    public final void reset() {
        position = -1;
        coordinate = Integer.MIN_VALUE;
        layoutFromEnd = false;
        valid = false;
    }

    public final void assignFromViewKeepBounds(View child,final int position) {
        // Change since the last measure; Integer.MIN_VALUE in lastTotalSpace means no prior
        // measure and counts as no change. Only a shrink (negative value) takes the adjusted path
        // below.
        final int spaceChange = (Integer.MIN_VALUE == helper.lastTotalSpace ? 0 : helper.getTotalSpace() - helper.lastTotalSpace);
        if(spaceChange >= 0) {
            assignFromView(child, position);
            return;
        }
        this.position = position;
        if (layoutFromEnd) {
            final int childEnd = helper.getEnd(child);
            final int previousLayoutEnd = helper.getEndBound() - spaceChange;
            final int spaceAfterLatestChild = previousLayoutEnd - childEnd;
            coordinate = helper.getEndBound() - spaceAfterLatestChild;
            if (spaceAfterLatestChild <= 0) {
                return;
            }
            final int childSize = helper.getSize(child);
            final int startOfLatestChild = coordinate - childSize;
            final int layoutStart = helper.getStartBound();
            final int keepStartGap = startOfLatestChild - (layoutStart + Math.min(helper.getStart(child) - layoutStart, 0));

            if(keepStartGap >= 0) return;

            // Moves the coordinate toward the end by no more than the space after the child and no
            // more than the start overflow.
            coordinate += Math.min(spaceAfterLatestChild, -keepStartGap);
        } else {
            final int childStart = helper.getStart(child);
            final int startMargin = childStart - helper.getStartBound();
            coordinate = childStart;
            if (startMargin <= 0) {
                return;
            }
            // Example: bounds 0..100, spaceChange -20, child start 30, size 80, getEnd 110:
            // previousEndMargin = 100+20-110 = 10, endMargin = 100-0-110 = -10, so the coordinate
            // moves from 30 to 30-min(30,10) = 20.
            final int childEnd = childStart + helper.getSize(child);
            final int previousEndMargin = helper.getEndBound() - spaceChange - helper.getEnd(child);
            final int endMargin = helper.getEndBound() - Math.min(0, previousEndMargin)- childEnd;
            if(endMargin >= 0) return;
            coordinate -= Math.min(startMargin, -endMargin);
        }
    }


    public final void assignFromView(View child, int position) {
        if (layoutFromEnd) {
            int end = helper.getEnd(child);
            int endAdjust =
                    (Integer.MIN_VALUE == helper.lastTotalSpace ? 0 : helper.getTotalSpace() - helper.lastTotalSpace);
            coordinate = end + endAdjust;
        } else {
            coordinate = helper.getStart(child);
        }
        this.position = position;
    }

    @Override
    public final String toString() {
        return "AnchorInfo{"
                + "mPosition=" + position
                + ", mCoordinate=" + coordinate
                + ", mLayoutFromEnd=" + layoutFromEnd
                + ", mValid=" + valid
                + '}';
    }
}
