/*
 * STUN attribute creation delegate that builds a data attribute through
 * STUNAttribute.createSTUNDataAttribute, and returns null instead of propagating any Exception
 * from that call.
 */
package app.core;

import fm.icelink.STUNAttribute;
import fm.icelink.STUNAttributeCreationArgs;
import fm.icelink.STUNAttributeCreationDelegate;

public final class StunDataAttributeFactory extends STUNAttributeCreationDelegate {
    @Override
    public STUNAttribute invoke(STUNAttributeCreationArgs args) {
        try {
            return STUNAttribute.createSTUNDataAttribute(args);
        } catch (Exception ignored) {
            return null;
        }
    }
}
