/*
 * Static getters returning the fixed integer codes 1, 2, 5 and 6, each named by its value.
 */
package app.core;

public class ConstantCodes
{
	public static int getTypeTwo()
	{
		return 2;
	}

	public static int getTypeOne()
	{
		return 1;
	}

	public static int getTypeSix()
	{
		return 6;
	}

	public static int getTypeFive()
	{
		return 5;
	}
}
