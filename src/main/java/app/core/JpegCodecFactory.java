/*
 * Supplies a JPEG video codec from VideoStream.createJpegCodec each time it is invoked, and
 * returns null instead of propagating any Exception from creating it.
 */
package app.core;

import fm.EmptyFunction;
import fm.icelink.webrtc.VideoCodec;
import fm.icelink.webrtc.VideoStream;

public final class JpegCodecFactory extends EmptyFunction<VideoCodec> {
    @Override
    public VideoCodec invoke() { return createJpegCodec(); }

    public VideoCodec createJpegCodec() {
        try {
            final VideoCodec codec = VideoStream.createJpegCodec();
            return codec;
        } catch (Exception ignored) {
            return null;
        }
    }
}
