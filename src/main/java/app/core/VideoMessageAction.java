/*
 * Receives a message object and casts it to String, so any other type throws ClassCastException. A
 * non-null message is logged to the VideoActivity, while null posts a VideoControllerTask to the
 * UI thread, and exceptions from posting are discarded.
 */
package app.core;

import com.telsavik.telsavik.VideoActivity;

import fm.SingleAction;

public class VideoMessageAction extends SingleAction {

    final VideoActivity activity;

    public VideoMessageAction(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void invoke(Object message) {
        dispatchMessage((String) message);
    }

    public void dispatchMessage(String msg) {
        if (msg != null) {
            activity.log(msg);
        } else {
            try {
                activity.runOnUiThread(new VideoControllerTask(this));
            } catch (Exception e) {
            }
        }
    }
}
