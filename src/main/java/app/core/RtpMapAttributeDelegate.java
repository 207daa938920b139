/*
 * Builds the SDP rtpmap attribute from the creation arguments, returning null instead of throwing
 * when the library call fails.
 */
package app.core;

import fm.icelink.SDPAttribute;
import fm.icelink.SDPAttributeCreationArgs;
import fm.icelink.SDPAttributeCreationDelegate;

public final class RtpMapAttributeDelegate extends SDPAttributeCreationDelegate {
    @Override
    public SDPAttribute invoke(SDPAttributeCreationArgs e) {
        try {
            return SDPAttribute.createSDPRtpMapAttribute(e);
        }
        catch(Exception ex) {
            return null;
        }
    }
}
