package app.core;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.location.Location;
import android.media.ExifInterface;
import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Static helpers for HTTP, bitmaps, files, locations and ids. The synchronized methods share the
 * class lock, so they never run at the same time as each other.
 */
public class AppUtils {
	
	/**
	 * Gets a shared HttpClient.
	 * @param context Android context.
	 * @param connectTimeout The number of milliseconds until the connection times out.
	 * @param socketTimeout The socket timeout in milliseconds.
	 * @return HttpClient instance.
	 */
	public static synchronized HttpClient getHttpClient(Context context, int connectTimeout, int socketTimeout) {

		// Only the first call builds the client. Later calls return it and ignore their context
		// and timeout arguments.
		if (sharedClient != null) return sharedClient;

		// A null context gives a null session cache, and that null is passed on to the TLS
		// factory.
		SSLSessionCache sessionCache = context == null ? null : new SSLSessionCache(context);

		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "utf-8");
		HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
		HttpConnectionParams.setSoTimeout(params, socketTimeout);
		// Turns off Expect: 100-continue, so a POST sends its body without waiting for an interim
		// reply.
		params.setBooleanParameter("http.protocol.expect-continue", false);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Plain-socket scheme on port 80. Its name is built by decodeText from the byte table.
		schemeRegistry.register(new Scheme(decodeText(37, encodedText[23] + 1, encodedText[23] + 1), PlainSocketFactory.getSocketFactory(), 80));

		// The TLS scheme on port 443 reuses the socket timeout and the session cache.
		SSLSocketFactory factory = SSLCertificateSocketFactory.getHttpSocketFactory(socketTimeout, sessionCache);
		factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		schemeRegistry.register(new Scheme(decodeText(37, 16, -encodedText[23]), factory, 443));

		// The thread-safe manager lets the single shared client serve requests from several
		// threads.
		ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
		sharedClient = new DefaultHttpClient(manager, params);

		return sharedClient;
	}

	/**
	 * Read by decodeText, and single entries are also passed as its arguments. Changing any byte
	 * can alter several decoded strings.
	 */
	private static final byte[] encodedText = new byte[] {
			108, -12, 80, -83, -10, 2, 6, -42, 3, 2, 11, 4, -15, 13, -4, 3, -3, 5, -17, 21, -10, 2, 6, -1, 11, -19, 23, 53, -60,
			13, -11, 9, 59, -35, -31, 4, 11, -3, 9
	};

	private static int seed = 129;

	/**
	 * Only getHttpClient assigns this. Setting it to null makes the next call build a new client.
	 */
	public static HttpClient sharedClient = null;

	/**
	 * Post to a URL with standard form parameters.
	 * @param context Android application context.
	 * @param url URL to post to.
	 * @param parameters Parameters to post.
	 * @return Response as a string.
	 */
	public static String postForm(Context context, String url, List<NameValuePair> parameters) {
		try {
			// The 15000 ms timeouts only take effect if this call is the one that creates the
			// shared client.
			HttpClient client = getHttpClient(context, 15000, 15000);
			HttpPost post = new HttpPost(HostSetting.rewrite(url));

			HttpResponse response = null;
			String responseString = "";
			InputStream responseStream = null;

			try {
				// UTF-8 support is guaranteed by the Java platform, so this catch is not expected
				// to run.
				post.setEntity(new UrlEncodedFormEntity(parameters, "utf-8"));
			}
			catch (UnsupportedEncodingException e) {}

			post.addHeader(decodeText(encodedText[23] + 1, encodedText[8], encodedText[6]), "close");

			try {
				// Protocol and I/O errors propagate to the caller.
				response = client.execute(post);
			}
			catch (ClientProtocolException ex1) {
				throw ex1;
			}
			catch (IOException ex) {
				throw ex;
			}

			if (response != null) {
				try {
					responseStream = response.getEntity().getContent();
				}
				catch (IllegalStateException ex1) {
					throw ex1;
				}
				catch (IOException ex2) {
					throw ex2;
				}

				responseString = AppUtils.readText(responseStream, "utf-8");
			}

			return responseString;
		}
		catch (Throwable t) {
			// Rethrows the original throwable unchanged. Callers can therefore receive an
			// IOException that this method does not declare.
			throw sneakyThrow(t);
		}
	}

	/**
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is erased, so the checked throwable escapes unchecked. The RuntimeException return
		// type only lets callers write throw.
		throw (T) thrown;
	}

	/**
	 * Reads an InputStream and returns its text content.
	 * @param is InputStream to read.
	 * @param encoding Text encoding (i.e. "ascii", "utf-8").
	 * @return The text content, one newline after each line.
	 */
	public static String readText(InputStream is, String encoding) {
		// Each line gets a trailing newline: "a\r\nb" comes back as "a\nb\n". A read error returns
		// "".
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader input = new BufferedReader(new InputStreamReader(is, encoding));
			String line = null;
			while ((line = input.readLine()) != null) {
				sb.append(line + "\n");
			}
		}
		catch (IOException ex) {
			return "";
		}
		finally {
			try {
				// Runs in finally, so the stream is closed even after a read error.
				is.close();
			}
			catch (IOException ex) {
			}
		}
		return sb.toString();
	}

	/**
	 * Gets the path to a Uri.
	 * @param activity The activity used for the query.
	 * @param uri The Uri to query.
	 * @return The path to the Uri, or an empty string if none was found.
	 * @throws ClassNotFoundException If the projection element type cannot be loaded.
	 */
	public static String getPathFromUri(Activity activity, Uri uri) throws ClassNotFoundException {
		String path = "";
		// One-element projection array. The cast to String[] fails unless the decoded class name
		// names String.
		String[] projection = (String[]) Array.newInstance(Class.forName(decodeText(encodedText.length, encodedText[19] - 1, -encodedText[1])), 1);
		projection[0] = decodeText(28, -encodedText[1], -encodedText[23]);
		// The activity manages this cursor, so it is not closed here.
		Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			// An absent column throws IllegalArgumentException. A null or empty cursor leaves the
			// empty string.
			path = cursor.getString(cursor.getColumnIndexOrThrow(decodeText(28, -encodedText[1], -encodedText[23])));
		}
		return path;
	}

	/**
	 * Maps the EXIF orientation to 90, 180 or 270. Unreadable files, a missing tag and any other
	 * orientation, including flipped ones, give 0.
	 */
	public static synchronized int getExifRotation(String path) {
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(path);
		}
		catch (IOException ex) {
		}

		if (exif != null) {
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			if (orientation != -1) {
				switch(orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						return 90;
					case ExifInterface.ORIENTATION_ROTATE_180:
						return 180;
					case ExifInterface.ORIENTATION_ROTATE_270:
						return 270;
				}
			}
		}
		return 0;
	}

	/**
	 * Rotates a bitmap.
	 * @param bitmap The bitmap to rotate.
	 * @param rotation The amount to rotate the bitmap.
	 * @return The rotated bitmap.
	 */
	public static synchronized Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
		// Rotates about the centre. A zero rotation or a null bitmap returns the input as it is.
		if (rotation != 0 && bitmap != null) {
			Matrix matrix = new Matrix();
			matrix.setRotate(rotation, ((float) bitmap.getWidth()) / 2, ((float) bitmap.getHeight()) / 2);
			// On OutOfMemoryError the unrotated input is returned.
			try {
				Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				// createBitmap may hand back the source itself. The source is recycled only when a
				// new bitmap was made, so callers must not reuse the bitmap they passed in.
				if (bitmap != newBitmap) {
					bitmap.recycle();
					bitmap = newBitmap;
				}
			}
			catch (OutOfMemoryError ex) {}
		}
		return bitmap;
	}

	/**
	 * Gets a sampled bitmap, considering EXIF rotation.
	 * @param path Path to the image file.
	 * @param targetSize Desired square dimensions, in pixels.
	 * @return The sampled bitmap.
	 */
	public static synchronized Bitmap decodeSampledBitmap(String path, int targetSize) {
		if (path == null) return null;
		try {
			File file = new File(path);
			if (file.exists()) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// This first pass reads only the dimensions into opts and allocates no pixels.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opts);
				// Subsamples only when the pixel count reaches targetSize squared. The scale is
				// the power of two nearest, on a log scale, to longest side / targetSize. For a
				// target of 1000, a 2000 px side gives 2 and a 3000 px side gives log2(3) = 1.58,
				// rounded to 2, so 4. That makes the result 750 px, below the target.
				if (targetSize > 0 && (opts.outHeight * opts.outWidth) >= (targetSize * targetSize)) {
					int scale = (int)Math.pow(2, (int)Math.round(Math.log(targetSize /
							(double)Math.max(opts.outHeight, opts.outWidth)) / Math.log(0.5)));
					opts.inSampleSize = scale;
				}
				// The second pass decodes the pixels with the chosen sample size.
				opts.inJustDecodeBounds = false;
				opts.inPurgeable = true;
				opts.inDither = true;
				Bitmap newBitmap = BitmapFactory.decodeFile(path, opts);
				// Rotation comes after sampling, so 90 and 270 swap the result's width and height.
				newBitmap = AppUtils.rotateBitmap(newBitmap, AppUtils.getExifRotation(path));
				return newBitmap;
			}
			else {
				return null;
			}
		}
		catch (OutOfMemoryError ex) {
			// Running out of memory while decoding or rotating yields null.
			return null;
		}
	}

	/**
	 * Crops a bitmap to a square image.
	 * @param bitmap The bitmap to crop.
	 * @return The cropped image.
	 */
	public static Bitmap cropToSquare(Bitmap bitmap) {
		if (bitmap == null) return null;
		
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
				
		// Centre crop to the shorter side. For 640x480 this gives a 480 square starting at x=80,
		// y=0.
		int length = width < height ? width : height;
		int x = (width - length) / 2;
		int y = (height - length) / 2;
		Bitmap newBitmap = Bitmap.createBitmap(bitmap, x, y, length, length, null, true);
		return newBitmap;
	}
	
	/**
	 * Scales a bitmap to the specified width.
	 * @param bitmap Bitmap to scale.
	 * @param width Width to scale to.
	 * @param recycle Whether the source bitmap should be recycled.
	 * @return The scaled bitmap.
	 */
	public static final Bitmap scaleToWidth(Bitmap bitmap, int width, boolean recycle) {
		try {
			int oldWidth = bitmap.getWidth();
			int oldHeight = bitmap.getHeight();
			// Never upscales. A bitmap at or below the width is returned unrecycled, whatever the
			// recycle flag says.
			if (oldWidth <= width) {
				return bitmap;
			}
			float newWidth = (float)width;
			// Height follows the aspect ratio. For 1000x500 to width 400, the aspect is 2 and the
			// height 200, so both scale factors are 0.4.
			float aspect = (float)oldWidth / (float)oldHeight;
			float scaleWidth = newWidth;
			float scaleHeight = scaleWidth / aspect;
			scaleHeight = scaleHeight / (float)oldHeight;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth / (float)oldWidth, scaleHeight);
			Bitmap newImage = Bitmap.createBitmap(bitmap, 0, 0, oldWidth, oldHeight, matrix, true);
			if (recycle && newImage != bitmap) {
				bitmap.recycle();
			}
			return newImage;
		}
		catch (Throwable e) {
			// Any failure, including a null bitmap or running out of memory, returns null.
			return null;
		}
	}

	/**
	 * Scales a bitmap to the specified height.
	 * @param bitmap Bitmap to scale.
	 * @param height Height to scale to.
	 * @param recycle Whether the source bitmap should be recycled.
	 * @return The scaled bitmap.
	 */
	public static final Bitmap scaleToHeight(Bitmap bitmap, int height, boolean recycle) {
		try {
			int oldWidth = bitmap.getWidth();
			int oldHeight = bitmap.getHeight();
			// Never upscales. For 500x1000 to height 400, the aspect is 2 and the width 200, so
			// both scale factors are 0.4.
			if (oldHeight <= height) {
				return bitmap;
			}
			float newHeight = (float)height;
			float aspect = (float)oldHeight / (float)oldWidth;
			float scaleHeight = newHeight;
			float scaleWidth = scaleHeight / aspect;
			scaleWidth = scaleWidth / (float)oldWidth;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight / (float)oldHeight);
			Bitmap newImage = Bitmap.createBitmap(bitmap, 0, 0, oldWidth, oldHeight, matrix, true);
			if (recycle && newImage != bitmap) {
				bitmap.recycle();
			}
			return newImage;
		}
		catch (Throwable e) {
			// Any failure, including a null bitmap or running out of memory, returns null.
			return null;
		}
	}

	/**
	 * Crops a bitmap to a circle image.
	 * @param bitmap The bitmap to crop
	 * @return The cropped image.
	 */
    public static Bitmap toCircle(Bitmap bitmap) {
        // ARGB_8888 keeps an alpha channel, so the area outside the circle can stay transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        int color = -12434878;
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        // Clears every pixel to fully transparent before the mask is drawn.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The radius is half the width, so for a 200x100 bitmap the circle reaches past the top
        // and bottom edges.
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth()/2, paint);
        // SRC_IN keeps source pixels only where the circle was drawn, so the mask colour itself
        // never shows.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }
	
	/**
	 * Saves a bitmap to file.
	 * @param bitmap The bitmap to save.
	 * @param clipPath Path of the file to write.
	 * @param compressFormat The compression format.
	 * @return The absolute path of the file, or null on failure.
	 */
	public static String saveBitmap(Bitmap bitmap, String clipPath, Bitmap.CompressFormat compressFormat) {
		// A null bitmap throws NullPointerException here, before the file is opened.
		bitmap.getWidth();
		
		File image = new File(clipPath);
		
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(image);
			// Quality 100. Lossless formats such as PNG ignore the quality argument.
			bitmap.compress(compressFormat, 100, fos);
			fos.close();
		}
		catch (Exception ex) {
			// An exception while opening or compressing returns null.
			return null;
		}
		finally {
			if (fos != null) {
				try {
					fos.close();
				}
				catch (IOException ex) {
				}
			}
		}
		
		return image.getAbsolutePath();
	}

	/**
	 * Determines whether one location reading is better than the current location fix.
	 * @param location  The new Location that you want to evaluate
	 * @param currentBestLocation  The current Location fix, to which you want to compare the new one
	 * @return Whether the new location is better.
	 */
	public static boolean isBetterLocation (Location location, Location currentBestLocation) {
		// Once a current fix exists, location must be non-null.
		if (currentBestLocation == null) {
			// A new location is always better than no location
			return true;
		}

		// Check whether the new location fix is newer or older
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		// Two minutes is 120000 ms. Fixes further apart than this are decided on time alone.
		boolean isSignificantlyNewer = timeDelta > 1000 * 60 * 2;
		boolean isSignificantlyOlder = timeDelta < - 1000 * 60 * 2;
		boolean isNewer = timeDelta > 0;

		// If it's been more than two minutes since the current location, use the new location
		if (isSignificantlyNewer) {
			return true;
			// If the new location is more than two minutes older, it must be worse
		}
		else if (isSignificantlyOlder) {
			return false;
		}

		// Check whether the new location fix is more or less accurate
		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		// A newer fix from the same provider can be up to 200 m less accurate and still be
		// preferred.
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		// Check if the old and new location are from the same provider
		boolean isFromSameProvider = stringsEqual(location.getProvider(), currentBestLocation.getProvider());

		// Determine location quality using a combination of timeliness and accuracy
		if (isMoreAccurate) {
			return true;
		} else if (isNewer && !isLessAccurate) {
			return true;
		} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
			return true;
		}
		return false;
	}

	/**
	 * Check if strings are equal, including null cases.
	 * @param first The first string.
	 * @param second The second string.
	 * @return true if both strings are null, false if only the first string is null, or true only if both strings are equivalent.
	 */
	private static boolean stringsEqual(String first, String second) {
		if (first == null) {
			return second == null ? true : false;
		}
		else {
			return first.equals(second);
		}
	}

	/**
	 * Generates a random UUID.
	 * @return The UUID.
	 */
	public static String randomUuid() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Generates a shortened random UUID.
	 * @return The shortened UUID.
	 */
	public static String shortUuid() {
		// First 12 characters of the canonical form, so 8 hex digits, a hyphen, then 3 more hex
		// digits.
		return UUID.randomUUID().toString().substring(0, 12);
	}

	/**
	 * Returns len decimal digits, leading zeros allowed. A len of zero or less gives an empty
	 * string.
	 */
	public static String randomDigits(int len){
		StringBuilder sb = new StringBuilder();
		Random r = new Random();
		for(int i=0;i<len;i++){
			sb.append(r.nextInt(10));
		}
		return sb.toString();
	}

	/**
	 * Reads the contents of a stream as UTF-8 text.
	 * @param in The stream to read.
	 * @return The stream contents as a string.
	 */
	public static String readAll(InputStream in) {
		// Errors, including OutOfMemoryError, return "".
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
		}
		catch (OutOfMemoryError ex) {
			return "";
		}
		catch (Exception ex){
			return "";
		}
		finally {
			try {
				in.close();
			}
			catch (Exception ex) {
			}
		}
		return sb.toString();	
	}

	/**
	 * Deletes a file.
	 * @param path The file to delete.
	 * @return Whether the file was deleted successfully.
	 */
	public static boolean deleteFile(String path) {
		// Returns false if the file is absent, is a non-empty directory, or cannot be deleted. A
		// null path throws.
		File file = new File(path);
		return file.delete();
	}

	/**
	 * Decodes a string from the encoded byte table.
	 */
	private static String decodeText (int base, int start, int length) {
		// The output has length+4 bytes. The first is base+67 cut to a byte. Each later byte is
		// the previous one minus table[i] plus 2, with i starting at start+4. start+length+6 must
		// stay below the table length, and length must be at least -3.
		int i = start + 4;
		int n = length + 4;
		int s = (byte)(base + 67);
		byte[] array = encodedText;
		byte[] data = new byte[n];
		byte[] buffer = data;
		int offset = 0;
		int index = n - 1;

		if (array == null) {
			s = i + -index + 2;
			i++;
		}

		// Loop through characters
		while (true) {
			buffer[offset] = (byte)s;
			if (offset == index) break;
			offset++;
			s = s + -array[i++] + 2;
		}

		// The hibyte constructor makes each char the byte's unsigned value with a zero high byte.
		// The result is interned.
		return new String(data, 0).intern();
	}
}
