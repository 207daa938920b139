/*
 * Mutable holder that pairs an int index with a network controller payload; the index starts at 0
 * and the payload at null.
 */
package app.core;

public class IndexedPayload {
	
	private int index;
	private NetworkController payload;
	
	public int getIndex()
	{
		return index;
	}
	
	public NetworkController getPayload()
	{
		return payload;
	}
	
	public void setIndex(int value)
	{
		index = value;
	}
	
	public void setPayload(NetworkController value)
	{
		payload = value;
	}
}
