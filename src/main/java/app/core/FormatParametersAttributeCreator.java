/*
 * Creates an SDP format-parameters attribute from the creation arguments, returning null instead
 * of throwing when creation fails.
 */
package app.core;

import fm.icelink.SDPAttribute;
import fm.icelink.SDPAttributeCreationArgs;
import fm.icelink.SDPAttributeCreationDelegate;

public final class FormatParametersAttributeCreator extends SDPAttributeCreationDelegate {

	@Override
	public SDPAttribute invoke(SDPAttributeCreationArgs e) {
		try {
			return SDPAttribute.createSDPFormatParametersAttribute(e);
		} catch (Exception ex) {
			return null;
		}
	}
}
