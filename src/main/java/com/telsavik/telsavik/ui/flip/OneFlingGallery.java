/*
 * Limits a gallery fling to roughly one view width. Scroll deltas are summed from touch-down, and
 * the fling's horizontal speed is clipped so that, at a constant deceleration, it stops within the
 * width not yet scrolled.
 */
package com.telsavik.telsavik.ui.flip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Gallery;

public class OneFlingGallery extends Gallery {

	/**
	 * Signed sum of distanceX since the last onDown; only its magnitude is used.
	 */
	private float totalScrollDistance;
	/**
	 * Pixels per second squared, used as the constant deceleration of a fling.
	 */
	private float flingDeceleration;

	public OneFlingGallery(Context context) {
		this(context, null);
	}

	public OneFlingGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Gravity in inches/s^2, scaled to pixels by the screen dpi
		flingDeceleration = 386.0878F * (context.getResources().getDisplayMetrics().density * 160.0F)
				* ViewConfiguration.getScrollFriction();
	}

	public OneFlingGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		flingDeceleration = 386.0878F * (context.getResources().getDisplayMetrics().density * 160.0F)
				* ViewConfiguration.getScrollFriction();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// From v² = 2ad: a deceleration of 1000 with 400 px left caps the speed at sqrt(800000),
		// about 894 px/s.
		float distanceLeft = this.getWidth() - Math.abs(totalScrollDistance);
		// Cap the velocity so the fling travels at most the remaining width
		float freeVelocity = (float) Math.sqrt(flingDeceleration * distanceLeft * 2.0F);

		// The sign is kept, so flings in both directions are capped alike; velocityY passes
		// through unchanged.
		velocityX = (velocityX > 0 ? Math.min(velocityX, freeVelocity) : Math.max(velocityX, -freeVelocity));
		return super.onFling(e1, e2, velocityX, velocityY);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Each gesture starts a fresh scroll total
		totalScrollDistance = 0;
		return super.onDown(e);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		totalScrollDistance += distanceX;
		return super.onScroll(e1, e2, distanceX, distanceY);
	}
}
