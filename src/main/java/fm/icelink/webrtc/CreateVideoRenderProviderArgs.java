package fm.icelink.webrtc;

import app.core.StateBase;

/**
 * Peer data passed when a video render provider is created. Only this package sets it.
 */
public class CreateVideoRenderProviderArgs extends StateBase
{
	private String _peerId;
	private Object _peerState;

	/**
	* <p>
	* The peer ID.
	* </p>
	*/

	public String getPeerId()
	{
		return _peerId;
	}
	
	/**
	* <p>
	* The peer state.
	* </p>
	*/

	public Object getPeerState()
	{
		return _peerState;
	}
	
	void setPeerId(String peerId)
	{
		_peerId = peerId;
	}
	
	void setPeerState(Object peerState)
	{
		_peerState = peerState;
	}
}
