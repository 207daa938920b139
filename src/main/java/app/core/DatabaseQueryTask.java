/*
 * Background task that, when its first argument matches a decoded command string, gets a Cursor
 * through a class loaded by reflection and joins one column of every row into a comma-separated
 * list of quoted values. onPreExecute resets params and the failure flag, doInBackground runs
 * queryColumn off the main thread, and onPostExecute passes the text to deliverResult.
 * deliverResult calls onFailure when the query threw, and otherwise calls onResult, falling back
 * to onFailure if onResult itself throws.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class DatabaseQueryTask extends AsyncTask {
    /**
     * Kept on the instance: if the first argument does not match, queryColumn returns whatever an
     * earlier run left here, or null on a new task.
     */
    String result;
    List<NameValuePair> params;
    ResultCallback callback;
    String placeholder = "###############";
    /**
     * queryColumn sets this on any exception and deliverResult reads it; it is cleared in
     * onPreExecute before the background run.
     */
    boolean failed = false;
    Context context;

    @Override
    protected Object doInBackground(Object[] objArr) {
        return queryColumn((String[]) objArr);
    }

    @Override
    protected void onPostExecute(Object obj) {
        deliverResult((String) obj);
    }

    public DatabaseQueryTask(Context context, ResultCallback resultCallback) {
        callback = resultCallback;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        params = new ArrayList<>();
        failed = false;
    }

    protected String queryColumn(String... strArr) {
        Cursor cursor = null;
        String str = "";
        try {
            // The command comparison and the column name both come from decode, using arguments
            // derived from keyBytes[4].
            if (strArr[0].equals(decode(keyBytes[4], keyBytes[4] + 1, keyBytes[4]).intern())) {
                // The first reflective call is static and takes the Context; the second calls a
                // parameterless method on its result, which returns the Cursor.
                Object o = ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02ca", Context.class).invoke(null, context);
                cursor = (Cursor) ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02cb", (Class[])null).invoke(o, (Object[])null);
                // Each row adds its value in quotes followed by a comma, so rows a and b build
                // "a","b", before the last comma is trimmed.
                if (cursor.getCount() != 0) {
                    cursor.moveToFirst();
                    do {
                        str = new StringBuilder(String.valueOf(str)).append(String.format("\"%s\",", cursor.getString(cursor.getColumnIndex(decode(keyBytes[4] + 1, keyBytes[4], keyBytes[4] + 1).intern())))).toString();
                    } while (cursor.moveToNext());
                }
                cursor.close();
                // Drops the trailing comma; an empty cursor leaves str empty, so result becomes
                // the empty string.
                if (str.length() > 2 && str.endsWith(",")) {
                    result = str.substring(0, str.length() - 1);
                } else {
                    result = str;
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing column or a reflection error, marks the task
            // failed; result keeps its earlier value.
            failed = true;
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    protected void deliverResult(String str) {
        super.onPostExecute(str);
        if (failed) {
            callback.onFailure();
            return;
        }
        try {
            callback.onResult(str);
        } catch (Exception e) {
            callback.onFailure();
        }
    }

    // Rebuilds an encoded string from the key bytes.
    private static String decode(int i, int i2, int keyAlt) {
        byte[] bArr = keyBytes;
        int i4 = 0;
        // The first byte is 15 times the second argument plus 102, and key reads start at index 8
        // times the third argument plus 4.
        int i5 = (i2 * 15) + 102;
        int i6 = keyAlt * 8 + 4;
        // The length is 9 minus the first argument, and the loop returns after writing index i7,
        // the last slot.
        byte[] bArr2 = new byte[9 - i];
        int i7 = 9 - i - 1;
        if (bArr == null) {
            i5 = i7 - i6 - 2;
            i6++;
        }
        while (true) {
            bArr2[i4] = (byte) i5;
            if (i4 == i7) {
                return new String(bArr2, 0);
            }
            i4++;
            // Each next byte is the previous value minus the next key byte minus 2.
            i5 = (i5 + (-bArr[i6])) - 2;
            i6++;
        }
    }

    private static final byte[] keyBytes = {108, 43, -83, 29, 0, 12, -15, 17, -12, -7, 6, -11, -14, 17, -4, -17, 5, -2, 3};
    private static int seed = 134;
}
