/*
 * Advice options that also hold three further advice option sets: first, second and third. Each
 * stays null until its setter is called.
 */
package app.core;

public class TransportOptions extends AdviceOptions
{
	private AdviceOptions first;
	private AdviceOptions second;
	private AdviceOptions third;
	
	public AdviceOptions getFirst()
	{
		return first;
	}

	public AdviceOptions getSecond()
	{
		return second;
	}

	public AdviceOptions getThird()
	{
		return third;
	}

	public void setFirst(AdviceOptions first)
	{
		this.first = first;
	}

	public void setSecond(AdviceOptions second)
	{
		this.second = second;
	}

	public void setThird(AdviceOptions third)
	{
		this.third = third;
	}
}
