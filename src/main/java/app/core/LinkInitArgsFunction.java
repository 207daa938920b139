package app.core;

import fm.EmptyFunction;
import fm.icelink.LinkInitArgs;
import fm.icelink.Serializer;

public final class LinkInitArgsFunction extends EmptyFunction<LinkInitArgs> {
    @Override
    public LinkInitArgs invoke() {
        // Returns null when the serializer throws.
        try {
            return Serializer.createLinkInitArgs();
        } catch (Exception ex) {
            return null;
        }
    }
}
