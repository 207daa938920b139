/*
 * Builds the SDP remote-candidates attribute from the creation arguments, returning null instead
 * of throwing when the library call fails.
 */
package app.core;

import fm.icelink.SDPAttribute;
import fm.icelink.SDPAttributeCreationArgs;
import fm.icelink.SDPAttributeCreationDelegate;

public final class RemoteCandidatesAttributeDelegate extends SDPAttributeCreationDelegate {
    @Override
    public SDPAttribute invoke(SDPAttributeCreationArgs e) {
        try {
            return SDPAttribute.createSDPRemoteCandidatesAttribute(e);
        }
        catch(Exception ex) {
            return null;
        }
    }
}
