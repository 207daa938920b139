package app.core;

import android.graphics.Bitmap;

import com.squareup.picasso.Picasso;
import com.telsavik.telsavik.ImagePagerOtheruserActivity;

import java.io.File;

/**
 * After the user's photo was fetched: saves it over the local copy and redraws the pager's pages,
 * so a page showing that file shows the new photo.
 */
public class ResultDisplayRunnable implements Runnable {
    final ImagePagerOtheruserActivity.ImageDownloadTask task;

    public ResultDisplayRunnable(ImagePagerOtheruserActivity.ImageDownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ImagePagerOtheruserActivity activity = ImagePagerOtheruserActivity.ImageDownloadTask.getOwner(task);
        AppUtils.saveBitmap(task.bitmap, task.pendingPath, Bitmap.CompressFormat.PNG);
        Picasso.with(activity).invalidate(new File(task.pendingPath));
        if (activity.pagerAdapter != null) {
            activity.pagerAdapter.notifyDataSetChanged();
        }
    }
}
