package app.core;

import fm.icelink.SDPAttribute;
import fm.icelink.SDPAttributeCreationArgs;
import fm.icelink.SDPAttributeCreationDelegate;

/**
 * Returns null instead of throwing when the library cannot build the sdp-language attribute.
 */
public final class SdpLanguageAttributeCreator extends SDPAttributeCreationDelegate {
    /**
     * Create an sdp attribute.
     */
    @Override
    public SDPAttribute invoke(SDPAttributeCreationArgs createArgs) {
        try {
            return SDPAttribute.createSDPSdpLanguageAttribute(createArgs);
        } catch (Exception e) {
            return null;
        }
    }
}
