package com.telsavik.telsavik.ui.tab;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Strip of tab titles over a ViewPager: one title a page, spread evenly; a click selects the page
 * and the selected page's title is shown highlighted.
 */
public class SmartTabLayout extends HorizontalScrollView {

	private final LinearLayout tabStrip;
	private ViewPager viewPager;

	public SmartTabLayout(Context context) {
		this(context, null);
	}

	public SmartTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		tabStrip = new LinearLayout(context);
		addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		tabStrip.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextColor(Color.WHITE);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SmartTabLayout.this.viewPager.setCurrentItem(position);
				}
			});
			tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		select(viewPager.getCurrentItem());
	}

	private void select(int position) {
		for (int i = 0; i < tabStrip.getChildCount(); i++) {
			tabStrip.getChildAt(i).setSelected(i == position);
			((TextView) tabStrip.getChildAt(i)).setTextColor(i == position ? Color.WHITE : Color.LTGRAY);
			tabStrip.getChildAt(i).setBackgroundColor(i == position ? 0x33FFFFFF : Color.TRANSPARENT);
		}
	}
}
