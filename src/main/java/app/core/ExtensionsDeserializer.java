package app.core;

import fm.websync.Extensions;

/**
 * Reads one field into the object; a field that fails to parse is skipped.
 */
final class ExtensionsDeserializer extends CallbackBase<Extensions>
{
	@Override
	public void deserialize(Extensions obj, String name, String value)
	{
		try {
			BayeuxCodec.applyExtension(obj, name, value);
		}
		catch (Exception e) {}
	}
}
