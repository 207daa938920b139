package app.core;

import java.util.HashMap;

import fm.icelink.CloseArgs;
import fm.icelink.Serializer;

public final class CloseArgsSerializeCallback extends SerializeCallback<CloseArgs> {
    @Override
    public void serialize(CloseArgs obj, HashMap<String, String> fields) {
        // An exception is swallowed, and the map keeps whatever entries were added before it.
        try {
            Serializer.serializeCloseArgsCallback(obj, fields);
        } catch (Exception ex) {
        }
    }
}
