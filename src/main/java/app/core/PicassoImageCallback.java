/*
 * Picasso load callback that keeps a reference to the other-user image pager adapter; neither its
 * success hook nor its error hook takes any action.
 */
package app.core;

import com.squareup.picasso.Callback;
import com.telsavik.telsavik.SingleImagePagerOtheruserActivity;

public class PicassoImageCallback implements Callback {
    final SingleImagePagerOtheruserActivity.ImagePagerAdapter listener;

    public PicassoImageCallback(SingleImagePagerOtheruserActivity.ImagePagerAdapter imagePagerAdapter) {
        this.listener = imagePagerAdapter;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError() {
    }
}
