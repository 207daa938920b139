/*
 * Supplies a RED video codec from VideoStream.createRedCodec each time it is invoked, and returns
 * null instead of propagating any Exception from creating it.
 */
package app.core;

import fm.EmptyFunction;
import fm.icelink.webrtc.VideoCodec;
import fm.icelink.webrtc.VideoStream;

public final class RedCodecFactory extends EmptyFunction<VideoCodec> {
    @Override
    public VideoCodec invoke() { return create(); }

    public VideoCodec create() {
        try {
            final VideoCodec codec = VideoStream.createRedCodec();
            return codec;
        } catch (Exception ignored) {
            return null;
        }
    }
}
