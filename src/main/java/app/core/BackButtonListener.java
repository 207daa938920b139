package app.core;

import android.view.View;

import com.telsavik.telsavik.ImagePagerOtheruserActivity;

/**
 * Closes the photo pager.
 */
public class BackButtonListener implements View.OnClickListener {
    final ImagePagerOtheruserActivity activity;

    public BackButtonListener(ImagePagerOtheruserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
