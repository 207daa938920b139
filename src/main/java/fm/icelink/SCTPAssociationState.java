package fm.icelink;

import fm.EmptyAction;

import app.core.ProtocolUtil;

/**
 * What an SCTP endpoint knows of its association: the state (1 CLOSED to 8, see SCTPStates),
 * both verification tags, the TSNs sent and received, the channels each way, the SACK and
 * retransmission timing and the callbacks for the end of initiation.
 */
class SCTPAssociationState
{
	/**
	 * Re-sends left for INIT and COOKIE ECHO, 200 ms apart: the budget ICESctpManager also gives
	 * the COOKIE_ECHOED stage.
	 */
	private static final int InitRetransmits = 6000;

	private int _state = 1;
	private long _myVerificationTag;
	private long _peerVerificationTag;
	private long _arwnd;
	private long _peerRWND;
	private long _nextTSNToSend;
	private long _greatestReceivedTSN;
	private long _greatestCumulativeTSNReceived;
	private SCTPChannels _inboundChannels;
	private SCTPChannels _outboundChannels;
	private int _initRetransmitsRemaining = InitRetransmits;
	private int _sackCounter;
	private long _earliestAllowedSACKSendTime;
	private long _earliestAllowedRetransmissionTime = -1;
	private SCTPSackChunk _sackOnReceivedDATA;
	private SCTPSackChunk _freshestReceivedSACK;
	private boolean _processIncomingSACK;
	private EmptyAction _onAssociationInitiationSuccess;
	private EmptyAction _onAssociationInitiationFailure;

	/**
	 * A new association in the CLOSED state.
	 * @param applicationDesiredStreams The outbound channel count to offer.
	 * @param applicationMaxStreamSize The inbound channel count to accept.
	 * @param arwnd The receive window advertised to the peer.
	 */
	public SCTPAssociationState(int applicationDesiredStreams, int applicationMaxStreamSize, long arwnd)
	{
		_outboundChannels = new SCTPChannels(applicationDesiredStreams);
		_inboundChannels = new SCTPChannels(applicationMaxStreamSize);
		_arwnd = arwnd;
	}

	/**
	 * The association that an INIT ACK's cookie describes; the first TSN this end sends is its own
	 * verification tag, as in the INIT ACK.
	 */
	public SCTPAssociationState(long myVerificationTag, long peerVerificationTag, long peerRWND, long greatestCumulativeTSNReceived, int outboundChannelCount)
	{
		_myVerificationTag = myVerificationTag;
		_peerVerificationTag = peerVerificationTag;
		_peerRWND = peerRWND;
		_greatestCumulativeTSNReceived = greatestCumulativeTSNReceived;
		_greatestReceivedTSN = greatestCumulativeTSNReceived;
		_nextTSNToSend = myVerificationTag;
		_outboundChannels = new SCTPChannels(outboundChannelCount);
	}

	/**
	 * The association that an echoed cookie describes.
	 */
	public SCTPAssociationState(SCTPStateCookie cookie)
	{
		this(cookie.getMyVerificationTag(), cookie.getPeerVerificationTag(), cookie.getPeerARWND(), cookie.getGreatestCumulativeTSNReceived(), cookie.getOutboundChannelCount());
	}

	/**
	 * A cookie of this association, stamped with the current time.
	 */
	public SCTPStateCookie getNewCookie()
	{
		return new SCTPStateCookie(getMyVerificationTag(), getPeerVerificationTag(), _peerRWND, getGreatestCumulativeTSNReceived(), getOutboundChannels().getCount(), ProtocolUtil.currentTimestamp());
	}

	/**
	 * Takes the tags, TSNs, peer window and outbound channels of the association a cookie
	 * described. The inbound channels, own window and callbacks stay.
	 */
	public void importSCTPAssociationStateArgsParameters(SCTPAssociationState value)
	{
		_myVerificationTag = value.getMyVerificationTag();
		_peerVerificationTag = value.getPeerVerificationTag();
		_peerRWND = value._peerRWND;
		_nextTSNToSend = value.getNextTSNToSend();
		_greatestReceivedTSN = value.getGreatestReceivedTSN();
		_greatestCumulativeTSNReceived = value.getGreatestCumulativeTSNReceived();
		_outboundChannels = value.getOutboundChannels();
	}

	/**
	 * Back to a new association in the CLOSED state with the same channel counts, window and
	 * callbacks.
	 */
	public void resetAssociationState()
	{
		_state = 1;
		_myVerificationTag = 0;
		_peerVerificationTag = 0;
		_peerRWND = 0;
		_nextTSNToSend = 0;
		_greatestReceivedTSN = 0;
		_greatestCumulativeTSNReceived = 0;
		_outboundChannels = new SCTPChannels(_outboundChannels.getCount());
		_inboundChannels = new SCTPChannels(_inboundChannels.getCount());
		_initRetransmitsRemaining = InitRetransmits;
		_sackCounter = 0;
		_earliestAllowedSACKSendTime = 0;
		_earliestAllowedRetransmissionTime = -1;
		_sackOnReceivedDATA = null;
		_freshestReceivedSACK = null;
		_processIncomingSACK = false;
	}

	/**
	 * Whether the freshest received SACK still waits to be applied to the send queue.
	 */
	public boolean getProcessIncomingSACK()
	{
		return _processIncomingSACK;
	}

	public void setProcessIncomingSACK(boolean value)
	{
		_processIncomingSACK = value;
	}

	public int getState()
	{
		return _state;
	}

	public void setState(int value)
	{
		_state = value;
	}

	public long getMyVerificationTag()
	{
		return _myVerificationTag;
	}

	public void setMyVerificationTag(long value)
	{
		_myVerificationTag = value;
	}

	public long getPeerVerificationTag()
	{
		return _peerVerificationTag;
	}

	public void setPeerVerificationTag(long value)
	{
		_peerVerificationTag = value;
	}

	public long getARWND()
	{
		return _arwnd;
	}

	public void setPeerRWND(long value)
	{
		_peerRWND = value;
	}

	public long getNextTSNToSend()
	{
		return _nextTSNToSend;
	}

	public void setNextTSNToSend(long value)
	{
		_nextTSNToSend = value;
	}

	public long getGreatestReceivedTSN()
	{
		return _greatestReceivedTSN;
	}

	public void setGreatestReceivedTSN(long value)
	{
		_greatestReceivedTSN = value;
	}

	public long getGreatestCumulativeTSNReceived()
	{
		return _greatestCumulativeTSNReceived;
	}

	public void setGreatestCumulativeTSNReceived(long value)
	{
		_greatestCumulativeTSNReceived = value;
	}

	public SCTPChannels getInboundChannels()
	{
		return _inboundChannels;
	}

	public SCTPChannels getOutboundChannels()
	{
		return _outboundChannels;
	}

	public void setOutboundChannels(SCTPChannels value)
	{
		_outboundChannels = value;
	}

	public int getInitRetransmitsRemaining()
	{
		return _initRetransmitsRemaining;
	}

	public void setInitRetransmitsRemaining(int value)
	{
		_initRetransmitsRemaining = value;
	}

	public int getSACKCounter()
	{
		return _sackCounter;
	}

	public void setSACKCounter(int value)
	{
		_sackCounter = value;
	}

	public long getEarliestAllowedSACKSendTime()
	{
		return _earliestAllowedSACKSendTime;
	}

	public void setEarliestAllowedSACKSendTime(long value)
	{
		_earliestAllowedSACKSendTime = value;
	}

	/**
	 * -1 while no retransmission is scheduled.
	 */
	public long getEarliestAllowedRetransmissionTime()
	{
		return _earliestAllowedRetransmissionTime;
	}

	public void setEarliestAllowedRetransmissionTime(long value)
	{
		_earliestAllowedRetransmissionTime = value;
	}

	public SCTPSackChunk getSACKOnReceivedDATA()
	{
		return _sackOnReceivedDATA;
	}

	public void setSACKOnReceivedDATA(SCTPSackChunk value)
	{
		_sackOnReceivedDATA = value;
	}

	public SCTPSackChunk getFreshestReceivedSACK()
	{
		return _freshestReceivedSACK;
	}

	public void setFreshestReceivedSACK(SCTPSackChunk value)
	{
		_freshestReceivedSACK = value;
	}

	public EmptyAction getOnAssociationInitiationSuccess()
	{
		return _onAssociationInitiationSuccess;
	}

	public void setOnAssociationInitiationSuccess(EmptyAction value)
	{
		_onAssociationInitiationSuccess = value;
	}

	public EmptyAction getOnAssociationInitiationFailure()
	{
		return _onAssociationInitiationFailure;
	}

	public void setOnAssociationInitiationFailure(EmptyAction value)
	{
		_onAssociationInitiationFailure = value;
	}
}
