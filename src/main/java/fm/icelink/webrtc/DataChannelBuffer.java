package fm.icelink.webrtc;

import app.core.StateBase;

/**
 * A data-channel payload paired with the SSRC of the channel it belongs to. Both values can be
 * changed after construction.
 */
public class DataChannelBuffer extends StateBase
{
	private String _data;
	private long _synchronizationSource;

	/**
	* <p>
	* Initializes a DataChannelBuffer instance.
	* </p>
	* @param data Buffered data.
	* @param synchronizationSource Synchronization source.
	*/

	public DataChannelBuffer(String data, long synchronizationSource)
	{
		this.setData(data);
		this.setSynchronizationSource(synchronizationSource);
	}

	/**
	* <p>
	* Data stored in the buffer.
	* </p>
	*/

	public String getData()
	{
		return _data;
	}

	/**
	* <p>
	* The synchronization source of the data in the buffer.
	* </p>
	*/

	public long getSynchronizationSource()
	{
		return _synchronizationSource;
	}
	
	/**
	* <p>
	* Sets the data.
	* </p>
	*/

	public void setData(String data)
	{
		_data = data;
	}
	
	/**
	* <p>
	* Sets the synchronization source.
	* </p>
	*/
	
	public void setSynchronizationSource(long synchronizationSource)
	{
		_synchronizationSource = synchronizationSource;
	}
}
