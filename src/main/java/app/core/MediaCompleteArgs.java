package app.core;

import fm.icelink.webrtc.BaseMediaArgs;

/**
 * Arguments raised once UserMedia.getMedia has finished, after success or failure. Carries only the request fields.
 */
public class MediaCompleteArgs extends BaseMediaArgs
{
}
