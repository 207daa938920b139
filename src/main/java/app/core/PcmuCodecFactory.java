package app.core;

import fm.EmptyFunction;
import fm.icelink.webrtc.AudioCodec;
import fm.icelink.webrtc.AudioStream;

public final class PcmuCodecFactory extends EmptyFunction {
    public PcmuCodecFactory()
    {
        super();
    }
    @Override
    public Object invoke()
    {
        return createCodec();
    }
    /**
     * Creates a PCMU codec.
     * @return A PCMU codec, or null if it could not be created.
     */
    public AudioCodec createCodec()
    {
        try {
            // Creation failures return null rather than throwing, so invoke() may yield null.
            return AudioStream.createPcmuCodec();
        }
        catch (Exception ex) {
            return null;
        }
    }
}
