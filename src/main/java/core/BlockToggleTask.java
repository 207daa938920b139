package core;

import android.content.Context;
import android.os.AsyncTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

import app.core.AppUtils;
import app.core.ResultCallback;

/**
 * Asks the backend to block or unblock a user. The four parameters are the action tag, the
 * user's id, the own id and the session token; the reply's text goes to the callback, a failed
 * request to its onFailure. The endpoint and field names below are this class's own (the
 * original ones are not known); the host setting redirects the URL like every other.
 */
public class BlockToggleTask extends AsyncTask<Object, Void, String> {
    static final String URL = "http://localhost/block";
    final Context context;
    final ResultCallback callback;
    boolean failed;

    public BlockToggleTask(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Object... values) {
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", (String) values[0]));
            params.add(new BasicNameValuePair("fid", (String) values[1]));
            params.add(new BasicNameValuePair("uid", (String) values[2]));
            params.add(new BasicNameValuePair("token", (String) values[3]));
            return AppUtils.postForm(context, URL, params);
        } catch (Exception e) {
            failed = true;
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (failed || result == null) {
            callback.onFailure();
        } else {
            callback.onResult(result.trim());
        }
    }
}
