package app.core;

import android.os.AsyncTask;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Uploads a file as multipart form data in the background and reports to the callback from
 * onPostExecute. key, label and payload pass through unchanged.
 */
public class MultipartUploadTask extends AsyncTask<Object, Void, String> {

	String taskName = MultipartUploadTask.class.getSimpleName();
	StatusCallback callback;
	String key = "";
	String label = "";
	Object payload;
	boolean failed;
	String responseBody;

	@Override
	protected String doInBackground(Object... params) {
		return uploadFile(params);
	}

	@Override
	protected void onPostExecute(String result) {
		handleResponse(result);
	}

	public MultipartUploadTask(String chatKey, String chatName, Object payload, StatusCallback callback2) {
		this.callback = callback2;
		this.key = chatKey;
		this.label = chatName;
		this.payload = payload;
	}

	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * The params must be three strings: file path, endpoint URL and a preformatted part header.
	 * Any exception marks the task failed.
	 */
	protected String uploadFile(Object... data) {
		try {
			String resourceId = (String) data[0];
			String apiEndpoint = (String) data[1];
			String filename = (String) data[2];
			int maxBufferSize = 1024;
			final String twoHyphens = "--";
			final String boundary = "*****";
			final String lineEnd = "\r\n";

			FileInputStream fileInputStream = new FileInputStream(new File(resourceId));
			URL url = new URL(HostSetting.rewrite(apiEndpoint));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			int bufferSize = maxBufferSize;
			// Chunked streaming in 1024-byte chunks avoids buffering the whole body and needs no
			// Content-Length.
			conn.setChunkedStreamingMode(bufferSize);
			conn.setRequestMethod("POST");
			conn.setRequestProperty(decodeKey(0, 1, 19).intern(), "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes(filename);
			dos.writeBytes(lineEnd);

			// The buffer is allocated once, sized from the first available(), and is at most 1024
			// bytes. An empty file reads 0 bytes and skips the loop.
			int bytesAvailable = fileInputStream.available();
			int bufferSize2 = Math.min(bytesAvailable, maxBufferSize);
			int bytesRead = 0;
			byte[] buffer = new byte[bufferSize2];
			bytesRead = fileInputStream.read(buffer, 0, bufferSize2);
			int totalBytes = 0;

			while (bytesRead > 0)
			{
				try
				{
					try
					{
						dos.write(buffer, 0, bufferSize2);
					}
					catch (OutOfMemoryError ex)
					{
						//tolerate
					}

					bytesAvailable = fileInputStream.available();
					bufferSize2 = Math.min(bytesAvailable, maxBufferSize);
					bytesRead = fileInputStream.read(buffer, 0, bufferSize2);
					totalBytes += Integer.parseInt(String.valueOf(bytesRead));
				}
				catch (Exception ex)
				{
					failed = true;
					break;
				}
			}

			dos.writeBytes(lineEnd);
			dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			// The response is read before the streams are closed. If this throws, the closing
			// calls are skipped.
			responseBody = AppUtils.readAll(conn.getInputStream());

			fileInputStream.close();
			dos.flush();
			dos.close();

		} catch (Exception ex) {
			failed = true;
		}

		return responseBody;
	}

	/**
	 * A failure flagged in the background takes precedence. A null or non-JSON result ends in the
	 * catch and is reported as a failure. If the status field is absent, neither callback fires.
	 */
	protected void handleResponse(String result) {
		super.onPostExecute(result);

		if (failed) {
			callback.onFailure(key, label, payload);
			return;
		}

		try {
			JSONObject obj = new JSONObject(result);

			if (obj != null) {
				if (obj.has(decodeKey(7, 0, 59).intern())) {
					String status = obj.getString(decodeKey(7, 0, 59).intern());

					if (status.equals(decodeKey(9, 1, 0).intern())) {
						callback.onFailure(key, label, payload);
					}
					else {
						callback.onSuccess(key, label, payload);
					}
				}
			}
		} catch (Exception ex) {
			callback.onFailure(key, label, payload);
		}
	}

	private static byte[] obfuscatedKey = { 76, 44, 41, -54, 22, -4, -28, 17,
			16, 25, 18, -1, 27, 10, 17 };
	private static int seed = 145 - 53;
	/**
	 * The result is 10 - t characters long, so t must be below 10.
	 */
	private static String decodeKey(int t, int v, int w) {
		int seedK = 10 - t;
		int mask = w + 48;
		int offset = 4 + v * 2;
		byte[] key = obfuscatedKey;
		byte[] chars = new byte[seedK];
		int idx = 0;
		int mx = seedK - 1;
		if (key == null) {
			mask = -mask + 16 + offset;
			offset++;
		}

		while (true) {
			chars[idx] = (byte) mask;

			if (idx == mx) {
				break;
			}

			idx++;
			mask = -key[offset] + 16 + mask;
			offset++;
		}

		return new String(chars, 0);
	}
}
