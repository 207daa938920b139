/*
 * Parses subscription JSON into SubscriptionRequest objects and into maps of names to
 * ClientSession arrays. Each parse hands JsonUtil a factory that makes the empty target and a
 * deserializer that feeds it field by field. These call back into newSubscriber/applyField or
 * newMap/putEntry here. Their deserializers swallow field exceptions, so a bad field is dropped.
 */
package app.core;

import java.util.HashMap;

class SubscriberJsonParser
{
	public SubscriberJsonParser ()
	{
	}

	public static HashMap<String,ClientSession[]> parseMap (String value)
	{
		// Each field becomes a key whose value is parsed as a ClientSession array.
		return JsonUtil.parseObject((value),new SubscriberMapFactory(),new SubscriberMapDeserializer());
	}

	static HashMap<String,ClientSession[]> newMap ()
	{
		return new HashMap<String,ClientSession[]>();
	}

	static void putEntry (HashMap<String,ClientSession[]> obj, String fieldName, String fieldValue)
	{
		MapUtil.ensureMap(obj).put(fieldName,ClientSession.parseArray(fieldValue));
	}

	public static SubscriptionRequest parseSubscriber (String value)
	{
		return JsonUtil.parseSerializable((value),new SubscriberFactory(),new SubscriberDeserializer());
	}

	static SubscriptionRequest newSubscriber ()
	{
		return new SubscriptionRequest();
	}

	static void applyField (SubscriptionRequest obj, String fieldName, String fieldValue)
		throws Exception
	{
		// A null field name is ignored. Only "client" and "type" are applied, and all other fields
		// are skipped.
		if (fieldName != null)
		{
			switch (fieldName)
			{
				case "client":
					obj.setTopic(ClientSession.parse(fieldValue));
					break;
				case "type":
					obj.setAction(SubscriberJsonParser.parseChangeType(fieldValue));
					break;
				default:
					break;
			}
		}

	}

	public static SubscriptionAction parseChangeType (String value)
		throws Exception
	{
		String ret = JsonUtil.parseString(value);
		// Matching is exact and case-sensitive. "subscribe" and "unsubscribe" map to the two
		// actions, while anything else, such as "Subscribe", throws.
		if (ret.equals("subscribe"))
		{
			return SubscriptionAction.Subscribe;
		}
		else
		if (ret.equals("unsubscribe"))
		{
			return SubscriptionAction.Unsubscribe;
		}

		throw new Exception("Unknown subscriber change type.");
	}
}
