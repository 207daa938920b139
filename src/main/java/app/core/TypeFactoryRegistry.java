/*
 * Creates WebSocketClient instances through a replaceable static factory. A ValueParser is
 * installed when no factory is set, and a direct constructor call is used whenever the factory
 * returns null.
 */
package app.core;

import fm.SingleFunction;

public class TypeFactoryRegistry
{
	private static SingleFunction<String, WebSocketClient> factory;

	static WebSocketClient createDefault(String url)
	{
		return new WebSocketClient(url);
	}

	public static SingleFunction<String, WebSocketClient> getFactory()
	{
		return TypeFactoryRegistry.factory;
	}

	public static WebSocketClient create(String url)
	{
		WebSocketClient result;
		if (TypeFactoryRegistry.getFactory() == null)
		{
            TypeFactoryRegistry.setFactory(new ValueParser());
		}
        TypeFactoryRegistry.getFactory();
		result = factory.invoke(url);
		if (result == null)
		{
			result = TypeFactoryRegistry.createDefault(url);
		}
		return result;
	}

	/**
	 * Storing null makes the next create install a new ValueParser before building the client.
	 */
	public static void setFactory(SingleFunction<String, WebSocketClient> value)
	{
		TypeFactoryRegistry.factory = value;
	}
}
