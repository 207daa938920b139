/*
 * Runs one side of an ICE session. It turns desired or offered media streams into an SDP offer or
 * answer, gathers local candidates, runs connectivity checks on a check thread, and reports the
 * connection going up or down through lists of handlers. create and accept may be called in either
 * order, and whichever runs second starts ICE through doICE. When create runs second, it builds
 * its streams from the offer that accept parsed. The state moves from Inactive to Running to
 * Completing and then, after a TimeoutTimer delay of 500, to Completed; Failed is set on failure
 * and disconnect returns the agent to Inactive, all under _stateLock. Streams call back into the
 * agent with candidates, STUN messages, RTP, RTCP, SCTP data and peer closes. Peer data that
 * arrives before completion is queued and replayed after the up event.
 */
package fm.icelink;

import fm.Action3;
import fm.Action4;
import fm.Action5;
import fm.CallbackState;
import fm.DoubleAction;
import fm.EmptyAction;
import fm.EmptyFunction;
import fm.SingleAction;
import fm.TimeoutTimer;

import java.lang.reflect.Array;

import app.core.ArrayUtil;
import app.core.AppLog;
import app.core.StateBase;
import app.core.ByteUtils;
import app.core.DelegateUtils;
import app.core.IntegerFormatter;
import app.core.ListAccess;
import app.core.StringUtils;
import app.core.SyncRandom;

/**
 * Extends StateBase, whose getDynamicProperties value is copied into every event args object the
 * agent raises to its own handlers.
 */
class ICEAgent extends StateBase
{
    /**
     * Negotiated streams. The list is empty until create fills it, either with the desired streams
     * or with streams chosen from the parsed offer. List position equals SDP media description
     * position, and performAddRemoteCandidate, doICE, updateCandidatePair and the send methods all
     * index by that position.
     */
    private java.util.ArrayList<ICEMediaStream> __mediaStreams;
    private String __generatedCname;
    /**
     * Derived from the generated username, so the constructor must set the username first. Like
     * the cname and username, it reaches every stream through updateMediaStreamProps.
     */
    private String __generatedPassword;
    private String __generatedUsername;
    private ICEAgentRole __role;
    private boolean __suppressPrivateCandidates;
    private boolean __suppressPublicCandidates;
    private boolean __suppressRelayCandidates;
    /**
     * A random 64-bit value built from eight bytes of SyncRandom and handed to every stream along
     * with the role.
     */
    private long __tieBreaker;
    /**
     * When this is non-null, gatherCandidates uses these adapters' IP addresses in place of the
     * host's network addresses. The value is also pushed to each stream.
     */
    private VirtualAdapter[] __virtualAdapters;

    /**
     * Each of these is set once under _stateLock, and a second create or accept throws. Whether
     * the other one is already set tells each call whether it runs first or second.
     */
    private ICECreateArgs _createArgs;
    private ICEAcceptArgs _acceptArgs;

    private TimeoutTimer _earlyCandidatesTimer;
    /**
     * Candidates collected while gathering early. processCandidate adds to it under
     * _earlyCandidateResultsLock, and the early timer callback copies it under the same lock.
     */
    private java.util.ArrayList<ICECandidate> _earlyCandidateResults;
    private Object _earlyCandidateResultsLock;
    /**
     * Stored by gatherCandidatesEarly and invoked from the early timer. create passes a callback
     * that forwards to gatheredCandidatesEarly.
     */
    private DoubleAction<ICECandidate[], SDPMessage> _gatherCandidatesEarlyCallback;

    /**
     * Guards _state and the peer-data queues. The raisePeer* methods test the state and enqueue
     * under this lock, and concludeProcessing sets Completing and replays the queues under it. A
     * packet is therefore either queued before the replay or delivered directly after it.
     */
    private Object _stateLock;
    /**
     * False until doICE has initialized every stream and started the check thread. Until then,
     * local candidates go to _candidateArgsQueue unless early candidates are on.
     */
    private boolean _peerReady;
    private Object _peerReadyLock;

    /**
     * Local candidates raised before the peer was ready. doICE flushes them in arrival order.
     */
    private java.util.ArrayList<ICELocalCandidateArgs> _candidateArgsQueue;
    /**
     * Peer SCTP, RTP, RTCP and close events that arrive before the agent reaches Completing.
     * concludeProcessing replays them after raising up, in the order RTP, RTCP, SCTP, close, and
     * clears each queue.
     */
    private java.util.ArrayList<ICEPeerSCTPMessageArgs> _peerSCTPMessageArgsQueue;
    private java.util.ArrayList<ICEPeerRTPPacketArgs> _peerRTPPacketArgsQueue;
    private java.util.ArrayList<ICEPeerRTCPPacketsArgs> _peerRTCPPacketsArgsQueue;
    private java.util.ArrayList<ICEPeerCloseArgs> _peerCloseArgsQueue;

    /**
     * _disconnectArgs marks a disconnect in progress and is cleared when the last stream close
     * completes. _disconnectsRemaining counts outstanding stream closes and is decremented under
     * _disconnectLock.
     */
    private ICEDisconnectArgs _disconnectArgs;
    private int _disconnectsRemaining;
    private Object _disconnectLock;

    /**
     * Handler lists built by the add and remove methods through DelegateUtils. Each raise method
     * reads its field into a local before testing it for null.
     */
    private SingleAction<ICEAgentCandidateArgs> _onCandidate;
    private SingleAction<ICEAgentDownArgs> _onDown;
    private SingleAction<ICEAgentInitArgs> _onInit;
    private SingleAction<ICEAgentLocalAddressesArgs> _onLocalAddresses;
    private SingleAction<ICEAgentReceiveRTCPArgs> _onReceiveRTCP;
    private SingleAction<ICEAgentReceiveRTPArgs> _onReceiveRTP;
    private SingleAction<ICEAgentReceiveSCTPArgs> _onReceiveSCTP;
    private SingleAction<ICEAgentUpArgs> _onUp;

    private TransportAddress[] _serverAddresses;
    /**
     * Streams the application wants. They are used as they are for an offer, or as templates
     * matched against the offered streams in processOfferedMediaStreams.
     */
    private ICEMediaStream[] _desiredMediaStreams;
    /**
     * Parallel TURN credential arrays passed to each enabled stream's candidate discovery. They
     * are never null after the constructor.
     */
    private String[] _turnUsernames;
    private String[] _turnRealms;
    private String[] _turnPasswords;
    /**
     * One certificate shared by every stream that uses DTLS. It is generated on the first stream
     * that offers DTLS if none was passed in.
     */
    private Certificate _dtlsCertificate;
    /**
     * When true, create delays its SDP by _earlyCandidatesTimeout and embeds the gathered
     * candidates in it. Individual candidate events are then not raised.
     */
    private boolean _earlyCandidates;
    private int _earlyCandidatesTimeout;
    private ICEAgentState _state;
    /**
     * Built in the constructor, started by doICE, and stopped by finalProcessing or disconnect. It
     * pulls waiting pairs through getWaitingCandidatePair and calls concludeProcessing.
     */
    private ICECheckThread _checkThread;
    /**
     * The peer's SDP as parsed in accept. create reads it later when it is an offer, and doICE
     * reads it for session credentials and peer streams.
     */
    private SDPMessage _acceptMessage;

    /**
     * Records the peer's SDP. When create already ran, this is the answer: local streams are
     * narrowed to what it supports, its inline candidates are added, and ICE starts after the
     * success and complete callbacks. When create has not run, it is an offer: only init is
     * raised, and create later builds the answer from it. The args are stored before parsing, so
     * even a call that throws blocks any later accept.
     */
    public void accept(ICEAcceptArgs args) throws Exception
    {
        synchronized (_stateLock)
        {
            if (_acceptArgs != null)
            {
                throw new Exception("Accept has already been invoked.");
            }
            _acceptArgs = args;
        }

        // Parsing runs outside the try. A malformed SDP therefore throws out of accept without the
        // failure or complete callbacks.
        String sdpMessage = args.getOfferAnswer().getSdpMessage();

        _acceptMessage = SDPMessage.parse(sdpMessage);

        try
        {
            // create already ran, so this SDP answers our offer. The count check in
            // processAnsweredMediaStreams runs before any candidate is added by index.
            if (_createArgs != null)
            {
                processAnsweredMediaStreams(ICEMediaStream.fromSDPMediaDescriptions(_acceptMessage.getMediaDescriptions(), _acceptMessage, this.getServerAddresses()));
                addEarlyRemoteCandidates(_acceptMessage);
            }
            else
            {
                // An offer arrived first. Media streams are built from _acceptMessage later, in
                // create.
                raiseInit();
            }
        }
        catch (Exception ex)
        {
            // Failure is followed by complete, and ICE is not started.
            raiseAcceptFailure(ex);
            raiseAcceptComplete();
            return;
        }

        raiseAcceptSuccess();
        raiseAcceptComplete();

        // ICE starts only after the application has received the accept result.
        if (_createArgs != null)
        {
            doICE();
        }
    }

    /**
     * Passes every candidate attribute in each media description to the stream at the same index.
     * It runs only after the stream list has been sized to match the SDP. The boolean result is
     * ignored, so rejected candidates are skipped apart from debug logging.
     */
    private void addEarlyRemoteCandidates(SDPMessage acceptMessage) throws ClassNotFoundException
    {
        SDPMediaDescription mediaDescription;

        for (int index = 0; index < ArrayUtil.lengthOf(acceptMessage.getMediaDescriptions()); index++)
        {
            mediaDescription = acceptMessage.getMediaDescriptions()[index];

            for (SDPAttribute sdpAttribute : mediaDescription.getMediaAttributes())
            {
                if (sdpAttribute instanceof SDPCandidateAttribute)
                {
                    performAddRemoteCandidate(index, (SDPCandidateAttribute)sdpAttribute);
                }
            }
        }
    }

    /**
     * Adds a handler and returns the same object so the caller can later pass it to
     * removeOnCandidate. These handlers fire only when early candidates are off.
     */
    public SingleAction<ICEAgentCandidateArgs> addOnCandidate(SingleAction<ICEAgentCandidateArgs> value)
    {
        _onCandidate = DelegateUtils.mergeDelegates(_onCandidate, value);
        return value;
    }

    /**
     * Receives every raiseDown. That includes the call inside disconnect and the second call
     * raised when a dead-stream, relay-failure or peer-close disconnect completes.
     */
    public SingleAction<ICEAgentDownArgs> addOnDown(SingleAction<ICEAgentDownArgs> value)
    {
        _onDown = DelegateUtils.mergeDelegates(_onDown, value);
        return value;
    }

    /**
     * Init is raised by whichever of create or accept runs first.
     */
    public SingleAction<ICEAgentInitArgs> addOnInit(SingleAction<ICEAgentInitArgs> value)
    {
        _onInit = DelegateUtils.mergeDelegates(_onInit, value);
        return value;
    }

    /**
     * Handlers may replace the address array in their args. Candidate discovery uses whatever
     * array they leave there.
     */
    public SingleAction<ICEAgentLocalAddressesArgs> addOnLocalAddresses(SingleAction<ICEAgentLocalAddressesArgs> value)
    {
        _onLocalAddresses = DelegateUtils.mergeDelegates(_onLocalAddresses, value);
        return value;
    }

    public SingleAction<ICEAgentReceiveRTCPArgs> addOnReceiveRTCP(SingleAction<ICEAgentReceiveRTCPArgs> value)
    {
        _onReceiveRTCP = DelegateUtils.mergeDelegates(_onReceiveRTCP, value);
        return value;
    }

    /**
     * Receive handlers get both the stream's list position and its position among streams of the
     * same SDP media type; see raiseReceiveRTP.
     */
    public SingleAction<ICEAgentReceiveRTPArgs> addOnReceiveRTP(SingleAction<ICEAgentReceiveRTPArgs> value)
    {
        _onReceiveRTP = DelegateUtils.mergeDelegates(_onReceiveRTP, value);
        return value;
    }

    public SingleAction<ICEAgentReceiveSCTPArgs> addOnReceiveSCTP(SingleAction<ICEAgentReceiveSCTPArgs> value)
    {
        _onReceiveSCTP = DelegateUtils.mergeDelegates(_onReceiveSCTP, value);
        return value;
    }

    /**
     * Up is raised from concludeProcessing while _stateLock is held, once every running check list
     * has a nominated pair and DTLS and SCTP setup have finished.
     */
    public SingleAction<ICEAgentUpArgs> addOnUp(SingleAction<ICEAgentUpArgs> value)
    {
        _onUp = DelegateUtils.mergeDelegates(_onUp, value);
        return value;
    }

    /**
     * Adds a trickled remote candidate. It returns false without parsing when the candidate has no
     * media index or the index is not below the stream count. Otherwise the attribute string is
     * parsed, cast to SDPCandidateAttribute, and judged by performAddRemoteCandidate. Example:
     * with two streams, index 1 is tried and index 2 returns false.
     */
    public boolean addRemoteCandidate(Candidate candidate) throws ClassNotFoundException
    {
        if (candidate.getSdpMediaIndex().hasValue() && candidate.getSdpMediaIndex().getValue() < ListAccess.size(__mediaStreams))
        {
            return performAddRemoteCandidate(candidate.getSdpMediaIndex().getValue(), (SDPCandidateAttribute)SDPAttribute.parse(candidate.getSdpCandidateAttribute()));
        }
        return false;
    }

    /**
     * Moves the agent to Completing once every stream is ready. It is called from the check
     * thread, the DTLS and SCTP finish events, and nomination in updateCandidatePair. The first
     * three loops return while any running check list lacks a nominated valid pair, any DTLS
     * handshake is running, or any SCTP setup is running. Only the last event to finish therefore
     * gets past them. Failure checks follow; if none fails, up is raised, queued peer data is
     * replayed, and finalProcessing is scheduled.
     */
    void concludeProcessing()
    {
        for (ICEMediaStream mediaStream : __mediaStreams)
        {
            for (ICEComponent component : mediaStream.getComponents())
            {
                // Only running check lists are waited on. A list that has completed or failed does
                // not hold up the conclusion.
                if ((component.getCheckList().getState()== null ? ICECheckListState.Running== null : component.getCheckList().getState().equals( ICECheckListState.Running)))
                {
                    if (!component.getValidList().getHasNominated())
                    {
                        return;
                    }
                }
            }
        }

        // DTLS state counts only for streams that use DTLS.
        for (ICEMediaStream mediaStream : __mediaStreams)
        {
            if (mediaStream.getUseDtls())
            {
                for (ICEComponent component : mediaStream.getComponents())
                {
                    if ((component.getDtlsState()== null ? ICEDtlsHandshakeState.Running== null : component.getDtlsState().equals( ICEDtlsHandshakeState.Running)))
                    {
                        return;
                    }
                }
            }
        }

        // SCTP state counts only for SCTP streams.
        for (ICEMediaStream mediaStream : __mediaStreams)
        {
            if ((mediaStream.getProtocol()== null ? StreamProtocol.Sctp== null : mediaStream.getProtocol().equals( StreamProtocol.Sctp)))
            {
                for (ICEComponent component : mediaStream.getComponents())
                {
                    if ((component.getSctpState()== null ? ICESctpInitializationState.Running== null : component.getSctpState().equals( ICESctpInitializationState.Running)))
                    {
                        return;
                    }
                }
            }
        }

        // The failure tests and the transition run under the same lock that the raisePeer* methods
        // and finalProcessing use, so they all see one consistent _state.
        synchronized (_stateLock)
        {
            for (ICEMediaStream mediaStream : __mediaStreams)
            {
                for (ICEComponent component : mediaStream.getComponents())
                {
                    // Any single failed check list fails the whole agent.
                    if ((component.getCheckList().getState()== null ? ICECheckListState.Failed== null : component.getCheckList().getState().equals( ICECheckListState.Failed)))
                    {
                        _state = ICEAgentState.Failed;
                    }
                }
            }
            // Check-list failure is tested first and returns at once. A connectivity failure
            // therefore hides any DTLS or SCTP failure.
            if ((_state== null ? ICEAgentState.Failed== null : _state.equals( ICEAgentState.Failed)))
            {
                raiseDown("One or more media streams failed to initialize.", false, false);
                return;
            }

            // This is reached only when no check list failed.
            for (ICEMediaStream mediaStream : __mediaStreams)
            {
                if (mediaStream.getUseDtls())
                {
                    for (ICEComponent component : mediaStream.getComponents())
                    {
                        if ((component.getDtlsState()== null ? ICEDtlsHandshakeState.Failed== null : component.getDtlsState().equals( ICEDtlsHandshakeState.Failed)))
                        {
                            _state = ICEAgentState.Failed;
                        }
                    }
                }
            }
            if ((_state== null ? ICEAgentState.Failed== null : _state.equals( ICEAgentState.Failed)))
            {
                raiseDown("One or more media streams failed to complete DTLS handshake.", false, false);
                return;
            }

            for (ICEMediaStream mediaStream : __mediaStreams)
            {
                if ((mediaStream.getProtocol()== null ? StreamProtocol.Sctp== null : mediaStream.getProtocol().equals( StreamProtocol.Sctp)))
                {
                    for (ICEComponent component : mediaStream.getComponents())
                    {
                        if ((component.getSctpState()== null ? ICESctpInitializationState.Failed== null : component.getSctpState().equals( ICESctpInitializationState.Failed)))
                        {
                            _state = ICEAgentState.Failed;
                        }
                    }
                }
            }
            if ((_state== null ? ICEAgentState.Failed== null : _state.equals( ICEAgentState.Failed)))
            {
                raiseDown("One or more media streams failed to complete SCTP initialization.", false, false);
                return;
            }

            // Several triggers can arrive after completion, and this guard keeps the conclusion
            // from running twice. A check that arrives after disconnect (Inactive) must not bring
            // the agent up again and restart the keep-alives that close is stopping.
            if ((_state== null ? ICEAgentState.Completing== null : _state.equals( ICEAgentState.Completing)) ||
                (_state== null ? ICEAgentState.Completed== null : _state.equals( ICEAgentState.Completed)) ||
                (_state== null ? ICEAgentState.Inactive== null : _state.equals( ICEAgentState.Inactive)))
            {
                return;
            }

            AppLog.debug3("Concluding ICE processing...");

            try
            {
                // Set before raiseUp and the replay. Other threads that deliver peer data block on
                // _stateLock until the replay ends, then see Completing and deliver directly, so
                // queued data stays ahead of new data.
                _state = ICEAgentState.Completing;

                raiseUp();

                // Arrival order is kept within each kind, but all queued RTP goes out before any
                // queued RTCP.
                for (ICEPeerRTPPacketArgs args : _peerRTPPacketArgsQueue)
                {
                    processPeerRTPPacket(args.getPacket(), args.getLocalCandidate(), args.getRemoteAddress(), args.getMediaFormat(), args.getMediaStream());
                }
                _peerRTPPacketArgsQueue.clear();

                for (ICEPeerRTCPPacketsArgs args : _peerRTCPPacketsArgsQueue)
                {
                    processPeerRTCPPackets(args.getPackets(), args.getLocalCandidate(), args.getRemoteAddress(), args.getMediaStream());
                }
                _peerRTCPPacketsArgsQueue.clear();

                for (ICEPeerSCTPMessageArgs args : _peerSCTPMessageArgsQueue)
                {
                    processPeerSCTPMessage(args.getMessage(), args.getChannelIndex(), args.getMediaStream());
                }
                _peerSCTPMessageArgsQueue.clear();

                // A queued peer close now becomes a disconnect, right after the up event.
                for (ICEPeerCloseArgs args : _peerCloseArgsQueue)
                {
                    processPeerCloseArgs(args.getReason());
                }
                _peerCloseArgsQueue.clear();

                AppLog.debug3("Setting timeout for final processing...");
                // The delay separates raising up from locking pairs and closing unused sockets.
                // finalProcessing does nothing if the state has left Completing by then, for
                // example after a disconnect.
                final ICEAgent agent = this;
                SingleAction<Object> finalProcessingTimerAction = new SingleAction<Object>() {
                    @Override
                    public void invoke(Object state)
                    {
                        try
                        {
                            agent.finalProcessing(state);
                        } catch (Exception ex)
                        {
                        }
                    }
                };
                new TimeoutTimer(finalProcessingTimerAction, null).start(500);
            }
            catch (Exception ex)
            {
                // Exceptions from up handlers, the replay or the timer setup are logged and not
                // rethrown. The state stays Completing.
                AppLog.fatal2("Could not conclude ICE processing.", ex);
            }
        }
    }

    /**
     * Builds the local SDP. When accept already ran, local streams are chosen from the parsed
     * offer and its candidates are added, so the SDP is an answer. Otherwise init is raised and
     * the desired streams become the offer. With early candidates, the SDP is finished later on
     * the timer path; otherwise finishCreate reports it at once. A second call throws.
     */
    public void create(ICECreateArgs args) throws Exception
    {
        synchronized (_stateLock)
        {
            if (_createArgs != null)
            {
                throw new Exception("Create has already been invoked.");
            }
            _createArgs = args;
        }

        SDPMessage sdpMessage;

        try
        {
            if (_acceptArgs != null)
            {
                // Building from the offer yields exactly one local stream per offered description,
                // so candidate indices from the offer are valid here.
                ListAccess.addAll(__mediaStreams, processOfferedMediaStreams(ICEMediaStream.fromSDPMediaDescriptions(_acceptMessage.getMediaDescriptions(), _acceptMessage, this.getServerAddresses())));
                addEarlyRemoteCandidates(_acceptMessage);
            }
            else
            {
                raiseInit();
                ListAccess.addAll(__mediaStreams, _desiredMediaStreams);
            }

            // The origin and session name are fixed. Each stream adds its own media description in
            // list order, which keeps SDP index equal to list index.
            SDPOrigin sdpOrigin = new SDPOrigin("127.0.0.1");
            sdpMessage = new SDPMessage(sdpOrigin, "IceLink");

            for (ICEMediaStream mediaStream : __mediaStreams)
            {
                sdpMessage.addMediaDescription(mediaStream.toSDPMediaDescription());
            }
        }
        catch (Exception ex)
        {
            // Failure is reported through the failure and complete callbacks, not thrown, and ICE
            // is not started.
            raiseCreateFailure(ex);
            raiseCreateComplete();
            return;
        }

        // Candidates are gathered now and embedded when the early timer fires, so the application
        // receives the SDP only then.
        if (_earlyCandidates)
        {
            final ICEAgent agent = this;
            DoubleAction<ICECandidate[], SDPMessage> callback = new DoubleAction<ICECandidate[], SDPMessage>() {
                @Override
                public void invoke(ICECandidate[] candidates, SDPMessage sdpMessage)
                {
                    try
                    {
                        agent.gatheredCandidatesEarly(candidates, sdpMessage);
                    } catch (Exception ex)
                    {
                    }
                }
            };
            gatherCandidatesEarly(callback, sdpMessage);
        }
        else
        {
            finishCreate(sdpMessage);
        }
    }

    /**
     * Stops the check thread, asks every stream to close, sets Inactive, and raises down with both
     * detection flags false. The complete callback waits for every stream's close through
     * disconnectComplete. A disconnect while another is pending, or on an Inactive agent, is not
     * thrown: it raises down and then an immediate complete carrying the exception.
     */
    public void disconnect(ICEDisconnectArgs args)
    {
        try
        {
            synchronized (_stateLock)
            {
                if (_disconnectArgs != null)
                {
                    throw new Exception("Disconnect operation is currently running.");
                }
                // Stored before the Inactive test, so the catch below must clear it for a call
                // that fails. The catch clears only its own args and leaves a disconnect already
                // in progress untouched.
                _disconnectArgs = args;

                if (_state== null ? ICEAgentState.Inactive== null : _state.equals( ICEAgentState.Inactive))
                {
                    throw new Exception("Agent is inactive.");
                }

                _checkThread.stop();

                // The counter is set before any close starts, because a close may finish and call
                // disconnectComplete before this loop ends.
                _disconnectsRemaining = ListAccess.size(__mediaStreams);
                for (ICEMediaStream mediaStream : __mediaStreams)
                {
                    final ICEAgent agent = this;
                    SingleAction<Object> onComplete = new SingleAction<Object>() {
                        @Override
                        public void invoke(Object state)
                        {
                            try
                            {
                                agent.disconnectComplete(state);
                            } catch (Exception ex)
                            {
                            }
                        }
                    };
                    // The reason travels as the callback state. disconnectComplete ignores it and
                    // only counts.
                    mediaStream.close(args.getReason(), new CallbackState(onComplete, args.getReason()));
                }

                // Inactive makes the send methods refuse and lets a later doICE pass its guard.
                _state = ICEAgentState.Inactive;
            }

            raiseDown(args.getReason(), false, false);
        }
        catch (Exception ex)
        {
            raiseDown(args.getReason(), false, false);
            raiseDisconnectComplete(args, ex);
            if (_disconnectArgs == args)
            {
                _disconnectArgs = null;
            }
        }
    }

    /**
     * Counts down stream closes. Only the call that brings the counter to zero raises the complete
     * callback and clears _disconnectArgs so a new disconnect can start. Example: with three
     * streams, the first two calls return early and the third raises the callback.
     */
    private void disconnectComplete(Object state)
    {
        synchronized (_disconnectLock)
        {
            _disconnectsRemaining--;
            if (_disconnectsRemaining > 0)
            {
                return;
            }
        }

        raiseDisconnectComplete(_disconnectArgs, null);
        _disconnectArgs = null;
    }

    /**
     * Starts connectivity checks once both SDPs exist. It gathers candidates unless early
     * gathering already did, and applies the peer's session cname, ufrag and password to every
     * stream. It then pairs each local stream with the peer stream at the same index, marks all
     * check lists Running, starts the check thread, and releases queued local candidates. Any
     * exception raises down with the message appended to the failure text.
     */
    private void doICE()
    {
        synchronized (_stateLock)
        {
            // It proceeds only from Inactive, so a second call while Running or later returns
            // without effect.
            if ((_state== null ? ICEAgentState.Inactive!= null : !_state.equals( ICEAgentState.Inactive)))
            {
                return;
            }

            _state = ICEAgentState.Running;
        }

        // With early candidates, gathering began in create and its results are already in the SDP.
        if (!_earlyCandidates)
        {
            gatherCandidates();
        }

        try
        {
            // Only session-level attributes are read here, and each one applies to every stream.
            // If an attribute repeats, the last one wins.
            for (SDPAttribute sessionAttribute : _acceptMessage.getSessionAttributes())
            {
                if (sessionAttribute instanceof SDPSsrcAttribute)
                {
                    SDPSsrcAttribute ssrcAttribute = (SDPSsrcAttribute)sessionAttribute;
                    if ((ssrcAttribute.getAttributeName()== null ? "cname"== null : ssrcAttribute.getAttributeName().equals( "cname")))
                    {
                        String cname = ssrcAttribute.getAttributeValue();
                        for (ICEMediaStream mediaStream : __mediaStreams)
                        {
                            mediaStream.setPeerCname(cname);
                        }
                    }
                }
                else if (sessionAttribute instanceof SDPIceUfragAttribute)
                {
                    SDPIceUfragAttribute ufragAttribute = (SDPIceUfragAttribute)sessionAttribute;
                    String username = ufragAttribute.getUfrag();
                    for (ICEMediaStream mediaStream : __mediaStreams)
                    {
                        mediaStream.setPeerUsername(username);
                    }
                }
                else if (sessionAttribute instanceof SDPIcePasswordAttribute)
                {
                    SDPIcePasswordAttribute passwordAttribute = (SDPIcePasswordAttribute)sessionAttribute;
                    String password = passwordAttribute.getPassword();
                    for (ICEMediaStream mediaStream : __mediaStreams)
                    {
                        mediaStream.setPeerPassword(password);
                    }
                }
            }

            java.util.ArrayList<ICEMediaStream> peerMediaStreams = new java.util.ArrayList<ICEMediaStream>();
            int index0 = 0;
            for (SDPMediaDescription mediaDescription : _acceptMessage.getMediaDescriptions())
            {
                // Each peer stream receives its SDP position as its index.
                peerMediaStreams.add(ICEMediaStream.fromSDPMediaDescription(mediaDescription, _acceptMessage, this.getServerAddresses(), index0++));
            }

            // Each local stream needs a peer counterpart at the same index for initialize below.
            if (ListAccess.size(__mediaStreams) != ListAccess.size(peerMediaStreams))
            {
                throw new Exception("Remote answer had an incompatible number of stream descriptions.");
            }

            for (int index = 0; index < ListAccess.size(__mediaStreams); index++)
            {
                ((ICEMediaStream)ListAccess.asList(__mediaStreams).get(index)).initialize((ICEMediaStream)ListAccess.asList(peerMediaStreams).get(index));
            }

            // All lists are set Running before the thread starts, so getWaitingCandidatePair finds
            // their pairs from the first poll.
            for (ICEMediaStream mediaStream : __mediaStreams)
            {
                for (ICEComponent component : mediaStream.getComponents())
                {
                    component.getCheckList().setState(ICECheckListState.Running);
                }
            }

            _checkThread.start();

            // _peerReady is set under the lock that raiseLocalCandidate queues under, so no
            // candidate can be queued after this flush.
            synchronized (_peerReadyLock)
            {
                _peerReady = true;
                for (ICELocalCandidateArgs args : _candidateArgsQueue)
                {
                    processCandidate(args.getCandidate());
                }
                _candidateArgsQueue.clear();
            }
        }
        catch (Exception ex)
        {
            String disconnectReason = StringUtils.concat("ICE processing failed. ", ex.getMessage());
            raiseDown(disconnectReason, false, false);
        }
    }

    /**
     * Timer callback scheduled by concludeProcessing. If the agent is still Completing, it becomes
     * Completed: the check thread stops, every check list is marked Completed, and each
     * component's active pair is locked and starts its keep-alive. Resources the active pairs
     * don't use are then released. Relayed candidates other than the active local one are
     * deallocated, and host sockets whose message broker differs from the active local candidate's
     * broker are closed.
     */
    private void finalProcessing(Object state) throws Exception
    {
        synchronized (_stateLock)
        {
            // A disconnect or a later failure during the delay moves the state away from
            // Completing. In that case nothing is locked or closed.
            if ((_state== null ? ICEAgentState.Completing!= null : !_state.equals( ICEAgentState.Completing)))
            {
                return;
            }

            AppLog.debug3("Stopping threads...");
            _state = ICEAgentState.Completed;

            _checkThread.stop();

            AppLog.debug3("Locking active candidate pairs...");
            for (ICEMediaStream mediaStream : __mediaStreams)
            {
                for (ICEComponent component : mediaStream.getComponents())
                {
                    component.getCheckList().setState(ICECheckListState.Completed);
                    component.lockActiveCandidatePair();
                    component.getActiveCandidatePair().startKeepAlive();
                }
            }

            for (ICEMediaStream mediaStream : __mediaStreams)
            {
                for (ICEComponent component : mediaStream.getComponents())
                {
                    for (ICEUdpRelayedCandidate relayedCandidate : component.getRelayedCandidates())
                    {
                        if ((relayedCandidate== null ? relayedCandidate!= component.getActiveCandidatePair().getLocalCandidate() : !relayedCandidate.equals( component.getActiveCandidatePair().getLocalCandidate())))
                        {
                            relayedCandidate.deallocate(null);
                        }
                    }

                    for (ICEUdpHostCandidate hostCandidate : component.getHostCandidates())
                    {
                        // The active local candidate is cast to a UDP candidate to reach its
                        // broker. A host candidate sharing that broker keeps its socket open.
                        ICEUdpCandidate localCandidate = (ICEUdpCandidate)component.getActiveCandidatePair().getLocalCandidate();
                        ICEUdpMessageBroker messageBroker = hostCandidate.getMessageBroker();
                        if ((messageBroker== null ? messageBroker!= localCandidate.getMessageBroker() : !messageBroker.equals( localCandidate.getMessageBroker())))
                        {
                            // A broker has either a real socket or a virtual socket. The real one
                            // is closed if present, otherwise the virtual one.
                            if (hostCandidate.getMessageBroker().getSocket() != null)
                            {
                                hostCandidate.getMessageBroker().getSocket().close();
                            }
                            else
                            {
                                hostCandidate.getMessageBroker().getVirtualSocket().close();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Serializes the SDP into an OfferAnswer and raises create success and complete. When accept
     * already ran, this SDP is the answer and ICE starts immediately. For an offer, ICE waits
     * until accept receives the answer.
     */
    private void finishCreate(SDPMessage sdpMessage)
    {
        OfferAnswer offerAnswer = new OfferAnswer();
        offerAnswer.setSdpMessage(sdpMessage.toString());

        raiseCreateSuccess(offerAnswer);
        raiseCreateComplete();

        if (_acceptArgs != null)
        {
            doICE();
        }
    }

    private void gatherCandidates()
    {
        ICELocalAddress[] localAddresses;

        try
        {
            if (getVirtualAdapters() == null)
            {
                AddressType addressType = AddressType.IPv4;
                if (ArrayUtil.lengthOf(this.getServerAddresses()) != 0)
                {
                    addressType = LocalNetwork.getAddressType(this.getServerAddresses()[0].getIPAddress());
                }

                localAddresses = LocalNetwork.getLocalAddresses(addressType);

                for (ICELocalAddress localAddress : localAddresses)
                {
                    for (TransportAddress serverAddress : this.getServerAddresses())
                    {
                        String a = localAddress.getIPAddress();
                        String b = serverAddress.getIPAddress();
                        if ((localAddress.isLocalAddress(serverAddress.getIPAddress()) && (a== null ? b!= null : !a.equals( b))))
                        {
                            // The log argument array is created by reflection, using the class
                            // named by decodeString, and cast to String[].
                            String[] formatArgs = (String[])Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 2);
                            formatArgs[0] = localAddress.getIPAddress();
                            formatArgs[1] = serverAddress.getIPAddress();
                            AppLog.errorFormat2("Local address {0} and server address {1} appear to be on the same local network. STUN (and TURN) servers should reside on public networks separate from peer networks.", formatArgs);
                        }
                    }
                }
            }
            else
            {
                localAddresses = new ICELocalAddress[ArrayUtil.lengthOf(getVirtualAdapters())];
                for (int index = 0; index < ArrayUtil.lengthOf(getVirtualAdapters()); index++)
                {
                    localAddresses[index] = new ICELocalAddress(getVirtualAdapters()[index].getIPAddress(), "255.255.255.0", 1_000_000_000L);
                }
            }

            // The array the handlers leave in their args is the one discovery uses.
            localAddresses = raiseLocalAddresses(localAddresses);

            if (AppLog.isDebugEnabled())
            {
                for (ICELocalAddress localAddress : localAddresses)
                {
                    String[] formatArgs = (String[])Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
                    formatArgs[0] = localAddress.toString();
                    AppLog.debugFormat2("Discovered local address {0}.", formatArgs);
                }
            }

            // Disabled streams, such as offered streams with no local match, gather nothing.
            for (ICEMediaStream mediaStream : __mediaStreams)
            {
                if (!mediaStream.getDisabled())
                {
                    mediaStream.discoverCandidates(localAddresses, _turnUsernames, _turnRealms, _turnPasswords);
                }
            }
        }
        catch (Exception ex)
        {
            AppLog.error2("Could not discover candidates.", ex);
        }
    }

    /**
     * Stores the callback, starts a timer of _earlyCandidatesTimeout with the SDP as its state,
     * then starts discovery. The timer starts before gathering, so the timeout also covers the
     * discovery call itself.
     */
    private void gatherCandidatesEarly(DoubleAction<ICECandidate[], SDPMessage> callback, SDPMessage sdpMessage)
    {
        _gatherCandidatesEarlyCallback = callback;

        final ICEAgent agent = this;
        SingleAction<Object> earlyCandidatesCallback = new SingleAction<Object>() {
            @Override
            public void invoke(Object state)
            {
                try
                {
                    agent.gatherCandidatesEarlyTimeout(state);
                } catch (Exception ex)
                {
                }
            }
        };
        _earlyCandidatesTimer = new TimeoutTimer(earlyCandidatesCallback, sdpMessage);
        _earlyCandidatesTimer.start(_earlyCandidatesTimeout);

        gatherCandidates();
    }

    /**
     * Copies the candidates gathered so far under the results lock and passes them, with the SDP,
     * to the stored callback. Only candidates present at this moment reach the SDP.
     */
    private void gatherCandidatesEarlyTimeout(Object state)
    {
        SDPMessage sdpMessage = (SDPMessage)state;
        ICECandidate[] candidates;
        synchronized (_earlyCandidateResultsLock)
        {
            candidates = _earlyCandidateResults.toArray(new ICECandidate[0]);
        }
        _gatherCandidatesEarlyCallback.invoke(candidates, sdpMessage);
    }

    /**
     * Adds each gathered candidate as a candidate attribute to the media description at its stream
     * index, then calls finishCreate. Each description's media port and connection data follow its
     * last component-1 candidate in attribute order. The rtcp attribute follows its last
     * component-2 candidate.
     */
    private void gatheredCandidatesEarly(ICECandidate[] candidates, SDPMessage sdpMessage)
    {
        for (ICECandidate candidate : candidates)
        {
            sdpMessage.getMediaDescriptions()[candidate.getMediaStreamIndex()].addMediaAttribute(candidate.toSDPCandidateAttribute());
        }

        SDPCandidateAttribute rtpCandidateAttr;
        SDPCandidateAttribute rtcpCandidateAttr ;

        for (SDPMediaDescription mediaDescription : sdpMessage.getMediaDescriptions())
        {
            rtpCandidateAttr = null;
            rtcpCandidateAttr = null;
            for (SDPAttribute mediaAttribute : mediaDescription.getMediaAttributes())
            {
                if (mediaAttribute instanceof SDPCandidateAttribute)
                {
                    SDPCandidateAttribute candidateAttr = (SDPCandidateAttribute)mediaAttribute;
                    if (candidateAttr.getComponentId() == 1)
                    {
                        rtpCandidateAttr = candidateAttr;
                    }
                    else if (candidateAttr.getComponentId() == 2)
                    {
                        rtcpCandidateAttr = candidateAttr;
                    }
                }
            }

            // With no component-2 candidate, RTCP reuses the RTP candidate. Example: a single
            // component-1 candidate on port 5000 sets 5000 both in the media line and in the rtcp
            // attribute.
            if (rtpCandidateAttr != null && rtcpCandidateAttr == null)
            {
                rtcpCandidateAttr = rtpCandidateAttr;
            }

            if (rtpCandidateAttr != null)
            {
                // Media and connection data can be absent; each is updated only when present.
                if (mediaDescription.getMedia() != null)
                {
                    mediaDescription.getMedia().setTransportPort(rtpCandidateAttr.getPort());
                }

                if (mediaDescription.getConnectionData() != null)
                {
                    mediaDescription.getConnectionData().update(rtpCandidateAttr.getConnectionAddress());
                }
            }

            if (rtcpCandidateAttr != null)
            {
                for (SDPAttribute mediaAttribute : mediaDescription.getMediaAttributes())
                {
                    if (mediaAttribute instanceof SDPRtcpAttribute)
                    {
                        ((SDPRtcpAttribute)mediaAttribute).update(rtcpCandidateAttr.getPort(), rtcpCandidateAttr.getConnectionAddress());
                    }
                }
            }
        }

        finishCreate(sdpMessage);
    }

    public String getGeneratedCname()
    {
        return __generatedCname;
    }

    public String getGeneratedPassword()
    {
        return __generatedPassword;
    }

    public String getGeneratedUsername()
    {
        return __generatedUsername;
    }

    /**
     * Returns a new array on each call. Callers index it by stream position, and changing the
     * array does not change the list.
     */
    public ICEMediaStream[] getMediaStreams()
    {
        return __mediaStreams.toArray(new ICEMediaStream[0]);
    }

    public ICEAgentRole getRole()
    {
        return __role;
    }

    public TransportAddress[] getServerAddresses()
    {
        return _serverAddresses;
    }

    public boolean getSuppressPrivateCandidates()
    {
        return __suppressPrivateCandidates;
    }

    public boolean getSuppressPublicCandidates()
    {
        return __suppressPublicCandidates;
    }

    public boolean getSuppressRelayCandidates()
    {
        return __suppressRelayCandidates;
    }

    public long getTieBreaker()
    {
        return __tieBreaker;
    }

    public VirtualAdapter[] getVirtualAdapters()
    {
        return __virtualAdapters;
    }

    /**
     * Called by the check thread through the constructor's finder. It scans streams and components
     * in order and returns the first Waiting pair in the first Running check list that has one, or
     * null when none is waiting. Pair order within a list therefore sets the check order.
     */
    ICECandidatePair getWaitingCandidatePair()
    {
        for (ICEMediaStream mediaStream : __mediaStreams)
        {
            for (ICEComponent component : mediaStream.getComponents())
            {
                if ((component.getCheckList().getState()== null ? ICECheckListState.Running== null : component.getCheckList().getState().equals( ICECheckListState.Running)))
                {
                    for (ICECandidatePair candidatePair : component.getCheckList().getCandidatePairs())
                    {
                        if ((candidatePair.getState()== null ? ICECandidatePairState.Waiting== null : candidatePair.getState().equals( ICECandidatePairState.Waiting)))
                        {
                            return candidatePair;
                        }
                    }
                }
            }
        }

        return null;
    }

    private String getWideRemoteIPAddress()
    {
        for (ICEMediaStream mediaStream : __mediaStreams)
        {
            for (ICEComponent component : mediaStream.getComponents())
            {
                ICECandidatePair candidatePair = component.getActiveCandidatePair();

                ICECandidate localCandidate = candidatePair.getLocalCandidate();
                ICECandidate remoteCandidate = candidatePair.getRemoteCandidate();

                if (localCandidate instanceof ICEUdpServerReflexiveCandidate ||
                    localCandidate instanceof ICEUdpRelayedCandidate ||
                    localCandidate instanceof ICETcpRelayedCandidate ||
                    remoteCandidate instanceof ICEUdpServerReflexiveCandidate ||
                    remoteCandidate instanceof ICEUdpRelayedCandidate ||
                    remoteCandidate instanceof ICETcpRelayedCandidate)

                {
                    return remoteCandidate.getIPAddress();
                }
            }
        }

        return null;
    }

    /**
     * Sets up an agent in the Inactive state. Each setter also pushes the current values to known
     * streams; the early setters find _desiredMediaStreams still null, which the array overload
     * skips. The cname and username come from the ufrag generator, the password from the username,
     * and the tie-breaker from eight random bytes. Each desired stream then receives properties,
     * callbacks, the shared certificate if it offers DTLS, and encryption setup. Last, the check
     * thread is built.
     */
    public ICEAgent(ICEAgentRole role, TransportAddress[] serverAddresses, ICEMediaStream[] desiredMediaStreams, String[] turnUsernames, String[] turnRealms, String[] turnPasswords, Certificate dtlsCertificate, boolean earlyCandidates, int earlyCandidatesTimeout, VirtualAdapter[] virtualAdapters, boolean suppressPrivateCandidates, boolean suppressPublicCandidates, boolean suppressRelayCandidates) throws ClassNotFoundException
    {
        _earlyCandidatesTimer = null;
        _earlyCandidateResults = new java.util.ArrayList<ICECandidate>();
        _earlyCandidateResultsLock = new Object();
        __mediaStreams = new java.util.ArrayList<ICEMediaStream>();
        _stateLock = new Object();
        _peerReady = false;
        _peerReadyLock = new Object();
        _candidateArgsQueue = new java.util.ArrayList<ICELocalCandidateArgs>();
        _peerSCTPMessageArgsQueue = new java.util.ArrayList<ICEPeerSCTPMessageArgs>();
        _peerRTPPacketArgsQueue = new java.util.ArrayList<ICEPeerRTPPacketArgs>();
        _peerRTCPPacketsArgsQueue = new java.util.ArrayList<ICEPeerRTCPPacketsArgs>();
        _peerCloseArgsQueue = new java.util.ArrayList<ICEPeerCloseArgs>();
        _disconnectsRemaining = 0;
        _disconnectLock = new Object();

        this.setRole(role);
        // A null server list becomes an empty array, so later code can take its length and index
        // it safely.
        this.setServerAddresses(serverAddresses != null ? serverAddresses : new TransportAddress[] {});
        _desiredMediaStreams = desiredMediaStreams;
        String[] usernames;
        // A null TURN array becomes a one-element array holding StringUtils.defaultText. The same
        // applies to realms and passwords.
        if (turnUsernames != null)
        {
            usernames = turnUsernames;
        }
        else
        {
            usernames = (String[])Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
            usernames[0] = StringUtils.defaultText;
        }
        _turnUsernames = usernames;
        String[] realms;
        if (turnRealms != null)
        {
            realms = turnRealms;
        }
        else
        {
            realms = (String[])Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
            realms[0] = StringUtils.defaultText;
        }
        _turnRealms = realms;
        String[] passwords;
        if (turnPasswords != null)
        {
            passwords = turnPasswords;
        }
        else
        {
            passwords = (String[])Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
            passwords[0] = StringUtils.defaultText;
        }
        _turnPasswords = passwords;
        _dtlsCertificate = dtlsCertificate;
        _earlyCandidates = earlyCandidates;
        _earlyCandidatesTimeout = earlyCandidatesTimeout;
        this.setVirtualAdapters(virtualAdapters);
        this.setSuppressPrivateCandidates(suppressPrivateCandidates);
        this.setSuppressPublicCandidates(suppressPublicCandidates);
        this.setSuppressRelayCandidates(suppressRelayCandidates);
        // The password call reads the username stored just before it, so these three setters must
        // keep this order.
        this.setGeneratedCname(SDPIceUfragAttribute.generateUfrag());
        this.setGeneratedUsername(SDPIceUfragAttribute.generateUfrag());
        this.setGeneratedPassword(SDPIcePasswordAttribute.generatePassword(this.getGeneratedUsername()));

        // The eight random bytes are read as one long by ByteUtils.nativeBytesToLong.
        byte[] random8Bytes = new byte[8];
        SyncRandom.nextBytes(random8Bytes);
        this.setTieBreaker(ByteUtils.nativeBytesToLong(random8Bytes, 0));

        for (ICEMediaStream mediaStream : _desiredMediaStreams)
        {
            this.updateMediaStreamProps(mediaStream);
            this.setMediaStreamCallbacks(mediaStream);

            // The certificate is created on the first DTLS stream and reused for the rest. An
            // existing one is regenerated only when it is expiring and allows automatic
            // regeneration.
            if (mediaStream.getOfferDtls())
            {
                if (_dtlsCertificate == null)
                {
                    _dtlsCertificate = Certificate.generateCertificate();
                }
                else if (_dtlsCertificate.getIsExpiring() && _dtlsCertificate.getAutoRegenerate())
                {
                    _dtlsCertificate.regenerate();
                }
                mediaStream.setDtlsCertificate(_dtlsCertificate);
            }

            // Runs for every desired stream, with DTLS or without.
            mediaStream.initializeEncryption(mediaStream.getOfferDtls());
        }

        // Inactive is the only state from which doICE proceeds.
        _state = ICEAgentState.Inactive;

        final ICEAgent agent = this;
        // The check-thread callbacks catch all exceptions. On error the finder returns null, the
        // same value it returns when no pair is waiting.
        EmptyFunction<ICECandidatePair> findWaitingPair = new EmptyFunction<ICECandidatePair>() {
            @Override
            public ICECandidatePair invoke()
            {
                try
                {
                    return agent.getWaitingCandidatePair();
                }
                catch (Exception ex)
                {
                    return null;
                }
            }
        };
        EmptyAction concludeProcessing = new EmptyAction() {
            @Override
            public void invoke()
            {
                try
                {
                    agent.concludeProcessing();
                }
                catch (Exception ex)
                {
                }
            }
        };
        _checkThread = new ICECheckThread(this.getRole(), findWaitingPair, concludeProcessing);
    }

    /**
     * Turns one SDP candidate attribute into a remote candidate on the stream at mediaStreamIndex,
     * which the caller must keep within the stream list. Rejected candidates return false and are
     * logged at debug level. Example: a stream with two components accepts component IDs 1 and 2
     * and rejects 3.
     */
    private boolean performAddRemoteCandidate(int mediaStreamIndex, SDPCandidateAttribute candidateAttribute) throws ClassNotFoundException
    {
        ICEMediaStream mediaStream = (ICEMediaStream)ListAccess.asList(__mediaStreams).get(mediaStreamIndex);
        // The protocol is lowercased before the comparison, so "UDP" and "udp" are both accepted.
        // Every other protocol is rejected.
        if (!(StringUtils.toLower(candidateAttribute.getProtocol())== null ? "udp"== null : StringUtils.toLower(candidateAttribute.getProtocol()).equals( "udp")))
        {
            if (AppLog.isDebugEnabled())
            {
                String[] formatArgs = (String[])Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 2);
                formatArgs[0] = candidateAttribute.toString();
                formatArgs[1] = mediaStream.getSdpMediaType();
                AppLog.debugFormat2("Could not add SDP candidate '{0}' for {1} stream. Non-UDP candidates are not supported.", formatArgs);
            }
            return false;
        }

        if (candidateAttribute.getComponentId() > ArrayUtil.lengthOf(mediaStream.getComponents()))
        {
            if (AppLog.isDebugEnabled())
            {
                String[] formatArgs = (String[])Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 3);
                formatArgs[0] = candidateAttribute.toString();
                formatArgs[1] = mediaStream.getSdpMediaType();
                formatArgs[2] = IntegerFormatter.integerToString(candidateAttribute.getComponentId());
                AppLog.debugFormat2("Could not add SDP candidate '{0}' for {1} stream. Component with index {2} does not exist.", formatArgs);
            }
            return false;
        }

        // Component IDs are 1-based, so ID 1 maps to element 0.
        ICEComponent relatedComponent = mediaStream.getComponents()[candidateAttribute.getComponentId() - 1];
        ICECandidate inferredIceCandidate = ICECandidate.fromSDPCandidateAttribute(candidateAttribute, relatedComponent);
        relatedComponent.addRemoteCandidate(inferredIceCandidate, this.getRole());

        return true;
    }

    /**
     * Narrows our offered streams, index by index, to what the answer accepted. A count mismatch
     * throws, and accept reports that as a failure. Each stream takes the peer's disabled flag and
     * fingerprint and drops encryption modes the answer lacks. It also drops formats not matched
     * by name, clock rate, parameters and payload type. Example: offered payload types 0 and 8
     * against an answer listing only a matching 0 keeps only 0.
     */
    private void processAnsweredMediaStreams(ICEMediaStream[] peerMediaStreams) throws Exception
    {
        if (ListAccess.size(__mediaStreams) != ArrayUtil.lengthOf(peerMediaStreams))
        {
            throw new Exception("Answer contained an unexpected number of media streams.");
        }

        for (int index = 0; index < ArrayUtil.lengthOf(peerMediaStreams); index++)
        {
            ICEMediaStream peerMediaStream = peerMediaStreams[index];
            ICEMediaStream selfMediaStream = (ICEMediaStream)ListAccess.asList(__mediaStreams).get(index);

            selfMediaStream.setDisabled(peerMediaStream.getDisabled());
            selfMediaStream.setRemoteFingerprintAttribute(peerMediaStream.getFingerprintAttribute());

            for (EncryptionMode mode : selfMediaStream.getEncryptionModes())
            {
                boolean matchFound = false;
                for (EncryptionMode mode2 : peerMediaStream.getEncryptionModes())
                {
                    if ((mode== null ? mode== mode2 : mode.equals( mode2)))
                    {
                        matchFound = true;
                        break;
                    }
                }
                if (!matchFound)
                {
                    selfMediaStream.removeEncryptionMode(mode);
                }
            }

            for (ICEMediaFormat mediaFormat : selfMediaStream.getMediaFormats())
            {
                boolean matchFound = false;
                for (ICEMediaFormat mediaFormat2 : peerMediaStream.getMediaFormats())
                {
                    String a = mediaFormat.getEncodingName();
                    String b = mediaFormat2.getEncodingName();

                    String c = mediaFormat.getEncodingParameters();
                    String d = mediaFormat2.getEncodingParameters();

                    if ((a== null ? a== b : a.equals( b)) &&
                        mediaFormat.getClockRate() == mediaFormat2.getClockRate() &&
                        (c== null ? c== d : c.equals( d)) &&
                        mediaFormat.getRtpPayloadType() == mediaFormat2.getRtpPayloadType())
                    {
                        matchFound = true;
                        break;
                    }
                }
                if (!matchFound)
                {
                    selfMediaStream.removeMediaFormat(mediaFormat);
                }
            }

            // A stream left at the Default role follows the answer. updateEncryption gets false
            // when the peer is Passive and true for any other peer role.
            if ((selfMediaStream.getEncryptionRole()== null ? EncryptionRole.Default== null : selfMediaStream.getEncryptionRole().equals( EncryptionRole.Default)))
            {
                if ((peerMediaStream.getEncryptionRole() == null ? EncryptionRole.Passive== null : peerMediaStream.getEncryptionRole().equals( EncryptionRole.Passive)))
                {
                    selfMediaStream.updateEncryption(false);
                }
                else
                {
                    selfMediaStream.updateEncryption(true);
                }
            }
        }
    }

    /**
     * With early candidates, the candidate is collected for the SDP. Otherwise it is converted and
     * raised to the candidate handlers one at a time.
     */
    private void processCandidate(ICECandidate candidate)
    {
        if (_earlyCandidates)
        {
            synchronized (_earlyCandidateResultsLock)
            {
                _earlyCandidateResults.add(candidate);
            }
        }
        else
        {
            raiseCandidate(candidate.toCandidate());
        }
    }

    private void processDeadStream()
    {
        raiseDeadStream();
    }

    /**
     * DTLS and SCTP completion both re-enter concludeProcessing, which returns unless every stream
     * is now ready.
     */
    private void processDTLSFinished()
    {
        this.concludeProcessing();
    }

    private void processLocalCandidate(ICECandidate candidate)
    {
        raiseLocalCandidate(candidate);
    }

    /**
     * Builds one local stream per offered stream, in offer order, so answer indices match the
     * offer. For each offered stream it tries the desired streams in order and takes the first
     * with the same SDP media type and protocol that passes the checks below. If none passes, it
     * answers with a disabled stream copied from the offer. Each result receives properties,
     * callbacks, the shared certificate when it offers DTLS, encryption setup and matching crypto
     * tags.
     */
    private ICEMediaStream[] processOfferedMediaStreams(ICEMediaStream[] offeredMediaStreams) throws Exception
    {
        java.util.ArrayList<ICEMediaStream> localMediaStreams = new java.util.ArrayList<ICEMediaStream>();

        for (ICEMediaStream offeredMediaStream : offeredMediaStreams)
        {
            // keeps the value from the last stream with matching type and protocol
            boolean enableDtls = false;
            ICEMediaStream selectedMediaStream = null;

            for (ICEMediaStream possibleMediaStream : _desiredMediaStreams)
            {
                String a = possibleMediaStream.getSdpMediaType();
                String b = offeredMediaStream.getSdpMediaType();
                StreamProtocol c = possibleMediaStream.getProtocol();
                StreamProtocol d = offeredMediaStream.getProtocol();

                if ((a== null ? a== b : a.equals( b)) &&
                    (c== null ? c== d : c.equals( d)))
                {
                    boolean enableMux;

                    // DTLS and RTP/RTCP multiplexing are turned on only when both sides ask for
                    // them.
                    if (possibleMediaStream.getOfferDtls() && offeredMediaStream.getOfferDtls())
                    {
                        enableDtls = true;
                    }
                    else
                    {
                        enableDtls = false;
                    }

                    if (possibleMediaStream.getMultiplexRtpRtcp() && offeredMediaStream.getMultiplexRtpRtcp())
                    {
                        enableMux = true;
                    }
                    else
                    {
                        enableMux = false;
                    }

                    // A template is tried only when the offer has encryption modes or DTLS is on.
                    // An offer with neither never matches and gets a disabled stream.
                    if (ArrayUtil.lengthOf(offeredMediaStream.getEncryptionModes()) > 0 || enableDtls)
                    {
                        java.util.ArrayList<ICEMediaFormat> commonMediaFormats = new java.util.ArrayList<ICEMediaFormat>();
                        // Common formats keep the offer's order and its payload types. Payload
                        // type is not compared here, unlike in processAnsweredMediaStreams.
                        for (ICEMediaFormat offeredMediaFormat : offeredMediaStream.getMediaFormats())
                        {
                            for (ICEMediaFormat possibleMediaFormat : possibleMediaStream.getMediaFormats())
                            {
                                String name0 = possibleMediaFormat.getEncodingName();
                                String name1 = offeredMediaFormat.getEncodingName();
                                String pars0 = possibleMediaFormat.getEncodingParameters();
                                String pars1 = offeredMediaFormat.getEncodingParameters();

                                if ((name0== null ? name0== name1 : name0.equals( name1)) &&
                                    possibleMediaFormat.getClockRate() == offeredMediaFormat.getClockRate() &&
                                    (pars0== null ? pars0== pars1 : pars0.equals( pars1)))
                                {
                                    commonMediaFormats.add(offeredMediaFormat);
                                    break;
                                }
                            }
                        }

                        java.util.ArrayList<EncryptionMode> commonEncryptionModes = new java.util.ArrayList<EncryptionMode>();
                        // Common modes keep the offer's order, so the first offered mode we
                        // support is the one chosen below.
                        for (EncryptionMode encryptionMode : offeredMediaStream.getEncryptionModes())
                        {
                            for (EncryptionMode encryptionMode2 : possibleMediaStream.getEncryptionModes())
                            {
                                if ((encryptionMode== null ? encryptionMode== encryptionMode2 : encryptionMode.equals( encryptionMode2)))
                                {
                                    commonEncryptionModes.add(encryptionMode);
                                    break;
                                }
                            }
                        }

                        boolean streamIsValid = true;

                        StreamProtocol protocol = possibleMediaStream.getProtocol();
                        // An SCTP stream needs an equal SCTP protocol string and DTLS; formats and
                        // encryption modes are not checked for it.
                        if ((protocol== null ? StreamProtocol.Sctp== null : protocol.equals( StreamProtocol.Sctp)))
                        {
                            String e = possibleMediaStream.getSctpProtocol();
                            String f = offeredMediaStream.getSctpProtocol();

                            if ((e== null ? e!= f : !e.equals( f)))
                            {
                                streamIsValid = false;
                            }

                            if (!enableDtls)
                            {
                                streamIsValid = false;
                            }
                        }
                        else
                        {
                            // A non-SCTP stream needs at least one common format and, without
                            // DTLS, at least one common encryption mode.
                            if (ListAccess.size(commonMediaFormats) == 0)
                            {
                                streamIsValid = false;
                            }

                            if (!enableDtls && ListAccess.size(commonEncryptionModes) == 0)
                            {
                                streamIsValid = false;
                            }
                        }

                        if (streamIsValid)
                        {
                            EncryptionMode[] encryptionModes;
                            // With DTLS the answer carries no encryption modes. Otherwise it
                            // carries exactly one, the first common mode.
                            if (enableDtls)
                            {
                                encryptionModes = new EncryptionMode[] {};
                            }
                            else
                            {
                                encryptionModes = new EncryptionMode[] {
                                        (EncryptionMode)ListAccess.asList(commonEncryptionModes).get(0)
                                };
                            }

                            Direction direction = possibleMediaStream.getDirection();
                            // A SendReceive template mirrors the offer: an offer that only
                            // receives gets SendOnly, and one that only sends gets ReceiveOnly.
                            // Every other combination keeps the template's direction.
                            if ((direction== null ? Direction.SendReceive== null : direction.equals( Direction.SendReceive)))
                            {
                                if ((offeredMediaStream.getDirection()== null ? Direction.ReceiveOnly== null : offeredMediaStream.getDirection().equals( Direction.ReceiveOnly)))
                                {
                                    direction = Direction.SendOnly;
                                }
                                else if ((offeredMediaStream.getDirection()== null ? Direction.SendOnly== null : offeredMediaStream.getDirection().equals( Direction.SendOnly)))
                                {
                                    direction = Direction.ReceiveOnly;
                                }
                            }

                            EncryptionRole encryptionRole = possibleMediaStream.getEncryptionRole();
                            // A Default role takes the opposite of the offer: Passive when the
                            // offer is Active, and Active in every other case.
                            if ((encryptionRole== null ? EncryptionRole.Default== null : encryptionRole.equals( EncryptionRole.Default)))
                            {
                                if ((offeredMediaStream.getEncryptionRole()== null ? EncryptionRole.Active== null : offeredMediaStream.getEncryptionRole().equals( EncryptionRole.Active)))
                                {
                                    encryptionRole = EncryptionRole.Passive;
                                }
                                else
                                {
                                    encryptionRole = EncryptionRole.Active;
                                }
                            }

                            selectedMediaStream = new ICEMediaStream(this.getServerAddresses(), (ICEMediaFormat[])commonMediaFormats.toArray(new ICEMediaFormat[0]), possibleMediaStream.getSdpMediaType(), possibleMediaStream.getProtocol(), possibleMediaStream.getRtpMode(), direction, encryptionModes, encryptionRole, enableDtls, enableMux, possibleMediaStream.getSctpProtocol(), possibleMediaStream.getSctpChannelCount(), possibleMediaStream.getSctpPort(), possibleMediaStream.getSctpMaxMessageSize(), offeredMediaStream.getIndex());
                            // Port range, queue limit, keep-alive setting and dynamic properties
                            // come from the template, because the constructor call does not take
                            // them.
                            selectedMediaStream._portMin = possibleMediaStream._portMin;
                            selectedMediaStream._portMax = possibleMediaStream._portMax;
                            selectedMediaStream._maxQueuedPackets = possibleMediaStream._maxQueuedPackets;
                            selectedMediaStream.setDisableKeepAliveThread(possibleMediaStream.getDisableKeepAliveThread());
                            selectedMediaStream.setDynamicProperties(possibleMediaStream.getDynamicProperties());

                            if (enableDtls)
                            {
                                selectedMediaStream.setRemoteFingerprintAttribute(offeredMediaStream.getFingerprintAttribute());
                            }

                            // The first valid template wins; later desired streams of the same
                            // type are not tried.
                            break;
                        }
                    }
                }
            }

            // No template fit. The stream copies the offer but is Inactive and disabled, which
            // keeps SDP positions aligned.
            if (selectedMediaStream == null)
            {
                selectedMediaStream = new ICEMediaStream(this.getServerAddresses(), offeredMediaStream.getMediaFormats(), offeredMediaStream.getSdpMediaType(), offeredMediaStream.getProtocol(), offeredMediaStream.getRtpMode(), Direction.Inactive, offeredMediaStream.getEncryptionModes(), offeredMediaStream.getEncryptionRole(), offeredMediaStream.getOfferDtls(), offeredMediaStream.getMultiplexRtpRtcp(), offeredMediaStream.getSctpProtocol(), offeredMediaStream.getSctpChannelCount(), offeredMediaStream.getSctpPort(), offeredMediaStream.getSctpMaxMessageSize(), offeredMediaStream.getIndex());
                selectedMediaStream.setDisabled(true);
            }

            this.updateMediaStreamProps(selectedMediaStream);
            this.setMediaStreamCallbacks(selectedMediaStream);

            if (selectedMediaStream.getOfferDtls())
            {
                if (_dtlsCertificate == null)
                {
                    _dtlsCertificate = Certificate.generateCertificate();
                }
                else if (_dtlsCertificate.getIsExpiring() && _dtlsCertificate.getAutoRegenerate())
                {
                    _dtlsCertificate.regenerate();
                }
                selectedMediaStream.setDtlsCertificate(_dtlsCertificate);
            }

            selectedMediaStream.initializeEncryption(enableDtls);

            // For every local crypto attribute whose suite equals an offered one, the offered tag
            // is copied onto it.
            if (offeredMediaStream.getCryptoAttributes() != null && selectedMediaStream.getCryptoAttributes() != null)
            {
                for (SDPCryptoAttribute sdpCrypto1 : offeredMediaStream.getCryptoAttributes())
                {
                    for (SDPCryptoAttribute sdpCrypto2 : selectedMediaStream.getCryptoAttributes())
                    {
                        String d = sdpCrypto1.getCryptoSuite();
                        String e = sdpCrypto2.getCryptoSuite();

                        if ((d== null ? d== e : d.equals( e)))
                        {
                            sdpCrypto2.setTag(sdpCrypto1.getTag());
                        }
                    }
                }
            }

            localMediaStreams.add(selectedMediaStream);
        }

        return localMediaStreams.toArray(new ICEMediaStream[0]);
    }

    private void processPeerClose(String reason)
    {
        raisePeerClose(reason);
    }

    /**
     * Turns a peer close into a local disconnect. When that disconnect completes without an
     * exception, down is raised again with the reason.
     */
    private void processPeerCloseArgs(String reason)
    {
        ICEDisconnectArgs disconnectArgs = new ICEDisconnectArgs(reason);
        final ICEAgent agent = this;
        SingleAction<ICEDisconnectCompleteArgs> callback = new SingleAction<ICEDisconnectCompleteArgs>() {
            @Override
            public void invoke(ICEDisconnectCompleteArgs args)
            {
                try
                {
                    agent.processPeerCloseArgsComplete(args);
                }
                catch (Exception ex)
                {
                }
            }
        };
        disconnectArgs.setOnComplete(callback);
        this.disconnect(disconnectArgs);
    }

    private void processPeerCloseArgsComplete(ICEDisconnectCompleteArgs args)
    {
        if (args.getException() == null)
        {
            raiseDown(args.getReason(), false, false);
        }
    }

    private void processPeerRTCPPackets(RTCPPacket[] rtcpPackets, ICECandidate localCandidate, TransportAddress remoteAddress, ICEMediaStream mediaStream)
    {
        if (rtcpPackets != null)
        {
            raiseReceiveRTCP(mediaStream, rtcpPackets);
        }
    }

    /**
     * Null packets from a stream are dropped here instead of being raised.
     */
    private void processPeerRTPPacket(RTPPacket rtpPacket, ICECandidate localCandidate, TransportAddress remoteAddress, ICEMediaFormat mediaFormat, ICEMediaStream mediaStream)
    {
        if (rtpPacket != null)
        {
            raiseReceiveRTP(mediaStream, mediaFormat, rtpPacket);
        }
    }

    private void processPeerSCTPMessage(SCTPMessage message, int channelIndex, ICEMediaStream mediaStream)
    {
        if (message != null)
        {
            raiseReceiveSCTP(mediaStream, message, channelIndex);
        }
    }

    private void processRelayFailure()
    {
        raiseRelayFailure();
    }

    private void processRTCPPackets(RTCPPacket[] rtcpPackets, ICECandidate localCandidate, TransportAddress remoteAddress, ICEMediaStream mediaStream)
    {
        raisePeerRTCPPackets(rtcpPackets, localCandidate, remoteAddress, mediaStream);
    }

    /**
     * Stream data passes through the raisePeer* methods, so it is queued until the agent
     * completes.
     */
    private void processRTPPacket(RTPPacket rtpPacket, ICECandidate localCandidate, TransportAddress remoteAddress, ICEMediaFormat mediaFormat, ICEMediaStream mediaStream)
    {
        raisePeerRTPPacket(rtpPacket, localCandidate, remoteAddress, mediaFormat, mediaStream);
    }

    private void processSCTPFinished()
    {
        this.concludeProcessing();
    }

    private void processSCTPMessage(SCTPMessage message, int channelIndex, ICEMediaStream mediaStream)
    {
        raisePeerSCTPMessage(message, channelIndex, mediaStream);
    }

    /**
     * A STUN message from any stream updates the candidate pairs of the component it arrived on.
     */
    private void processSTUNMessage(STUNMessage stunMessage, ICECandidate localCandidate, TransportAddress remoteAddress) throws ClassNotFoundException
    {
        updateCandidatePair(stunMessage, localCandidate, remoteAddress);
    }

    /**
     * Complete follows both success and failure and carries the original offer or answer.
     */
    private void raiseAcceptComplete()
    {
        if (_acceptArgs.getOnComplete() != null)
        {
            ICEAcceptCompleteArgs args = new ICEAcceptCompleteArgs();
            args.setOfferAnswer(_acceptArgs.getOfferAnswer());
            args.setDynamicProperties(_acceptArgs.getDynamicProperties());

            _acceptArgs.getOnComplete().invoke(args);
        }
    }

    private void raiseAcceptFailure(Exception ex)
    {
        if (_acceptArgs.getOnFailure() != null)
        {
            ICEAcceptFailureArgs args = new ICEAcceptFailureArgs();
            args.setOfferAnswer(_acceptArgs.getOfferAnswer());
            args.setDynamicProperties(_acceptArgs.getDynamicProperties());
            args.setException(ex);

            _acceptArgs.getOnFailure().invoke(args);
        }
    }

    /**
     * Success carries a copy of the current streams. When accept runs first, the copy is empty
     * because create has not filled the list yet.
     */
    private void raiseAcceptSuccess()
    {
        if (_acceptArgs.getOnSuccess() != null)
        {
            ICEAcceptSuccessArgs args = new ICEAcceptSuccessArgs();
            args.setOfferAnswer(_acceptArgs.getOfferAnswer());
            args.setDynamicProperties(_acceptArgs.getDynamicProperties());
            args.setMediaStreams(__mediaStreams.toArray(new ICEMediaStream[0]));

            _acceptArgs.getOnSuccess().invoke(args);
        }
    }

    /**
     * The handler field is read once into a local, so a concurrent remove cannot null it between
     * the check and the call.
     */
    private void raiseCandidate(Candidate candidate)
    {
        SingleAction<ICEAgentCandidateArgs> onCandidate = _onCandidate;
        if (onCandidate != null)
        {
            ICEAgentCandidateArgs args = new ICEAgentCandidateArgs();
            args.setCandidate(candidate);
            args.setDynamicProperties(super.getDynamicProperties());
            onCandidate.invoke(args);
        }
    }

    private void raiseCreateComplete()
    {
        if (_createArgs.getOnComplete() != null)
        {
            ICECreateCompleteArgs args = new ICECreateCompleteArgs();
            args.setDynamicProperties(_createArgs.getDynamicProperties());

            _createArgs.getOnComplete().invoke(args);
        }
    }

    private void raiseCreateFailure(Exception ex)
    {
        if (_createArgs.getOnFailure() != null)
        {
            ICECreateFailureArgs args = new ICECreateFailureArgs();
            args.setDynamicProperties(_createArgs.getDynamicProperties());
            args.setException(ex);

            _createArgs.getOnFailure().invoke(args);
        }
    }

    private void raiseCreateSuccess(OfferAnswer offerAnswer)
    {
        if (_createArgs.getOnSuccess() != null)
        {
            ICECreateSuccessArgs args = new ICECreateSuccessArgs();
            args.setDynamicProperties(_createArgs.getDynamicProperties());
            args.setOfferAnswer(offerAnswer);

            _createArgs.getOnSuccess().invoke(args);
        }
    }

    /**
     * Disconnects with a fixed reason. disconnect itself raises down with both flags false. When
     * the disconnect completes without an exception, down is raised again with the dead-stream
     * flag set.
     */
    void raiseDeadStream()
    {
        ICEDisconnectArgs disconnectArgs = new ICEDisconnectArgs("Dead stream detected.");
        final ICEAgent agent = this;
        SingleAction<ICEDisconnectCompleteArgs> callback = new SingleAction<ICEDisconnectCompleteArgs>() {
            @Override
            public void invoke(ICEDisconnectCompleteArgs args)
            {
                try
                {
                    agent.raiseDeadStreamComplete(args);
                }
                catch (Exception ex)
                {
                }
            }
        };
        disconnectArgs.setOnComplete(callback);
        this.disconnect(disconnectArgs);
    }

    private void raiseDeadStreamComplete(ICEDisconnectCompleteArgs args)
    {
        if (args.getException() == null)
        {
            raiseDown(args.getReason(), true, false);
        }
    }

    /**
     * Null args and args without a complete handler are ignored.
     */
    private void raiseDisconnectComplete(ICEDisconnectArgs disconnectArgs, Exception ex)
    {
        if (disconnectArgs != null && disconnectArgs.getOnComplete() != null)
        {
            ICEDisconnectCompleteArgs args = new ICEDisconnectCompleteArgs();
            args.setDynamicProperties(disconnectArgs.getDynamicProperties());
            args.setReason(disconnectArgs.getReason());
            args.setException(ex);

            disconnectArgs.getOnComplete().invoke(args);
        }
    }

    /**
     * Marks every stream completed before notifying, so handlers see them in that state. The flags
     * tell handlers whether a dead stream or a relay failure caused the disconnect.
     */
    private void raiseDown(String reason, boolean deadStreamDetected, boolean relayFailureDetected)
    {
        for (ICEMediaStream mediaStream : __mediaStreams)
        {
            mediaStream.setCompleted();
        }

        SingleAction<ICEAgentDownArgs> onDown = _onDown;
        if (onDown != null)
        {
            ICEAgentDownArgs args = new ICEAgentDownArgs();
            args.setReason(reason);
            args.setDynamicProperties(super.getDynamicProperties());
            args.setDeadStreamDetected(deadStreamDetected);
            args.setRelayFailureDetected(relayFailureDetected);
            onDown.invoke(args);
        }
    }

    private void raiseInit()
    {
        SingleAction<ICEAgentInitArgs> onInit = _onInit;
        if (onInit != null)
        {
            ICEAgentInitArgs args = new ICEAgentInitArgs();
            args.setRole(this.getRole());
            args.setDynamicProperties(super.getDynamicProperties());
            onInit.invoke(args);
        }
    }

    /**
     * Returns the input unchanged when no handler is registered. Otherwise it returns whatever
     * array the handlers left in the args.
     */
    private ICELocalAddress[] raiseLocalAddresses(ICELocalAddress[] localAddresses)
    {
        SingleAction<ICEAgentLocalAddressesArgs> onLocalAddresses = _onLocalAddresses;
        if (onLocalAddresses != null)
        {
            ICEAgentLocalAddressesArgs args = new ICEAgentLocalAddressesArgs();
            args.setLocalAddresses(localAddresses);
            args.setDynamicProperties(super.getDynamicProperties());
            onLocalAddresses.invoke(args);

            localAddresses = args.getLocalAddresses();
        }

        return localAddresses;
    }

    /**
     * Entry point for newly found local candidates. Before the peer is ready, and when not
     * gathering early, they are queued. The check outside the lock skips locking once the peer is
     * ready. The check inside the lock catches doICE setting _peerReady between the two checks.
     */
    void raiseLocalCandidate(ICECandidate candidate)
    {
        if (!_peerReady && !_earlyCandidates)
        {
            synchronized (_peerReadyLock)
            {
                if (!_peerReady)
                {
                    ICELocalCandidateArgs args = new ICELocalCandidateArgs();
                    args.setCandidate(candidate);
                    _candidateArgsQueue.add(args);
                    return;
                }
            }
        }

        processCandidate(candidate);
    }

    /**
     * A peer close before completion is queued and handled after the up event. Once the agent is
     * Completing or Completed, it disconnects at once.
     */
    void raisePeerClose(String reason)
    {
        synchronized (_stateLock)
        {
            if ((_state== null ? ICEAgentState.Completing!= null : !_state.equals( ICEAgentState.Completing)) &&
                (_state== null ? ICEAgentState.Completed!= null : !_state.equals( ICEAgentState.Completed)))
            {
                ICEPeerCloseArgs args = new ICEPeerCloseArgs();
                args.setReason(reason);

                _peerCloseArgsQueue.add(args);
                return;
            }
        }

        processPeerCloseArgs(reason);
    }

    /**
     * Follows the same queue-or-deliver rule as raisePeerRTPPacket.
     */
    void raisePeerRTCPPackets(RTCPPacket[] rtcpPackets, ICECandidate localCandidate, TransportAddress remoteAddress, ICEMediaStream mediaStream)
    {
        synchronized (_stateLock)
        {
            if ((_state== null ? ICEAgentState.Completing!= null : !_state.equals( ICEAgentState.Completing)) &&
                (_state== null ? ICEAgentState.Completed!= null : !_state.equals( ICEAgentState.Completed)))
            {
                ICEPeerRTCPPacketsArgs args = new ICEPeerRTCPPacketsArgs();
                args.setPackets(rtcpPackets);
                args.setLocalCandidate(localCandidate);
                args.setRemoteAddress(remoteAddress);
                args.setMediaStream(mediaStream);

                _peerRTCPPacketsArgsQueue.add(args);
                return;
            }
        }

        processPeerRTCPPackets(rtcpPackets, localCandidate, remoteAddress, mediaStream);
    }

    /**
     * RTP is delivered directly only in Completing or Completed. In any other state, including
     * Running, Failed and Inactive, it is queued for the replay in concludeProcessing.
     */
    void raisePeerRTPPacket(RTPPacket rtpPacket, ICECandidate localCandidate, TransportAddress remoteAddress, ICEMediaFormat mediaFormat, ICEMediaStream mediaStream)
    {
        synchronized (_stateLock)
        {
            if ((_state== null ? ICEAgentState.Completing!= null : !_state.equals( ICEAgentState.Completing)) &&
                (_state== null ? ICEAgentState.Completed!= null : !_state.equals( ICEAgentState.Completed)))
            {
                ICEPeerRTPPacketArgs args = new ICEPeerRTPPacketArgs();
                args.setPacket(rtpPacket);
                args.setLocalCandidate(localCandidate);
                args.setRemoteAddress(remoteAddress);
                args.setMediaStream(mediaStream);
                args.setMediaFormat(mediaFormat);

                _peerRTPPacketArgsQueue.add(args);
                return;
            }
        }

        processPeerRTPPacket(rtpPacket, localCandidate, remoteAddress, mediaFormat, mediaStream);
    }

    void raisePeerSCTPMessage(SCTPMessage message, int channelIndex, ICEMediaStream mediaStream)
    {
        synchronized (_stateLock)
        {
            if ((_state== null ? ICEAgentState.Completing!= null : !_state.equals( ICEAgentState.Completing)) &&
                (_state== null ? ICEAgentState.Completed!= null : !_state.equals( ICEAgentState.Completed)))
            {
                ICEPeerSCTPMessageArgs args = new ICEPeerSCTPMessageArgs();
                args.setMessage(message);
                args.setChannelIndex(channelIndex);
                args.setMediaStream(mediaStream);

                _peerSCTPMessageArgsQueue.add(args);
                return;
            }
        }

        processPeerSCTPMessage(message, channelIndex, mediaStream);
    }

    /**
     * Computes the stream's position among streams of its media type in the same way as
     * raiseReceiveRTP.
     */
    private void raiseReceiveRTCP(ICEMediaStream mediaStream, RTCPPacket[] packets)
    {
        int streamIndex = mediaStream.getIndex();
        int mediaIndex = mediaStream.getIndex();
        ICEMediaStream[] mediaStreams = this.getMediaStreams();
        int countA = mediaIndex;

        for (int index = 0; index < countA; index++)
        {
            ICEMediaStream tempMediaStream = mediaStreams[index];

            if (!(tempMediaStream.getSdpMediaType()== null ? mediaStream.getSdpMediaType()== null : tempMediaStream.getSdpMediaType().equals( mediaStream.getSdpMediaType())))
            {
                mediaIndex--;
            }
        }

        SingleAction<ICEAgentReceiveRTCPArgs> onReceiveRTCP = _onReceiveRTCP;
        if (onReceiveRTCP != null)
        {
            ICEAgentReceiveRTCPArgs args = new ICEAgentReceiveRTCPArgs();
            args.setMediaStream(mediaStream);
            args.setPackets(packets);
            args.setStreamIndex(mediaIndex);
            args.setMediaIndex(streamIndex);
            args.setDynamicProperties(super.getDynamicProperties());

            onReceiveRTCP.invoke(args);
        }
    }

    /**
     * Works out the stream's position among streams of the same SDP media type. It starts from the
     * stream's index and subtracts one for each earlier stream of another type. Example: with
     * streams audio, video, video, the stream at index 2 has one earlier audio stream, so the
     * count is 1. The args get that count as the stream index and the raw index as the media
     * index.
     */
    private void raiseReceiveRTP(ICEMediaStream mediaStream, ICEMediaFormat mediaFormat, RTPPacket packet)
    {
        int streamIndex = mediaStream.getIndex();
        int mediaIndex = mediaStream.getIndex();
        ICEMediaStream[] mediaStreams = this.getMediaStreams();
        int countA = mediaIndex;
        for (int index = 0; index < countA; index++)
        {
            ICEMediaStream tempMediaStream = mediaStreams[index];

            if (!(tempMediaStream.getSdpMediaType()== null ? mediaStream.getSdpMediaType()== null : tempMediaStream.getSdpMediaType().equals( mediaStream.getSdpMediaType())))
            {
                mediaIndex--;
            }
        }

        SingleAction<ICEAgentReceiveRTPArgs> onReceiveRTP = _onReceiveRTP;
        if (onReceiveRTP != null)
        {
            ICEAgentReceiveRTPArgs args = new ICEAgentReceiveRTPArgs();
            args.setMediaStream(mediaStream);
            args.setMediaFormat(mediaFormat);
            args.setPacket(packet);
            args.setStreamIndex(mediaIndex);
            args.setMediaIndex(streamIndex);
            args.setDynamicProperties(super.getDynamicProperties());

            onReceiveRTP.invoke(args);
        }
    }

    /**
     * Uses the same same-type index computation as raiseReceiveRTP, plus the SCTP channel index.
     */
    private void raiseReceiveSCTP(ICEMediaStream mediaStream, SCTPMessage message, int channelIndex)
    {
        int streamIndex = mediaStream.getIndex();
        int mediaIndex = mediaStream.getIndex();
        ICEMediaStream[] mediaStreams = this.getMediaStreams();
        int countA = mediaIndex;

        for (int index = 0; index < countA; index++)
        {
            ICEMediaStream tempMediaStream = mediaStreams[index];

            if (!(tempMediaStream.getSdpMediaType()== null ? mediaStream.getSdpMediaType()== null : tempMediaStream.getSdpMediaType().equals( mediaStream.getSdpMediaType())))
            {
                mediaIndex--;
            }
        }

        SingleAction<ICEAgentReceiveSCTPArgs> onReceiveSCTP = _onReceiveSCTP;
        if (onReceiveSCTP != null)
        {
            ICEAgentReceiveSCTPArgs args = new ICEAgentReceiveSCTPArgs();
            args.setMediaStream(mediaStream);
            args.setMessage(message);
            args.setChannelIndex(channelIndex);
            args.setStreamIndex(mediaIndex);
            args.setMediaIndex(streamIndex);
            args.setDynamicProperties(super.getDynamicProperties());

            onReceiveSCTP.invoke(args);
        }
    }

    /**
     * Works like raiseDeadStream, but the second down event sets the relay-failure flag.
     */
    void raiseRelayFailure()
    {
        ICEDisconnectArgs disconnectArgs = new ICEDisconnectArgs("Relay failure detected.");
        final ICEAgent agent = this;
        SingleAction<ICEDisconnectCompleteArgs> callback = new SingleAction<ICEDisconnectCompleteArgs>() {
            @Override
            public void invoke(ICEDisconnectCompleteArgs args)
            {
                try
                {
                    agent.raiseRelayFailureComplete(args);
                }
                catch (Exception ex)
                {
                }
            }
        };
        disconnectArgs.setOnComplete(callback);
        this.disconnect(disconnectArgs);
    }

    private void raiseRelayFailureComplete(ICEDisconnectCompleteArgs args)
    {
        if (args.getException() == null)
        {
            raiseDown(args.getReason(), false, true);
        }
    }

    /**
     * Marks streams completed and gives up handlers the role and a fresh copy of the streams. It
     * runs under _stateLock, so other threads that send or deliver data wait until the handlers
     * return.
     */
    private void raiseUp()
    {
        for (ICEMediaStream mediaStream : __mediaStreams)
        {
            mediaStream.setCompleted();
        }

        SingleAction<ICEAgentUpArgs> onUp = _onUp;
        if (onUp != null)
        {
            ICEAgentUpArgs args = new ICEAgentUpArgs();
            args.setRole(this.getRole());
            args.setMediaStreams(this.getMediaStreams());
            args.setDynamicProperties(super.getDynamicProperties());

            onUp.invoke(args);
        }
    }

    /**
     * Removes a handler previously returned by addOnCandidate.
     */
    public void removeOnCandidate(SingleAction<ICEAgentCandidateArgs> value)
    {
        _onCandidate = DelegateUtils.splitDelegates(_onCandidate, value);
    }

    public void removeOnDown(SingleAction<ICEAgentDownArgs> value)
    {
        _onDown = DelegateUtils.splitDelegates(_onDown, value);
    }

    public void removeOnInit(SingleAction<ICEAgentInitArgs> value)
    {
        _onInit = DelegateUtils.splitDelegates(_onInit, value);
    }

    public void removeOnLocalAddresses(SingleAction<ICEAgentLocalAddressesArgs> value)
    {
        _onLocalAddresses = DelegateUtils.splitDelegates(_onLocalAddresses, value);
    }

    public void removeOnReceiveRTCP(SingleAction<ICEAgentReceiveRTCPArgs> value)
    {
        _onReceiveRTCP = DelegateUtils.splitDelegates(_onReceiveRTCP, value);
    }

    public void removeOnReceiveRTP(SingleAction<ICEAgentReceiveRTPArgs> value)
    {
        _onReceiveRTP = DelegateUtils.splitDelegates(_onReceiveRTP, value);
    }

    public void removeOnReceiveSCTP(SingleAction<ICEAgentReceiveSCTPArgs> value)
    {
        _onReceiveSCTP = DelegateUtils.splitDelegates(_onReceiveSCTP, value);
    }

    public void removeOnUp(SingleAction<ICEAgentUpArgs> value)
    {
        _onUp = DelegateUtils.splitDelegates(_onUp, value);
    }

    /**
     * Sends only once the agent is Completing or Completed; before that it returns -1. mediaIndex
     * indexes getMediaStreams, so an out-of-range index throws. A disabled stream throws. A send
     * error disconnects with the error text and returns -1.
     */
    public int sendRTCP(RTCPPacket[] packets, int mediaIndex) throws Exception
    {
        synchronized (_stateLock)
        {
            if ((_state== null ? ICEAgentState.Completing!= null : !_state.equals( ICEAgentState.Completing)) &&
                (_state== null ? ICEAgentState.Completed!= null : !_state.equals( ICEAgentState.Completed)))
            {
                return -1;
            }
        }

        ICEMediaStream mediaStream = this.getMediaStreams()[mediaIndex];
        if (mediaStream != null)
        {
            if (mediaStream.getDisabled())
            {
                throw new Exception("Cannot send. Media stream is unsupported by peer.");
            }

            try
            {
                return mediaStream.sendRTCP(packets);
            }
            catch (Exception ex)
            {
                String disconnectReason = StringUtils.format("Could not send RTCP. {0}", ex.getMessage());
                ICEDisconnectArgs disconnectArgs = new ICEDisconnectArgs(disconnectReason);
                this.disconnect(disconnectArgs);
            }
        }

        return -1;
    }

    /**
     * Follows the same rules as sendRTCP. The payload type is written into the packet before
     * sending.
     */
    public int sendRTP(RTPPacket packet, byte payloadType, int mediaIndex) throws Exception
    {
        synchronized (_stateLock)
        {
            if ((_state== null ? ICEAgentState.Completing!= null : !_state.equals( ICEAgentState.Completing)) &&
                (_state== null ? ICEAgentState.Completed!= null : !_state.equals( ICEAgentState.Completed)))
            {
                return -1;
            }
        }

        ICEMediaStream mediaStream = this.getMediaStreams()[mediaIndex];
        if (mediaStream != null)
        {
            if (mediaStream.getDisabled())
            {
                throw new Exception("Cannot send. Media stream is unsupported by peer.");
            }

            packet.setPayloadType(payloadType);

            try
            {
                return mediaStream.sendRTP(packet);
            }
            catch (Exception ex)
            {
                String disconnectReason = StringUtils.format("Could not send RTP. {0}", ex.getMessage());
                ICEDisconnectArgs disconnectArgs = new ICEDisconnectArgs(disconnectReason);
                this.disconnect(disconnectArgs);
            }
        }

        return -1;
    }

    /**
     * Unlike the RTP and RTCP senders, an agent that isn't ready throws here. A send error
     * disconnects and then rethrows.
     */
    public void sendSCTP(SendSCTPArgs args, int mediaIndex) throws Exception
    {
        synchronized (_stateLock)
        {
            if ((_state== null ? ICEAgentState.Completing!= null : !_state.equals( ICEAgentState.Completing)) &&
                (_state== null ? ICEAgentState.Completed!= null : !_state.equals( ICEAgentState.Completed)))
            {
                throw new Exception("Media stream is not ready.");
            }
        }

        ICEMediaStream mediaStream = this.getMediaStreams()[mediaIndex];
        if (mediaStream.getDisabled())
        {
            throw new Exception("Media stream is unsupported by peer.");
        }
        else
        {
            try
            {
                mediaStream.sendSCTP(args);
            }
            catch (Exception ex)
            {
                String disconnectReason = StringUtils.format("Could not send SCTP. {0}", ex.getMessage());
                ICEDisconnectArgs disconnectArgs = new ICEDisconnectArgs(disconnectReason);
                this.disconnect(disconnectArgs);
                throw ex;
            }
        }
    }

    /**
     * Each setter stores its value and then pushes every agent-wide property to both the current
     * and the desired streams again.
     */
    private void setGeneratedCname(String value)
    {
        __generatedCname = value;
        this.updateMediaStreamProps();
    }

    private void setGeneratedPassword(String value)
    {
        __generatedPassword = value;
        this.updateMediaStreamProps();
    }

    private void setGeneratedUsername(String value)
    {
        __generatedUsername = value;
        this.updateMediaStreamProps();
    }

    /**
     * Connects each stream event to a process* method. Every wrapper catches exceptions, so a
     * failing agent call does not propagate into the stream. setComponentCallbacks runs only after
     * the stream's own callbacks are set.
     */
    private void setMediaStreamCallbacks(ICEMediaStream mediaStream)
    {
        final ICEAgent agent = this;
        EmptyAction onDeadStream = new EmptyAction() {
            @Override
            public void invoke()
            {
                try
                {
                    agent.processDeadStream();
                }
                catch (Exception ex)
                {
                }
            }
        };
        mediaStream.setOnDeadStream(onDeadStream);

        EmptyAction onRelayFailure = new EmptyAction() {
            @Override
            public void invoke()
            {
                try
                {
                    agent.processRelayFailure();
                }
                catch (Exception ex)
                {
                }
            }
        };
        mediaStream.setOnRelayFailure(onRelayFailure);

        Action3<STUNMessage, ICECandidate, TransportAddress> onSTUNMessage = new Action3<STUNMessage, ICECandidate, TransportAddress>() {
            @Override
            public void invoke(STUNMessage stunMessage, ICECandidate iceCandidate, TransportAddress transportAddress)
            {
                try
                {
                    agent.processSTUNMessage(stunMessage, iceCandidate, transportAddress);
                }
                catch (Exception ex)
                {
                }
            }
        };
        mediaStream.setOnSTUNMessage(onSTUNMessage);

        Action5<RTPPacket, ICECandidate, TransportAddress, ICEMediaFormat, ICEMediaStream> onRTPPacket = new Action5<RTPPacket, ICECandidate, TransportAddress, ICEMediaFormat, ICEMediaStream>() {
            @Override
            public void invoke(RTPPacket rtpPacket, ICECandidate iceCandidate, TransportAddress transportAddress, ICEMediaFormat iceMediaFormat, ICEMediaStream iceMediaStream)
            {
                try
                {
                    agent.processRTPPacket(rtpPacket, iceCandidate, transportAddress, iceMediaFormat, iceMediaStream);
                }
                catch (Exception ex)
                {
                }
            }
        };
        mediaStream.setOnRTPPacket(onRTPPacket);

        Action4<RTCPPacket[], ICECandidate, TransportAddress, ICEMediaStream> onRTCPPackets = new Action4<RTCPPacket[], ICECandidate, TransportAddress, ICEMediaStream>() {
            @Override
            public void invoke(RTCPPacket[] rtcpPackets, ICECandidate iceCandidate, TransportAddress transportAddress, ICEMediaStream iceMediaStream)
            {
                try
                {
                    agent.processRTCPPackets(rtcpPackets, iceCandidate, transportAddress, iceMediaStream);
                }
                catch (Exception ex)
                {
                }
            }
        };
        mediaStream.setOnRTCPPackets(onRTCPPackets);

        Action3<SCTPMessage, Integer, ICEMediaStream> onSCTPMessage = new Action3<SCTPMessage, Integer, ICEMediaStream>() {
            @Override
            public void invoke(SCTPMessage sctpMessage, Integer integer, ICEMediaStream iceMediaStream)
            {
                try
                {
                    agent.processSCTPMessage(sctpMessage, integer, iceMediaStream);
                }
                catch (Exception ex)
                {
                }
            }
        };
        mediaStream.setOnSCTPMessage(onSCTPMessage);

        SingleAction<ICECandidate> onLocalCandidate = new SingleAction<ICECandidate>() {
            @Override
            public void invoke(ICECandidate iceCandidate)
            {
                try
                {
                    agent.processLocalCandidate(iceCandidate);
                }
                catch (Exception ex)
                {
                }
            }
        };
        mediaStream.setOnLocalCandidate(onLocalCandidate);

        SingleAction<String> onPeerClose = new SingleAction<String>() {
            @Override
            public void invoke(String reason)
            {
                try
                {
                    agent.processPeerClose(reason);
                }
                catch (Exception ex)
                {
                }
            }
        };
        mediaStream.setOnPeerClose(onPeerClose);

        EmptyAction onDTLSFinished = new EmptyAction() {
            @Override
            public void invoke()
            {
                try
                {
                    agent.processDTLSFinished();
                }
                catch (Exception ex)
                {
                }
            }
        };
        mediaStream.setOnDTLSFinished(onDTLSFinished);

        EmptyAction onSCTPFinished = new EmptyAction() {
            @Override
            public void invoke()
            {
                try
                {
                    agent.processSCTPFinished();
                }
                catch (Exception ex)
                {
                }
            }
        };
        mediaStream.setOnSCTPFinished(onSCTPFinished);

        mediaStream.setComponentCallbacks();
    }

    private void setRole(ICEAgentRole value)
    {
        __role = value;
        this.updateMediaStreamProps();
    }

    /**
     * Unlike the other setters, this one does not push to streams; streams take server addresses
     * at construction.
     */
    private void setServerAddresses(TransportAddress[] value)
    {
        _serverAddresses = value;
    }

    private void setSuppressPrivateCandidates(boolean value)
    {
        __suppressPrivateCandidates = value;
        this.updateMediaStreamProps();
    }

    private void setSuppressPublicCandidates(boolean value)
    {
        __suppressPublicCandidates = value;
        this.updateMediaStreamProps();
    }

    private void setSuppressRelayCandidates(boolean value)
    {
        __suppressRelayCandidates = value;
        this.updateMediaStreamProps();
    }

    private void setTieBreaker(long value)
    {
        __tieBreaker = value;
        this.updateMediaStreamProps();
    }

    private void setVirtualAdapters(VirtualAdapter[] value)
    {
        __virtualAdapters = value;
        this.updateMediaStreamProps();
    }

    /**
     * Handles a STUN message received on localCandidate from remoteAddress. The stream and
     * component come from the local candidate's stream index and its 1-based component ID. An
     * unknown source becomes a peer-reflexive remote candidate. The pair found or created is added
     * as Waiting when new, so the check thread tests it. On the controlled side, USE-CANDIDATE
     * nominates a pair that already succeeded; otherwise the flag is recorded on the pair.
     */
    void updateCandidatePair(STUNMessage stunMessage, ICECandidate localCandidate, TransportAddress remoteAddress) throws ClassNotFoundException
    {

        ICEMediaStream mediaStream = this.getMediaStreams()[localCandidate.getMediaStreamIndex()];
        ICEComponent iceComponent = mediaStream.getComponents()[localCandidate.getComponentId() - 1];

        ICECandidate remoteCandidate = iceComponent.getCheckList().findMatchingRemoteCandidate(remoteAddress.getIPAddress(), remoteAddress.getPort());
        if (remoteCandidate == null)
        {
            // The source address matches no known remote candidate, so a new one is created for
            // it. It is tied to this component and local candidate and uses the priority the peer
            // put in the message.
            ICEUdpPeerReflexiveCandidate peerReflexiveCandidate = new ICEUdpPeerReflexiveCandidate(remoteAddress.getIPAddress(), remoteAddress.getPort(), iceComponent.getId(), iceComponent.getSdpMediaType(), iceComponent.getMediaStreamIndex(), (ICEUdpCandidate)localCandidate);
            peerReflexiveCandidate.setPriority(stunMessage.getPriority().getPriority());

            if (AppLog.isDebugEnabled())
            {
                String[] formatArgs = (String[])Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 2);
                formatArgs[0] = peerReflexiveCandidate.toString();
                formatArgs[1] = iceComponent.getSdpMediaType();
                AppLog.debugFormat2("Learned new remote peer reflexive candidate {0} for {1} stream.", formatArgs);
            }
            remoteCandidate = peerReflexiveCandidate;
        }

        ICECandidatePair candidatePair = new ICECandidatePair(localCandidate, remoteCandidate);
        // Priority is assigned by role before the lookup. An existing matching pair replaces this
        // one and keeps its own state.
        candidatePair.assignPriority(this.getRole());

        ICECandidatePair matchingCandidatePair = iceComponent.getCheckList().findMatchingCandidatePair(candidatePair);
        if (matchingCandidatePair != null)
        {
            candidatePair = matchingCandidatePair;
        }
        else
        {
            candidatePair.setState(ICECandidatePairState.Waiting);
            iceComponent.getCheckList().addCandidatePair(candidatePair);
        }

        // Only the controlled side acts on USE-CANDIDATE.
        if ((this.getRole()== null ? ICEAgentRole.Controlled== null : this.getRole().equals( ICEAgentRole.Controlled)) && stunMessage.getUseCandidate() != null)
        {
            // A pair that already succeeded is nominated through its valid pair, and the local
            // candidate's nominated-pair callback fires. concludeProcessing then tests whether
            // every component is done.
            if ((candidatePair.getState()== null ? ICECandidatePairState.Succeeded== null : candidatePair.getState().equals( ICECandidatePairState.Succeeded)))
            {
                candidatePair.getValidPair().setNominated(true);
                candidatePair.getValidPair().getLocalCandidate().getOnNominatedPairFound().invoke();
                this.concludeProcessing();
            }
            else
            {
                // The pair has not succeeded yet, so only the receipt of USE-CANDIDATE is recorded
                // on it.
                candidatePair.setUseCandidateReceived(true);
            }
        }
    }

    /**
     * Pushes the role, suppression flags, generated credentials, tie-breaker and virtual adapters
     * to one stream, then has it update its components.
     */
    private void updateMediaStreamProps(ICEMediaStream mediaStream)
    {
        mediaStream.setRole(this.getRole());
        mediaStream.setSuppressPrivateCandidates(this.getSuppressPrivateCandidates());
        mediaStream.setSuppressPublicCandidates(this.getSuppressPublicCandidates());
        mediaStream.setSuppressRelayCandidates(this.getSuppressRelayCandidates());
        mediaStream.setCname(this.getGeneratedCname());
        mediaStream.setUsername(this.getGeneratedUsername());
        mediaStream.setPassword(this.getGeneratedPassword());
        mediaStream.setTieBreaker(this.getTieBreaker());
        mediaStream.setVirtualAdapters(this.getVirtualAdapters());
        mediaStream.updateComponentProps();
    }

    /**
     * A null array is skipped. This lets the setters run in the constructor before
     * _desiredMediaStreams is assigned.
     */
    private void updateMediaStreamProps(ICEMediaStream[] mediaStreams)
    {
        if (mediaStreams != null)
        {
            for (ICEMediaStream mediaStream : mediaStreams)
            {
                this.updateMediaStreamProps(mediaStream);
            }
        }
    }

    /**
     * Covers both the negotiated list and the desired templates. When create uses the desired
     * streams as the offer, those objects are in both and are updated twice.
     */
    private void updateMediaStreamProps()
    {
        ICEMediaStream[] collectedMediaStreams = this.getMediaStreams();
        updateMediaStreamProps(collectedMediaStreams);

        ICEMediaStream[] desiredMediaStreams = _desiredMediaStreams;
        updateMediaStreamProps(desiredMediaStreams);
    }

    private static final byte[] encodedBytes = new byte[] { 116, -109, 31, -121, -11, 19, -23, -53, 60, -13, 11, -9, -59, 35, 31, -4, -11, 3, -9 };
    private static int decodeSeed = 42;

    // Rebuilds an encoded string from encodedBytes
    private static String decodeString(int sizeIndex, int seedIndex, int offsetIndex)
    {
        // The result has sizeIndex * 4 + 16 bytes. The first byte is seedIndex * 2 + 106, and each
        // following byte adds the table entry at the running position, starting at offsetIndex * 2
        // + 4, plus 2. The sum wraps when cast to a byte.
        byte[] data = encodedBytes;
        int position = offsetIndex * 2 + 4;
        int value = seedIndex * 2 + 106;
        int index = 0;
        int length = sizeIndex * 4 + 16;
        byte[] result = new byte[length];
        int last = length - 1;
        if (data== null)
        {
            position++;
            value = value + last + 2;
        }
        while(true)
        {
            result[index] = (byte)value;
            if (index == last)
            {
                // This String constructor takes a high byte of 0, so each char holds the unsigned
                // value of its byte.
                return new String(result, 0);
            }
            index++;
            byte delta = data[position++];
            value = value + delta + 2;
        }
    }
}
