/*
 * STUN attribute factory that builds an XOR-MAPPED-ADDRESS attribute from the creation args
 * through STUNAttribute, returning null instead of propagating any exception.
 */
package app.core;

import fm.icelink.STUNAttribute;
import fm.icelink.STUNAttributeCreationArgs;
import fm.icelink.STUNAttributeCreationDelegate;

public final class XorMappedAddressDelegate extends STUNAttributeCreationDelegate
{
	@Override
	public STUNAttribute invoke(final STUNAttributeCreationArgs e) 
	{
		STUNAttribute obj = null;
		try 
		{
			obj = STUNAttribute.createSTUNXorMappedAddressAttribute(e);
		}
		catch (Exception e2) 
		{
			obj = null;
		}
		return obj;
	}
}
