package app.core;

import java.util.HashMap;

import fm.icelink.CloseCompleteArgs;
import fm.icelink.Serializer;

public final class CloseCompleteArgsSerializeCallback extends SerializeCallback<CloseCompleteArgs> {
    @Override
    public void serialize(CloseCompleteArgs obj, HashMap<String, String> fields) {
        // An exception is swallowed, and the map keeps whatever entries were added before it.
        try {
            Serializer.serializeCloseCompleteArgsCallback(obj, fields);
        } catch (Exception ex) {
        }
    }
}
