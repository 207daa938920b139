/*
 * Scales an image down to fit a target box, rotates it by its EXIF orientation and writes it as
 * JPEG at quality 90. resizeImage drives the whole path: resolvePath turns the input URI into a
 * file path, a bounds-only decode reads the source size, calculateSampleSize picks a subsample
 * factor, and the sampled bitmap is drawn scaled onto a new canvas, then rotated and compressed.
 * The sourcePath field is overwritten at the start of each call and handed back through the
 * ResizeCallback, so concurrent calls on one instance share it.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Resize the image, rotate it by its EXIF orientation and save it as JPEG
 */
public class ImageResizer {

    private static final byte[] encodedBytes = {56, -12, 15, -69, -5, 3, -19, 19};
    private static int seed = 9;
    String tag = ImageResizer.class.getSimpleName();
    Context context;
    String sourcePath;


    public ImageResizer(Context context) {
        this.context = context;
    }

    /**
     * Returns outImagePath; the callback receives this call's sourcePath after compression has
     * been attempted.
     */
    public String resizeImage(String inImagePath, String sourcePath, String outImagePath, float outHeight,
        float outWidth, ResizeCallback resizeCallback) throws Throwable {
        this.sourcePath = sourcePath;
        String originalPath = resolvePath(inImagePath);
        Bitmap realImage = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();

        // With inJustDecodeBounds set, decoding only fills opts.outWidth and opts.outHeight with
        // the source size and loads no pixels.
        opts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(originalPath, opts);

        // get dimensions
        int newHeight = opts.outHeight;
        int newWidth = opts.outWidth;

        // determine the correct aspect ratio
        float oldRatio = (float) newWidth / newHeight;
        float newRatio = outWidth / outHeight;
        // The source shrinks only when it exceeds the box in either dimension, keeping its aspect
        // ratio; a smaller source keeps its size and is never enlarged. Example: 4000x3000 (ratio
        // 1.33) into 1000x1000 (ratio 1) takes the wider branch, so height becomes (int)(3000 *
        // 1000/4000) = 750 and width 1000.
        if (newHeight > outHeight || newWidth > outWidth) {
            // A source narrower than the box is limited by height: width scales by
            // outHeight/newHeight and height becomes outHeight.
            if (oldRatio < newRatio) {
                newWidth = (int) (newWidth * (outHeight / newHeight));
                newHeight = (int) outHeight;
            } else if (oldRatio > newRatio) {
                newHeight = (int) (newHeight * (outWidth / newWidth));
                newWidth = (int) outWidth;
            } else {
                // Equal ratios make the result fill the box exactly.
                newHeight = (int) outHeight;
                newWidth = (int) outWidth;
            }
        }

        // get the correct INSAMPLESIZE
        opts.inSampleSize = calculateSampleSize(opts, newWidth, newHeight);

        // load the sampled bitmap
        opts.inJustDecodeBounds = false;
        // inTempStorage gives the decoder a 16 * 1024 = 16,384 byte scratch buffer.
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inTempStorage = new byte[16 * 1024];
        try {
            // This decode loads pixels subsampled by inSampleSize and rewrites opts.outWidth and
            // opts.outHeight to the sampled size, which the scale ratios below use.
            bitmap = BitmapFactory.decodeFile(originalPath, opts);
        } catch (OutOfMemoryError exception) {
        }

        try {
            // The target is created at the fitted size in ARGB_8888, four bytes per pixel, so
            // 1000x750 needs 3,000,000 bytes.
            realImage =
                Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
        }

        // Ratios map the sampled bitmap onto the target: 4000x3000 sampled by 4 decodes to
        // 1000x750, so fitting it to 1000x750 gives ratios of 1.
        float ratioX = (float) newWidth / opts.outWidth;
        float ratioY = (float) newHeight / opts.outHeight;
        float middleX = newWidth / 2.0f;
        float middleY = newHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        // Scaling about the canvas centre, with the bitmap drawn centred on that same point, makes
        // the scaled image cover the target exactly.
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(realImage);
        canvas.setMatrix(scaleMatrix);
        // FILTER_BITMAP_FLAG smooths the image when the matrix scales it.
        canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2, middleY - bitmap.getHeight() / 2,
            new Paint(Paint.FILTER_BITMAP_FLAG));

        //Check the image orientation and rotate it
        ExifInterface exif;
        try {
            exif = new ExifInterface(originalPath);
            // A missing orientation tag reads as 0, which, like any value other than 6, 3 or 8,
            // leaves the matrix as identity.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

            Matrix matrix = new Matrix();
            // EXIF orientations 6, 3 and 8 mean the stored image must turn 90, 180 and 270 degrees
            // clockwise to display upright.
            if (orientation == 6) {
                matrix.postRotate(90);
            } else if (orientation == 3) {
                matrix.postRotate(180);
            } else if (orientation == 8) {
                matrix.postRotate(270);
            }
            // The rotated copy swaps width and height for 90 or 270 degrees, so 1000x750 becomes
            // 750x1000; an IOException while reading EXIF skips rotation and keeps the scaled
            // image.
            realImage =
                Bitmap.createBitmap(realImage, 0, 0, realImage.getWidth(), realImage.getHeight(),
                    matrix, true); // rotating bitmap
        } catch (IOException e1) {
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outImagePath);
            // Quality 90 is on the JPEG scale of 0 to 100.
            realImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (FileNotFoundException e) {
        }
        resizeCallback.onResult(this.sourcePath);
        return outImagePath;
    }

    //Get the right INSAMPLESIZE
    public int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Reads the source size left in options by the bounds-only decode and returns a factor of
        // at least 1.
        final int imgHeight = options.outHeight;
        final int imgWidth = options.outWidth;
        int inSampleSize = 1;

        // Taking the smaller of the two rounded ratios subsamples less, so neither dimension falls
        // far below its requested size.
        if (imgHeight > reqHeight || imgWidth > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) imgHeight / (float) reqHeight);
            final int widthRatio = Math.round((float) imgWidth / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        // Anything more than 2x the requested pixels we'll sample down further
        final float totalPixels = imgWidth * imgHeight;
        final float maxTotalPixels = reqWidth * reqHeight * 2;
        // The factor then grows until the decoded pixel count is at most twice the requested
        // count. Example: 4000x3000 to 1000x750 gives ratios 4 and 4, and 12,000,000 / 16 =
        // 750,000 is within 1,500,000, so 4 is returned.
        while (totalPixels / (inSampleSize * inSampleSize) > maxTotalPixels) {
            inSampleSize++;
        }
        return inSampleSize;
    }

    /**
     * Queries the content resolver for the URI; with no cursor the URI's path part is used,
     * otherwise the first row's value in the column named by decodeString.
     */
    private String resolvePath(String path) {
        Uri uri = Uri.parse(path);
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        } else {
            // The cursor is moved to the first row before reading and closed once the value is
            // taken.
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(decodeString(0, -1, 0).intern());
            String resolved = cursor.getString(columnIndex);
            cursor.close();
            return resolved;
        }
    }

    // Decodes an obfuscated string from encodedBytes
    private static String decodeString(int lengthSeed, int offset, int valueSeed) {
        // Builds lengthSeed*2+5 bytes; each byte after the first is the previous byte minus the
        // next encodedBytes entry, starting at index offset+5.
        int length = lengthSeed * 2 + 5;
        int index = 0;
        int value = 95 - valueSeed * 4;
        int position = offset + 4;
        byte[] source = encodedBytes;
        byte[] into = new byte[length];
        int last = length - 1;
        if (source == null) {
            value = position + -value;
        }
        while (true) {
            into[index] = (byte) value;
            if (index == last) {
                // new String(bytes, 0) turns each byte into a char with a zero high byte.
                return new String(into, 0);
            }
            position++;
            index++;
            value += -source[position];
        }
    }
}
