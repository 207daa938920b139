package app.core;

import java.util.HashMap;

import fm.icelink.AcceptSuccessArgs;
import fm.icelink.Serializer;

public final class AcceptSuccessArgsSerializeCallback extends SerializeCallback<AcceptSuccessArgs> {
    @Override
    public void serialize(AcceptSuccessArgs obj, HashMap<String, String> fields) {
        // An exception is swallowed, and the map keeps whatever entries were added before it.
        try {
            Serializer.serializeAcceptSuccessArgsCallback(obj, fields);
        } catch (Exception ex) {
        }
    }
}
