/*
 * Adapts an ICEAgent to the BaseLink contract. initializeInternal resolves each configured server
 * address through DnsResolver, counts completed lookups down under a lock, and only then reports
 * completion. createInternal or acceptInternal later builds the agent lazily from those resolved
 * addresses and the link's streams, and subscribes to every agent event. Agent events become
 * BaseLink raises; received RTP, RTCP and SCTP go first to the owning Stream, which each ICE media
 * stream carries as a dynamic value under _streamKey. Offer, answer and disconnect requests park
 * the caller's callbacks as dynamic values on the ICE args, and the result handlers take them back
 * out.
 */
package fm.icelink;

import fm.DoubleAction;
import fm.EmptyAction;
import fm.Holder;
import fm.IntegerHolder;
import fm.SingleAction;

import java.lang.reflect.Array;
import java.util.ArrayList;

import app.core.ArrayUtil;
import app.core.AppLog;
import app.core.CandidateTypes;
import app.core.DnsResolver;
import app.core.ListAccess;
import app.core.StringUtils;
import app.core.TypeCaster;

/** 
 * Represents an ICE link.
 */
public class Link extends BaseLink
{
    private static int decodeKey = 165;
    /**
     * Byte table read by decodeString: each byte after the starting offset shifts the running key
     * that becomes the next output character.
     */
    private static final byte[] encodedBytes = new byte[] { (byte)29, (byte)41, (byte)63, (byte)70, (byte)11, (byte)237, (byte)23, (byte)53, (byte)196, (byte)13, (byte)245, (byte)9, (byte)59, (byte)221, (byte)225, (byte)4, (byte)11, (byte)253, (byte)9};

	/**
	 * Created by the first createInternal or acceptInternal call and reused after that. While it
	 * is null, close completes at once, the RTP and RTCP sends return -1 and the candidate getters
	 * return empty arrays.
	 */
	private ICEAgent _agent;
	/**
	 * Dynamic-value key under which setStream stores, and getStream reads, the Stream behind each
	 * ICEMediaStream.
	 */
	private static String _streamKey = "fm.icelink.stream";
	/**
	 * One slot per configured server address, filled by index as DNS callbacks arrive. It is
	 * passed into the agent and into each ICE media stream when the agent is created.
	 */
	private TransportAddress[] _resolvedServerAddresses;
	/**
	 * Number of DNS lookups still outstanding; the callback that brings it down to zero invokes
	 * the completion callback.
	 */
	private int _resolvesRemaining;
    /**
     * Guards the slot write, the decrement and the remaining-count test in dnsResolveCallback so
     * that they happen as one step.
     */
    private Object _resolvesRemainingLock;

    // Event handlers -------------------------------------

    private void onAgentInit(final ICEAgentInitArgs args)
	{
    	// Null-safe role test: a null role is compared by reference with the Controlling constant,
    	// so it counts as not controlling.
    	raiseInit((args.getRole() == null ? args.getRole() == ICEAgentRole.Controlling : args.getRole().equals(ICEAgentRole.Controlling)));
	}

    private void onAgentCandidate(final ICEAgentCandidateArgs args)
	{
    	raiseCandidate(args.getCandidate());
	}

    /**
     * Lets link handlers filter or reorder the agent's local addresses. The IP strings go out
     * through raiseLocalAddresses, and the returned strings are mapped back to the matching
     * ICELocalAddress objects, which replace the list on args.
     */
    private void onAgentLocalAddresses(final ICEAgentLocalAddressesArgs args) throws ClassNotFoundException
	{
        ArrayList<ICELocalAddress> localAddresses = new ArrayList<ICELocalAddress>();

        ListAccess.addAll(localAddresses, args.getLocalAddresses());

        int count = ListAccess.size(localAddresses);
        // Allocates the array reflectively, with the element class named by decodeString(0, 0, 0),
        // sized to the number of local addresses.
        String[] addresses = (String[])java.lang.reflect.Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), count);
        for (int i = 0; i < ArrayUtil.lengthOf(addresses); i++)
        {
        	addresses[i] = ((ICELocalAddress)ListAccess.asList(localAddresses).get(i)).getIPAddress();
        }

        // Handlers may return a different array, and its length sets the size of the result below.
        addresses = raiseLocalAddresses(addresses);

        ICELocalAddress[] localAddressObjs = new ICELocalAddress[ArrayUtil.lengthOf(addresses)];
        for (int i = 0; i < ArrayUtil.lengthOf(addresses); i++)
        {
            // Every local address is compared with each returned string. When two local addresses
            // share an IP, the later one wins, and a returned string that matches none leaves its
            // slot null.
            for (ICELocalAddress localAddress : localAddresses)
            {
                if (addresses[i] == null ? addresses[i] == localAddress.getIPAddress() : addresses[i].equals(localAddress.getIPAddress()))
                {
                	localAddressObjs[i] = localAddress;
                }
            }
        }

        // Replaces the agent's list with the objects in the order the handlers returned.
        args.setLocalAddresses(localAddressObjs);
	}

    private void onAgentReceiveRTP(final ICEAgentReceiveRTPArgs args)
	{
    	doRaiseReceiveRTP(args.getPacket(), args.getMediaStream(), args.getMediaFormat(), args.getStreamIndex(), args.getMediaIndex());
	}

    private void onAgentReceiveRTCP(final ICEAgentReceiveRTCPArgs args)
	{
    	doRaiseReceiveRTCP(args.getPackets(), args.getMediaStream(), args.getStreamIndex(), args.getMediaIndex());
	}

    private void onAgentReceiveSCTP(final ICEAgentReceiveSCTPArgs args)
	{
    	doRaiseReceiveSCTP(args.getMessage(), args.getChannelIndex(), args.getMediaStream(), args.getStreamIndex(), args.getMediaIndex());
	}

    private void onAgentUp(final ICEAgentUpArgs args)
	{
        // Only enabled media streams become negotiated Streams, in the agent's order. For example,
        // three media streams with the second disabled yield two Streams: first, then third.
        ArrayList<Stream> negotiatedStreamList = new ArrayList<Stream>();
        for (int i = 0; i < ArrayUtil.lengthOf(args.getMediaStreams()); i++)
        {
    		ICEMediaStream mediaStream = args.getMediaStreams()[i];
            if (!mediaStream.getDisabled())
            {
                negotiatedStreamList.add(Stream.fromICEMediaStream(mediaStream));
            }
        }

        // Assigned before raiseUp so that up handlers already see the negotiated list for this
        // connection.
        negotiatedStreams = (Stream[])negotiatedStreamList.toArray(new Stream[0]);

        raiseUp();
	}

    private void onAgentDown(final ICEAgentDownArgs args)
	{
    	// Example: an agent reason of "timeout" gives "Link closed. (timeout)", while a null or
    	// empty reason leaves just "Link closed.".
    	String reason = "Link closed.";
    	if (!StringUtils.isNullOrEmpty(args.getReason()))
    	{
    		reason = StringUtils.concat(reason, " (", args.getReason(), ")");
    	}

    	// The raw agent reason is passed separately from the composed exception message, together
    	// with the dead-stream and relay-failure flags.
    	raiseDown(new Exception(reason), args.getReason(), args.getDeadStreamDetected(), args.getRelayFailureDetected());
	}

    /**
     * Completion for acceptInternal: it takes the caller's callback parked on the args, clears
     * both parked callbacks so the args no longer reference them, then signals success.
     */
    private void onAcceptInternalSuccess(final ICEAcceptSuccessArgs args)
	{
    	EmptyAction onSuccess = (EmptyAction)args.getDynamicValue("success");
        args.unsetDynamicValue("success");
        args.unsetDynamicValue("failure");

        onSuccess.invoke();
	}

    private void onAcceptInternalFailure(final ICEAcceptFailureArgs args)
	{
    	String error;
        // The controlling side accepts an answer and the controlled side accepts an offer; a null
        // role is treated as controlled.
        if ((_agent.getRole() == null ? _agent.getRole() == ICEAgentRole.Controlling : _agent.getRole().equals(ICEAgentRole.Controlling)))
        {
        	error = "Could not accept answer.";
        }
        else
        {
        	error = "Could not accept offer.";
        }

        // The agent is told to disconnect with the same error text before the caller's failure
        // callback runs.
        _agent.disconnect(new ICEDisconnectArgs(error));

        SingleAction onFailure = (SingleAction)args.getDynamicValue("failure");
        args.unsetDynamicValue("success");
        args.unsetDynamicValue("failure");

        // Example message: "Could not accept offer." followed by a space and the agent exception's
        // message, with that exception kept as the cause.
        onFailure.invoke(new Exception(StringUtils.format("{0} {1}", error, args.getException().getMessage()), args.getException()));
	}

    private void onCreateInternalSuccess(final ICECreateSuccessArgs args)
	{
    	// Completion for createInternal: the agent's offer or answer goes to the caller's success
    	// callback after both parked callbacks are removed.
    	SingleAction onSuccess = (SingleAction)args.getDynamicValue("success");
        args.unsetDynamicValue("success");
        args.unsetDynamicValue("failure");

        onSuccess.invoke(args.getOfferAnswer());
	}

    private void onCreateInternalFailure(final ICECreateFailureArgs args)
	{
    	String error;
        // Controlling creates an offer and controlled creates an answer, mirroring
        // onAcceptInternalFailure.
        if ((_agent.getRole() == null ? _agent.getRole() == ICEAgentRole.Controlling : _agent.getRole().equals(ICEAgentRole.Controlling)))
        {
        	error = "Could not create offer.";
        }
        else
        {
        	error = "Could not create answer.";
        }

        _agent.disconnect(new ICEDisconnectArgs(error));

        SingleAction onFailure = (SingleAction)args.getDynamicValue("failure");
        args.unsetDynamicValue("success");
        args.unsetDynamicValue("failure");

        onFailure.invoke(new Exception(StringUtils.format("{0} {1}", error, args.getException().getMessage()), args.getException()));
	}

    private void onDisconnectComplete(final ICEDisconnectCompleteArgs args)
	{
    	// Takes the callback that closeInternal parked under "complete", removes it, and hands it
    	// the agent's disconnect exception.
    	SingleAction onComplete = (SingleAction)args.getDynamicValue("complete");
        args.unsetDynamicValue("complete");

        onComplete.invoke(args.getException());
	}

    // End event handlers ---------------------------------

	public Link()
	{
		// No agent exists until createInternal or acceptInternal runs.
		_agent = null;
        _resolvesRemaining = 0;
        _resolvesRemainingLock = new Object();
   }

	@Override
	void acceptInternal(final AcceptArgs args, final EmptyAction onSuccess, final SingleAction<Exception> onFailure) throws Exception
	{
		// A link that accepts first creates its agent in the controlled role; an agent already
		// made by createInternal is reused with its existing role.
		if (_agent == null)
		{
			_agent = createAgent(ICEAgentRole.Controlled);
			// Handlers are attached only right after creation, so they are never registered twice
			// on the same agent.
			attachEvents();
		}

		ICEAcceptArgs ice_args = new ICEAcceptArgs(args.getOfferAnswer());
		// The wrappers discard any exception from the handlers, so nothing propagates back into
		// the agent.
		ice_args.setOnFailure(new SingleAction<ICEAcceptFailureArgs>()
		{
			public void invoke(final ICEAcceptFailureArgs e)
			{
				try
				{
					onAcceptInternalFailure(e);
				}
				catch (Exception ex) { }
			}
		});
		ice_args.setOnSuccess(new SingleAction<ICEAcceptSuccessArgs>()
		{
			public void invoke(final ICEAcceptSuccessArgs e)
			{
				try
				{
					onAcceptInternalSuccess(e);
				}
				catch (Exception ex) { }
			}
		});
		// The caller's callbacks ride on the args as dynamic values and are read back by
		// onAcceptInternalSuccess or onAcceptInternalFailure.
		ice_args.setDynamicValue("success", onSuccess);
		ice_args.setDynamicValue("failure", onFailure);

		_agent.accept(ice_args);
	}

	@Override
	void addRemoteCandidateInternal(final Candidate candidate) throws ClassNotFoundException
	{
		// Precondition: create or accept must already have run, since _agent is used here without
		// a null check.
		_agent.addRemoteCandidate(candidate);
	}

	/**
	 * Subscribes one wrapper per agent event, eight in all. Each wrapper forwards to the matching
	 * onAgent handler and swallows any exception that handler throws.
	 */
	private void attachEvents()
	{
        _agent.addOnInit(new SingleAction<ICEAgentInitArgs>() {
			public void invoke(final ICEAgentInitArgs args)
			{
				try
				{
					onAgentInit(args);
				}
				catch (Exception e)
				{
				}
			}
		});
        _agent.addOnUp(new SingleAction<ICEAgentUpArgs>() {
			public void invoke(final ICEAgentUpArgs args)
			{
				try
				{
					onAgentUp(args);
				}
				catch (Exception e)
				{
				}
			}
		});
        _agent.addOnCandidate(new SingleAction<ICEAgentCandidateArgs>() {
			public void invoke(final ICEAgentCandidateArgs args)
			{
				try
				{
					onAgentCandidate(args);
				}
				catch (Exception e)
				{
				}
			}
		});
        _agent.addOnLocalAddresses(new SingleAction<ICEAgentLocalAddressesArgs>() {
			public void invoke(final ICEAgentLocalAddressesArgs args)
			{
				try
				{
					onAgentLocalAddresses(args);
				}
				catch (Exception e)
				{
				}
			}
		});
        _agent.addOnReceiveRTP(new SingleAction<ICEAgentReceiveRTPArgs>() {
			public void invoke(final ICEAgentReceiveRTPArgs args)
			{
				try
				{
					onAgentReceiveRTP(args);
				}
				catch (Exception e)
				{
				}
			}
		});
        _agent.addOnReceiveRTCP(new SingleAction<ICEAgentReceiveRTCPArgs>() {
			public void invoke(final ICEAgentReceiveRTCPArgs args)
			{
				try
				{
					onAgentReceiveRTCP(args);
				}
				catch (Exception e)
				{
				}
			}
		});
        _agent.addOnReceiveSCTP(new SingleAction<ICEAgentReceiveSCTPArgs>() {
			public void invoke(final ICEAgentReceiveSCTPArgs args)
			{
				try
				{
					onAgentReceiveSCTP(args);
				}
				catch (Exception e)
				{
				}
			}
		});
        _agent.addOnDown(new SingleAction<ICEAgentDownArgs>() {
			public void invoke(final ICEAgentDownArgs args)
			{
				try
				{
					onAgentDown(args);
				}
				catch (Exception e)
				{
				}
			}
		});
	}

	@Override
	void closeInternal(final CloseArgs args, final SingleAction<Exception> onComplete)
	{
		// With no agent there is nothing to disconnect, so completion is reported immediately with
		// a null exception.
		if (_agent == null)
		{
			onComplete.invoke(null);
		}
		else
		{
            ICEDisconnectArgs ice_args = new ICEDisconnectArgs(args.getReason());
            ice_args.setOnComplete(new SingleAction<ICEDisconnectCompleteArgs>() {
				public void invoke(final ICEDisconnectCompleteArgs e)
				{
					try
					{
						onDisconnectComplete(e);
					}
					catch (Exception ex)
					{
					}
				}
			});
            // Parked for onDisconnectComplete, which removes it and invokes it once the agent
            // reports that the disconnect is complete.
            ice_args.setDynamicValue("complete", onComplete);
            _agent.disconnect(ice_args);
		}
	}

	private ICEAgent createAgent(final ICEAgentRole role) throws ClassNotFoundException
	{
        CandidateMode candidateMode = getCandidateMode();

        // Uses _resolvedServerAddresses as initializeInternal left it and builds fresh media
        // streams through getMediaStreams. A null candidate mode passes false for early
        // candidates.
        return new ICEAgent(role, _resolvedServerAddresses, getMediaStreams(), getRelayUsernames(), getRelayRealms(), getRelayPasswords(), getDtlsCertificate(), ((candidateMode == null ? candidateMode == CandidateMode.Early : candidateMode.equals(CandidateMode.Early))), getEarlyCandidatesTimeout(), getVirtualAdapters(), getSuppressPrivateCandidates(), getSuppressPublicCandidates(), getSuppressRelayCandidates());
	}

	@Override
	void createInternal(final CreateArgs args, final boolean controlling, final SingleAction<OfferAnswer> onSuccess, final SingleAction<Exception> onFailure) throws Exception
	{
		if (_agent == null)
		{
			// Only the first call chooses the role from controlling; later calls reuse the agent
			// whatever flag they pass.
			_agent = createAgent((controlling == true ? ICEAgentRole.Controlling : ICEAgentRole.Controlled));
			attachEvents();
		}

        ICECreateArgs ice_args = new ICECreateArgs();
        ice_args.setOnFailure(new SingleAction<ICECreateFailureArgs>()
		{
			public void invoke(final ICECreateFailureArgs e)
			{
				try
				{
					onCreateInternalFailure(e);
				}
				catch (Exception ex) { }
			}
		});
        ice_args.setOnSuccess(new SingleAction<ICECreateSuccessArgs>()
		{
			public void invoke(final ICECreateSuccessArgs e)
			{
				try
				{
					onCreateInternalSuccess(e);
				}
				catch (Exception ex) { }
			}
		});
        // Parked for onCreateInternalSuccess or onCreateInternalFailure to retrieve and clear.
        ice_args.setDynamicValue("success", onSuccess);
        ice_args.setDynamicValue("failure", onFailure);

        _agent.create(ice_args);
	}

    /**
     * Handles one DNS lookup. It takes the first resolved address or a fallback, pairs it with the
     * parsed port and stores it at the lookup's index; the lookup that brings the remaining count
     * to zero invokes completion.
     */
    private void dnsResolveCallback(final String[] addresses, final Object state) throws ClassNotFoundException
    {
        LinkInitializeState initState = (LinkInitializeState)state;

        String[] resolvedAddresses = addresses;
        if (resolvedAddresses == null || ArrayUtil.lengthOf(resolvedAddresses) == 0)
        {
        	String address = "127.0.0.1";
        	if (TransportAddress.isIPAddress(initState.getHost()))
        	{
        		address = initState.getHost();
        	}
        	else
            {
                String[] messageData = (String[])java.lang.reflect.Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 2);
                messageData[0] = initState.getHost();
                messageData[1] = "127.0.0.1";
                AppLog.errorFormat2("Server address \'{0}\' could not be resolved. Defaulting to \'{1}\'.", messageData);
            }
        	resolvedAddresses = (String[])java.lang.reflect.Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
        	resolvedAddresses[0] = address;
        }

        // Only the first resolved address is kept, even when DNS returns several.
        TransportAddress resolvedServerAddress = new TransportAddress(resolvedAddresses[0], initState.getPort());
    	String host = initState.getHost();
        // Null-safe comparison: the resolution is logged only when the resolved address's string
        // form differs from the configured host.
        if ((host == null? host != resolvedServerAddress.toString() : !host.equals(resolvedServerAddress.toString())))
        {
            String[] messageData = (String[])java.lang.reflect.Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 2);
            messageData[0] = initState.getHost();
            messageData[1] = resolvedServerAddress.toString();
        	AppLog.infoFormat2("Server address \'{0}\' resolved to {1}.", messageData);
        }

        // Example with three servers: the count goes 3, 2, 1, 0 as callbacks arrive in any order.
        // The first two return here, and only the last continues to invoke completion.
        synchronized (_resolvesRemainingLock)
        {
            _resolvedServerAddresses[initState.getIndex()] = resolvedServerAddress;
            _resolvesRemaining--;
            if (_resolvesRemaining > 0)
            {
                return;
            }
        }

        // Completion runs outside the lock, so the callback does not hold _resolvesRemainingLock.
        if (initState.getComplete() != null) {
        	initState.getComplete().invoke(this);
        }
    }

    private void doRaiseReceiveRTCP(final RTCPPacket[] packets, final ICEMediaStream mediaStream, final int streamIndex, final int mediaIndex)
	{
        // Each receive path notifies the owning Stream first, then raises the link-level event
        // with a Stream built from the ICE media stream.
        Stream stream = Stream.fromICEMediaStream(mediaStream);
        getStream(mediaStream).doRaiseReceiveRTCP(this, packets, streamIndex, mediaIndex);
        super.raiseReceiveRTCP(packets, stream, streamIndex);
	}

    private void doRaiseReceiveRTP(final RTPPacket packet, final ICEMediaStream mediaStream, final ICEMediaFormat format, final int streamIndex, final int mediaIndex)
	{
        Stream stream = Stream.fromICEMediaStream(mediaStream);        
        // Null when no stream format has the packet's payload type; that null is passed on to both
        // raises.
        StreamFormat streamFormat = getMatchingStreamFormat(stream, format);
        getStream(mediaStream).doRaiseReceiveRTP(this, packet, streamIndex, mediaIndex, streamFormat);
        super.raiseReceiveRTP(packet, stream, streamIndex, streamFormat);
	}

    private void doRaiseReceiveSCTP(final SCTPMessage message, final int channelIndex, final ICEMediaStream mediaStream, final int streamIndex, final int mediaIndex)
	{
        Stream stream = Stream.fromICEMediaStream(mediaStream);
        getStream(mediaStream).doRaiseReceiveSCTP(this, message, channelIndex, streamIndex, mediaIndex);
        super.raiseReceiveSCTP(message, channelIndex, stream, streamIndex);
	}

    private CandidateType getCandidateTypeFromSDP(final String candidateTypeSdp)
	{
        // Maps an SDP candidate type string to the link's coarser types: server-reflexive and
        // peer-reflexive become Public, relay becomes Relay, and any other string becomes Private.
        if (candidateTypeSdp == null ? candidateTypeSdp == CandidateTypes.serverReflexiveType() : candidateTypeSdp.equals(CandidateTypes.serverReflexiveType()))
        {
            return CandidateType.Public;
        }
        else if (candidateTypeSdp == null ? candidateTypeSdp == CandidateTypes.peerReflexiveType() : candidateTypeSdp.equals(CandidateTypes.peerReflexiveType()))
        {
            return CandidateType.Public;
        }
        else if (candidateTypeSdp == null ? candidateTypeSdp == CandidateTypes.relayType() : candidateTypeSdp.equals(CandidateTypes.relayType()))
        {
            return CandidateType.Relay;
        }
        else
        {
            return CandidateType.Private;
        }
	}

    /** 
     * Gets a value indicating whether or not the link is behind
     * a TURN relay.
     */
    public boolean getIsRelayed()
	{
        // A null array (local and remote counts differ) or an empty one yields false; otherwise
        // the result is true as soon as one stream is relayed.
        boolean[] isDataRelayed = getIsStreamRelayed();
        if (isDataRelayed != null)
        {
            for (int i = 0; i < ArrayUtil.lengthOf(isDataRelayed); i++)
            {
                if (isDataRelayed[i] == true)
                {
                    return true;
                }
            }
        }

        return false;
	}

    /** 
     * Gets a value indicating whether or not each stream
     * is relayed.
     */
    public boolean[] getIsStreamRelayed()
	{
        CandidateType[] localCandidateTypes = getLocalCandidateTypes();
        CandidateType[] remoteCandidateTypes = getRemoteCandidateTypes();
        // The two lists are paired by position, so mismatched counts give null rather than a
        // partial answer.
        if (ArrayUtil.lengthOf(localCandidateTypes) != ArrayUtil.lengthOf(remoteCandidateTypes))
        {
            return null;
        }

        boolean[] isDataRelayed = new boolean[ArrayUtil.lengthOf(localCandidateTypes)];
        for (int i = 0; i < ArrayUtil.lengthOf(isDataRelayed); i++)
        {
            CandidateType localCandidateType = localCandidateTypes[i];
            CandidateType remoteCandidateType = remoteCandidateTypes[i];

            // Example: local Public with remote Relay gives true, and Public with Private gives
            // false; a null type never equals Relay.
            isDataRelayed[i] = ((localCandidateType == null ? localCandidateType == CandidateType.Relay : localCandidateType.equals(CandidateType.Relay)) || (remoteCandidateType == null ? remoteCandidateType == CandidateType.Relay : remoteCandidateType.equals(CandidateType.Relay)));
        }

        return isDataRelayed;
	}

    /** 
     * Gets the local candidates.
     */
    public Candidate[] getLocalCandidates()
	{
        ArrayList<Candidate> localCandidateList = new ArrayList<Candidate>();
        // Empty until the agent exists and has media streams. Only components with an active pair
        // and a non-null local candidate contribute, so this can be shorter than
        // getLocalCandidateTypes.
        if (_agent != null && _agent.getMediaStreams() != null)
        {
        	for (ICEMediaStream mediaStream : _agent.getMediaStreams())
	        {
	            for (ICEComponent component : mediaStream.getComponents())
                {
	                if (component.getActiveCandidatePair() != null)
                    {
	                    ICECandidate localCandidate = component.getActiveCandidatePair().getLocalCandidate();
                        if (localCandidate != null)
                        {
                    		localCandidateList.add(localCandidate.toCandidate());
                        }
                    }
                }
	        }
        }

        return (Candidate[])localCandidateList.toArray(new Candidate[0]);
	}

    /** 
     * Gets the local candidate types.
     */
    public CandidateType[] getLocalCandidateTypes()
	{
        ArrayList<CandidateType> localCandidateTypeList = new ArrayList<CandidateType>();
        if (_agent != null && _agent.getMediaStreams() != null)
        {
        	for (ICEMediaStream mediaStream : _agent.getMediaStreams())
	        {
	            for (ICEComponent component : mediaStream.getComponents())
                {
	                if (component.getActiveCandidatePair() != null)
                    {
	                    // Adds one entry for every active pair, without the null-candidate check
	                    // used by getLocalCandidates.
	                    localCandidateTypeList.add(getCandidateTypeFromSDP(CandidateTypes.getCandidateType(component.getActiveCandidatePair().getLocalCandidate())));
                    }
                }
	        }
        }

        return (CandidateType[])localCandidateTypeList.toArray(new CandidateType[0]);
	}

    private StreamFormat getMatchingStreamFormat(final Stream stream, final ICEMediaFormat format)
	{
        // Returns the first format whose payload type equals the agent format's RTP payload type,
        // or null when none match.
        for (StreamFormat streamFormat : stream.getFormats())
        {
            if (streamFormat.getPayloadType() == format.getRtpPayloadType())
            {
                return streamFormat;
            }
        }

        return null;
	}

    private ICEMediaStream[] getMediaStreams()
	{
    	int mediaIndex = 0;
        ArrayList<ICEMediaStream> mediaStreams = new ArrayList<ICEMediaStream>();
        // Payload types are handed out starting at 96, and each conversion reports through the
        // holder where the next stream should start.
        int rtpPayloadType = 96;
        for (Stream stream : getStreams())
        {
        	IntegerHolder nextRtpPayloadTypeHolder = new IntegerHolder(0);
            // mediaIndex numbers the streams 0, 1, 2 in getStreams order. For example, if the
            // first stream's conversion reports 98, the second stream starts at 98.
            ICEMediaStream ice_stream = Stream.toICEMediaStream(stream, rtpPayloadType, nextRtpPayloadTypeHolder, _resolvedServerAddresses, mediaIndex++);
            rtpPayloadType = nextRtpPayloadTypeHolder.getValue();

            StreamProtocol protocol = ice_stream.getProtocol();
            // SCTP streams take the SCTP port range, and all other protocols take the RTP range.
            if ((protocol == null ? protocol == StreamProtocol.Sctp : protocol.equals(StreamProtocol.Sctp)))
            {
                ice_stream._portMin = getSctpPortMin();
                ice_stream._portMax = getSctpPortMax();
            }
            else
            {
                ice_stream._portMin = getRtpPortMin();
                ice_stream._portMax = getRtpPortMax();
            }
            ice_stream._maxQueuedPackets = stream.getMaxQueuedPackets();
            ice_stream.setDisableKeepAliveThread(stream.getDisableKeepAliveThread());

            mediaStreams.add(ice_stream);
            // Links the ICE stream back to its Stream so that receive events can reach it through
            // getStream.
            setStream(ice_stream, stream);
        }

        return (ICEMediaStream[])mediaStreams.toArray(new ICEMediaStream[0]);
	}

    /** 
     * Gets the remote candidates.
     */
    public Candidate[] getRemoteCandidates()
	{
        // Same traversal as getLocalCandidates, using the remote side of each active pair.
        ArrayList<Candidate> remoteCandidateList = new ArrayList<Candidate>();
        if (_agent != null && _agent.getMediaStreams() != null)
        {
        	for (ICEMediaStream mediaStream : _agent.getMediaStreams())
            {
            	for (ICEComponent component : mediaStream.getComponents())
	            {
		            if (component.getActiveCandidatePair() != null)
		            {
		            	ICECandidate remoteCandidate = component.getActiveCandidatePair().getRemoteCandidate();
		                if (remoteCandidate != null)
		                {
		                	remoteCandidateList.add(remoteCandidate.toCandidate());
		                }
		            }
	            }
            }
        }

        return (Candidate[])remoteCandidateList.toArray(new Candidate[0]);
	}

    /** 
     * Gets the remote candidate types.
     */
    public CandidateType[] getRemoteCandidateTypes()
	{
        ArrayList<CandidateType> remoteCandidateTypeList = new ArrayList<CandidateType>();
        if (_agent != null && _agent.getMediaStreams() != null)
        {
        	for (ICEMediaStream mediaStream : _agent.getMediaStreams())
            {
	            for (ICEComponent component : mediaStream.getComponents())
	            {
		            if (component.getActiveCandidatePair() != null)
		            {
		                // Walks the same components with the same test as getLocalCandidateTypes,
		                // so the two lists line up by position for getIsStreamRelayed.
		                remoteCandidateTypeList.add(getCandidateTypeFromSDP(CandidateTypes.getCandidateType(component.getActiveCandidatePair().getRemoteCandidate())));
		            }
	            }
	        }
        }

        return (CandidateType[])remoteCandidateTypeList.toArray(new CandidateType[0]);
	}

    private Stream getStream(final ICEMediaStream mediaStream)
	{
    	// Reads the Stream that setStream stored under _streamKey.
    	return TypeCaster.cast(mediaStream.getDynamicValue(_streamKey), Stream.class);
	}

    @Override
    void initializeInternal(final SingleAction<Link> onComplete) throws ClassNotFoundException
	{
        AppLog.info2("Link initializing with LAN/WAN support.");

        String[] serverAddresses = getServerAddresses();
        // With no servers configured, completion is immediate and the address array is empty.
        if (serverAddresses != null && ArrayUtil.lengthOf(serverAddresses) != 0)
        {
        	// The count and the array are sized before any lookup starts, so every callback finds
        	// both ready.
        	_resolvesRemaining = ArrayUtil.lengthOf(serverAddresses);
        	_resolvedServerAddresses = new TransportAddress[_resolvesRemaining];
            for (int i = 0; i < ArrayUtil.lengthOf(serverAddresses); i++)
            {
                String originalServerAddress = serverAddresses[i];
                Holder<String> host = new Holder<String>(null);
                IntegerHolder port = new IntegerHolder(0);

                // On a parse failure, host and port are reset to null and 0 and an error is
                // logged. The entry still gets a state and a lookup, which keeps indexes aligned
                // with serverAddresses.
                if (!BaseConference.parseAddress(originalServerAddress, host, port))
                {
                	host = new Holder<String>(null);
                	port = new IntegerHolder(0);
                    String[] messageData = (String[])Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
                    messageData[0] = originalServerAddress;
                    AppLog.errorFormat2("Could not parse server address \'{0}\'.", messageData);
                }

                // Each lookup carries its own state (host, port, index and completion callback),
                // which dnsResolveCallback reads back from its state argument.
                final LinkInitializeState state = new LinkInitializeState();
                state.setComplete(onComplete);
                state.setHost(host.getValue());
                state.setPort(port.getValue());
                state.setIndex(i);
                DnsResolver.resolveDnsName(host.getValue(), new DoubleAction<String[], Object>() {
					public void invoke(final String[] a, final Object b)
					{
						try
						{
							// Exceptions from the callback are discarded.
							dnsResolveCallback(a, b);
						}
						catch (Exception e)
						{
						}
					}
				}, state);
            }
        }
        else
        {
        	_resolvesRemaining = 0;
        	_resolvedServerAddresses = new TransportAddress[_resolvesRemaining];

            if (onComplete != null)
            {
            	onComplete.invoke(this);
            }
        }
	}

	@Override
	int sendRTCPInternal(final RTCPPacket[] packets, final int streamIndex) throws Exception
	{
		// Returns -1 when no agent exists yet; otherwise returns the agent's result.
		if (_agent == null)
		{
			return -1;
		}

		return _agent.sendRTCP(packets, streamIndex);
	}

	@Override
	int sendRTPInternal(final RTPPacket packet, final int formatIndex, final int streamIndex) throws Exception
	{
		if (_agent == null)
		{
			return -1;
		}

		// formatIndex is narrowed to a byte, so only its low eight bits reach the agent.
		return _agent.sendRTP(packet, (byte)formatIndex, streamIndex);
	}

	@Override
	void sendSCTPInternal(final SendSCTPArgs args, final int streamIndex) throws Exception
	{
		_agent.sendSCTP(args, streamIndex);
	}

    private void setStream(final ICEMediaStream mediaStream, final Stream stream)
	{
    	mediaStream.setDynamicValue(_streamKey, stream);
	}

    // Decodes an obfuscated string from the encoded byte table.
    private static String decodeString(final int rand1, final int rand2, final int rand3)
    {
        byte[] data = encodedBytes;
        // The starting key, the output length and the starting table offset are derived from the
        // three arguments; each output byte is the current key.
        int key = 106 - rand2 * 2;
        int length = 16 - rand1 * 3;
        int index = -1;
        int dataIndex = 3 - rand3 * 3;
        byte[] chars = new byte[length];
        int last = length - 1;
        if (data == null)
        {
            key = key + -last + 2;
        }

        while (true)
        {
            index++;
            chars[index] = (byte)key;

            if (index == last)
            {
                // String(byte[], int hibyte) sets the top eight bits of every char from hibyte,
                // here 0, so each byte becomes one char.
                return new String(chars, 0);
            }

            dataIndex++;
            // Each step reads the next table byte and moves the key by two minus that byte.
            key = key + -data[dataIndex] + 2;
        }
    }
}
