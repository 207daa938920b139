/*
 * Handles an async HTTP response by parsing the body as a JSON object and reporting to a
 * ResultCallback. Success is reported only when the object has a particular field whose string
 * value equals an expected text; both the field name and the text are built by decodeString. Any
 * other body, a parse error or an HTTP failure goes to onFailure instead.
 */
package app.core;

import com.loopj.android.http.AsyncHttpResponseHandler;
import org.apache.http.Header;
import org.json.JSONObject;

class JsonResponseHandler extends AsyncHttpResponseHandler {

    private static int seed = 42;
    private static final byte[] encodedKeys = new byte[] {55, 117, -70, 38, -13, 13};

    // Decodes a string from the encoded byte table.
    private static String decodeString(int valueKey, int indexKey, int lengthKey) {
        byte[] encodedBytes = JsonResponseHandler.encodedKeys;
        int length = 3 - lengthKey * 2;
        int index = indexKey * 2 + 4;
        int value = valueKey * 58 + 49;
        int pos = 0;
        byte[] decoded = new byte[length];
        if (encodedBytes == null) {
            value = value + index++ + 7;
        }
        while (true) {
            decoded[pos] = (byte) value;
            if (++pos == length) {
                return new String(decoded, 0);
            }
            byte b = encodedBytes[index];
            index++;
            value = value + b + 7;
        }
    }

    final PostRequest owner;

    private final ResultCallback callback;


    JsonResponseHandler(PostRequest owner, ResultCallback callback) {
        super();
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] contents) {
        // The bytes are decoded with the platform default charset.
        String json = new String(contents);
        try {
            JSONObject object = new JSONObject(json);
            if(object !=null) {
                // If the key is absent, the failure callback runs.
                if(object.has(decodeString(1, 0, 0).intern())) {
                    String statusCodeText = object.getString(decodeString(1, 0, 0).intern());
                    // Only an exact, case-sensitive match counts as success, and the matched text
                    // is passed to onResult.
                    if(statusCodeText.equals(decodeString(0, 1, 1).intern()))
                        callback.onResult(statusCodeText);
                    else
                        callback.onFailure();
                } else {
                    callback.onFailure();
                }
            }
        } catch(Exception ex) {
            // Malformed JSON, and any exception thrown by onResult itself, both end here as a
            // failure.
            callback.onFailure();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // HTTP errors and transport failures ignore the status and body and report a plain
        // failure.
        callback.onFailure();
    }
}
