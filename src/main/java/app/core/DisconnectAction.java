package app.core;

import com.telsavik.telsavik.VideoActivity;

import fm.SingleAction;

/** Logs the result of disconnecting from the signalling server. */
public class DisconnectAction extends SingleAction<String> {
    final VideoActivity activity;

    public DisconnectAction(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void invoke(String result) {
        if (result != null) {
            activity.log(result);
        }
    }
}
