package app.core;

import com.telsavik.telsavik.MainActivity;

/**
 * Result of the main screen's server sync: a completed sync records its time, which
 * MainActivity.onCreate compares before syncing again.
 */
public class IncomingMessageHandler implements ResultCallback {
    final MainActivity activity;

    public IncomingMessageHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure() {
    }

    @Override
    public void onResult(String result) {
        activity.setStoredTimestamp(DeviceInfo.formatUtcNow());
    }

    @Override
    public void onResult(Object result) {
        onResult(String.valueOf(result));
    }
}
