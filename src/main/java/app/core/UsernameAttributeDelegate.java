/*
 * STUN attribute factory that builds a USERNAME attribute from the creation args through
 * STUNAttribute, returning null instead of propagating any exception.
 */
package app.core;

import fm.icelink.STUNAttribute;
import fm.icelink.STUNAttributeCreationArgs;
import fm.icelink.STUNAttributeCreationDelegate;

public final class UsernameAttributeDelegate extends STUNAttributeCreationDelegate {
	@Override
	public STUNAttribute invoke(final STUNAttributeCreationArgs e) {
		STUNAttribute obj = null;
		try {
			obj = STUNAttribute.createSTUNUsernameAttribute(e);
		} catch (Exception e2) {
			obj = null;
		}
		return obj;
	}
}
