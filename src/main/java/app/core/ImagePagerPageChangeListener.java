package app.core;

import android.support.v4.view.ViewPager;

import com.telsavik.telsavik.ImagePagerOtheruserActivity;

/**
 * Keeps the photo pager's position, guid and "n / m" title in step with the selected page.
 */
public class ImagePagerPageChangeListener implements ViewPager.OnPageChangeListener {
    final ImagePagerOtheruserActivity activity;

    public ImagePagerPageChangeListener(ImagePagerOtheruserActivity activity) {
        this.activity = activity;
    }

    /** The title of page position (0-based) of count: "n / m", n counted from 1. */
    static String title(int position, int count) {
        return "    " + (position + 1) + " / " + count;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (activity.guids != null && !activity.guids.isEmpty()) {
            activity.currentTitle = activity.guids.get(position);
        }
        activity.currentIndex = position;
        activity.titleView.setText(title(position, activity.imagePaths.size()));
    }
}
