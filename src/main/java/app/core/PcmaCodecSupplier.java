/*
 * Supplies a new PCMA audio codec on each invoke and turns any exception from codec creation into
 * a null result.
 */
package app.core;

import fm.EmptyFunction;
import fm.icelink.webrtc.AudioCodec;
import fm.icelink.webrtc.AudioStream;

public final class PcmaCodecSupplier extends EmptyFunction {
    @Override
    public Object invoke() {
        return this.createPcmaCodec();
    }
    
    public AudioCodec createPcmaCodec() {
        try {
            return AudioStream.createPcmaCodec();
        }
        catch(Exception ex) {
            return null;
        }
    }
    
}
