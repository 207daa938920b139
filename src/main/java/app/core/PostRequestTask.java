package app.core;

import android.os.AsyncTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

import com.telsavik.telsavik.MainActivity;

/**
 * The request the main screen sends when the network comes back, run with the user id; its
 * answer goes to the callback (ConfirmResultListener), a failed request to its failure call. The
 * endpoint and field name below are this class's own (no file holds the original ones); the host
 * setting redirects the URL like every other.
 */
public class PostRequestTask extends AsyncTask<String, Void, String> {
    static final String URL = "http://localhost/roomsync";
    final MainActivity activity;
    final ResultCallback callback;
    boolean failed;

    public PostRequestTask(MainActivity activity, ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... userId) {
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("uid", userId[0]));
            return AppUtils.postForm(activity, URL, params);
        } catch (Exception e) {
            failed = true;
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (failed || result == null) {
            callback.ˊ();
        } else {
            callback.ˊ(result.trim());
        }
    }
}
