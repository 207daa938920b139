/*
 * Sends one form-encoded POST of a chat message carrying user, device, room and auth fields, all
 * built in the constructor. Each parameter name is rebuilt at run time by decode from the class's
 * byte table, using arguments that are themselves mostly read from that table. The target URL goes
 * through HostSetting.rewrite, and the asynchronous response goes to a JsonResponseHandler holding
 * this request and the caller's callback.
 */
package app.core;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import android.net.Uri;

public class PostRequest {

    private static final byte[] encodedKey = new byte[]{(byte) 86, (byte) 217, (byte) 209, (byte) 77, (byte) 242, (byte) 22, (byte) 239, (byte) 5, (byte) 254, (byte) 3, (byte) 249, (byte) 0, (byte) 9, (byte) 242, (byte) 249, (byte) 7, (byte) 9, (byte) 248, (byte) 10, (byte) 243, (byte) 1, (byte) 248, (byte) 3, (byte) 250, (byte) 9, (byte) 243, (byte) 6, (byte) 5, (byte) 3, (byte) 4, (byte) 246, (byte) 12, (byte) 245, (byte) 8, (byte) 253, (byte) 241, (byte) 7, (byte) 3, (byte) 242, (byte) 12, (byte) 250, (byte) 1, (byte) 235, (byte) 13, (byte) 240, (byte) 12, (byte) 240, (byte) 254, (byte) 8, (byte) 248, (byte) 255, (byte) 3, (byte) 3, (byte) 252, (byte) 237, (byte) 9, (byte) 248, (byte) 255, (byte) 254, (byte) 243, (byte) 1, (byte) 248, (byte) 3, (byte) 11, (byte) 0, (byte) 252, (byte) 250, (byte) 241, (byte) 15, (byte) 241, (byte) 7, (byte) 3};
    /**
     * Only its masked bits (seed & 0x7E) are used, as the index argument for one parameter name.
     */
    private static int seed = 152;

    // Rebuilds a string from the byte table.
    private static String decode(int indexArg, int lengthArg, int valueArg)
    {
        // The output length is 10 - lengthArg, so lengthArg must stay below 10 for the first write
        // to fit.
        byte[] out = new byte[10 - (lengthArg)];
        int pos = 0;
        int value = 115 - (valueArg);
        // Reading starts at table index indexArg + 4. Each later byte is the previous value minus
        // table[index] minus 2, so the start index plus the length must stay inside the table.
        int start = (indexArg + 4);
        int index = start;
        byte[] table = encodedKey;

        if(table == null)
        {
            value += -index - 2;
            ++index;
        }

        while(true)
        {
            byte current = (byte)value;
            int next = pos + 1;
            out[pos] = current;
            if(next == out.length)
            {
                break;
            }
            else
            {
                value = value + -table[index] - 2;
                ++index;
                pos = next;
            }
        }

        return new String(out, 0).intern();
    }

    String tag = PostRequest.class.getSimpleName();

    public PostRequest(String uid, String uname, String deviceId, String appVersion,
                String platform, String message, String currentURL, String roomId,
                String roomName, String authToken, ResultCallback callback) {
        AsyncHttpClient cLient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        // This first parameter is put outside the try, so a failure here leaves the constructor
        // before any request is made.
        requestParams.put(decode(49, encodedKey[9], 18), "sendpz");

        // Any failure while building the remaining fields is swallowed, and the request is still
        // posted with whatever parameters were added by then.
        try {
            String now = Uri.decode(DeviceInfo.formatUtcNow());
            requestParams.put(decode(27, -encodedKey[8], encodedKey[11]), uid);
            requestParams.put(decode(59, encodedKey[11], encodedKey[20]), uname);
            requestParams.put(decode(encodedKey[26], -encodedKey[8], encodedKey[9]), deviceId);
            requestParams.put(decode(encodedKey[43], encodedKey[15], encodedKey[26]), appVersion);
            requestParams.put(decode(41, encodedKey[20], encodedKey[11]), platform);

            requestParams.put(decode(37, encodedKey[7], encodedKey[68]), now);
            requestParams.put(decode(55, encodedKey[7], encodedKey[31]), message);
            // uid is sent a second time under another decoded name.
            requestParams.put(decode(encodedKey[11], encodedKey[9], encodedKey[26]), uid);
            requestParams.put(decode(34, encodedKey[26], encodedKey[26]), roomId);
            requestParams.put(decode(seed & 0x7E, encodedKey[26], encodedKey[7]), roomName);
            requestParams.put(decode(encodedKey[68], encodedKey[11], encodedKey[31]), authToken);

        } catch(Exception e) { }

        try {
            // JsonResponseHandler receives this request and the caller's callback. If post itself throws,
            // callback.onError runs instead.
            cLient.post(HostSetting.rewrite(currentURL), requestParams, new JsonResponseHandler(this, callback));
        } catch (Exception e) {
            // Only exceptions thrown synchronously by post reach here, and callback.onFailure is
            // called in their place.
            callback.onFailure();
        }
    }
}
