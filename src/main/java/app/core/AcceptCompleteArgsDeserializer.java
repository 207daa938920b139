package app.core;

import fm.icelink.AcceptCompleteArgs;
import fm.icelink.Serializer;

public final class AcceptCompleteArgsDeserializer extends CallbackBase<AcceptCompleteArgs> {
    @Override
    public void deserialize(AcceptCompleteArgs obj, String key, String value) {
        // Exceptions from the serializer are swallowed, so a failing field is skipped.
        try {
            Serializer.deserializeAcceptCompleteArgsCallback(obj, key, value);
        } catch (Exception ex) {
        }
    }
}
