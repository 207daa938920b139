/*
 * Turns a string into a chat activity object through the type factory registry's default creator,
 * returning null instead of throwing when creation fails.
 */
package app.core;

import fm.SingleFunction;

final class ValueParser extends SingleFunction<String, ChatActivityBase>
{
	@Override
	public ChatActivityBase invoke(String value)
	{
		return parseValue(value);
	}

	public ChatActivityBase parseValue(String value)
	{
		try
		{
			return TypeFactoryRegistry.createDefault(value);
		}
		catch (Exception ex) {
			return null;
		}
	}
}
