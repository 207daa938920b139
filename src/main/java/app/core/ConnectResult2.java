package app.core;

/**
 * Result handed to the join callback. succeeded carries the outcome.
 */
public class ConnectResult2 extends ResultBase
{
	
	public boolean succeeded;

}
