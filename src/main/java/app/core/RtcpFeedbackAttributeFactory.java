/*
 * Builds an SDP RTCP feedback attribute from the creation args for the library's delegate hook,
 * and returns null when building throws.
 */
package app.core;

import fm.icelink.SDPAttribute;
import fm.icelink.SDPAttributeCreationArgs;
import fm.icelink.SDPAttributeCreationDelegate;

public final class RtcpFeedbackAttributeFactory extends SDPAttributeCreationDelegate
{
	
	@Override
	public SDPAttribute invoke(SDPAttributeCreationArgs args)
	{
		try {
			SDPAttribute sdpAttribute = SDPAttribute.createSDPRtcpFeedbackAttribute(args);
			return sdpAttribute;
		}
		catch (Exception e) {
			return null;
		}
	}

}
