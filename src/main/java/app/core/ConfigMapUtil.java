/*
 * Delegates to SubscriberParser to map string keys to ClientSession arrays from channel success
 * arguments.
 */
package app.core;

import java.util.HashMap;

public abstract class ConfigMapUtil
{
	public static HashMap<String, ClientSession[]> buildParameterMap(ChannelSuccessArgs args)
	{
		return SubscriberParser.parseSubscribers(args);
	}
}
