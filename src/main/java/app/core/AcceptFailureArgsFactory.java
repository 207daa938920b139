package app.core;

import fm.EmptyFunction;
import fm.icelink.AcceptFailureArgs;
import fm.icelink.Serializer;

public final class AcceptFailureArgsFactory extends EmptyFunction<AcceptFailureArgs> {
    @Override
    public AcceptFailureArgs invoke() {
        // Returns null when the serializer throws.
        try {
            return Serializer.acceptAcceptFailureArgs();
        } catch (Exception ex) {
            return null;
        }
    }
}
