package app.core;

import com.squareup.picasso.Callback;
import com.telsavik.telsavik.ImagePagerOtheruserActivity;

/**
 * Picasso's answer for one page of the photo pager. The page shows the photo, or the placeholder
 * when it can't be read, either way; nothing else follows.
 */
public class PhotoLoadCallback implements Callback {
    final ImagePagerOtheruserActivity.PhotoPagerAdapter adapter;

    public PhotoLoadCallback(ImagePagerOtheruserActivity.PhotoPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError() {
    }
}
