/*
 * SDPAttribute whose parse ignores its input; getValue always returns null.
 */
package app.core;

import fm.icelink.SDPAttribute;

public class SdpOptionAttribute extends SDPAttribute
{
	public static SdpOptionAttribute parse (String value)
	{
		return new SdpOptionAttribute();
	}

	@Override
	protected String getValue ()
	{
		return null;
	}
}
