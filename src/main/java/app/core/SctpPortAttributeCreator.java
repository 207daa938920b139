/*
 * SDP attribute creation delegate: invoke builds the SCTP port attribute from the creation args
 * through SDPAttribute, and any Exception from that call turns into a null result.
 */
package app.core;

import fm.icelink.SDPAttribute;
import fm.icelink.SDPAttributeCreationArgs;
import fm.icelink.SDPAttributeCreationDelegate;

public final class SctpPortAttributeCreator extends SDPAttributeCreationDelegate {
    @Override
    public SDPAttribute invoke(SDPAttributeCreationArgs args) {
        SDPAttribute retVal;
        try {
            retVal = SDPAttribute.createSDPSctpPortAttribute(args);
        }
        catch (Exception __er) {
            retVal = null;
        }
        return retVal;
    }
} // SctpPortAttributeCreator
