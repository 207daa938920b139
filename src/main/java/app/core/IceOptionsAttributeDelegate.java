package app.core;

import fm.icelink.SDPAttribute;
import fm.icelink.SDPAttributeCreationArgs;
import fm.icelink.SDPAttributeCreationDelegate;

/**
 * Delegate that creates an SDP ice-options attribute.
 */
public final class IceOptionsAttributeDelegate extends SDPAttributeCreationDelegate {
    /**
     * Initializes a new instance of the class.
     */
    public IceOptionsAttributeDelegate()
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
            return SDPAttribute.createSDPIceOptionsAttribute(args);
        }
        catch (Exception ex) {
            return null;
        }
    }
}
