/*
 * Creates a STUN fingerprint attribute from the given creation args for icelink. Any exception
 * raised during creation is caught, and null is returned instead.
 */
package app.core;

import fm.icelink.STUNAttribute;
import fm.icelink.STUNAttributeCreationArgs;
import fm.icelink.STUNAttributeCreationDelegate;

public final class FingerprintAttributeDelegate extends STUNAttributeCreationDelegate
{
    @Override
    public STUNAttribute invoke(STUNAttributeCreationArgs args)
    {
        try
        {
            STUNAttribute attribute = STUNAttribute.createSTUNFingerprintAttribute(args);
            return attribute;
        }
        catch (Exception e) {
            return null;
        }
    }
}
