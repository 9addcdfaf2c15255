/*
 * Arranges child chips in wrapped rows. onMeasure and onLayout apply the same wrap rule: a child
 * starts a new row when the row already holds something and the gap plus the child would pass the
 * inner width. This keeps the measured size matching the final placement. Measurement tracks the
 * widest row and the sum of row heights. Layout walks the children in order again, places them
 * from the left or right inner edge and moves down by the row height plus the gap.
 */
package com.galrebex.accounting.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children (tag chips) out in rows, wrapping to a new row when the next child does not
 * fit. Rows start at the right edge in a right-to-left layout and at the left edge otherwise.
 * Children's margins are ignored; a fixed gap of 4dp separates chips and rows.
 */
public class TagGroup extends ViewGroup {

    private final int spacing;

    public TagGroup(Context context) {
        this(context, null);
    }

    public TagGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // For example, on a density 2 screen the gap is 8px.
        spacing = (int) (4 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With an unspecified width the row limit is effectively unlimited, so every chip fits on
        // one row.
        int maxRowWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        int rowWidth = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        int totalHeight = 0;
        int rows = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // measureChild subtracts this group's padding from the parent specs before measuring
            // the child.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // Because of the rowWidth > 0 test, a chip wider than the limit still goes alone on
            // its own row instead of leaving an empty row. For example, with a limit of 200, an
            // 8px gap and chips 90, 90 and 30: 90 + 8 + 90 = 188 fits, and 188 + 8 + 30 = 226
            // wraps.
            if (rowWidth > 0 && rowWidth + spacing + cw > maxRowWidth) {
                usedWidth = Math.max(usedWidth, rowWidth);
                totalHeight += rowHeight;
                rows++;
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += (rowWidth > 0 ? spacing : 0) + cw;
            rowHeight = Math.max(rowHeight, ch);
        }
        // The last row is closed here, since the loop only closes a row when the next chip
        // overflows it.
        if (rowWidth > 0) {
            usedWidth = Math.max(usedWidth, rowWidth);
            totalHeight += rowHeight;
            rows++;
        }
        // Gaps are counted only between rows: in the example above, 2 rows add one 8px gap.
        totalHeight += Math.max(0, rows - 1) * spacing;

        // Exact width is taken as given. Otherwise the widest row plus padding is used, capped by
        // the limit under AT_MOST.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : usedWidth + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        int innerWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // Here x already includes the trailing gap of the previous chip, so x + cw gives the
            // same test as rowWidth + spacing + cw in onMeasure.
            if (x > 0 && x + cw > innerWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            // In RTL the chip's right edge sits x pixels in from the right inner edge, so rows
            // fill from the right.
            int left = rtl ? (r - l) - getPaddingRight() - x - cw : getPaddingLeft() + x;
            child.layout(left, y, left + cw, y + ch);
            x += cw + spacing;
            rowHeight = Math.max(rowHeight, ch);
        }
    }
}
