/*
 * Applies each JSON field to a SubscriptionRequest through applyField. Any exception skips that
 * field.
 */
package app.core;

final class SubscriberDeserializer extends CallbackBase<SubscriptionRequest>
{
	@Override
	public void deserialize(SubscriptionRequest obj, String fieldName, String fieldValue)
	{
		try
		{
			SubscriberJsonParser.applyField(obj, fieldName, fieldValue);
		}
		catch (Exception ex)
		{
		}
	}
}
