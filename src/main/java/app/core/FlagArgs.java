package app.core;

/**
 * The flag can be set but no getter here reads it.
 */
public class FlagArgs extends FailableArgs
{
	private boolean flag;
	
	public void setFlag(boolean value)
	{
		flag = value;
	}
}
