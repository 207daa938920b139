package app.core;

import fm.icelink.SDPAttribute;
import fm.icelink.SDPAttributeCreationArgs;
import fm.icelink.SDPAttributeCreationDelegate;

/**
 * Delegate that creates an SDP ice-ufrag attribute.
 */
public final class IceUfragAttributeDelegate extends SDPAttributeCreationDelegate {
    /**
     * Initializes a new instance of the class.
     */
    public IceUfragAttributeDelegate()
    {
        super();
    }
    /**
     * Invokes the delegate.
     * @param args The attribute creation arguments.
     * @return The new attribute, or null if it could not be created.
     */
    @Override
    public SDPAttribute invoke(SDPAttributeCreationArgs args)
    {
        try {
            // Failures return null instead of throwing, so callers must treat null as no
            // attribute.
            return SDPAttribute.createSDPIceUfragAttribute(args);
        }
        catch (Exception ex) {
            return null;
        }
    }
}
