/*
 * Handles the outcome of a remote call made with a bitmap; both outcomes first dismiss the
 * progress dialog if one was given. On success with a non-null bitmap, it saves the bitmap as PNG
 * to a path read from a static field of a reflectively loaded class, then shows it in the imgPhoto
 * view of the owner's root view. On failure it shows the msg_check_int toast.
 */
package app.core;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.Toast;

import com.telsavik.telsavik.R;

import java.lang.reflect.InvocationTargetException;

class ImageLoadCallback implements StatusCallback {
    final ImageShareListener owner;
    private final ProgressDialog progress;
    private final Bitmap bitmap;

    ImageLoadCallback(ImageShareListener o, ProgressDialog progressDialog, Bitmap bitmap) {
        this.owner = o;
        progress = progressDialog;
        this.bitmap = bitmap;
    }

    @Override
    public void onSuccess(String userId, String message, Object remoteValue) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        if(progress != null){
            progress.dismiss();
        }
        if(bitmap!=null) {
            // Saving comes before display, so a reflection failure throws one of the declared
            // checked exceptions and leaves the image view unchanged.
            AppUtils.saveBitmap(bitmap, (String)
                    ReflectiveLoader.loadClass("o.\u0269").getField("\u02bc").get(null),
                    Bitmap.CompressFormat.PNG);
            ImageView img = (ImageView) owner.owner.rootView.findViewById(R.id.imgPhoto);
            img.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onFailure(String userId, String message, Object remoteValue) {
        if(progress != null){
            progress.dismiss();
        }
        // The toast uses the owner's activity as context; the failure path does not touch the
        // bitmap.
        Toast.makeText(owner.owner.activity, R.string.msg_check_int,
                Toast.LENGTH_SHORT).show();
    }
}
