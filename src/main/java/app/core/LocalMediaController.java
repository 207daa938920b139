package app.core;

import android.view.ViewGroup;

import fm.SingleAction;
import fm.icelink.webrtc.AndroidLayoutManager;
import fm.icelink.webrtc.LocalMediaStream;
import fm.icelink.webrtc.UserMedia;

/**
 * Manages audio/video stream acquisition and teardown via UserMedia.
 */
public class LocalMediaController {

    LocalMediaStream localStream;
    AndroidLayoutManager layoutManager;

    /**
     * These are the capture size and rate requested by MediaRequestArgs, read when startMedia
     * runs.
     */
    int videoWidth = 640;
    int videoHeight = 480;
    int videoFrameRate = 15;
    private boolean audioEnabled = true;
    private boolean videoEnabled = true;

    public LocalMediaStream getLocalStream() {
        return localStream;
    }

    public AndroidLayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * Requests local audio and video through UserMedia.
     */
    public void startMedia(ViewGroup screen, SingleAction<String> onComplete) throws Exception {
        // The outcome arrives later through the success or failure action that MediaRequestArgs
        // installs.
        UserMedia.getMedia(new MediaRequestArgs(this, audioEnabled, videoEnabled, onComplete, screen));
    }


    /**
     * Removes the video controls, stops the local stream and invokes the callback with null.
     */
    public void stopMedia(SingleAction<String> onComplete) throws Exception {
        // Each part is null-checked and then cleared, so a second call only invokes the callback
        // again.
        if (layoutManager != null) {
            layoutManager.removeRemoteVideoControls();
            layoutManager.unsetLocalVideoControl();
            layoutManager = null;
        }

        if (localStream != null) {
            localStream.stop();
            localStream = null;
        }

        onComplete.invoke(null);
    }
}
