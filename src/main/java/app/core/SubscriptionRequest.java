/*
 * Serializable request pairing a topic session with a subscribe or unsubscribe action; each setter
 * marks the object dirty before storing, even when the value is unchanged.
 */
package app.core;

public class SubscriptionRequest extends SerializableBase
{
	private ClientSession topic;

	public ClientSession getTopic()
	{
		return this.topic;
	}

	private SubscriptionAction action;

	public SubscriptionAction getAction()
	{
		return this.action;
	}

	public void setTopic(ClientSession value)
	{
		super.setIsDirty(true);
		this.topic = value;
	}

	public void setAction(SubscriptionAction value)
	{
		super.setIsDirty(true);
		this.action = value;
	}
}
