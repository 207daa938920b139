/*
 * Subscription actions, each with a distinct integer code read through getCode: 1 for Subscribe, 2
 * for Unsubscribe.
 */
package app.core;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum SubscriptionAction
{

	Subscribe(1),

	Unsubscribe(2);

	/**
	 * Fixed by the constructor calls above and final, so a constant's code never changes after
	 * initialization.
	 */
	private final int code;

	SubscriptionAction(int code)
	{
		this.code = code;
	}

	public int getCode()
	{
		return this.code;
	}

	private static final Map<Integer, SubscriptionAction> BY_CODE;

	static
	{
		BY_CODE = new HashMap<Integer, SubscriptionAction>();
		for (SubscriptionAction action : EnumSet.allOf(SubscriptionAction.class))
			BY_CODE.put(action.code, action);
	}
}
