/*
 * Host ICE candidate over TCP that is bound either to a real TcpSocket or to a VirtualTcpSocket,
 * with an ICETcpMessageBroker attached to that socket. The broker's outgoing send requests,
 * responses and data are passed back to the send callbacks inherited from the base candidate.
 * Incoming STUN requests and data from the broker are raised to the base candidate's callbacks,
 * tagged with either this candidate or its relayed candidate. Changing the local preference
 * updates the broker and recomputes the priority.
 */
package fm.icelink;

import fm.Action3;
import fm.Function3;
import fm.SingleFunction;
import fm.TcpSocket;

class ICETcpHostCandidate extends ICETcpCandidate
{
	@Override
	public TransportAddress getServerAddress()
	{
		// A host candidate has no server address, so this always returns null.
		return null;
	}

	public int getLocalPreference()
	{
		return __localPreference;
	}
	private int __localPreference;

	public void setLocalPreference(int value)
	{
		__localPreference = value;
		// This needs a message broker to be assigned already, because the broker's preference is
		// kept in step with this one.
		getMessageBroker().setLocalPreference(__localPreference);
		// The priority is recomputed from the fixed type preference below together with the new
		// local preference.
		setPriority(ICETcpHostCandidate._typePreference, __localPreference);
	}

	public long getAdapterSpeed()
	{
		return _adapterSpeed;
	}
	public void setAdapterSpeed(long value)
	{
		_adapterSpeed = value;
	}
	private long _adapterSpeed;

	StreamProtocol getProtocol()
	{
		return _protocol;
	}
	private void setProtocol(StreamProtocol value)
	{
		_protocol = value;
	}
	private StreamProtocol _protocol;

	public ICETcpRelayedCandidate getRelayedCandidate()
	{
		return _relayedCandidate;
	}
	public void setRelayedCandidate(ICETcpRelayedCandidate value)
	{
		_relayedCandidate = value;
	}
	private ICETcpRelayedCandidate _relayedCandidate;

	public TcpSocket getSocket()
	{
		return _socket;
	}
	private void setSocket(TcpSocket value)
	{
		_socket = value;
	}
	private TcpSocket _socket;

	/**
	 * This type preference is used for every priority this class computes.
	 */
	static private byte _typePreference = (byte)126;

	public ICETcpHostCandidate(String ipAddress, int port, int componentId, String foundation, int localPreference)
	{
		super(ipAddress, port, componentId, foundation, localPreference);
		// This address-only constructor sets no socket, protocol or broker.
		super.updateFromBaseCandidate(this);
	}

	public VirtualTcpSocket getVirtualSocket()
	{
		return _virtualSocket;
	}
	private void setVirtualSocket(VirtualTcpSocket value)
	{
		_virtualSocket = value;
	}
	private VirtualTcpSocket _virtualSocket;

	public ICETcpHostCandidate(TcpSocket tcpSocket, VirtualTcpSocket virtualSocket, int componentId, String foundation, int localPreference, long adapterSpeed, StreamProtocol protocol) throws Exception
	{
		// The address and port come from tcpSocket when it is given; otherwise they come from
		// virtualSocket. If both are null, a NullPointerException is thrown.
		super((tcpSocket == null) ? virtualSocket.getLocalIPAddress() : tcpSocket.getLocalAddress(), (tcpSocket == null) ? virtualSocket.getLocalPort() : tcpSocket.getLocalPort(), componentId, foundation, localPreference);
		setProtocol(protocol);
		setSocket(tcpSocket);
		setVirtualSocket(virtualSocket);
		setAdapterSpeed(adapterSpeed);
		// This runs after the socket, protocol and speed fields are set, so the base update sees
		// them.
		super.updateFromBaseCandidate(this);

		// The broker receives both sockets and the protocol; each callback registered below is
		// attached to this broker.
		super.setMessageBroker(new ICETcpMessageBroker(tcpSocket, virtualSocket, protocol));

		// Holds this candidate so the anonymous handlers below can call its private methods.
		final ICETcpHostCandidate hostCandidate = this;

		super.getMessageBroker().setOnSendRequest(new SingleFunction<ICESendRequestArgs, Boolean>()
		{
			@Override
            public Boolean invoke(ICESendRequestArgs p)
			{
				try
				{
					return hostCandidate.processSendRequest(p);
				}
				catch (Exception e)
				{
					// Any exception during forwarding, including a send callback that was never
					// set, is reported to the broker as a failed send.
					return false;
				}
			}
		});

		super.getMessageBroker().setOnSendResponse(new SingleFunction<ICESendResponseArgs, Boolean>()
		{
			@Override
            public Boolean invoke(ICESendResponseArgs p)
			{
				try
				{
					return hostCandidate.processSendResponse(p);
				}
				catch (Exception e)
				{
					return false;
				}
			}
		});

		super.getMessageBroker().setOnSendData(new Function3<byte[], TransportAddress, TransportAddress, Boolean>()
		{
			@Override
            public Boolean invoke(byte[] p, TransportAddress p1, TransportAddress p2)
			{
				try
				{
					return hostCandidate.processSendData(p, p1, p2);
				}
				catch (Exception ex)
				{
					return false;
				}
			}
		});

		super.getMessageBroker().setOnRequest(new Action3<STUNMessage, TransportAddress, Boolean>()
		{
			@Override
            public void invoke(STUNMessage message, TransportAddress p1, Boolean p2)
			{
				try
				{
					// Exceptions are swallowed here, so a failing handler never propagates back
					// into the broker.
					hostCandidate.processRequest(message, p1, p2);
				}
				catch (Exception e)
				{
				}
			}
		});

		super.getMessageBroker().setOnData(new Action3<byte[], TransportAddress, Boolean>()
		{
			@Override
            public void invoke(byte[] p, TransportAddress p1, Boolean p2)
			{
				try
				{
					hostCandidate.processData(p, p1, p2);
				}
				catch (Exception ex)
				{
				}
			}
		});
	}

	private void processRequest(STUNMessage message, TransportAddress sourceAddress, boolean usingRelay)
	{
		raiseRequest(message, sourceAddress, usingRelay);
	}

	private void processData(byte[] buffer, TransportAddress sourceAddress, boolean usingRelay)
	{
		raiseData(buffer, sourceAddress, usingRelay);
	}

	private boolean processSendData(byte[] buffer, TransportAddress localAddress, TransportAddress destinationAddress)
	{
		// This simply relays to the callback set on the base candidate; the result tells the
		// broker whether the send succeeded.
		return super.getOnSendData().invoke(buffer, localAddress, destinationAddress);
	}

	private boolean processSendRequest(ICESendRequestArgs args)
	{
		return super.getOnSendRequest().invoke(args);
	}

	private boolean processSendResponse(ICESendResponseArgs args)
	{
		return super.getOnSendResponse().invoke(args);
	}

	void raiseRequest(STUNMessage message, TransportAddress sourceAddress, boolean usingRelay)
	{
		// When the message arrived over the relay, the relayed candidate is reported as the base
		// instead of this host candidate.
		ICETcpCandidate baseCandidate = (usingRelay) ? getRelayedCandidate() : this;
		super.getOnSTUNMessage().invoke(message, baseCandidate, sourceAddress);
	}

	void raiseData(byte[] buffer, TransportAddress sourceAddress, boolean usingRelay)
	{
		ICETcpCandidate baseCandidate = (usingRelay) ? getRelayedCandidate() : this;
		// Data is tagged with the same base-candidate choice as requests, followed by the sender's
		// address.
		super.getOnData().invoke(buffer, baseCandidate, sourceAddress);
	}
}
