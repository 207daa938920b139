/*
 * Quality levels, each with an int value from getValue; Low and Default share 1, so that value
 * alone cannot tell them apart.
 */
package app.core;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum QualityLevel
{

	Low(1),

	High(2),

	Default(1);

	private final int value;


	private QualityLevel(int value)
	{
		this.value = value;
	}


	public int getValue()
	{
		return value;
	}

	private final static Map<Integer, QualityLevel> BY_VALUE = new HashMap<Integer, QualityLevel>();
	static
	{
		for (QualityLevel e : EnumSet.allOf(QualityLevel.class))
		{
			BY_VALUE.put(e.getValue(), e);
		}
	}
}
