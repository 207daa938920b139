/*
 * Mutable holder that pairs a boolean flag with a network controller; they start as false and null
 * until set.
 */
package app.core;

public class FlaggedPayload {
	
	private boolean flag;
	private NetworkController data;
	
	public NetworkController getData()
	{
		return data;
	}
	
	public boolean isFlag()
	{
		return flag;
	}
	
	public void setData(NetworkController value)
	{
		data = value;
	}
	public void setFlag(boolean value)
	{
		flag = value;
	}

}
