/*
 * SDP attribute creation delegate that builds a setup attribute from the creation args through
 * SDPAttribute.createSDPSetupAttribute, and returns null when that call throws an Exception.
 */
package app.core;

import fm.icelink.SDPAttribute;
import fm.icelink.SDPAttributeCreationArgs;
import fm.icelink.SDPAttributeCreationDelegate;

public final class SdpSetupAttributeFactory extends SDPAttributeCreationDelegate {
    @Override
    public SDPAttribute invoke(SDPAttributeCreationArgs args) {
        try {
            return SDPAttribute.createSDPSetupAttribute(args);
        } catch (Exception ignored) {
            return null;
        }
    }
}
