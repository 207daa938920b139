package app.core;

import com.telsavik.telsavik.VideoActivity;

import fm.SingleAction;

public class VideoActionHandler extends SingleAction {
    public VideoActionHandler(VideoActivity activity) {
        this.activity = activity;
    }

    final VideoActivity activity;

    @Override
    public void invoke(Object arg) {
        handle((String) arg);
    }

    public void handle(String e) {
        // A non-null string is only logged; null proceeds to start the call.
        if (e != null) {
            activity.log(e);
        } else {
            try {
                try {
                    // The microphone stays muted until the call is accepted (startCallTimer unmutes it)
                    // and the own video is sent; a failure in either is swallowed and the remote
                    // readiness check still runs.
                    VideoActivity.getCallClient(activity).muteAudio2();
                    VideoActivity.getCallClient(activity).unmuteVideo2();
                } catch (Exception ex) {}

                if (!VideoActivity.isRemoteReady()) {
                    VideoActivity.runRemoteSetup(activity);
                }
            } catch (Exception ex) {}
        }
    }
}
