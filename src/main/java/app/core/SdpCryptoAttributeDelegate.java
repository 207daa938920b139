/*
 * Delegate that builds an SDP crypto attribute from the creation arguments via
 * SDPAttribute.createSDPCryptoAttribute.
 */
package app.core;

import fm.icelink.SDPAttribute;
import fm.icelink.SDPAttributeCreationArgs;
import fm.icelink.SDPAttributeCreationDelegate;

/**
 * create an SDP crypto attribute
 */
public final class SdpCryptoAttributeDelegate extends SDPAttributeCreationDelegate
{
	@Override
    public SDPAttribute invoke(final SDPAttributeCreationArgs args)
	{
        // Any exception is swallowed and null returned, so callers must handle a missing
        // attribute.
        try
        {
            return SDPAttribute.createSDPCryptoAttribute(args);
        }
        catch (Exception e)
        {
            return null;
        }
	}
}
