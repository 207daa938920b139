package app.core;

import fm.EmptyFunction;
import fm.icelink.AcceptSuccessArgs;
import fm.icelink.Serializer;

public final class AcceptSuccessArgsFactory extends EmptyFunction<AcceptSuccessArgs> {
    @Override
    public AcceptSuccessArgs invoke() {
        // Returns null when the serializer throws.
        try {
            return Serializer.acceptAcceptSuccessArgs();
        } catch (Exception ex) {
            return null;
        }
    }
}
