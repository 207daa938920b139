package app.core;

import fm.icelink.SDPAttribute;
import fm.icelink.SDPAttributeCreationArgs;
import fm.icelink.SDPAttributeCreationDelegate;

/**
 * Returns null instead of throwing when the library cannot build the send-only attribute.
 */
public final class SendOnlyAttributeCreator extends SDPAttributeCreationDelegate {
    /**
     * Create an sdp attribute.
     */
    @Override
    public SDPAttribute invoke(SDPAttributeCreationArgs createArgs) {
        try {
            return SDPAttribute.createSDPSendOnlyAttribute(createArgs);
        } catch (Exception e) {
            return null;
        }
    }
}
