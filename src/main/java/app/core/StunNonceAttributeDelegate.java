/*
 * Creation delegate that builds a STUN nonce attribute from the creation args. It returns null
 * instead of throwing when creation fails.
 */
package app.core;

import fm.icelink.STUNAttribute;
import fm.icelink.STUNAttributeCreationArgs;
import fm.icelink.STUNAttributeCreationDelegate;

public final class StunNonceAttributeDelegate extends STUNAttributeCreationDelegate {
	
	public StunNonceAttributeDelegate() {
		
	}			
	
	@Override
	public STUNAttribute invoke(STUNAttributeCreationArgs e) 
	{					
		try {										
			return STUNAttribute.createSTUNNonceAttribute(e);						
		}
		catch (Exception ex) {
			
		}
		
		return null;
	}
}
