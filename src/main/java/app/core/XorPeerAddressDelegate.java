/*
 * Creates the STUN XOR-PEER-ADDRESS attribute from creation arguments and returns null instead of
 * throwing when creation fails, so callers must handle a null attribute.
 */
package app.core;

import fm.icelink.STUNAttribute;
import fm.icelink.STUNAttributeCreationArgs;
import fm.icelink.STUNAttributeCreationDelegate;

public final class XorPeerAddressDelegate extends STUNAttributeCreationDelegate {

    @Override
    public STUNAttribute invoke(STUNAttributeCreationArgs args) {
        try {
            return STUNAttribute.createSTUNXorPeerAddressAttribute(args);
        } catch (Exception error) {
            return null;
        }
    }
}
