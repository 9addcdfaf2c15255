/*
 * Adds animated expand and collapse on top of ExpandableListView. Both methods first change the
 * group state through the framework call. The child views only exist after the next layout, so
 * expanding posts its animation. Collapsing must read the children's heights before collapseGroup
 * removes them, then posts a slide for the rows below once the list has laid out again. Neither
 * method keeps state between calls. The nested adapter makes getChildView and getChildrenCount
 * final and passes them on to the abstract "Real" methods.
 */
package com.galrebex.accounting.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView whose groups open and close with a short animation. The expanded state
 * changes at once, as with expandGroup/collapseGroup; only the drawing is animated: opened
 * children slide and fade in, and after a close the rows below the group slide up into the freed
 * space.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private static final int ANIMATION_DURATION = 250;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void expandGroupWithAnimation(final int groupPos) {
        if (isGroupExpanded(groupPos)) {
            return;
        }
        expandGroup(groupPos);
        post(new Runnable() {
            @Override
            public void run() {
                // A group's child i sits at flat position groupFlat + i, and subtracting the first
                // visible position turns that into an index into the on-screen child views.
                int groupFlat = getFlatListPosition(getPackedPositionForGroup(groupPos));
                int first = getFirstVisiblePosition();
                int children = getExpandableListAdapter() == null ? 0
                        : getExpandableListAdapter().getChildrenCount(groupPos);
                for (int i = 1; i <= children; i++) {
                    View child = getChildAt(groupFlat + i - first);
                    // A null view means the child lies outside the visible rows, including a group
                    // scrolled above the top, where the index is negative; the children after it
                    // are not visible either.
                    if (child == null) {
                        break;
                    }
                    AnimationSet set = new AnimationSet(true);
                    set.addAnimation(new AlphaAnimation(0f, 1f));
                    // The child starts one full height above its final place and slides down to it
                    // while fading in.
                    set.addAnimation(new TranslateAnimation(0, 0, -child.getHeight(), 0));
                    set.setDuration(ANIMATION_DURATION);
                    child.startAnimation(set);
                }
            }
        });
    }

    public void collapseGroupWithAnimation(final int groupPos) {
        if (!isGroupExpanded(groupPos)) {
            return;
        }
        // These positions and heights must be read before collapseGroup, because after the next
        // layout the child rows are gone.
        int groupFlat = getFlatListPosition(getPackedPositionForGroup(groupPos));
        int first = getFirstVisiblePosition();
        int children = getExpandableListAdapter() == null ? 0
                : getExpandableListAdapter().getChildrenCount(groupPos);
        int freed = 0;
        for (int i = 1; i <= children; i++) {
            View child = getChildAt(groupFlat + i - first);
            if (child != null) {
                // For example, two visible children 48px tall with a 2px divider free 2 × (48 + 2)
                // = 100px.
                freed += child.getHeight() + getDividerHeight();
            }
        }
        collapseGroup(groupPos);
        // If no child row was on screen, nothing below moves visibly, so no animation is started.
        if (freed == 0) {
            return;
        }
        final int distance = freed;
        post(new Runnable() {
            @Override
            public void run() {
                // Positions are read again after the collapse, because the list has laid out anew
                // by the time this runnable runs.
                int groupFlatNow = getFlatListPosition(getPackedPositionForGroup(groupPos));
                int firstNow = getFirstVisiblePosition();
                // The rows after the group's own row start shifted down by the freed distance and
                // slide up to their new places. A negative start index yields null views, which
                // are skipped.
                for (int i = groupFlatNow + 1 - firstNow; i < getChildCount(); i++) {
                    View below = getChildAt(i);
                    if (below == null) {
                        continue;
                    }
                    TranslateAnimation slide = new TranslateAnimation(0, 0, distance, 0);
                    slide.setDuration(ANIMATION_DURATION);
                    below.startAnimation(slide);
                }
            }
        });
    }

    /**
     * Adapter for this list. Subclasses give their children through getRealChildView and
     * getRealChildrenCount; the ExpandableListAdapter methods hand on to them.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        public AnimatedExpandableListAdapter() {
        }

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                              View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        /**
         * Declared final so that subclasses supply their children only through getRealChildView
         * and getRealChildrenCount.
         */
        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                       View convertView, ViewGroup parent) {
            return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }
}
