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
			// Returns null rather than throwing if creating the request fails.
			return SubscriberParser2.newSubscriber();
		}
		catch (Exception ex)
		{
			return null;
		}
	}
}
