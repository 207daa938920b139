/*
 * Builds an SDP packet-time attribute from the creation arguments through SDPAttribute, and
 * returns null instead of passing on any Exception.
 */
package app.core;

import fm.icelink.SDPAttribute;
import fm.icelink.SDPAttributeCreationArgs;
import fm.icelink.SDPAttributeCreationDelegate;

public final class PacketTimeAttributeDelegate extends SDPAttributeCreationDelegate {
    @Override
    public SDPAttribute invoke(SDPAttributeCreationArgs sdpAttributeCreationArgs) {
        try {
            return SDPAttribute.createSDPPacketTimeAttribute(sdpAttributeCreationArgs);
        } catch (Exception e) {
            return null;
        }
    }
}
