/*
 * Creates the empty map that parseMap fills. A creation failure yields null instead of an
 * exception.
 */
package app.core;

import fm.EmptyFunction;

import java.util.HashMap;

final class SubscriberMapFactory extends EmptyFunction
{
	@Override
	public Object invoke()
	{
		return create();
	}

	public HashMap<String, ClientSession[]> create()
	{
		try
		{
			return SubscriberJsonParser.newMap();
		}
		catch (Exception ex)
		{
			return null;
		}
	}
}
