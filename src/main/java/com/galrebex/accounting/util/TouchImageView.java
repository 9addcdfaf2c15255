/*
 * A custom ImageView that keeps one Matrix and a separate zoom factor, mScale, where 1 means
 * fitted. fitImage resets both whenever the picture or the view size changes. The pinch listener
 * and the drag code in onTouchEvent change the matrix and then call keepInside, which uses shift
 * to pull the picture back in bounds.
 */
package com.galrebex.accounting.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that shows its picture fitted and centred, and lets the user zoom it with two
 * fingers (1x to 4x) and drag it while zoomed. While not zoomed, touches go on to the parent
 * (e.g. a ViewPager) so pages can still be swiped.
 */
public class TouchImageView extends ImageView {
    /**
     * Zoom limits relative to the fitted size, not to the picture's pixels.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private final Matrix mMatrix = new Matrix();
    private final PointF mLast = new PointF();
    private float mScale = 1f;
    private ScaleGestureDetector mScaleDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // MATRIX scale type is needed for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped before use, for example mScale 3.5 with detector factor 1.5 gives 5.25,
                // clamped to 4, so the factor applied is 4 / 3.5 ≈ 1.14 and the matrix ends at
                // exactly 4x.
                float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                float factor = newScale / mScale;
                mScale = newScale;
                // Scaling about the focus point keeps the spot between the fingers under them.
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInside();
                return true;
            }
        });
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        // The picture is refitted after a URI load and after each size change.
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Resets the zoom: the whole picture fitted into the view and centred.
     */
    private void fitImage() {
        Drawable d = getDrawable();
        mScale = 1f;
        // Without a drawable, a drawable with no intrinsic size, or a view not yet laid out, the
        // matrix falls back to identity.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() == 0 || getHeight() == 0) {
            mMatrix.reset();
        } else {
            // CENTER scales uniformly to fit and centres, for example a 1000x500 picture in a
            // 500x500 view becomes 500x250 at top 125.
            mMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(mMatrix);
    }

    /**
     * Centres the picture on an axis where it is smaller than the view, otherwise keeps its edges
     * from moving inside the view.
     */
    private void keepInside() {
        Drawable d = getDrawable();
        if (d != null) {
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            // Maps the picture's bounds through the current matrix to get its on-screen rectangle.
            mMatrix.mapRect(r);
            mMatrix.postTranslate(shift(r.left, r.right, getWidth()), shift(r.top, r.bottom, getHeight()));
        }
        setImageMatrix(mMatrix);
    }

    /**
     * Returns the translation for one axis, with size 500: a 300-wide picture at 0..300 gets (500
     * - 300) / 2 - 0 = 100, giving 100..400; at 50..850 it gets -50; at -100..700 it gets 0.
     */
    private static float shift(float start, float end, int size) {
        if (end - start <= size)
            return (size - (end - start)) / 2 - start;
        if (start > 0)
            return -start;
        if (end < size)
            return size - end;
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress below reflects this event.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLast.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging only while zoomed and not pinching; at 1x the picture already fits.
                if (!mScaleDetector.isInProgress() && mScale > MIN_SCALE) {
                    mMatrix.postTranslate(event.getX() - mLast.x, event.getY() - mLast.y);
                    keepInside();
                }
                // Updated even when no drag happens, so the next move's delta starts from here.
                mLast.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of two fingers lifts, the reference point moves to the finger that
                // stays, so the next drag does not jump.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                mLast.set(event.getX(keep), event.getY(keep));
                break;
            case MotionEvent.ACTION_UP:
                performClick();
                break;
            default:
                break;
        }
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(mScale > MIN_SCALE || mScaleDetector.isInProgress());
        // Consuming every event keeps the rest of each gesture coming to this view.
        return true;
    }
}
