/*
 * Builds the STUN requested-transport attribute from the creation arguments, returning null
 * instead of throwing when the library call fails.
 */
package app.core;

import fm.icelink.STUNAttribute;
import fm.icelink.STUNAttributeCreationArgs;
import fm.icelink.STUNAttributeCreationDelegate;

public final class RequestedTransportAttributeDelegate extends STUNAttributeCreationDelegate {
    @Override
    public STUNAttribute invoke(STUNAttributeCreationArgs e) {
        try {
            return STUNAttribute.createSTUNRequestedTransportAttribute(e);
        }
        catch(Exception ex) {
            return null;
        }
    }
}
