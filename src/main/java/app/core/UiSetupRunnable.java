package app.core;

import com.telsavik.telsavik.ImagePagerOtheruserActivity;

/**
 * Sets the photo pager up: an adapter over the activity's paths, the page it starts on, and the
 * "n / m" title for that page.
 */
public class UiSetupRunnable implements Runnable {
    final ImagePagerOtheruserActivity activity;

    public UiSetupRunnable(ImagePagerOtheruserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.pagerAdapter = activity.new PhotoPagerAdapter(activity.imagePaths);
        activity.pager.setAdapter(activity.pagerAdapter);
        activity.pager.setCurrentItem(activity.position);
        activity.currentIndex = activity.position;
        if (activity.imagePaths != null && !activity.imagePaths.isEmpty()) {
            activity.titleView.setText(ImagePagerPageChangeListener.title(activity.position, activity.imagePaths.size()));
        }
    }
}
