package app.core;

/**
 * Plain holder; index is 0 and payload null until set.
 */
public class IndexedPayload {
	
	private int index;
	private ListenerRegistry payload;
	
	public int getIndex()
	{
		return index;
	}
	
	public ListenerRegistry getPayload()
	{
		return payload;
	}
	
	public void setIndex(int value)
	{
		index = value;
	}
	
	public void setPayload(ListenerRegistry value)
	{
		payload = value;
	}
}
