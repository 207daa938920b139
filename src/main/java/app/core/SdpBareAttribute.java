/*
 * SDPAttribute whose parse ignores its input; getValue always returns null.
 */
package app.core;

import fm.icelink.SDPAttribute;

public class SdpBareAttribute extends SDPAttribute
{
	public static SdpBareAttribute parse (String value)
	{
		return new SdpBareAttribute();
	}

	@Override
	protected String getValue ()
	{
		return null;
	}
}
