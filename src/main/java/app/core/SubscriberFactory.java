/*
 * Creates an empty SubscriptionRequest for parsing. A creation failure yields null instead of an
 * exception.
 */
package app.core;

import fm.EmptyFunction;

final class SubscriberFactory extends EmptyFunction
{
	@Override
	public Object invoke()
	{
		return create();
	}

	public SubscriptionRequest create()
	{
		try
		{
			return SubscriberJsonParser.newSubscriber();
		}
		catch (Exception ex)
		{
			return null;
		}
	}
}
