package app.core;

import android.os.AsyncTask;

import com.telsavik.telsavik.MainActivity;

/**
 * The main screen's sync of the user's data, run with the user id. Its endpoint is not in the
 * program (no file holds it, plain or hidden), so the sync ends as failed.
 */
public class ServerSyncTask extends AsyncTask<String, Void, String> {
    final MainActivity activity;
    final ResultCallback callback;

    public ServerSyncTask(MainActivity activity, ResultCallback callback) {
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
