package com.telsavik.telsavik.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Small round counter on a list row (unread messages, "!" for a request).
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		this(context, null);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		GradientDrawable background = new GradientDrawable();
		background.setCornerRadius(50 * getResources().getDisplayMetrics().density);
		background.setColor(Color.RED);
		setBackground(background);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		int pad = (int) (5 * getResources().getDisplayMetrics().density);
		setPadding(pad, 0, pad, 0);
	}
}
