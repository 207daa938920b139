package fm.icelink;

/**
 * The inbound or outbound streams of an association, numbered from 0, each with the stream
 * sequence number of its next ordered message.
 */
class SCTPChannels
{
	private Channel[] _channels;

	public int getCount()
	{
		return _channels.length;
	}

	/**
	 * Null for an index outside 0 to getCount() - 1.
	 */
	public Channel getChannel(int index)
	{
		if (index < 0 || index >= _channels.length)
		{
			return null;
		}
		return _channels[index];
	}

	public SCTPChannels(int count)
	{
		_channels = new Channel[count];
		for (int i = 0; i < count; i++)
		{
			_channels[i] = new Channel();
		}
	}

	static class Channel
	{
		private int _nextSSN;

		/**
		 * Starts at 0.
		 */
		public int getNextSSN()
		{
			return _nextSSN;
		}

		public void setNextSSN(int value)
		{
			_nextSSN = value;
		}
	}
}
