package com.galnelia.persiancalendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView
{
	private final GestureDetector mGestureDetector;

	View.OnTouchListener mGestureListener;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Create a new gesture detector for use when touch events occur
		mGestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
						// Return true if we scroll vertically more than horizontally
						return Math.abs(dy) > Math.abs(dx);
					}
				});

		setFadingEdgeLength(0);
	}

	/**
	 * Takes over the touch stream only when ScrollView would intercept and the detector sees a
	 * mostly vertical scroll. Horizontal drags stay with the child views.
	 */
	@Override public boolean onInterceptTouchEvent(MotionEvent event) {
		return super.onInterceptTouchEvent(event) && mGestureDetector.onTouchEvent(event);
	}

}
