package com.telsavik.telsavik.ui.flip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under the intro gallery: one dot a picture, the selected one drawn solid.
 */
public class GalleryNavigator extends View {

	private int size;
	private int position;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GalleryNavigator(Context context) {
		this(context, null);
	}

	public GalleryNavigator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSize(int size) {
		this.size = size;
		requestLayout();
		invalidate();
	}

	public void setPosition(int position) {
		this.position = position;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int width = (int) (size * 16 * density);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize((int) (16 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float density = getResources().getDisplayMetrics().density;
		float radius = 4 * density;
		for (int i = 0; i < size; i++) {
			paint.setColor(i == position ? Color.WHITE : Color.GRAY);
			canvas.drawCircle((i * 16 + 8) * density, getHeight() / 2f, radius, paint);
		}
	}
}
