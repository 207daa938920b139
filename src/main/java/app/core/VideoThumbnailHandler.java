package app.core;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

/** Lets Picasso load "video:&lt;path&gt;" as the thumbnail of the video file at that path. */
public class VideoThumbnailHandler extends RequestHandler {
    public String schemeName = "video";

    @Override
    public boolean canHandleRequest(Request data) {
        return schemeName.equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(request.uri.getSchemeSpecificPart(),
                MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            throw new IOException("no thumbnail");
        }
        return new Result(bitmap, Picasso.LoadedFrom.DISK);
    }
}
