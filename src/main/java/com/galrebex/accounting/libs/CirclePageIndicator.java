/*
 * Draws one dot per page of a bound ViewPager and keeps the filled dot on the current page.
 * setViewPager registers the view itself as the pager's page-change listener. After that,
 * onPageSelected and setCurrentItem move mCurrentPage and redraw, while the scroll callbacks only
 * pass through to the optional listener from setOnPageChangeListener. The dot count is read from
 * the pager's adapter on every measure and draw, so notifyDataSetChanged must follow any change in
 * the adapter's count for the width to follow. setCurrentItem needs a bound pager.
 */
package com.galrebex.accounting.libs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.galrebex.accounting.common.PageIndicator;

/**
 * A row of circles, one per page of the bound ViewPager, centred in the view; the current page's
 * circle is filled, the others are outlined.
 */
public class CirclePageIndicator extends View implements PageIndicator, com.viewpagerindicator.PageIndicator {

    /**
     * The bound pager; null until setViewPager, and while null getCount gives 0.
     */
    private ViewPager mViewPager;
    /**
     * Extra listener that gets every page callback after this view has handled it; may stay null.
     */
    private ViewPager.OnPageChangeListener mListener;
    /**
     * Index of the filled dot. onDraw compares it with each dot index, so an index outside
     * 0..count-1 fills no dot.
     */
    private int mCurrentPage;
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Every size derives from this radius: each dot is 2r wide with a gap of r, so dot centres are
     * 3r apart.
     */
    private final float mRadius;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts dp to pixels. At density 2 the radius is 8 px and the outline 2 px wide.
        float density = getResources().getDisplayMetrics().density;
        mRadius = 4 * density;
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setStrokeWidth(density);
        mPaintStroke.setColor(Color.GRAY);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(Color.WHITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Width for count dots is count·2r plus (count−1) gaps of r. For 3 pages and r = 8: 48 +
        // 16 = 64, plus padding and one pixel. Math.max keeps the gap term at 0 when there are no
        // pages.
        int width = getPaddingLeft() + getPaddingRight() + (int) (count * 2 * mRadius + Math.max(0, count - 1) * mRadius) + 1;
        int height = getPaddingTop() + getPaddingBottom() + (int) (2 * mRadius) + 1;
        // resolveSize lets an exact or at-most size from the parent win over the computed one.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        // startX places the middle of the row at the middle of the view. For 3 pages, r = 8 and a
        // 100 px wide view: step 24, total 48, so centres at 26, 50 and 74. Padding is not
        // subtracted here.
        float step = 3 * mRadius;
        float total = (count - 1) * step;
        float startX = getWidth() / 2f - total / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            float cx = startX + i * step;
            // The fill is drawn before the outline, so the gray ring stays visible around the
            // white current dot.
            if (i == mCurrentPage) {
                canvas.drawCircle(cx, cy, mRadius, mPaintFill);
            }
            canvas.drawCircle(cx, cy, mRadius, mPaintStroke);
        }
    }

    private int getCount() {
        // No pager or no adapter counts as zero pages: onMeasure then gives just padding plus one
        // dot's height, and onDraw returns early.
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Binding the same pager again returns at once, so the listener is not added twice.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            // Detach from the old pager first, so its page changes stop moving this indicator.
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        // Start from the pager's own current page, so the right dot is filled before any page is
        // selected.
        mCurrentPage = mViewPager.getCurrentItem();
        // The number of dots may differ from the previous pager, so the width is measured again as
        // well as redrawn.
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        // Binds first, because setCurrentItem throws while no pager is bound.
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        // The pager is moved first and mCurrentPage is then set here directly, so the filled dot
        // follows without waiting for onPageSelected.
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Replaces any earlier listener; pass null to stop the forwarding.
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // Call when the adapter's page count changes, since width and dot count are read from the
        // adapter only at measure and draw time.
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Reached both from swipes and from the pager moving on setCurrentItem. The dot is updated
        // before the outside listener is told.
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
