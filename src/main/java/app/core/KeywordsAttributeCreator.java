package app.core;

import fm.icelink.SDPAttribute;
import fm.icelink.SDPAttributeCreationArgs;
import fm.icelink.SDPAttributeCreationDelegate;

/**
 * Returns null instead of throwing when the library cannot build the keywords attribute.
 */
public final class KeywordsAttributeCreator extends SDPAttributeCreationDelegate {
    /**
     * Create an sdp attribute.
     */
    @Override
    public SDPAttribute invoke(SDPAttributeCreationArgs createArgs) {
        try {
            return SDPAttribute.createSDPKeywordsAttribute(createArgs);
        } catch (Exception e) {
            return null;
        }
    }
}
