/*
 * Error result that also carries a boolean flag, set through setFlag.
 */
package app.core;

public class FlagArgs extends ErrorResult
{
	private boolean flag;
	
	public void setFlag(boolean value)
	{
		flag = value;
	}
}
