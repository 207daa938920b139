package app.core;

/**
 * Plain holder; flag starts false and data null until set.
 */
public class FlaggedPayload {
	
	private boolean flag;
	private ListenerRegistry data;
	
	public ListenerRegistry getData()
	{
		return data;
	}
	
	public boolean isFlag()
	{
		return flag;
	}
	
	public void setData(ListenerRegistry value)
	{
		data = value;
	}
	public void setFlag(boolean value)
	{
		flag = value;
	}

}
