package app.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

/**
 * The photo menu of the profile settings: 0 picks a picture from the gallery (result 11), 1 takes
 * one with the camera into the capture path (result 12); ActivityHost.onActivityResult goes on.
 */
class ImageChoiceListener implements DialogInterface.OnClickListener {
    final ActivityHost owner;

    ImageChoiceListener(ActivityHost owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            if (which == 0) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                owner.startActivityForResult(intent, 11);
            } else if (which == 1) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File((String) ReflectiveLoader.loadClass("o.\u0269").getField("\u141d").get(null))));
                owner.startActivityForResult(intent, 12);
            }
        } catch (Exception e) {
            Log.e("ImageChoiceListener", "Could not start the photo chooser", e);
        }
    }
}
