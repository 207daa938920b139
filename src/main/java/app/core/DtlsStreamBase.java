/*
 * Base for icelink streams that use the default encryption mode, with the DTLS offer switched on
 * or off by the enabled flag given at construction.
 */
package app.core;

import fm.icelink.EncryptionMode;
import fm.icelink.Stream;
import fm.icelink.StreamFormat;
import fm.icelink.StreamProtocol;
import fm.icelink.StreamType;

public abstract class DtlsStreamBase extends Stream {
    
    public DtlsStreamBase(StreamType streamType, StreamProtocol protocol, StreamFormat[] formats, boolean enabled) {
        super(streamType, protocol, formats, EncryptionMode.Default);
        super.setOfferDtls(enabled);
    }
}
