package app.core;

import fm.icelink.AcceptSuccessArgs;
import fm.icelink.Serializer;

public final class AcceptSuccessArgsDeserializer extends CallbackBase<AcceptSuccessArgs> {
    @Override
    public void deserialize(AcceptSuccessArgs obj, String key, String value) {
        // Exceptions from the serializer are swallowed, so a failing field is skipped.
        try {
            Serializer.deserializeAcceptSuccessArgsCallback(obj, key, value);
        } catch (Exception ex) {
        }
    }
}
