package app.core;

import fm.icelink.STUNAttribute;
import fm.icelink.STUNAttributeCreationArgs;
import fm.icelink.STUNAttributeCreationDelegate;

public final class AlternateServerAttributeDelegate extends
		STUNAttributeCreationDelegate {

	/**
	 * Any failure creating the alternate-server attribute yields null instead of an exception.
	 */
	@Override
	public STUNAttribute invoke(STUNAttributeCreationArgs args) {
		try {
			STUNAttribute attribute = STUNAttribute.createSTUNAlternateServerAttribute(args);
			return attribute;
		} catch (Exception ex) {
			return null;
		}
	}
}
