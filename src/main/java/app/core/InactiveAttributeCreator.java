package app.core;

import fm.icelink.SDPAttribute;
import fm.icelink.SDPAttributeCreationArgs;
import fm.icelink.SDPAttributeCreationDelegate;

/**
 * Returns null instead of throwing when the library cannot build the inactive attribute.
 */
public final class InactiveAttributeCreator extends SDPAttributeCreationDelegate {
    /**
     * Create an sdp attribute.
     */
    @Override
    public SDPAttribute invoke(SDPAttributeCreationArgs createArgs) {
        try {
            return SDPAttribute.createSDPInactiveAttribute(createArgs);
        } catch (Exception e) {
            return null;
        }
    }
}
