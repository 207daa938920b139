/*
 * SDPAttribute whose parse ignores its input; getValue always returns null.
 */
package app.core;

import fm.icelink.SDPAttribute;

public class SdpPlainAttribute extends SDPAttribute
{
	public static SdpPlainAttribute parse (String value)
	{
		return new SdpPlainAttribute();
	}

	@Override
	protected String getValue ()
	{
		return null;
	}
}
