/*
 * Clips the image to a circle during drawing. The path is kept in a field and rebuilt on every
 * draw from the current size. The canvas state is saved before the clip and restored after the
 * image is drawn.
 */
package com.zalbevo.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn inside a circle: the content is clipped to the largest circle centred in the
 * view. Used for avatars.
 */
public class SmlRoundedImageView extends ImageView {

    private final Path clipPath = new Path();

    public SmlRoundedImageView(Context context) {
        super(context);
    }

    public SmlRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmlRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // With no size yet there is no circle to clip to, so the image is drawn unclipped.
        if (w == 0 || h == 0) {
            super.onDraw(canvas);
            return;
        }
        clipPath.reset();
        // The radius is half the smaller side: a 100×60 view gets a circle of radius 30 centred at
        // (50, 30).
        clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        // Restoring to the saved count removes the clip, so anything drawn after this view is not
        // clipped.
        canvas.restoreToCount(save);
    }
}
