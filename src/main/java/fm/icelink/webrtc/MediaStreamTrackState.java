package fm.icelink.webrtc;

/**
 * The state of a media stream track. MediaStreamTrack holds one but never assigns it, so no state
 * is named here.
 */
public enum MediaStreamTrackState
{
}
