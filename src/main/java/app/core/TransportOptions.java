package app.core;

/**
 * Holds up to three connection options; each stays null until set and the getters return what was
 * stored.
 */
public class TransportOptions extends ConnectionOptions
{
	private ConnectionOptions first;
	private ConnectionOptions second;
	private ConnectionOptions third;
	
	public ConnectionOptions getFirst()
	{
		return first;
	}

	public ConnectionOptions getSecond()
	{
		return second;
	}

	public ConnectionOptions getThird()
	{
		return third;
	}

	public void setFirst(ConnectionOptions first)
	{
		this.first = first;
	}

	public void setSecond(ConnectionOptions second)
	{
		this.second = second;
	}

	public void setThird(ConnectionOptions third)
	{
		this.third = third;
	}
}
