package fm.icelink.webrtc;

import fm.ManagedThread;
import fm.icelink.Conference;
import fm.icelink.Link;
import fm.icelink.RTCPPacket;

import app.core.StringUtils;

/** Provides the base class from which media codecs such as AudioCodec are derived. */
public abstract class Codec
{
	private int _clockRate;
	private Conference _conference;
	private String _encodingName;
	private boolean _initialized;
	private Link _link;
	private int _payloadType;
	private String _peerId;
	private Object _peerState;
	private CodecUsage _usage;
	/**
	 * __destroying asks encode and decode to stop. __encoding and __decoding are true while one is
	 * in progress, and destroyInternal waits on them.
	 */
	volatile boolean __destroying = false;
	volatile boolean __encoding = false;
	volatile boolean __decoding = false;

	protected Codec()
	{
	}

	public abstract void destroy();
	/**
	 * Sets the flag, waits for any encode or decode in progress, then calls destroy(). destroy()
	 * therefore never runs while either flag is set.
	 */
	void destroyInternal()
	{
		// set flag so encode/decode don't wait next round.

		__destroying = true;

		// wait until encode and decode thread have finished.

		while (__encoding || __decoding)
		{
			try
			{
				// sleep(0) gives up the thread's turn between checks rather than spinning flat
				// out.
				ManagedThread.sleep(0);
			}
			catch (Exception ex)
			{
			}
		}

		// destroy method in implemented codecs.

		destroy();
	}

	/** The codec clock rate. */
	public int getClockRate()
	{
		return _clockRate;
	}

	/** The conference that is managing this stream. */
	public Conference getConference()
	{
		return _conference;
	}

	/** The codec encoding name. */
	public String getEncodingName()
	{
		return _encodingName;
	}

	/** Determines whether the codec has been initialized for use. */
	public boolean getInitialized()
	{
		return _initialized;
	}

	/** The link that this codec is managing the stream for. */
	public Link getLink()
	{
		return _link;
	}

	/** The RTP payload type associated with this codec instance. */
	public int getPayloadType()
	{
		return _payloadType;
	}

	/** The ID of the peer. */
	public String getPeerId()
	{
		return _peerId;
	}

	/** The state of the peer. */
	public Object getPeerState()
	{
		return _peerState;
	}

	/** Gets a value indicating what this codec is intended to be used for. */
	public CodecUsage getUsage()
	{
		return _usage;
	}

	/**
	 * Only the first call sets the fields and returns true. Later calls return false and change
	 * nothing.
	 */
	boolean initializeBase(CodecUsage usage, Conference conference, Link link, String peerId, Object peerState, String encodingName, int clockRate) throws Exception
	{
		if (getInitialized())
		{
			return false;
		}

		// This is set before validation, so a call that throws still leaves the codec marked
		// initialized, and the fields stay unset.
		setInitialized(true);

		if (StringUtils.isNullOrEmpty(encodingName))
		{
			throw new Exception("Invalid encoding name.");
		}

		// The clock rate must be positive, so 0 is rejected here even though registerCodec allows
		// it.
		if (clockRate <= 0)
		{
			throw new Exception("Invalid clock rate.");
		}

		this.setUsage(usage);
		this.setConference(conference);
		this.setLink(link);
		this.setPeerId(peerId);
		this.setPeerState(peerState);
		this.setEncodingName(encodingName);
		this.setClockRate(clockRate);

		return true;
	}
	private void setClockRate(int value)
	{
		_clockRate = value;
	}
	private void setConference(Conference value)
	{
		_conference = value;
	}
	private void setEncodingName(String value)
	{
		_encodingName = value;
	}
	private void setInitialized(boolean value)
	{
		_initialized = value;
	}
	private void setLink(Link value)
	{
		_link = value;
	}

	/** The RTP payload type associated with this codec instance. */
	public void setPayloadType(int value)
	{
		_payloadType = value;
	}
	private void setPeerId(String value)
	{
		_peerId = value;
	}
	private void setPeerState(Object value)
	{
		_peerState = value;
	}
	private void setUsage(CodecUsage value)
	{
		_usage = value;
	}

	/** Processes a set of RTCP packets. */
	public abstract void processRTCP(RTCPPacket[] packets);
}
