/*
 * Picasso action built with a null target, zero error resource and no fade whose complete and
 * error do nothing, so the request's outcome is ignored.
 */
package app.core;

import android.graphics.Bitmap;

import com.squareup.picasso.Action;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

public class PicassoTargetAction extends Action<Void> {
    public PicassoTargetAction(Picasso paramPicasso, Request paramRequest, int paramInt1, int paramInt2, Object paramObject, String paramString) {
        super(paramPicasso, null, paramRequest, paramInt1, paramInt2, 0, null, paramString, paramObject, false);
    }

    void complete(Bitmap paramBitmap, Picasso.LoadedFrom paramLoadedFrom) {
    }

    public void error() {
    }
}
