/*
 * Background task that turns a JSON array of objects into a map from a string field to a boolean
 * field, then reports the map through a ResultCallback. The constructor gets a service object at
 * once through a reflective static factory, and rethrows the cause of any failure unchecked.
 * doInBackground runs parseArray. onPostExecute reports failure when the whole parse threw, and
 * otherwise passes the map to onResult, falling back to onFailure if that throws.
 */
package app.core;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class JsonMapTask extends AsyncTask<JSONArray, String, Object> {
    HashMap<String, Boolean> map;
    Object result;
    Object service;
    List<NameValuePair> params;
    ResultCallback callback;
    String placeholder = "###############";
    boolean failed = false;
    Context context;

    @Override
    protected Object doInBackground(JSONArray... objArr) {
        return parseArray(objArr);
    }

    public JsonMapTask(Context context, ResultCallback resultCallback) {
        try {
            service = ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02ca", Context.class).invoke(null, context);
        } catch (Throwable e) {
            // Rethrows the underlying cause, so an exception raised inside the invoked method
            // surfaces as itself rather than wrapped by reflection.
            throw rethrow(e.getCause());
        }
        callback = resultCallback;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        params = new ArrayList<>();
        failed = false;
    }

    protected Object parseArray(JSONArray... jSONArrayArr) {
        // A new map for each call: elements that are not objects, or that lack either field, are
        // skipped without a trace.
        map = new HashMap<>();
        try {
            JSONArray jSONArray = jSONArrayArr[0];
            if (jSONArray != null) {
                // Walks from the last element to the first, so when two objects share a key the
                // earliest one is written last and wins; for a:true then a:false, a maps to true.
                for (int i = jSONArray.length() - 1; i >= 0; i--) {
                    try {
                        jSONArray.get(i);
                        JSONObject jSONObject = (JSONObject) jSONArray.get(i);
                        // Both field names are decoded from keyBytes, and the value must be a JSON
                        // boolean, because a failed cast drops that element.
                        map.put(jSONObject.getString(decode(keyBytes[7] + 1, keyBytes[7] + 1, keyBytes[7] + 1).intern()), (Boolean)jSONObject.get(decode(-keyBytes[7], -keyBytes[7], -keyBytes[7]).intern()));
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            // Reached only when something outside the per-element catch throws, such as calling
            // with no array; a null array yields an empty map without failing.
            failed = true;
        }
        result = map;
        return map;
    }

    @Override
    protected void onPostExecute(Object obj) {
        super.onPostExecute(obj);
        if (failed) {
            callback.onFailure();
            return;
        }
        try {
            callback.onResult(obj);
        } catch (Exception e) {
            callback.onFailure();
        }
    }

    // Rebuilds an encoded string from the key bytes.
    private static String decode(int i, int i2, int i3) {
        byte[] bArr = keyBytes;
        int i5 = 0;
        // Key reads start at index 3 times the second argument plus 4, and the first byte is the
        // first argument plus 110.
        int i6 = i2 * 3 + 4;
        int i7 = i + 110;
        // The length is twice the third argument plus 4, and each further byte adds the next key
        // byte to the running value.
        byte[] bArr2 = new byte[i3 * 2 + 4];
        if (bArr == null) {
            i7 += bArr2.length - 1;
            i6++;
        }
        while (true) {
            bArr2[i5] = (byte) i7;
            if (i5 == bArr2.length - 1) {
                return new String(bArr2, 0);
            }
            i5++;
            i7 += bArr[i6];
            i6++;
        }
    }

    // Rethrows a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final byte[] keyBytes = {97, 21, 84, 43, -5, -6, 8, -1, -2, -3, 5, -9};
    private static int seed = 227;
}
