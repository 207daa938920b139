/*
 * Adapts the serializer's accept-args routine to the SerializeCallback form by writing an
 * AcceptArgs into the supplied string map. Any exception from the serializer is caught and
 * dropped, so a failed call still returns normally.
 */
package app.core;

import fm.icelink.AcceptArgs;
import fm.icelink.Serializer;

import java.util.HashMap;

public final class AcceptArgsSerializeCallback extends SerializeCallback<AcceptArgs> {
    public AcceptArgsSerializeCallback() {
        
    }
    
    @Override
    public void serialize(AcceptArgs acceptArgs, HashMap<String, String> stringBuilder) {
        try {
            Serializer.serializeAcceptArgsCallback(acceptArgs, stringBuilder);
        } catch(java.lang.Exception ex) {
            
        }
    }
}
