package app.core;

import com.telsavik.telsavik.MainActivity;

/**
 * The request the main screen sends when the network comes back, run with the user id; its
 * answer goes to the callback (ConfirmResultListener), a failed request to its failure call. It is
 * ServerSyncTask's post to another endpoint, which is this class's own (no file holds the original
 * one); the host setting redirects the URL like every other.
 */
public class PostRequestTask extends ServerSyncTask {
    static final String URL = "http://localhost/roomsync";

    public PostRequestTask(MainActivity activity, ResultCallback callback) {
        super(activity, callback, URL);
    }
}
