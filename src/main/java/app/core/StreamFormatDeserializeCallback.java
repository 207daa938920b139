/*
 * Adapts the serializer's stream-format routine to the CallbackBase deserialize form by applying
 * one named field's string value to a StreamFormat. Any exception is caught and dropped, so bad
 * input returns without an error.
 */
package app.core;

import fm.icelink.Serializer;
import fm.icelink.StreamFormat;

public final class StreamFormatDeserializeCallback extends CallbackBase<StreamFormat> {
    public StreamFormatDeserializeCallback() {
        
    }
    
    @Override
    public void deserialize(StreamFormat streamFormat, String field, String dataString) {
        try {
            Serializer.deserializeStreamFormatCallback(streamFormat, field, dataString);
        } catch(java.lang.Exception ex) {
            
        }
    }
}
