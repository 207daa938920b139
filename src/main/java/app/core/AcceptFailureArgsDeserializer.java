package app.core;

import fm.icelink.AcceptFailureArgs;
import fm.icelink.Serializer;

public final class AcceptFailureArgsDeserializer extends CallbackBase<AcceptFailureArgs> {
    @Override
    public void deserialize(AcceptFailureArgs obj, String key, String value) {
        // Exceptions from the serializer are swallowed, so a failing field is skipped.
        try {
            Serializer.deserializeAcceptFailureArgsCallback(obj, key, value);
        } catch (Exception ex) {
        }
    }
}
