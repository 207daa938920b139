package app.core;

import android.os.AsyncTask;

import com.telsavik.telsavik.MainActivity;

/**
 * The request the main screen sends when the network comes back, run with the user id; its
 * answer goes to the callback (ConfirmResultListener). Its endpoint is not in the program (no file
 * holds it, plain or hidden), so the request ends as failed.
 */
public class PostRequestTask extends AsyncTask<String, Void, String> {
    final MainActivity activity;
    final ResultCallback callback;

    public PostRequestTask(MainActivity activity, ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... userId) {
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        if (result == null) {
            callback.ˊ();
        } else {
            callback.ˊ(result);
        }
    }
}
