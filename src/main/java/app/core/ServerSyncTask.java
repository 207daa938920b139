package app.core;

import android.os.AsyncTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

import com.telsavik.telsavik.MainActivity;

/**
 * The main screen's sync of the user's data, run with the user id; the reply's text goes to the
 * callback, a failed request to its failure call. The endpoint and field name below are this
 * class's own (no file holds the original ones); the host setting redirects the URL like every other.
 */
public class ServerSyncTask extends AsyncTask<String, Void, String> {
    static final String URL = "http://localhost/sync";
    final MainActivity activity;
    final ResultCallback callback;
    final String url;
    boolean failed;

    public ServerSyncTask(MainActivity activity, ResultCallback callback) {
        this(activity, callback, URL);
    }

    /** The same post to another endpoint (PostRequestTask). */
    ServerSyncTask(MainActivity activity, ResultCallback callback, String url) {
        this.activity = activity;
        this.callback = callback;
        this.url = url;
    }

    @Override
    protected String doInBackground(String... userId) {
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("uid", userId[0]));
            return AppUtils.postForm(activity, url, params);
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
