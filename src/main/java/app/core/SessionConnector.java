/*
 * Starts a session by POSTing a form as soon as it is constructed. The form carries three fields:
 * one fixed value, the channel and the user. The field names, the fixed value and the target
 * address all come from decodeString. The address passes through HostSetting.rewrite, and the
 * response is handled by a ConnectCallback.
 */
package app.core;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

public class SessionConnector {

	private static int seed = 151;
	private static final byte[] encodedKeys = new byte[] {64, 68, 58, -49, -2, -2, 8, -3, 6, 52, -1, -2, -2, 8, 53, 8, -17, 9, 7, -19, 73, -11, 1, 5, -2, 58, 12, 1, -74, 26, -12, 8, -7, 1, 13, -4, 8, -18, 71, -52, -11, 3, 63, -49, -16, -1, 12, 3, -1, -12, 69, 4, -19, -43, 2, -5, 70, -20, -1, 6, -2, -9, 29, 4, -1, -16, 12, -5, 2, 1};

	// Decodes and interns a string from the encoded byte table.
	private static String decodeString(int indexKey, int lengthKey, int valueKey) {
		// Builds 44 - lengthKey characters, starting at 97 + valueKey and table index 4 +
		// indexKey. Each next value is the previous one minus the table byte plus one, and the
		// result is interned.
		byte[] encodedBytes = SessionConnector.encodedKeys;
		int value = valueKey + 97;
		int length = 44 - lengthKey;
		int index = indexKey + 4;
		int pos = 0;
		byte[] decoded = new byte[length];
		int last = length - 1;
		if (encodedBytes == null) {
			index++;
			value = value + -last + 1;
		}
		while (true) {
			decoded[pos] = (byte) value;
			if (pos == last) {
				return new String(decoded, 0).intern();
			}
			pos++;
			byte b = encodedBytes[index];
			index++;
			value = value + -b + 1;
		}
	}
	
	String tag = SessionConnector.class.getSimpleName();
	
	public SessionConnector(String user, String channel, LifecycleCallback callback) {
		
		AsyncHttpClient client = new AsyncHttpClient();
		// The timeout is 50000 ms, which is 50 seconds.
		client.setTimeout (50000);
		RequestParams params = new RequestParams();
		// These arguments are computed from encodedKeys and seed at call time, so editing either
		// changes every field name and value.
		params.put(decodeString(60, seed >>> 2, encodedKeys[22] - 1),decodeString(encodedKeys[8], encodedKeys[8] | 0x20, encodedKeys[41]));
		params.put(decodeString(encodedKeys[22] - 1, (encodedKeys[22] - 1) | 0x25, encodedKeys[23]), channel);
		params.put(decodeString(-encodedKeys[21], seed >>> 2, encodedKeys[18]), user);

		try {
			client.post(HostSetting.rewrite(decodeString(-encodedKeys[16], encodedKeys[22] - 1, encodedKeys[18])), params, new ConnectCallback(this,callback));
		} catch(Exception ex)
		{
			// Only exceptions thrown while starting the post reach this point; later network
			// results are for ConnectCallback to report.
			callback.onStop();
		}
	}
}
