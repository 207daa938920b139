package fm.icelink;

import fm.SingleAction;

import app.core.ArrayUtil;
import app.core.StateBase;
import app.core.DelegateUtils;
import app.core.ExceptionReporter;

/**
 * Abstract class that serves as the base for streams.
 */
public abstract class BaseStream extends StateBase {
	private Direction _direction;

	/**
	 * Gets or sets the direction of data flow.
	 */
	public Direction getDirection() {
		return _direction;
	}
	public void setDirection(Direction value) {
		_direction = value;
	}

	private boolean _multiplexRtpRtcp;

	/**
	 * Gets or sets whether to multiplex RTP and RTCP.
	 */
	public boolean getMultiplexRtpRtcp() {
		return _multiplexRtpRtcp;
	}
	public void setMultiplexRtpRtcp(boolean value) {
		_multiplexRtpRtcp = value;
	}

	private boolean _offerDtls;

	/**
	 * Gets or sets whether to offer DTLS streams.
	 */
	public boolean getOfferDtls() {
		return _offerDtls;
	}
	public void setOfferDtls(boolean value) {
		_offerDtls = value;
	}

	private StreamProtocol _protocol;

	/**
	 * Gets the transport layer protocol.
	 */
	public StreamProtocol getProtocol() {
		return _protocol;
	}

	/**
	 * Package-private, so only fm.icelink code can change the protocol after construction. The
	 * SCTP/Application check in the constructor is not repeated here.
	 */
	void setProtocol(StreamProtocol value) {
		_protocol = value;
	}

	private StreamType _type;

	/**
	 * Gets the type of the stream.
	 */
	public StreamType getType() {
		return _type;
	}

	void setType(StreamType value) {
		_type = value;
	}

	private SingleAction<StreamLinkDownArgs> _onLinkDown;

	/**
	 * Adds a delegate that will be invoked when a link belonging to this stream goes down.
	 */
	public SingleAction<StreamLinkDownArgs> addOnLinkDown(SingleAction<StreamLinkDownArgs> value) {
		// The same delegate is returned so the caller can keep it and pass that exact instance to
		// the matching remove method.
		_onLinkDown = DelegateUtils.mergeDelegates(_onLinkDown, value);
		return value;
	}

	/**
	 * Removes a delegate that will be invoked when a link belonging to this stream goes down.
	 */
	public void removeOnLinkDown(SingleAction<StreamLinkDownArgs> value) {
		_onLinkDown = DelegateUtils.splitDelegates(_onLinkDown, value);
	}

	private SingleAction<StreamLinkInitArgs> _onLinkInit;

	/**
	 * Adds a delegate that will be invoked when a link belonging to this stream is initializing.
	 */
	public SingleAction<StreamLinkInitArgs> addOnLinkInit(SingleAction<StreamLinkInitArgs> value) {
		_onLinkInit = DelegateUtils.mergeDelegates(_onLinkInit, value);
		return value;
	}

	/**
	 * Removes a delegate that will be invoked when a link belonging to this stream is initializing.
	 */
	public void removeOnLinkInit(SingleAction<StreamLinkInitArgs> value) {
		_onLinkInit = DelegateUtils.splitDelegates(_onLinkInit, value);
	}

	private SingleAction<StreamLinkReceiveRTCPArgs> _onLinkReceiveRTCP;

	/**
	 * Adds a delegate that will be invoked when an RTCP packet is received by a link belonging to this stream.
	 */
	public SingleAction<StreamLinkReceiveRTCPArgs> addOnLinkReceiveRTCP(SingleAction<StreamLinkReceiveRTCPArgs> value) {
		_onLinkReceiveRTCP = DelegateUtils.mergeDelegates(_onLinkReceiveRTCP, value);
		return value;
	}

	/**
	 * Removes a delegate that will be invoked when an RTCP packet is received by a link belonging to this stream.
	 */
	public void removeOnLinkReceiveRTCP(SingleAction<StreamLinkReceiveRTCPArgs> value) {
		_onLinkReceiveRTCP = DelegateUtils.splitDelegates(_onLinkReceiveRTCP, value);
	}

	private SingleAction<StreamLinkReceiveRTPArgs> _onLinkReceiveRTP;

	/**
	 * Adds a delegate that will be invoked when a packet is received by a link belonging to this stream.
	 */
	public SingleAction<StreamLinkReceiveRTPArgs> addOnLinkReceiveRTP(SingleAction<StreamLinkReceiveRTPArgs> value) {
		_onLinkReceiveRTP = DelegateUtils.mergeDelegates(_onLinkReceiveRTP, value);
		return value;
	}

	/**
	 * Removes a delegate that will be invoked when a packet is received by a link belonging to this stream.
	 */
	public void removeOnLinkReceiveRTP(SingleAction<StreamLinkReceiveRTPArgs> value) {
		_onLinkReceiveRTP = DelegateUtils.splitDelegates(_onLinkReceiveRTP, value);
	}

	private SingleAction<StreamLinkReceiveSCTPArgs> _onLinkReceiveSCTP;

	/**
	 * Adds a delegate that will be invoked when an SCTP packet is received by a link belonging to this stream.
	 */
	public SingleAction<StreamLinkReceiveSCTPArgs> addOnLinkReceiveSCTP(SingleAction<StreamLinkReceiveSCTPArgs> value) {
		_onLinkReceiveSCTP = DelegateUtils.mergeDelegates(_onLinkReceiveSCTP, value);
		return value;
	}

	/**
	 * Removes a delegate that will be invoked when an SCTP packet is received by a link belonging to this stream.
	 */
	public void removeOnLinkReceiveSCTP(SingleAction<StreamLinkReceiveSCTPArgs> value) {
		_onLinkReceiveSCTP = DelegateUtils.splitDelegates(_onLinkReceiveSCTP, value);
	}

	private SingleAction<StreamLinkUpArgs> _onLinkUp;

	/**
	 * Adds a delegate that will be invoked when a link belonging to this stream goes up.
	 */
	public SingleAction<StreamLinkUpArgs> addOnLinkUp(SingleAction<StreamLinkUpArgs> value) {
		_onLinkUp = DelegateUtils.mergeDelegates(_onLinkUp, value);
		return value;
	}

	/**
	 * Removes a delegate that will be invoked when a link belonging to this stream goes up.
	 */
	public void removeOnLinkUp(SingleAction<StreamLinkUpArgs> value) {
		_onLinkUp = DelegateUtils.splitDelegates(_onLinkUp, value);
	}

	private SingleAction<UnhandledExceptionArgs> _onUnhandledException;

	/**
	 * Adds a delegate that will be invoked when an unhandled exception occurs.
	 */
	public SingleAction<UnhandledExceptionArgs> addOnUnhandledException(SingleAction<UnhandledExceptionArgs> value) {
		_onUnhandledException = DelegateUtils.mergeDelegates(_onUnhandledException, value);
		return value;
	}

	/**
	 * Removes a delegate that will be invoked when an unhandled exception occurs.
	 */
	public void removeOnUnhandledException(SingleAction<UnhandledExceptionArgs> value) {
		_onUnhandledException = DelegateUtils.splitDelegates(_onUnhandledException, value);
	}

	/**
	 * Creates a BaseStream.
	 * @param type The stream type.
	 * @param protocol The stream protocol.
	 */
	public BaseStream(StreamType type, StreamProtocol protocol) {
		try {
			// Comparing a null protocol or type with == instead of equals keeps a null argument
			// from throwing NullPointerException during this check.
			boolean isSctp = (protocol == null) ? (protocol == StreamProtocol.Sctp) : protocol.equals(StreamProtocol.Sctp);
			boolean isApplication = (type == null) ? (type == StreamType.Application) : type.equals(StreamType.Application);
			// The only rule enforced at construction is that an SCTP protocol requires the
			// Application type. Every other pairing, including a null protocol, is accepted.
			if (isSctp && !isApplication) {
				// This checked exception is caught below and rethrown as it is, not wrapped, so
				// callers see this message even though the constructor declares no throws clause.
				throw new Exception("SCTP streams must use type Application.");
			}
			// Type and protocol are assigned only after the check passes. A rejected pair never
			// produces an object.
			setType(type);
			setProtocol(protocol);
		}
		catch (Throwable thrown) {
			// rethrowUnchecked always throws. The throw keyword here only lets Java treat this
			// line as the end of the constructor.
			throw rethrowUnchecked(thrown);
		}
	}

	/**
	 * Raises a link down event.
	 *         
	 * @param e The link down event args.
	 * @param streamIndex The index of the stream within the parent conference.
	 * @param linkIndex The index of the link within the stream.
	 */
	void raiseDown(LinkDownArgs e, int streamIndex, int linkIndex) {
		// The delegate is read into a local once, so a concurrent add or remove on the field
		// cannot turn the null check and the invoke below into reads of different values.
		fm.SingleAction<StreamLinkDownArgs> onLinkDown = _onLinkDown;
		if (onLinkDown != null) {
			try {
				StreamLinkDownArgs streamLinkDownArgs = new StreamLinkDownArgs();
				// The cast requires the concrete object to be a Stream. If it is not, the
				// ClassCastException lands in the catch below like any handler failure.
				streamLinkDownArgs.setStream((Stream)this);
				streamLinkDownArgs.setStreamIndex(streamIndex);
				streamLinkDownArgs.setConference(e.getConference());
				streamLinkDownArgs.setLink(e.getLink());
				streamLinkDownArgs.setTimedOut(e.getTimedOut());
				streamLinkDownArgs.setIsSwitchingRoles(e.getIsSwitchingRoles());
				streamLinkDownArgs.setDeadStreamDetected(e.getDeadStreamDetected());
				streamLinkDownArgs.setRelayFailureDetected(e.getRelayFailureDetected());
				streamLinkDownArgs.setNewOfferReceived(e.getNewOfferReceived());
				streamLinkDownArgs.setDynamicProperties(super.getDynamicProperties());
				streamLinkDownArgs.setException(e.getException());

				onLinkDown.invoke(streamLinkDownArgs);
			}
			catch (Exception ex) {
				// Handler failures never reach the link that raised the event. They go to the
				// unhandled-exception delegates first and reach ExceptionReporter only when none
				// marks them handled.
				if (!raiseUnhandledException(ex)) {
					ExceptionReporter.reportUnhandled(ex, "Stream -> OnLinkDown");
				}
			}
		}
	}

	/**
	 * Raises a link init event.
	 *         
	 * @param e The link init event args.
	 * @param streamIndex The index of the stream within the parent conference.
	 * @param linkIndex The index of the link within the stream.
	 */
	void raiseInit(LinkInitArgs e, int streamIndex, int linkIndex) {
		fm.SingleAction<StreamLinkInitArgs> onLinkInit = _onLinkInit;
		if (onLinkInit != null) {
			try {
				StreamLinkInitArgs streamLinkInitArgs = new StreamLinkInitArgs();
				streamLinkInitArgs.setStream((Stream)this);
				streamLinkInitArgs.setStreamIndex(streamIndex);
				streamLinkInitArgs.setConference(e.getConference());
				streamLinkInitArgs.setLink(e.getLink());
				streamLinkInitArgs.setDynamicProperties(super.getDynamicProperties());
				streamLinkInitArgs.setInitiator(e.getInitiator());

				onLinkInit.invoke(streamLinkInitArgs);
			}
			catch (Exception ex) {
				if (!raiseUnhandledException(ex)) {
					ExceptionReporter.reportUnhandled(ex, "Stream -> OnLinkInit");
				}
			}
		}
	}

	/**
	 * Raises a link RTCP receive event.
	 *         
	 * @param e The link receive RTCP event args.
	 */
	void raiseReceiveRTCP(StreamLinkReceiveRTCPArgs e) {
		// Receive args are passed to the delegates as given, with no per-stream wrapping, unlike
		// the link up, down and init events.
		fm.SingleAction<StreamLinkReceiveRTCPArgs> onLinkReceiveRTCP = _onLinkReceiveRTCP;
		if (onLinkReceiveRTCP != null) {
			try {
				onLinkReceiveRTCP.invoke(e);
			}
			catch (Exception ex) {
				if (!raiseUnhandledException(ex)) {
					ExceptionReporter.reportUnhandled(ex, "Stream -> OnLinkReceiveRTCP");
				}
			}
		}
	}

	/**
	 * Raises a link RTP receive event.
	 *         
	 * @param e The link receive RTP event args.
	 */
	void raiseReceiveRTP(StreamLinkReceiveRTPArgs e) {
		fm.SingleAction<StreamLinkReceiveRTPArgs> onLinkReceiveRTP = _onLinkReceiveRTP;
		if (onLinkReceiveRTP != null) {
			try {
				onLinkReceiveRTP.invoke(e);
			}
			catch (Exception ex) {
				if (!raiseUnhandledException(ex)) {
					ExceptionReporter.reportUnhandled(ex, "Stream -> OnLinkReceiveRTP");
				}
			}
		}
	}

	/**
	 * Raises a link SCTP packet receive event.
	 *         
	 * @param e The link receive SCTP packet event args.
	 */
	void raiseReceiveSCTP(StreamLinkReceiveSCTPArgs e) {
		fm.SingleAction<StreamLinkReceiveSCTPArgs> onLinkReceiveSCTP = _onLinkReceiveSCTP;
		if (onLinkReceiveSCTP != null) {
			try {
				onLinkReceiveSCTP.invoke(e);
			}
			catch (Exception ex) {
				if (!raiseUnhandledException(ex)) {
					ExceptionReporter.reportUnhandled(ex, "Stream -> OnLinkReceiveSCTP");
				}
			}
		}
	}

	/**
	 * Report an unhandled exception.
	 *         
	 * @param ex The unhandled exception.
	 */
	boolean raiseUnhandledException(Exception ex) {
		// This returns false when no delegate is registered, so callers fall back to
		// ExceptionReporter.
		fm.SingleAction<UnhandledExceptionArgs> unhandledException = _onUnhandledException;
		if (unhandledException != null) {
			UnhandledExceptionArgs e = new UnhandledExceptionArgs();
			e.setException(ex);
			try {
				unhandledException.invoke(e);
			}
			catch (Exception handlerException) {
				// A failing unhandled-exception delegate is reported directly instead of being
				// passed back into this method, which prevents endless recursion.
				ExceptionReporter.reportUnhandled(handlerException, "Stream -> OnUnhandledException");
			}
			// The Handled flag is still read after a delegate throws, so a delegate that set it
			// before failing still counts as having handled the exception.
			return e.getHandled();
		}
		return false;
	}

	/**
	 * Raises a link up event.
	 *         
	 * @param e The link up event args.
	 * @param streamIndex The index of the stream within the parent conference.
	 * @param linkIndex The index of the link within the stream.
	 */
	void raiseUp(LinkUpArgs e, int streamIndex, int linkIndex) {
		fm.SingleAction<StreamLinkUpArgs> onLinkUp = _onLinkUp;
		if (onLinkUp != null) {
			try {
				Stream[] negotiatedStreams = e.getNegotiatedStreams();
				StreamLinkUpArgs streamLinkUpArgs = new StreamLinkUpArgs();
				streamLinkUpArgs.setStream((Stream)this);
				streamLinkUpArgs.setStreamIndex(streamIndex);
				streamLinkUpArgs.setConference(e.getConference());
				streamLinkUpArgs.setLink(e.getLink());
				streamLinkUpArgs.setDynamicProperties(super.getDynamicProperties());
				streamLinkUpArgs.setNegotiatedStreams(negotiatedStreams);
				// The negotiated stream is picked by linkIndex and is null when the array is null
				// or too short. For example, with 2 negotiated streams and linkIndex 2 it is null.
				// linkIndex must not be negative.
				streamLinkUpArgs.setNegotiatedStream((negotiatedStreams != null && linkIndex < ArrayUtil.lengthOf(negotiatedStreams)) ? negotiatedStreams[linkIndex] : null);

				onLinkUp.invoke(streamLinkUpArgs);
			}
			catch (Exception ex) {
				if (!raiseUnhandledException(ex)) {
					ExceptionReporter.reportUnhandled(ex, "Stream -> OnLinkUp");
				}
			}
		}
	}

	/**
	 * Throws the given throwable without requiring it to be declared.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, and the cast is unchecked, so
		// checked exceptions pass through without being declared or wrapped.
		throw (T) thrown;
	}
}
