package fm.icelink;

/**
 * The state of the thread that re-sends an INIT or COOKIE ECHO packet: the packet, and the
 * association state it was sent in. Re-sending stops once the association leaves that state.
 */
class ICESctpResendInitArgs
{
	private SCTPPacket _packet;
	private int _state;

	public SCTPPacket getPacket()
	{
		return _packet;
	}

	public int getState()
	{
		return _state;
	}

	public ICESctpResendInitArgs(SCTPPacket packet, int state)
	{
		_packet = packet;
		_state = state;
	}
}
