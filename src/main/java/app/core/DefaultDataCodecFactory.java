package app.core;

import fm.EmptyFunction;
import fm.icelink.webrtc.DataChannelCodec;
import fm.icelink.webrtc.DataChannelStream;

/**
 * Creates the default data channel codec.
 */
public final class DefaultDataCodecFactory extends EmptyFunction<DataChannelCodec> {
    @Override
    public DataChannelCodec invoke() {
        try {
            // Creation failures return null rather than throwing.
            return DataChannelStream.createGoogleDataCodec();
        } catch (Exception ignored) {
            return null;
        }
    }
}
