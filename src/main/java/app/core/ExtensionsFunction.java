package app.core;

import fm.EmptyFunction;
import fm.websync.Extensions;

/**
 * Makes the empty object the codec fills; returns null if that fails.
 */
final class ExtensionsFunction extends EmptyFunction<Extensions>
{
	@Override
	public Extensions invoke()
	{
		try {
			return BayeuxCodec.newExtensions();
		}
		catch (Exception e) {
			return null;
		}
	}
}
