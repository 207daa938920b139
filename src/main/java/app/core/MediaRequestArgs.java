package app.core;

import android.view.ViewGroup;

import fm.SingleAction;
import fm.icelink.webrtc.GetMediaArgs;
import fm.icelink.webrtc.LayoutScale;

class MediaRequestArgs extends GetMediaArgs {
    final LocalMediaController owner;

    MediaRequestArgs(LocalMediaController owner, boolean requestAudio, boolean requestVideo, SingleAction<String> onComplete, ViewGroup screen)
    {
        super(requestAudio, requestVideo);
        this.owner = owner;
        // Size and frame rate are copied from owner here, so later changes on owner do not affect
        // this request.
        setVideoWidth(owner.videoWidth);
        setVideoHeight(owner.videoHeight);
        setVideoFrameRate(owner.videoFrameRate);
        // Contain scaling applies to both the preview and the video views.
        setDefaultVideoPreviewScale(LayoutScale.Contain);
        setDefaultVideoScale(LayoutScale.Contain);
        // The failure and success actions both receive onComplete.
        setOnFailure(new MediaFailureAction(this, onComplete));
        setOnSuccess(new LocalMediaSuccessAction(this, screen, onComplete));
    }
}
