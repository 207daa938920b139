/*
 * Writes Extensions into the field map through BayeuxCodec; exceptions are swallowed, so failures
 * go unreported.
 */
package app.core;

import fm.websync.Extensions;

import java.util.HashMap;

final class ExtensionsSerializer extends SerializeCallback<Extensions>
{
	@Override
	public void serialize(Extensions object, HashMap<String, String> fields)
	{
		try {
			BayeuxCodec.writeExtensions(object, fields);
		} catch (Exception e) {}
	}
}
