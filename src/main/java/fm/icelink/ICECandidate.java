/*
 * Abstract transport address that carries the state of one ICE candidate: its component id, media
 * stream index, credentials, priority, base-candidate details and a set of callbacks that its
 * owner installs. Static helpers compute priorities and turn SDP candidate attributes into
 * concrete UDP candidate subclasses and back. The foundation is an MD5 hash of the candidate type,
 * base IP and server address. The redundancy key joins the candidate's own address with the base
 * candidate's string. The base fields have private setters that only updateFromBaseCandidate
 * calls, so the foundation, the key and the related address of reflexive candidates all reflect
 * what that method last stored.
 */
package fm.icelink;

import fm.Action3;
import fm.DoubleFunction;
import fm.EmptyAction;
import fm.Function3;
import fm.NullableInteger;
import fm.SingleAction;
import fm.SingleFunction;

import app.core.ByteUtils;
import app.core.CandidateTypes;
import app.core.IntegerFormatter;
import app.core.StringUtils;
import app.core.CryptoProvider;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Abstract candidate base class which represents a generic transport address.
 */
public abstract class ICECandidate extends TransportAddress
{
    private boolean _closing;
    boolean getClosing()
    {
    	return _closing;
    }

	void setClosing(boolean value)
	{
		_closing = value;
	}

    private String _cname;
    String getCname()
    {
        return _cname;
    }
	void setCname(String value)
	{
		_cname = value;
	}
    
    private int _componentId;
	int getComponentId()
	{
		return _componentId;
	}
    /**
     * Private; only the constructor sets the component id, so it is fixed once the candidate
     * exists.
     */
    private void setComponentId(int value)
    {
        _componentId = value;
    }

	private boolean _disableKeepAliveThread;
	boolean getDisableKeepAliveThread()
	{
		return _disableKeepAliveThread;
	}

	void setDisableKeepAliveThread(boolean value)
	{
        _disableKeepAliveThread = value;
	}

    /**
     * Installed by the owner. The candidate only stores this lookup and the others below, and the
     * code here never calls them.
     */
    private SingleFunction<ICECandidatePair, ICECandidatePair> _findMatchingCandidatePair;
    SingleFunction<ICECandidatePair, ICECandidatePair> getFindMatchingCandidatePair()
    {
        return _findMatchingCandidatePair;
    }
    void setFindMatchingCandidatePair(SingleFunction<ICECandidatePair, ICECandidatePair> value)
    {
        _findMatchingCandidatePair = value;
    }

    private DoubleFunction<String, Integer, ICECandidate> _findMatchingLocalCandidate;
    DoubleFunction<String, Integer, ICECandidate> getFindMatchingLocalCandidate()
    {
        return _findMatchingLocalCandidate;
    }
    void setFindMatchingLocalCandidate(DoubleFunction<String, Integer, ICECandidate> value)
    {
        _findMatchingLocalCandidate = value;
    }
    
    private String _baseCandidateIPAddress;
	public String getBaseCandidateIPAddress()
	{
		return _baseCandidateIPAddress;
	}
	/**
	 * Private like the other two base setters; updateFromBaseCandidate is the only writer, and
	 * until it runs the base IP is null.
	 */
	private void setBaseCandidateIPAddress(String value)
	{
		_baseCandidateIPAddress = value;
	}

	private int _baseCandidatePort;
	public int getBaseCandidatePort()
	{
		return _baseCandidatePort;
	}
	private void setBaseCandidatePort(int value)
	{
		_baseCandidatePort = value;
	}

    private String _baseCandidateString;
	public String getBaseCandidateString()
	{
		return _baseCandidateString;
	}
	private void setBaseCandidateString(String value)
	{
		_baseCandidateString = value;
	}

    private String _peerCname;
    String getPeerCname()
    {
        return _peerCname;
    }
	void setPeerCname(String value)
	{
		_peerCname = value;
	}

    private String _password;
    String getPassword()
    {
        return _password;
    }
	void setPassword(String value)
	{
		_password = value;
	}

	private String _peerPassword;
	String getPeerPassword()
	{
		return _peerPassword;
	}

	void setPeerPassword(String value)
	{
		_peerPassword = value;
	}

	private String _peerUsername;
	String getPeerUsername()
	{
		return _peerUsername;
	}

	void setPeerUsername(String value)
	{
		_peerUsername = value;
	}

	private long _priority;
    public long getPriority()
    {
        return _priority;
    }
    public void setPriority(long value)
    {
        _priority = value;
    }

    /**
     * Sets the priority from a type preference and local preference,
     * using this candidate's component id.
     * @param typePreference
     * @param localPreference
     */
    public void setPriority(byte typePreference, int localPreference)
    {
        this.setPriority(calculatePriority(typePreference, localPreference, this.getComponentId()));
    }

	private ICEAgentRole _role;
	ICEAgentRole getRole()
	{
		return _role;
	}

	void setRole(ICEAgentRole value)
	{
        _role = value;
	}

    private String _sdpMediaType;
	String getSdpMediaType()
	{
        return _sdpMediaType;
	}

	/**
	 * Private; the SDP media type comes from the constructor only.
	 */
	private void setSdpMediaType(String value)
	{
		_sdpMediaType = value;
	}
    
	private long _tieBreaker;
	long getTieBreaker()
	{
		return _tieBreaker;
	}

	void setTieBreaker(long value)
	{
        _tieBreaker = value;
	}

    private String _username;
	String getUsername()
	{
		return _username;
	}

	void setUsername(String value)
	{
        _username = value;
	}
	
	private int _mediaStreamIndex;
	int getMediaStreamIndex()
	{
        return _mediaStreamIndex;
	}

	private void setMediaStreamIndex(int value)
	{
        _mediaStreamIndex = value;
	}
	
	private Action3<byte[], ICECandidate, TransportAddress> _onData;
	Action3<byte[], ICECandidate, TransportAddress> getOnData()
	{
		return _onData;
	}
	void setOnData(Action3<byte[], ICECandidate, TransportAddress> value)
	{
		_onData = value;
	}
	
	private SingleAction<ICECandidate> _onLearnedCandidate;
	SingleAction<ICECandidate> getOnLearnedCandidate()
	{
		return _onLearnedCandidate;
	}
	void setOnLearnedCandidate(SingleAction<ICECandidate> value)
	{
		_onLearnedCandidate = value;
	}
	/**
	 * Raises an on learned candidate event.
	 * @param candidate
	 */
    public void raiseLearnedCandidate(ICECandidate candidate) //TODO make private?
    {
        getOnLearnedCandidate().invoke(candidate);
    }
	
	private EmptyAction _onNominatedPairFound;
	EmptyAction getOnNominatedPairFound()
	{
		return _onNominatedPairFound;
	}
	void setOnNominatedPairFound(EmptyAction value)
	{
		_onNominatedPairFound = value;
	}

    private SingleAction<ICECandidatePair> _onRelayFailure;
    SingleAction<ICECandidatePair> getOnRelayFailure()
    {
        return _onRelayFailure;
    }
    void setOnRelayFailure(SingleAction<ICECandidatePair> value)
    {
        _onRelayFailure = value;
    }

    private Function3<byte[], TransportAddress, TransportAddress, Boolean> _onSendData;
    Function3<byte[], TransportAddress, TransportAddress, Boolean> getOnSendData()
    {
        return _onSendData;
    }
    void setOnSendData(Function3<byte[], TransportAddress, TransportAddress, Boolean> value)
    {
        _onSendData = value;
    }

    private SingleFunction<ICESendRequestArgs, Boolean> _onSendRequest;
    SingleFunction<ICESendRequestArgs, Boolean> getOnSendRequest()
    {
        return _onSendRequest;
    }
    void setOnSendRequest(SingleFunction<ICESendRequestArgs, Boolean> value)
    {
        _onSendRequest = value;
    }

    private SingleFunction<ICESendResponseArgs, Boolean> _onSendResponse;
    SingleFunction<ICESendResponseArgs, Boolean> getOnSendResponse()
    {
        return _onSendResponse;
    }
    void setOnSendResponse(SingleFunction<ICESendResponseArgs, Boolean> value)
    {
        _onSendResponse = value;
    }

    private Action3<STUNMessage, ICECandidate, TransportAddress> _onSTUNMessage;
    Action3<STUNMessage, ICECandidate, TransportAddress> getOnSTUNMessage()
    {
        return _onSTUNMessage;
    }
    void setOnSTUNMessage(Action3<STUNMessage, ICECandidate, TransportAddress> value)
    {
        _onSTUNMessage = value;
    }
    
	private SingleAction<ICECandidatePair> _onValidPairFound;
	SingleAction<ICECandidatePair> getOnValidPairFound()
	{
		return _onValidPairFound;
	}
	void setOnValidPairFound(SingleAction<ICECandidatePair> value)
	{
		_onValidPairFound = value;
	}

    /**
     * Calculates a priority from a type preference, local preference, and
     * component id.
     * @param typePreference
     * @param localPreference
     * @param componentId
     * @return The priority.
     */
    public static long calculatePriority(byte typePreference, int localPreference, int componentId)
	{
        // Because a byte tops out at 127, the upper check only rejects 127, and the lower check
        // rejects all negative bytes.
        if(typePreference > 126 || typePreference < 0)
        {
        	throw rethrow(new Exception("typePreference must be an integer from 0 to 126 inclusive."));
        }
        // Limiting the id to 1 to 256 keeps the last term, 256 minus componentId, in the range 0
        // to 255, so it fits in the lowest byte.
        if(componentId < 1 || componentId > 256)
        {
        	throw rethrow(new Exception("componentId must be an integer from 1 to 256 inclusive."));
        }
        // computed in int arithmetic, then widened
        long priority = 16777216 * typePreference + localPreference * 256 + (256 - componentId);
        // An int sum that comes out negative, for example from a negative local preference, is
        // clamped to 0 instead of being returned as negative.
        if(priority < 0)
        {
            priority = 0;
        }
        return priority;
	}

    /**
     * Convert a SDPCandidateAttribute into a ICECandidate.
     * @param candidateAttribute
     * @param component The component the candidate belongs to.
     * @return A new ICECandidate object.
     */
    public static ICECandidate fromSDPCandidateAttribute(SDPCandidateAttribute candidateAttribute, ICEComponent component)
	{
        ICECandidate candidate;
        String candidateType = candidateAttribute.getCandidateType();
        
        // convert based on the candidate type
        if ((candidateType == null) ? (candidateType == CandidateTypes.hostType()) : candidateType.equals(CandidateTypes.hostType())) {
            
            candidate = new ICEUdpHostCandidate(candidateAttribute.getConnectionAddress(), candidateAttribute.getPort(), component.getId(), component.getSdpMediaType(), component.getMediaStreamIndex());
            
        } else if ((candidateType == null) ? (candidateType == CandidateTypes.serverReflexiveType()) : candidateType.equals(CandidateTypes.serverReflexiveType())) {

        	candidate = new ICEUdpServerReflexiveCandidate(
                candidateAttribute.getConnectionAddress(),
                candidateAttribute.getPort(),
                component.getId(),
                component.getSdpMediaType(),
                component.getMediaStreamIndex(),
                new ICEUdpHostCandidate(candidateAttribute.getRelatedAddress(), candidateAttribute.getRelatedPort(), component.getId(), component.getSdpMediaType(), component.getMediaStreamIndex()),
                new TransportAddress("127.0.0.1", 3478)
            );
            
        } else if ((candidateType == null) ? (candidateType == CandidateTypes.peerReflexiveType()) : candidateType.equals(CandidateTypes.peerReflexiveType())) {

        	candidate = new ICEUdpPeerReflexiveCandidate(
                candidateAttribute.getConnectionAddress(),
                candidateAttribute.getPort(),
                component.getId(),
                component.getSdpMediaType(),
                component.getMediaStreamIndex(),
                new ICEUdpHostCandidate(candidateAttribute.getRelatedAddress(), candidateAttribute.getRelatedPort(), component.getId(), component.getSdpMediaType(), component.getMediaStreamIndex()));
            
        } else if ((candidateType == null) ? (candidateType == CandidateTypes.relayType()) : candidateType.equals(CandidateTypes.relayType())) {
            
            candidate = new ICEUdpRelayedCandidate(
                candidateAttribute.getConnectionAddress(),
                candidateAttribute.getPort(),
                component.getId(),
                component.getSdpMediaType(),
                component.getMediaStreamIndex(),
                null,
                new TransportAddress(candidateAttribute.getRelatedAddress(), candidateAttribute.getRelatedPort()),
                new TransportAddress("127.0.0.1", 3478),
                0,
                null, null, null, null
            );
            
        } else {
            
            // Any other type, or a null one, ends here. The rethrow helper raises the checked
            // Exception without a throws clause.
            throw rethrow(new Exception("Only host, server reflexive, peer reflexive, and relayed candidates are supported by ICE."));
        }
		
		// merge values
		candidate.setPriority(candidateAttribute.getPriority());

        // return the new object
        return candidate;
	}

	/**
	 * Get the foundation of this candidate.
	 * @return The foundation, in hex.
	 */
	public String getFoundation()
	{		
		// return foundation based on type, base address, and server address
		TransportAddress serverAddress = this.getServerAddress();
		// The MD5 digest of the string's UTF-8 bytes is hex-encoded, so it stays stable for equal inputs
		// and is at most 32 characters long.
		try
		{
			// The hashed text is "type|baseIP|server", with "-" when there is no server address.
			// Candidates that share all three share a foundation, and a base IP that was never set
			// still takes part in the hash.
			return ByteUtils.toHex(MessageDigest.getInstance("MD5").digest(CryptoProvider.getInstance().getBytes(StringUtils.format("{0}|{1}|{2}", CandidateTypes.getCandidateType(this), this.getBaseCandidateIPAddress(), (serverAddress != null) ? serverAddress.toString() : "-"))));
		}
		catch (NoSuchAlgorithmException exception)
		{
			// MD5 is a standard JDK algorithm, so this branch only passes the checked exception on
			// unchecked.
			throw rethrow(exception);
		}
	}
	
	/**
	 * Gets the server address of this candidate.
	 * @return The TransportAddress.
	 */
	public abstract TransportAddress getServerAddress();
	
	/**
	 * Gets a key made of this candidate's address and its base candidate.
	 * @return The redundancy key.
	 */
	public String getRedundancyKey()
	{
        // The result looks like "address:port BASE base-string". The base string is whatever
        // updateFromBaseCandidate stored, which is the base candidate's toString output.
        return StringUtils.format("{0}:{1} BASE {2}", super.getIPAddress(), IntegerFormatter.integerToString(super.getPort()), this.getBaseCandidateString());
	}
	
	/**
	 * Initializes a new ICECandidate instance.
	 * @param address
	 * @param port
	 * @param componentId
	 * @param sdpMediaType
	 * @param mediaStreamIndex
	 */
	public ICECandidate(String address, int port, int componentId, String sdpMediaType, int mediaStreamIndex)
	{
		// The address and port go to TransportAddress. The other three values use private setters,
		// so this is their only entry point.
		super(address, port);
		this.setSdpMediaType(sdpMediaType);
		this.setComponentId(componentId);
		this.setMediaStreamIndex(mediaStreamIndex);
	}

	/**
	 * Convert to Candidate.
	 * @return Candidate.
	 */
	public Candidate toCandidate()
	{
		Candidate candidate = new Candidate();
		// The media stream index is wrapped as a NullableInteger, and the attribute is stored in
		// its string form.
		candidate.setSdpMediaIndex(new NullableInteger(this.getMediaStreamIndex()));
		candidate.setSdpCandidateAttribute(this.toSDPCandidateAttribute().toString());
		return candidate;
	}
	
	/**
	 * Convert to SDPCandidateAttribute.
	 * @param candidate
	 * @return SDPCandidateAttribute.
	 */
	public static SDPCandidateAttribute toSDPCandidateAttribute(ICECandidate candidate)
	{
		String baseCandidateIPAddress = null;
		int baseCandidatePort = 0;
		
		// convert based on candidate type
		String candidateType = CandidateTypes.getCandidateType(candidate);
		// Server-reflexive and peer-reflexive candidates report the base IP and port that
		// updateFromBaseCandidate stored. Host candidates keep a null address and port 0.
		if (((candidateType == null) ? (candidateType == CandidateTypes.serverReflexiveType()) : candidateType.equals(CandidateTypes.serverReflexiveType())) ||
			((candidateType == null) ? (candidateType == CandidateTypes.peerReflexiveType()) : candidateType.equals(CandidateTypes.peerReflexiveType()))) {
		    
			baseCandidateIPAddress = candidate.getBaseCandidateIPAddress();
            baseCandidatePort = candidate.getBaseCandidatePort();
		    
		} else if ((candidateType == null) ? (candidateType == CandidateTypes.relayType()) : candidateType.equals(CandidateTypes.relayType())) {
			
			// A relay-type candidate must be an ICEUdpRelayedCandidate, or this cast throws
			// ClassCastException. Its mapped address, not the stored base fields, becomes the
			// related address.
			ICEUdpRelayedCandidate relayCandidate = (ICEUdpRelayedCandidate)candidate;
			baseCandidateIPAddress = relayCandidate.getMappedAddress().getIPAddress();
			baseCandidatePort = relayCandidate.getMappedAddress().getPort();
		}
		
		// return the new object
		return new SDPCandidateAttribute(
            candidate.getFoundation(),
            candidate.getComponentId(),
            candidate.getPriority(),
            candidate.getIPAddress(),
            candidate.getPort(),
            candidateType,
            baseCandidateIPAddress,
            baseCandidatePort
        );
	}
	
	/**
	 * Convert to SDPCandidateAttribute.
	 * @return SDPCandidateAttribute.
	 */
	public SDPCandidateAttribute toSDPCandidateAttribute()
	{
		return toSDPCandidateAttribute(this);
	}	

	/**
	 * Returns the address as a string.
	 * @return The address object as a string.
	 */
	@Override
	public String toString()
	{
        String addressType;
		try
		{
			String candidateType = CandidateTypes.getCandidateType(this);
			// This compares against the literals "host" and "relay" rather than the CandidateTypes
			// constants. Every type other than these two is labelled public.
			if ((candidateType == null) ? (candidateType == "host") : candidateType.equals("host"))
			{
                addressType = "private";
			}
			else if ((candidateType == null) ? (candidateType == "relay") : candidateType.equals("relay"))
			{
				addressType = "relay";
			}
			else
			{
                addressType = "public";
			}
		}
		catch (Exception exception)
		{
            // If the type lookup throws, the candidate is labelled "Unknown" rather than failing,
            // so toString stays usable inside updateFromBaseCandidate and in logging.
            addressType = "Unknown";
		}
        return StringUtils.format("{0}:{1} ({2})", super.getIPAddress(), IntegerFormatter.integerToString(super.getPort()), addressType);
	}
	
	/**
	 * Updates the base candidate information from another candidate.
	 * @param baseCandidate
	 */
	public void updateFromBaseCandidate(ICECandidate baseCandidate)
	{
		// A null base leaves all three fields as they were, so calling this with null never clears
		// earlier base details.
		if (baseCandidate != null)
		{
			this.setBaseCandidateIPAddress(baseCandidate.getIPAddress());
			this.setBaseCandidatePort(baseCandidate.getPort());
			// Storing the base's toString output fixes the redundancy key text at this moment;
			// later changes to the base object do not show up in it.
			this.setBaseCandidateString(baseCandidate.toString());
		}
	}

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// Callers call this as RuntimeException, which makes T RuntimeException, so the compiler
		// asks for no throws clause even when a checked exception is thrown. The declared return
		// type lets callers write "throw rethrow(...)", so the compiler treats the branch as
		// ending.
		throw (T) thrown;
	}
}
