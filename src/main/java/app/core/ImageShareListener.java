/*
 * Reacts to a finished resize by reloading the image at a path kept in a static field read by
 * reflection, saving it back as PNG, and uploading it. The upload runs as a MultipartUploadTask.
 * Its ImageLoadCallback receives this listener, a waiting dialog and a circular copy of the
 * bitmap. Nothing happens when the bitmap cannot be decoded.
 */
package app.core;

import android.app.ProgressDialog;
import android.graphics.Bitmap;

import com.telsavik.telsavik.MainActivity;

import java.lang.reflect.InvocationTargetException;

class ImageShareListener implements ResizeCallback{
    // Encoded data for the obfuscated upload parameter
    private static final byte[] ENCODED = {76, -11, 85, -63, -10, 2, 6, -1, 59, 13, 2, -73, 27, -11, 9, -6, 2, 14, -3, 9,
            -17, 72, -51, -10, 4, 64, -48, -15, 0, 13, 4, 0, -11, 70, 5, -21, 25, -36, 14, -2, 8, 26};
    private static int seed = 134;
    final ActivityHost owner;
    ImageShareListener(ActivityHost owner) {
        this.owner=owner;
    }
    @Override
    public void onResult(String result) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        // The result argument is never read; the same reflective field supplies the path here, the
        // save target and the first task argument.
        Bitmap bm = AppUtils.decodeSampledBitmap((String) ReflectiveLoader.loadClass("o.\u0269").getField("\u02bb").get(null), 0);
        if(bm!=null) {
            final Bitmap lbm = AppUtils.toCircle(bm);
            // The uncropped bitmap is written back to its own path as PNG, while the circular copy
            // is passed only to the callback.
            AppUtils.saveBitmap(bm, (String) ReflectiveLoader.loadClass("o.\u0269").getField("\u02bb").get(null), Bitmap.CompressFormat.PNG);
            final ProgressDialog progress = ProgressDialog.show(owner.activity, "", owner.getString(com.telsavik.telsavik.R.string.msg_waiting));
            MultipartUploadTask task = new MultipartUploadTask(null, null, null, new ImageLoadCallback(ImageShareListener.this,progress,lbm));
            String url = (String) ReflectiveLoader.loadClass("o.\u0269").getField("\u02bb").get(null);
            // The filename joins userId twice and sessionKey with underscores, so userId 7 and
            // sessionKey abc give 7_7_abc, and the header ends in CRLF.
            task.execute(url, decode(ENCODED[28],ENCODED[28],ENCODED[28]).intern(), String.format("Content-Disposition: form-data; name=\"userfile\"; filename=\"%s_%s_%s\"\r\n", String.valueOf(MainActivity.userId), String.valueOf(MainActivity.userId), String.valueOf(MainActivity.sessionKey)));
        }
    }

    // Decodes an obfuscated string from ENCODED
    private static String decode(int lengthArg, int valueArg, int offsetArg) {
        // Yields 39 - 2*lengthArg chars (39 for lengthArg 0). The first is 104 - 4*valueArg, and
        // each later one is the previous minus the next ENCODED byte plus 2, reading from index 4
        // - 2*offsetArg because pos is raised before each step.
        int pos = 3 - offsetArg * 2;
        int index = 0;
        int value = 104 - valueArg * 4;
        int length = 39 - lengthArg * 2;
        byte[] data = ENCODED;
        byte[] out = new byte[length];
        int last = length - 1;
        if (data == null) {
            value = value + -last + 2;
        }
        while (true) {
            pos++;
            out[index] = (byte) value;
            if (index == last) {
                return new String(out, 0);
            }
            index++;
            value = value + -data[pos] + 2;
        }
    }
}
