package fm.icelink;

import fm.DoubleAction;
import fm.Holder;
import fm.IntegerMap;
import fm.SingleAction;
import fm.TimeoutTimer;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;

import app.core.ArrayUtil;
import app.core.DelegateUtils;
import app.core.ExceptionReporter;
import app.core.IntegerFormatter;
import app.core.MapUtil;
import app.core.StringUtils;
import app.core.SyncRandom;
import app.core.TypeCaster;
import app.core.AppLog;

/**
* Manages {@link fm.icelink.Link}s.
* 
*/
public class Conference extends BaseConference
{
    private static final byte[] encodedBytes = {
        30, 90, 104, 90, 11, -19, 23, 53, -60, 13, -11, 9, 59, -35, -31, 4, 11, -3, 9
    };
    private static int cipherSeed = 196;
    /**
     * Keys for values carried on a link from cacheLink to onLinkInitialize.
     */
    private static String _peerIdKey = "fm.icelink.conference.peerId";
    private static String _peerStateKey = "fm.icelink.conference.peerState";
    private static String _callbackKey = "fm.icelink.conference.callback";
    private static String _stateKey = "fm.icelink.conference.state";


    private SignalProvider __signalProvider;
    private int _maxLinks;
    private boolean _randomizeServers;
    private int _timeout;


    private SingleAction<LinkCandidateArgs> _onLinkCandidate;  
    private SingleAction<LinkDownArgs> _onLinkDown;  
    private SingleAction<LinkInitArgs> _onLinkInit;  
    private SingleAction<LinkLocalAddressesArgs> _onLinkLocalAddresses;  
    private SingleAction<LinkOfferAnswerArgs> _onLinkOfferAnswer;  
    private SingleAction<LinkReceiveRTCPArgs> _onLinkReceiveRTCP;  
    private SingleAction<LinkReceiveRTPArgs> _onLinkReceiveRTP;  
    private SingleAction<LinkReceiveSCTPArgs> _onLinkReceiveSCTP;  
    private SingleAction<LinkUpArgs> _onLinkUp;  
    private SingleAction<UnhandledExceptionArgs> _onUnhandledException;
    /**
     * Returns the same instance, so the caller can later pass it to removeOnLinkCandidate. The
     * other add methods work the same way.
     */
    public SingleAction<LinkCandidateArgs> addOnLinkCandidate(SingleAction<LinkCandidateArgs> function)
    {
        _onLinkCandidate = DelegateUtils.mergeDelegates(_onLinkCandidate,function);
        return function;
    }
    public SingleAction<LinkDownArgs> addOnLinkDown(SingleAction<LinkDownArgs> function)
    {
        _onLinkDown = DelegateUtils.mergeDelegates(_onLinkDown,function);
        return function;
    }
    public SingleAction<LinkInitArgs> addOnLinkInit(SingleAction<LinkInitArgs> function)
    {
        _onLinkInit = DelegateUtils.mergeDelegates(_onLinkInit,function);
        return function;
    }
    public SingleAction<LinkLocalAddressesArgs> addOnLinkLocalAddresses(SingleAction<LinkLocalAddressesArgs> function)
    {
        _onLinkLocalAddresses = DelegateUtils.mergeDelegates(_onLinkLocalAddresses,function);
        return function;
    }
    public SingleAction<LinkOfferAnswerArgs> addOnLinkOfferAnswer(SingleAction<LinkOfferAnswerArgs> function)
    {
        _onLinkOfferAnswer = DelegateUtils.mergeDelegates(_onLinkOfferAnswer,function);
        return function;
    }
    public SingleAction<LinkReceiveRTCPArgs> addOnLinkReceiveRTCP(SingleAction<LinkReceiveRTCPArgs> function)
    {
        _onLinkReceiveRTCP = DelegateUtils.mergeDelegates(_onLinkReceiveRTCP,function);
        return function;
    }
    public SingleAction<LinkReceiveRTPArgs> addOnLinkReceiveRTP(SingleAction<LinkReceiveRTPArgs> function)
    {
        _onLinkReceiveRTP = DelegateUtils.mergeDelegates(_onLinkReceiveRTP,function);
        return function;
    }
    public SingleAction<LinkReceiveSCTPArgs> addOnLinkReceiveSCTP(SingleAction<LinkReceiveSCTPArgs> function)
    {
        _onLinkReceiveSCTP = DelegateUtils.mergeDelegates(_onLinkReceiveSCTP,function);
        return function;
    }
    public SingleAction<LinkUpArgs> addOnLinkUp(SingleAction<LinkUpArgs> function)
    {
        _onLinkUp = DelegateUtils.mergeDelegates(_onLinkUp,function);
        return function;
    }
    public SingleAction<UnhandledExceptionArgs> addOnUnhandledException(SingleAction<UnhandledExceptionArgs> function)
    {
        _onUnhandledException = DelegateUtils.mergeDelegates(_onUnhandledException,function);
        return function;
    }
    private HashMap<String, Link> _links = new HashMap<String, Link>();
    private Object _linksLock = new Object();
    /**
     * Candidates that arrive before their peer's link is initialized, keyed by peer ID.
     */
    private HashMap<String, ArrayList<Candidate>> _earlyCandidates = new HashMap<String, ArrayList<Candidate>>();
    private Object _earlyCandidatesLock = new Object();
    /**
     * At most one timer per peer. Whoever removes it first decides between link up, drop and time
     * out.
     */
    private HashMap<String, TimeoutTimer> _timeoutTimers = new HashMap<String, TimeoutTimer>();
    private Object _timeoutTimersLock = new Object();


/**
* Initializes a new instance of the <see cref="Conference" /> class.
* @param stream The stream.
*/
    public Conference(fm.icelink.Stream stream) throws java.lang.ClassNotFoundException
    {
        // An empty server array is passed, so links are initialized with no servers.
        this((String[]) Array.newInstance(Class.forName(decodeString(0, 0, -1).intern()), 0), new fm.icelink.Stream[]{stream});
    }


/**
* Initializes a new instance of the <see cref="Conference" /> class.
* @param serverAddress The IP address or DNS name of the server.
* @param serverPort The port used by the server.
* @param stream The stream.
*/
    public Conference(String serverAddress, int serverPort, fm.icelink.Stream stream) throws java.lang.ClassNotFoundException
    {
        this(createServers(serverAddress, serverPort), new fm.icelink.Stream[]{stream});
    }


/**
* Initializes a new instance of the <see cref="Conference" /> class.
* @param serverAddresses An array of server addresses for use in link establishment. The server format is <server-ip>:<server-port>.
* @param streams The streams.
*/
    public Conference(String[] serverAddresses, fm.icelink.Stream[] streams)
    {
        super.setServerAddresses(serverAddresses);

        ArrayList<fm.icelink.Stream> orderedStreams = new ArrayList<fm.icelink.Stream>();
        
        // Streams are ordered audio first, then video, then all others, each group keeping the
        // caller's order. For example, [Video, Data, Audio] becomes [Audio, Video, Data].
        for (StreamType type : new StreamType[] { StreamType.Audio, StreamType.Video }) {
          
            for (fm.icelink.Stream stream : streams) {
              StreamType streamType = stream.getType();
                if (streamType == null ? streamType == type : streamType.equals(type))
                    orderedStreams.add(stream);
            }
        }

        // A stream whose type is null matches neither Audio nor Video, so it lands in this last
        // group.
        for (fm.icelink.Stream stream : streams) {
          StreamType streamType = stream.getType();
          StreamType typeStreamType = stream.getType();
            if ((streamType == null ? streamType != StreamType.Audio : !streamType.equals(StreamType.Audio)) && (typeStreamType == null ? typeStreamType != StreamType.Video : !typeStreamType.equals(StreamType.Video)))
                orderedStreams.add(stream);
        }


        super.setStreams(orderedStreams.toArray(new fm.icelink.Stream[] {}));
        // Default timeout in milliseconds. It is set after the streams so every constructor path
        // starts from the same value.
        setTimeout(30000);

        // Each wrapper is built once and stored in a field. The same instance can then be removed
        // in detachEvents and detachSignalEvents. Any exception a wrapper catches is discarded.
        Conference conference = this;
        _onLinkCandidateEvent = new SingleAction<LinkCandidateArgs>() { public void invoke(LinkCandidateArgs e) { try { conference.processOnLinkCandidate(e); } catch (Exception ex) { } } };        
        _onLinkLocalAddressesEvent = new SingleAction<LinkLocalAddressesArgs>() { public void invoke(LinkLocalAddressesArgs e) { try { conference.processOnLinkLocalAddresses(e); } catch (Exception ex) { } } };        
        _onLinkUpEvent = new SingleAction<LinkUpArgs>() { public void invoke(LinkUpArgs e) { try { conference.processOnLinkUp(e); } catch (Exception ex) { } } };        
        _onLinkDownEvent = new SingleAction<LinkDownArgs>() { public void invoke(LinkDownArgs e) { try { conference.processOnLinkDown(e); } catch (Exception ex) { } } };        
        _onLinkReceiveRTPEvent = new SingleAction<LinkReceiveRTPArgs>() { public void invoke(LinkReceiveRTPArgs e) { try { conference.processOnLinkReceiveRTP(e); } catch (Exception ex) { } } };        
        _onLinkReceiveRTCPEvent = new SingleAction<LinkReceiveRTCPArgs>() { public void invoke(LinkReceiveRTCPArgs e) { try { conference.processOnLinkReceiveRTCP(e); } catch (Exception ex) { } } };        
        _onLinkReceiveSCTPEvent = new SingleAction<LinkReceiveSCTPArgs>() { public void invoke(LinkReceiveSCTPArgs e) { try { conference.processOnLinkReceiveSCTP(e); } catch (Exception ex) { } } };        
        _receivedOfferAnswerEvent = new SingleAction<ReceiveOfferAnswerArgs>() { public void invoke(ReceiveOfferAnswerArgs e) { try { conference.processReceivedOfferAnswer(e); } catch (Exception ex) { } } };        
        _receivedCandidateEvent = new SingleAction<ReceiveCandidateArgs>() { public void invoke(ReceiveCandidateArgs e) { try { conference.processReceivedCandidate(e); } catch (Exception ex) { } } };        
    }


/**
* Initializes a new instance of the <see cref="Conference" /> class.
* @param serverAddress The server address for use in link establishment.
* @param stream The stream.
*/
    public Conference(String serverAddress, fm.icelink.Stream stream) throws java.lang.ClassNotFoundException
    {
        this(singleServer(serverAddress), new fm.icelink.Stream[] { stream });
    }


/**
* Initializes a new instance of the <see cref="Conference" /> class.
* @param streams The streams.
*/
    public Conference(fm.icelink.Stream[] streams) throws java.lang.ClassNotFoundException
    {
        this((String[]) Array.newInstance(Class.forName(decodeString(0, 0, -1).intern()), 0), streams);
    }


/**
* Initializes a new instance of the <see cref="Conference" /> class.
* @param serverAddress The IP address or DNS name of the server.
* @param serverPort The port used by the server.
* @param streams The streams.
*/
    public Conference(String serverAddress, int serverPort, fm.icelink.Stream[] streams) throws java.lang.ClassNotFoundException
    {
        this(createServers(serverAddress, serverPort), streams);
    }


/**
* Initializes a new instance of the <see cref="Conference" /> class.
* @param serverAddresses An array of server addresses for use in link establishment. The server format is <server-ip>:<server-port>.
* @param stream The stream.
*/
    public Conference(String[] serverAddresses, fm.icelink.Stream stream)
    {
        this(serverAddresses, new fm.icelink.Stream[] { stream });
    }


/**
* Initializes a new instance of the <see cref="Conference" /> class.
* @param serverAddress The server address for use in link establishment.
* @param streams The streams.
*/
    public Conference(String serverAddress, fm.icelink.Stream[] streams) throws java.lang.ClassNotFoundException
    {
        this(singleServer(serverAddress), streams);
    }

    /**
     * An accept failure drops the link. On success the given callback runs, and a null callback,
     * as used for answers, does nothing further.
     */
    private void accept(final Link link, final OfferAnswer offerAnswer, SingleAction<AcceptSuccessArgs> callback)throws Exception 
    {
        AcceptArgs args = new AcceptArgs(offerAnswer);
        args.setOnSuccess(callback);
        final Conference t = this;
        args.setOnFailure(new SingleAction<AcceptFailureArgs>() { public void invoke(AcceptFailureArgs e) { try { t.onAcceptFailure(e); } catch (Exception ex) { } } });
        link.accept(args);
    }

    private TimeoutTimer addTimeoutTimer(Link link)
    {
        final Conference conference = this;
        TimeoutTimer timeoutTimer = new TimeoutTimer(new SingleAction<Object>() { public void invoke(Object state) { try { conference.timerTimeoutCallback(state); } catch (Exception ex) { } } }, link);
        synchronized (_timeoutTimersLock)
        {
            // Keyed by peer ID, so a new timer replaces any earlier one for that peer.
            MapUtil.ensureMap(_timeoutTimers).put(link.getPeerId(), timeoutTimer);
        }
        return timeoutTimer;
    }

    private void attachEvents(Link link)
    {
        link.addOnCandidate(_onLinkCandidateEvent);
        link.addOnLocalAddresses(_onLinkLocalAddressesEvent);
        link.addOnUp(_onLinkUpEvent);
        link.addOnReceiveRTP(_onLinkReceiveRTPEvent);
        link.addOnReceiveSCTP(_onLinkReceiveSCTPEvent);
        link.addOnReceiveRTCP(_onLinkReceiveRTCPEvent);
        link.addOnDown(_onLinkDownEvent);
    }

    private void attachSignalEvents()
    {
        SignalProvider signalProvider = __signalProvider;
        if (signalProvider != null)
        {
            signalProvider.addReceivedOfferAnswer(_receivedOfferAnswerEvent);
            signalProvider.addReceivedCandidate(_receivedCandidateEvent);
        }
    }

    private void cacheLink(String peerId, Object peerState, DoubleAction<Link, Object> callback, Object callbackState)throws Exception 
    {
        Link link = null;
        synchronized (_linksLock)
        {                    
            // Only one link per peer ID is kept. An existing one is dropped with
            // newOfferReceived=true before the new one is built. synchronized is reentrant, so
            // performDropLink can take _linksLock again while it is held here.
            if (_links.containsKey(peerId))
            {
                dropLink(peerId, new Exception("Peer is reconnecting."), "Peer is reconnecting.", false, false, false, false, false, true);
            }
            // A maxLinks of zero or less means no limit. The count covers only links already added
            // to _links by onLinkInitialize.
            if (getMaxLinks() <= 0 || MapUtil.size(_links) < getMaxLinks()) 
            {
                link = new Link();
                
                if (peerId != null)
                    link.setDynamicValue(_peerIdKey, peerId);
                if (peerState != null)
                    link.setDynamicValue(_peerStateKey, peerState);
                // Peer ID, peer state, callback and callback state are stored on the link so that
                // onLinkInitialize can pick them up when initialize completes.
                link.setDynamicValue(_callbackKey, callback);
                if (callbackState != null)
                    link.setDynamicValue(_stateKey, callbackState);
                
                String[] serverAddresses = null;
String[] relayUsernames = null;
String[] relayPasswords = null;
String[] relayRealms = null;

if (super.getServerAddresses() != null)
{
    serverAddresses = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, -1).intern()), ArrayUtil.lengthOf(super.getServerAddresses()));
relayUsernames = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, -1).intern()), ArrayUtil.lengthOf(super.getServerAddresses()));
relayPasswords = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, -1).intern()), ArrayUtil.lengthOf(super.getServerAddresses()));
relayRealms = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, -1).intern()), ArrayUtil.lengthOf(super.getServerAddresses()));

    for (int index = 0; index < ArrayUtil.lengthOf(serverAddresses); index++)
    {
        serverAddresses[index] = super.getServerAddresses()[index];
        // Missing credentials become empty strings, so all four arrays match serverAddresses in
        // length and index. For example, 3 servers with 1 username give usernames [u, "", ""].
        relayUsernames[index] = super.getRelayUsernames() == null || index >= ArrayUtil.lengthOf(super.getRelayUsernames()) ? "" : super.getRelayUsernames()[index];
relayPasswords[index] = super.getRelayPasswords() == null || index >= ArrayUtil.lengthOf(super.getRelayPasswords()) ? "" : super.getRelayPasswords()[index];
relayRealms[index] = super.getRelayRealms() == null || index >= ArrayUtil.lengthOf(super.getRelayRealms()) ? "" : super.getRelayRealms()[index];
    }
    
    // Every swap is applied to all four arrays at the same index, so each server stays paired with
    // its own relay username, password and realm.
    if (getRandomizeServers() && ArrayUtil.lengthOf(serverAddresses) > 1)
    {
        for (int index = ArrayUtil.lengthOf(serverAddresses) - 1; index > 0; index--)
        {
            // swapIndex must fall within 0..index, inclusive of index, for the backward
            // Fisher–Yates shuffle to be unbiased.
            int swapIndex = SyncRandom.nextIntBelow(index + 1);
            
            String serverAddressBuffer = serverAddresses[index];
            serverAddresses[index] = serverAddresses[swapIndex];
            serverAddresses[swapIndex] = serverAddressBuffer;
            
            String relayUsernameBuffer = relayUsernames[index];
            relayUsernames[index] = relayUsernames[swapIndex];
            relayUsernames[swapIndex] = relayUsernameBuffer;
            
            String relayPasswordBuffer = relayPasswords[index];
            relayPasswords[index] = relayPasswords[swapIndex];
            relayPasswords[swapIndex] = relayPasswordBuffer;
            
            String relayRealmBuffer = relayRealms[index];
            relayRealms[index] = relayRealms[swapIndex];
            relayRealms[swapIndex] = relayRealmBuffer;
        }
    }
}
Conference conference = this;
// With no server addresses configured, all four arrays are null when passed to initialize.
link.initialize(serverAddresses, relayUsernames, relayPasswords, relayRealms, super.getStreams(), new SingleAction<Link>() { public void invoke(Link l) { try { conference.onLinkInitialize(l); } catch (Exception ex) { } } });
            }
        }
        
        // When the limit is reached no link is created, and the callback gets a null link straight
        // away. Every callback passed in must therefore accept null.
        if (link == null)
            callback.invoke(link, callbackState);
    }

    private void createAndSend(Link link, boolean offer)throws Exception 
    {
        TimeoutTimer timeoutTimer = addTimeoutTimer(link);
        // A negative timeout is only logged here. It is still passed to start unchanged.
        if (getTimeout() < 0)
            AppLog.info2("Conference timeout disabled. Link will not time out.");
        // The timer starts before the offer or answer is created, so a create that never completes
        // still times out.
        timeoutTimer.start(getTimeout());
        
        CreateArgs args = new CreateArgs();
        final Conference t2 = this;
        args.setOnFailure(new SingleAction<CreateFailureArgs>() { public void invoke(CreateFailureArgs e) { try { t2.onCreateFailure(e); } catch (Exception ex) { } } });
        args.setOnSuccess(new SingleAction<CreateSuccessArgs>() { public void invoke(CreateSuccessArgs e) { try { t2.onCreateSuccess(e); } catch (Exception ex) { } } });
        if (offer)
            link.createOffer(args);
        else
            link.createAnswer(args);
        
        // LinkInit is raised after the create call is issued. The initiator flag is true only for
        // offers.
        LinkInitArgs initArgs = new LinkInitArgs();
        initArgs.setLink(link);
        initArgs.setInitiator(offer);
        raiseLinkInit(initArgs);
    }

    private void createAndSendAnswer(Link link)throws Exception 
    {
        createAndSend(link, false);
    }

    private void createAndSendOffer(Link link)throws Exception 
    {
        createAndSend(link, true);
    }

    private void detachEvents(Link link)
    {
        link.removeOnCandidate(_onLinkCandidateEvent);
        link.removeOnLocalAddresses(_onLinkLocalAddressesEvent);
        link.removeOnUp(_onLinkUpEvent);
        link.removeOnReceiveRTP(_onLinkReceiveRTPEvent);
        link.removeOnReceiveSCTP(_onLinkReceiveSCTPEvent);
        link.removeOnReceiveRTCP(_onLinkReceiveRTCPEvent);
        link.removeOnDown(_onLinkDownEvent);
    }

    private void detachSignalEvents()
    {
        SignalProvider signalProvider = __signalProvider;
        if (signalProvider != null)
        {
            signalProvider.removeReceivedOfferAnswer(_receivedOfferAnswerEvent);
            signalProvider.removeReceivedCandidate(_receivedCandidateEvent);
        }
    }

    /**
     * Ends the link for a peer at most once. Whichever path first takes the peer's timer out of
     * _timeoutTimers decides the outcome, so a timeout racing with an unlink, failure or link-down
     * cannot raise LinkDown twice.
     */
    private boolean dropLink(String peerId, Exception exception, String reason, boolean timedOut, boolean alreadyDown, boolean isSwitchingRoles, boolean deadStreamDetected, boolean relayFailureDetected, boolean newOfferReceived)throws Exception 
    {
        TimeoutTimer timeoutTimer = getTimeoutTimer(peerId);
        if (timeoutTimer != null)
        {
            removeTimeoutTimer(peerId);
            
            // A timeout passes timedOut=true because its own timer can no longer be cancelled. Any
            // other caller goes ahead only if cancel() succeeds. If cancel() fails, the timer
            // callback is already running and will call back here with timedOut=true. By then the
            // timer has been removed, so that call goes straight to performDropLink. Returning
            // true here leaves the drop to that call.
            if (timedOut || timeoutTimer.cancel())
                return performDropLink(peerId, exception, reason, timedOut, alreadyDown, isSwitchingRoles, deadStreamDetected, relayFailureDetected, newOfferReceived);
            else
                return true;
        }
        else
            return performDropLink(peerId, exception, reason, timedOut, alreadyDown, isSwitchingRoles, deadStreamDetected, relayFailureDetected, newOfferReceived);
    }


/**
* Gets a <see cref="Link" /> by peer ID.
* @param peerId The ID of the peer to which the link connects.
* @return The link. If the link does not exist, null.
*/
    public Link getLink(String peerId)
    {
        synchronized (_linksLock)
        {
Holder<Link> holder = new Holder<Link>(null);
boolean result = MapUtil.tryGetValue(_links, peerId, holder);

if (result)
{

Link link = holder.getValue();
return link;

}
else
{

Link link = null;
return link;

}
        }
    }


/**
* Gets all of the links.
* @return An array of links.
*/
    public Link[] getLinks()
    {
        // Returns a copy, so callers can iterate while links are added or dropped. A link dropped
        // after the copy may still be in the array.
        ArrayList<Link> links = new ArrayList<Link>();
        synchronized (_linksLock)
        {
            for (Link link : MapUtil.values(_links))
                links.add(link);
        }
        return links.toArray(new Link[]{});
    }


/**
* Gets the maximum number of peers to which the local peer can link.
* @return The maximum number of links.
*/
    public int getMaxLinks()
    {
        return _maxLinks;
    }


/**
* Gets the list of peer IDs for the local peer.
* @return An array of peer IDs.
*/
    public String[] getPeerIds()throws java.lang.ClassNotFoundException
    {
        ArrayList<String> peerIds = new ArrayList<String>();
        
        Link[] links = getLinks();
        for (Link link : links)
            peerIds.add(link.getPeerId());
        
        return peerIds.toArray((String[]) Array.newInstance(Class.forName(decodeString(0, 0, -1).intern()), 0));
    }


/**
* Gets the peer state for the link belonging to the peer with the provided peerId.
* @param peerId The peer ID for which to get the state.
* @return The requested peer state.
*/
    public Object getPeerState(String peerId)
    {
        Link link = getLink(peerId);
        if (link == null)
            return null;
        
        return link.getPeerState();
    }


/**
* Gets the list of peer states for the local peer.
* @return A map of peer states by peer ID.
*/
    public HashMap<String, Object> getPeerStates()
    {
        HashMap<String, Object> peerStates = new HashMap<String, Object>();
        
        Link[] links = getLinks();
        for (Link link : links)
            MapUtil.ensureMap(peerStates).put(link.getPeerId(), link.getPeerState());
        
        return peerStates;
    }


/**
* Whether or not to randomize the order of the servers before passing them to ICE.
* @return Whether or not to randomize servers. Default is false.
*/
    public boolean getRandomizeServers()
    {
        return _randomizeServers;
    }


/**
* Gets the signal provider associated with the object.
* @return The signal provider.
*/
    public SignalProvider getSignalProvider()
    {
        return __signalProvider;
    }


/**
* Gets the timeout, in milliseconds.
* @return The timeout. Default is 30000 (30 seconds).
*/
    public int getTimeout()
    {
        return _timeout;
    }

    private TimeoutTimer getTimeoutTimer(String peerId)
    {
        synchronized (_timeoutTimersLock)
        {
Holder<TimeoutTimer> holder = new Holder<TimeoutTimer>(null);
boolean result = MapUtil.tryGetValue(_timeoutTimers, peerId, holder);

if (result)
{

TimeoutTimer timeoutTimer = holder.getValue();
return timeoutTimer;

}
else
{

TimeoutTimer timeoutTimer = null;
return timeoutTimer;

}
        }
    }


/**
* Whether or not there is a link to a peer with the given ID.
* @param peerId The peer ID of interest.
* @return Whether the peer is linked.
*/
    public boolean isLinked(String peerId)
    {
        return getLink(peerId) != null;
    }


/**
* Links with a peer.
* @param peerId The peer ID with which to link.
* @param peerState The peer state with which to link.
*/
    public void link(String peerId, Object peerState)throws Exception 
    {
        Conference conference = this;
        cacheLink(peerId, peerState, new DoubleAction<Link, Object>() { public void invoke(Link l, Object state){ try { conference.linkCacheLinkCallback(l, state); } catch (Exception ex) { } } }, null);
    }


/**
* Links with a peer.
* @param peerId The peer ID with which to link.
*/
    public void link(String peerId)throws Exception 
    {
        link(peerId, null);
    }

    /**
     * A null link means cacheLink hit the link limit, and no offer is sent.
     */
    private void linkCacheLinkCallback(Link link, Object state)throws Exception 
    {
        if (link != null)
            createAndSendOffer(link);
    }

    private void onAcceptFailure(AcceptFailureArgs args)throws Exception 
    {
        dropLink(args.getLink().getPeerId(), args.getException(), null, false, false, false, false, false, false);
    }

    /**
     * Creation failures drop the link with a null reason. The exception is carried in LinkDown.
     */
    private void onCreateFailure(CreateFailureArgs args)throws Exception 
    {
        dropLink(args.getLink().getPeerId(), args.getException(), null, false, false, false, false, false, false);
    }

    private void onCreateSuccess(CreateSuccessArgs args)
    {
        try 
        {
            raiseLinkOfferAnswer(args.getLink(), args.getOfferAnswer());
        } 
        catch (Exception ex) 
        {
            AppLog.error2("Could not raise created offer/answer.", ex);
        }
    }

    private void onLinkInitialize(Link link)throws Exception 
    {
        String peerId = (String)(java.lang.Object)TypeCaster.cast(link.getDynamicValue(_peerIdKey), java.lang.Class.forName(decodeString(0, 0, -1).intern()));
        Object peerState = link.getDynamicValue(_peerStateKey);
        DoubleAction<Link, Object> callback = (DoubleAction<Link, Object>)link.getDynamicValue(_callbackKey);
        // The callback is read once and then removed from the link's dynamic values.
        link.unsetDynamicValue(_callbackKey);
        Object state = link.getDynamicValue(_stateKey);

        link.setPeerId(peerId);
        link.setPeerState(peerState);
        link.setConference(this);
        link.copyFrom(this);

        attachEvents(link);
        
        synchronized (_linksLock)
        {
            // The link goes into _links before the early candidates are replayed. receiveCandidate
            // then finds it and adds each candidate to it, rather than caching it again.
            MapUtil.ensureMap(_links).put(link.getPeerId(), link);
        }
        
        ArrayList<Candidate> earlyCandidates;
        synchronized (_earlyCandidatesLock)
        {
Holder<ArrayList<Candidate>> holder = new Holder<ArrayList<Candidate>>(null);
boolean result = MapUtil.tryGetValue(_earlyCandidates, link.getPeerId(), holder);

if (result)
{

earlyCandidates = holder.getValue();
}
else
{

earlyCandidates = null;
}        }
        
        if (earlyCandidates != null)
        {
            for (Candidate remoteCandidate : earlyCandidates) 
            {
                receiveCandidate(remoteCandidate, link.getPeerId());
            }
            
            synchronized (_earlyCandidatesLock)
            {
                // The cached list is removed only after the replay. Candidates that arrive for
                // this peer from now on go directly to the link.
                MapUtil.remove(_earlyCandidates, link.getPeerId());
            }
        }
        
        // The callback runs last. The offer or accept therefore starts only after the link is
        // registered, its events are attached and the early candidates are applied.
        callback.invoke(link, state);
    }

    private boolean performDropLink(String peerId, Exception exception, String reason, boolean timedOut, boolean alreadyDown, boolean isSwitchingRoles, boolean deadStreamDetected, boolean relayFailureDetected, boolean newOfferReceived)throws Exception 
    {
        // Returns false when no link exists for the peer, and no LinkDown is raised.
        Link link = getLink(peerId);
        if (link == null)
            return false;
        
        synchronized (_linksLock)
        {
            // The link is removed from the map before handlers run, so getLink and getLinks no
            // longer return it during LinkDown.
            if (!MapUtil.remove(_links, peerId))
                return false;
        }
        
        // Detaching comes before close, so nothing the link raises from here on reaches this
        // conference's handlers.
        detachEvents(link);
        // alreadyDown is true when the link reported the down itself, and then it is not closed a
        // second time.
        if (!alreadyDown)
            link.close(new CloseArgs(reason));
        
        LinkDownArgs linkDownArgs = new LinkDownArgs();
        linkDownArgs.setLink(link);
        linkDownArgs.setException(exception);
        linkDownArgs.setReason(reason);
        linkDownArgs.setTimedOut(timedOut);
        linkDownArgs.setIsSwitchingRoles(isSwitchingRoles);
        linkDownArgs.setDeadStreamDetected(deadStreamDetected);
        linkDownArgs.setRelayFailureDetected(relayFailureDetected);
        linkDownArgs.setNewOfferReceived(newOfferReceived);
        raiseLinkDown(linkDownArgs);
        
        return true;
    }

    private void processOnLinkCandidate(LinkCandidateArgs args)
    {
        try 
        {
            raiseLinkCandidate(args);
        } 
        catch (Exception ex) 
        {
            AppLog.error2("Could not raise link candidate.", ex);
        }
    }

    private void processOnLinkDown(LinkDownArgs args)throws Exception 
    {
        // The link reported itself down, so alreadyDown is true and timedOut is false. The link's
        // own flags are passed through to LinkDown.
        dropLink(args.getLink().getPeerId(), args.getException(), args.getReason(), false, true, args.getIsSwitchingRoles(), args.getDeadStreamDetected(), args.getRelayFailureDetected(), args.getNewOfferReceived());
    }

    private void processOnLinkLocalAddresses(LinkLocalAddressesArgs args)
    {
        try 
        {
            raiseLinkLocalAddresses(args);
        } 
        catch (Exception ex) 
        {
            AppLog.error2("Could not raise link local addresses.", ex);
        }
    }

    private void processOnLinkReceiveRTCP(LinkReceiveRTCPArgs args)
    {
        try 
        {
            raiseLinkReceiveRTCP(args);
        } 
        catch (Exception ex) 
        {
            AppLog.error2("Could not raise link-received RTCP packets.", ex);
        }
    }

    private void processOnLinkReceiveRTP(LinkReceiveRTPArgs args)
    {
        try 
        {
            raiseLinkReceiveRTP(args);
        } 
        catch (Exception ex) 
        {
            AppLog.error2("Could not raise link-received RTP packets.", ex);
        }
    }

    private void processOnLinkReceiveSCTP(LinkReceiveSCTPArgs args)
    {
        try 
        {
            raiseLinkReceiveSCTP(args);
        } 
        catch (Exception ex) 
        {
            AppLog.error2("Could not raise link-received SCTP packets.", ex);
        }
    }

    private void processOnLinkUp(LinkUpArgs args)throws Exception 
    {
        // LinkUp is raised only if this call still owns the peer's timer. With no timer, the link
        // was already dropped or timed out, and the up event is ignored.
        TimeoutTimer timeoutTimer = getTimeoutTimer(args.getLink().getPeerId());
        if (timeoutTimer != null)
        {
            removeTimeoutTimer(args.getLink().getPeerId());
            
            // A failed cancel means the timeout fired at the same moment. The timeout is treated
            // as the winner: the link is closed and LinkUp is never raised for it.
            if (timeoutTimer.cancel())
            {
                raiseLinkUp(args);
            }
            else
            {
                args.getLink().close();
            }
        }
    }

    private void processReceivedCandidate(ReceiveCandidateArgs args)throws java.lang.ClassNotFoundException 
    {
        receiveCandidate(args.getCandidate(), args.getPeerId());
    }

    private void processReceivedOfferAnswer(ReceiveOfferAnswerArgs args)throws Exception 
    {
        receiveOfferAnswer(args.getOfferAnswer(), args.getPeerId(), args.getPeerState());
    }

    /**
     * The candidate goes to the signal provider before local handlers run. A signalling failure is
     * reported without stopping the handlers.
     */
    private void raiseLinkCandidate(LinkCandidateArgs args)
    {
        if (getSignalProvider() != null)
        {
            try
            {
                SendCandidateArgs sendCandidateArgs = new SendCandidateArgs();
                sendCandidateArgs.setCandidate(args.getCandidate());
                sendCandidateArgs.setPeerId(args.getLink().getPeerId());
                sendCandidateArgs.setPeerState(args.getLink().getPeerState());
                getSignalProvider().sendCandidate(sendCandidateArgs);
            }
            catch (Exception exception)
            {
                if (!raiseUnhandledException(exception))
                    ExceptionReporter.reportUnhandled(exception, "SignalProvider -> SendOfferAnswer");
            }
        }

        args.setConference(this);
        args.setDynamicProperties(super.getDynamicProperties());
        
        // The handler is copied to a local before the null check, so a concurrent remove cannot
        // null it between the check and the invoke. The other raise methods follow the same
        // pattern.
        SingleAction<LinkCandidateArgs> linkCandidateHandler = _onLinkCandidate;
        if (linkCandidateHandler != null)
        {
            try
            {
                linkCandidateHandler.invoke(args);
            }
            catch (Exception exception)
            {
                if (!raiseUnhandledException(exception))
                    ExceptionReporter.reportUnhandled(exception, "Conference -> OnLinkCandidate");
            }
        }
    }

    private void raiseLinkDown(LinkDownArgs args)
    {
        args.setConference(this);
        args.setDynamicProperties(super.getDynamicProperties());
        
        SingleAction<LinkDownArgs> linkDownHandler = _onLinkDown;
        if (linkDownHandler != null)
        {
            try
            {
                linkDownHandler.invoke(args);
            }
            catch (Exception exception)
            {
                if (!raiseUnhandledException(exception))
                    ExceptionReporter.reportUnhandled(exception, "Conference -> OnLinkDown");
            }
        }
    }

    private void raiseLinkInit(LinkInitArgs args)
    {
        args.setConference(this);
        args.setDynamicProperties(super.getDynamicProperties());
        
        SingleAction<LinkInitArgs> linkInitHandler = _onLinkInit;
        if (linkInitHandler != null)
        {
            try
            {
                linkInitHandler.invoke(args);
            }
            catch (Exception exception)
            {
                if (!raiseUnhandledException(exception))
                    ExceptionReporter.reportUnhandled(exception, "Conference -> OnLinkInit");
            }
        }
    }

    private void raiseLinkLocalAddresses(LinkLocalAddressesArgs args)
    {
        args.setConference(this);
        args.setDynamicProperties(super.getDynamicProperties());
        
        SingleAction<LinkLocalAddressesArgs> linkLocalAddressesHandler = _onLinkLocalAddresses;
        if (linkLocalAddressesHandler != null)
        {
            try
            {
                linkLocalAddressesHandler.invoke(args);
            }
            catch (Exception exception)
            {
                if (!raiseUnhandledException(exception))
                    ExceptionReporter.reportUnhandled(exception, "Conference -> OnLinkLocalAddresses");
            }
        }
    }

    /**
     * The offer or answer is sent through signalling first, then given to OnLinkOfferAnswer
     * handlers.
     */
    private void raiseLinkOfferAnswer(Link link, OfferAnswer args)
    {
        if (getSignalProvider() != null)
        {
            try
            {
                SendOfferAnswerArgs sendOfferAnswerArgs = new SendOfferAnswerArgs();
                sendOfferAnswerArgs.setOfferAnswer(args);
                sendOfferAnswerArgs.setPeerId(link.getPeerId());
                sendOfferAnswerArgs.setPeerState(link.getPeerState());
                getSignalProvider().sendOfferAnswer(sendOfferAnswerArgs);
            }
            catch (Exception exception)
            {
                if (!raiseUnhandledException(exception))
                    ExceptionReporter.reportUnhandled(exception, "SignalProvider -> SendOfferAnswer");
            }
        }
        
        SingleAction<LinkOfferAnswerArgs> linkOfferAnswerHandler = _onLinkOfferAnswer;
        if (linkOfferAnswerHandler != null)
        {
            try
            {
                LinkOfferAnswerArgs linkOfferAnswerArgs = new LinkOfferAnswerArgs();
                linkOfferAnswerArgs.setConference(this);
                linkOfferAnswerArgs.setLink(link);
                linkOfferAnswerArgs.setOfferAnswer(args);
                linkOfferAnswerArgs.setDynamicProperties(super.getDynamicProperties());
                linkOfferAnswerHandler.invoke(linkOfferAnswerArgs);
            }
            catch (Exception exception)
            {
                if (!raiseUnhandledException(exception))
                    ExceptionReporter.reportUnhandled(exception, "Conference -> OnLinkOfferAnswer");
            }
        }
    }

    private void raiseLinkReceiveRTCP(LinkReceiveRTCPArgs args)
    {
        args.setConference(this);
        args.setDynamicProperties(super.getDynamicProperties());
        
        SingleAction<LinkReceiveRTCPArgs> linkReceiveRTCPHandler = _onLinkReceiveRTCP;
        if (linkReceiveRTCPHandler != null)
        {
            try
            {
                linkReceiveRTCPHandler.invoke(args);
            }
            catch (Exception exception)
            {
                if (!raiseUnhandledException(exception))
                    ExceptionReporter.reportUnhandled(exception, "Conference -> OnLinkReceiveRTCP");
            }
        }
    }

    private void raiseLinkReceiveRTP(LinkReceiveRTPArgs args)
    {
        args.setConference(this);
        args.setDynamicProperties(super.getDynamicProperties());
        
        SingleAction<LinkReceiveRTPArgs> linkReceiveRTPHandler = _onLinkReceiveRTP;
        if (linkReceiveRTPHandler != null)
        {
            try
            {
                linkReceiveRTPHandler.invoke(args);
            }
            catch (Exception exception)
            {
                if (!raiseUnhandledException(exception))
                    ExceptionReporter.reportUnhandled(exception, "Conference -> OnLinkReceiveRTP");
            }
        }
    }

    private void raiseLinkReceiveSCTP(LinkReceiveSCTPArgs args)
    {
        args.setConference(this);
        args.setDynamicProperties(super.getDynamicProperties());
        
        SingleAction<LinkReceiveSCTPArgs> linkReceiveSCTPHandler = _onLinkReceiveSCTP;
        if (linkReceiveSCTPHandler != null)
        {
            try
            {
                linkReceiveSCTPHandler.invoke(args);
            }
            catch (Exception exception)
            {
                if (!raiseUnhandledException(exception))
                    ExceptionReporter.reportUnhandled(exception, "Conference -> OnLinkReceiveSCTP");
            }
        }
    }

    private void raiseLinkUp(LinkUpArgs args)
    {
        args.setConference(this);
        args.setDynamicProperties(super.getDynamicProperties());
        
        SingleAction<LinkUpArgs> linkUpHandler = _onLinkUp;
        if (linkUpHandler != null)
        {
            try
            {
                linkUpHandler.invoke(args);
            }
            catch (Exception exception)
            {
                if (!raiseUnhandledException(exception))
                    ExceptionReporter.reportUnhandled(exception, "Conference -> OnLinkUp");
            }
        }
    }

    /**
     * Returns the handler's Handled flag. Callers report the exception to ExceptionReporter only
     * when this returns false, including when no handler is registered. If the handler throws,
     * that exception is reported, and Handled is returned as it stood.
     */
    private boolean raiseUnhandledException(Exception exception)
    {
        SingleAction<UnhandledExceptionArgs> unhandledExceptionHandler = _onUnhandledException;
        if (unhandledExceptionHandler != null)
        {
            UnhandledExceptionArgs args = new UnhandledExceptionArgs();
            args.setException(exception);
            try
            {
                unhandledExceptionHandler.invoke(args);
            }
            catch (Exception exception2)
            {
                ExceptionReporter.reportUnhandled(exception2, "Conference -> OnUnhandledException");
            }
            return args.getHandled();
        }
        else
        {
            return false;
        }
    }


/**
* Receives a candidate from signalling.
* @param remoteCandidate The candidate to receive.
* @param peerId The ID of the peer to which the candidate belongs.
*/
    public void receiveCandidate(Candidate remoteCandidate, String peerId)throws java.lang.ClassNotFoundException 
    {
        // A candidate for a peer with no link is held in _earlyCandidates. It stays there until a
        // link for that peer finishes initializing.
        Link link = getLink(peerId);
        if (link == null)
        {
            synchronized (_earlyCandidatesLock)
            {
Holder<ArrayList<Candidate>> holder = new Holder<ArrayList<Candidate>>(null);
boolean result = MapUtil.tryGetValue(_earlyCandidates, peerId, holder);

ArrayList<Candidate> candidates;
if (result)
{

candidates = holder.getValue();
}
else
{

candidates = null;
}            
            // The first early candidate for a peer creates that peer's list. Later ones are
            // appended in the order they arrive.
            if (!result)
                {
                    candidates = new ArrayList<Candidate>();
                    MapUtil.ensureMap(_earlyCandidates).put(peerId, candidates);
                }
                candidates.add(remoteCandidate);
            }
            AppLog.debug2("Candidate cached for future link that does not yet exist.");
        }
        else
        {
            link.addRemoteCandidate(remoteCandidate);
        }
    }


/**
* Receives an offer or answer from signalling, and kicks off the link establishment process.
* @param offerAnswer The offer or answer to receive.
* @param peerId The ID of the peer to which the offer/answer belongs.
*/
    public void receiveOfferAnswer(OfferAnswer offerAnswer, String peerId)throws Exception 
    {
        receiveOfferAnswer(offerAnswer, peerId, null);
    }


/**
* Receives an offer or answer from signalling, and kicks off the link establishment process.
* @param offerAnswer The offer or answer to receive.
* @param peerId The ID of the peer to which the offer/answer belongs.
* @param peerState The peer state associated with the peer.
*/
    public void receiveOfferAnswer(OfferAnswer offerAnswer, String peerId, Object peerState)throws Exception 
    {
        Link link = getLink(peerId);
        if (offerAnswer.getIsOffer())
        {
            // received offer
            if (link != null)
            {
                // link exists -- drop
                if (link.getIsOpened())
                {
                    // link opened - simple reconnect
                    dropLink(peerId, new Exception("Peer is offering new link."), null, false, false, false, false, false, true);
                }
                else
                {
                    // This is glare, where both sides offered at once. A missing remote tie
                    // breaker, or a local one that compares less than or equal to it, makes this
                    // side give up its offer and answer instead, with isSwitchingRoles set. Only a
                    // strictly greater local tie breaker keeps the local offer, and the incoming
                    // one is then ignored.
                    if (offerAnswer.getTieBreaker() == null || link.getTieBreaker().compareTo(offerAnswer.getTieBreaker()) <= 0)
                    {
                        // tie breaker received -- drop
                        dropLink(peerId, new Exception("Multiple offers detected. Switching to answering role."), null, false, false, true, false, false, false);
                    }
                    else
                    {
                        // link negotiating and we win the tie breaker -- ignore offer
                        return;
                    }
                }
            }
            
            Conference conference = this;
            // The offer travels as the callback state. Once the link is initialized,
            // receiveOfferAnswerCacheLinkCallback casts it back to accept it, and then sends an
            // answer.
            cacheLink(peerId, peerState, new DoubleAction<Link, Object>() { public void invoke(Link l, Object state){ try { conference.receiveOfferAnswerCacheLinkCallback(l, state); } catch (Exception ex) { } } }, offerAnswer);
        }
        else
        {
            // received answer
            if (link != null)
                accept(link, offerAnswer, null);
            else
                AppLog.warn2("Answer received, but no link exists!");
        }
    }

    /**
     * The answer is created only after the remote offer has been accepted successfully.
     */
    private void receiveOfferAnswerCacheLinkAcceptCallback(AcceptSuccessArgs args)throws Exception 
    {
        createAndSendAnswer(args.getLink());
    }

    private void receiveOfferAnswerCacheLinkCallback(Link link, Object state)throws Exception 
    {
        // A null link means cacheLink hit the link limit, and the offer is neither accepted nor
        // answered.
        if (link != null)
        {
            OfferAnswer offerAnswer = (OfferAnswer)(java.lang.Object)state;
            Conference conference = this;
accept(link, offerAnswer, new SingleAction<AcceptSuccessArgs>() { public void invoke(AcceptSuccessArgs e){ try { conference.receiveOfferAnswerCacheLinkAcceptCallback(e); } catch (Exception ex) { } } });
        }
    }

    public void removeOnLinkCandidate(SingleAction<LinkCandidateArgs> function)
    {
        _onLinkCandidate = DelegateUtils.splitDelegates(_onLinkCandidate,function);
    }

    public void removeOnLinkDown(SingleAction<LinkDownArgs> function)
    {
        _onLinkDown = DelegateUtils.splitDelegates(_onLinkDown,function);
    }

    public void removeOnLinkInit(SingleAction<LinkInitArgs> function)
    {
        _onLinkInit = DelegateUtils.splitDelegates(_onLinkInit,function);
    }

    public void removeOnLinkLocalAddresses(SingleAction<LinkLocalAddressesArgs> function)
    {
        _onLinkLocalAddresses = DelegateUtils.splitDelegates(_onLinkLocalAddresses,function);
    }

    public void removeOnLinkOfferAnswer(SingleAction<LinkOfferAnswerArgs> function)
    {
        _onLinkOfferAnswer = DelegateUtils.splitDelegates(_onLinkOfferAnswer,function);
    }

    public void removeOnLinkReceiveRTCP(SingleAction<LinkReceiveRTCPArgs> function)
    {
        _onLinkReceiveRTCP = DelegateUtils.splitDelegates(_onLinkReceiveRTCP,function);
    }

    public void removeOnLinkReceiveRTP(SingleAction<LinkReceiveRTPArgs> function)
    {
        _onLinkReceiveRTP = DelegateUtils.splitDelegates(_onLinkReceiveRTP,function);
    }

    public void removeOnLinkReceiveSCTP(SingleAction<LinkReceiveSCTPArgs> function)
    {
        _onLinkReceiveSCTP = DelegateUtils.splitDelegates(_onLinkReceiveSCTP,function);
    }

    public void removeOnLinkUp(SingleAction<LinkUpArgs> function)
    {
        _onLinkUp = DelegateUtils.splitDelegates(_onLinkUp,function);
    }

    public void removeOnUnhandledException(SingleAction<UnhandledExceptionArgs> function)
    {
        _onUnhandledException = DelegateUtils.splitDelegates(_onUnhandledException,function);
    }

    private boolean removeTimeoutTimer(String peerId)
    {
        synchronized (_timeoutTimersLock)
        {
            return MapUtil.remove(_timeoutTimers, peerId);
        }
    }


/**
* Sends an RTCP packet (or compound packet) on every link.
* @param stream The stream.
* @param packet RTCP packet.
* @return The number of bytes sent, by peer ID.
*/
    public IntegerMap sendRTCP(fm.icelink.Stream stream, RTCPPacket packet)throws Exception 
    {
        return sendRTCP(stream, new RTCPPacket[] { packet });
    }


/**
* Sends an RTCP packet (or compound packet) on the requested link.
* @param stream The stream.
* @param packet RTCP packet.
* @param peerId Peer ID to which the packet is sent.
* @return The number of bytes sent, or -1 if no link exists.
*/
    public int sendRTCP(fm.icelink.Stream stream, RTCPPacket packet, String peerId)throws Exception 
    {
        return sendRTCP(stream, new RTCPPacket[] { packet }, peerId);
    }


/**
* Sends an RTCP packet (or compound packet) on the requested link.
* @param stream The stream.
* @param packets RTCP packets.
* @param peerId Peer ID to which the packets are sent.
* @return The number of bytes sent, or -1 if no link exists.
*/
    public int sendRTCP(fm.icelink.Stream stream, RTCPPacket[] packets, String peerId)throws Exception 
    {
        Link link = getLink(peerId);
        if (link != null)
            return link.sendRTCP(stream, packets);
        // -1 means no link exists for the peer. It is separate from any value the link returns.
        return -1;
    }


/**
* Sends an RTCP packet (or compound packet) on every link.
* @param stream The stream.
* @param packets RTCP packets.
* @return The number of bytes sent, by peer ID.
*/
    public IntegerMap sendRTCP(fm.icelink.Stream stream, RTCPPacket[] packets)throws Exception 
    {
        // Result maps each peer ID to that link's return from sendRTCP, for every link in the
        // snapshot.
        Link[] links = getLinks();
        IntegerMap bytesSent = new IntegerMap();
        for (Link link : links)
            MapUtil.ensureMap(bytesSent).put(link.getPeerId(), link.sendRTCP(stream, packets));
        return bytesSent;
    }


/**
* Sends an RTP packet on the requested link.
* @param stream The stream.
* @param packet RTP packet.
* @param peerId Peer ID to which the packet is sent.
* @return The number of bytes sent, or -1 if no link exists.
*/
    public int sendRTP(fm.icelink.Stream stream, StreamFormat format, RTPPacket packet, String peerId)throws Exception 
    {
        Link link = getLink(peerId);
        if (link != null)
            return link.sendRTP(stream, format, packet);
        return -1;
    }


/**
* Sends an RTP packet on every link.
* @param stream The stream.
* @param packet RTP packet.
* @return The number of bytes sent, by peer ID.
*/
    public IntegerMap sendRTP(fm.icelink.Stream stream, StreamFormat format, RTPPacket packet)throws Exception 
    {
        Link[] links = getLinks();
        IntegerMap bytesSent = new IntegerMap();
        for (Link link : links)
            MapUtil.ensureMap(bytesSent).put(link.getPeerId(), link.sendRTP(stream, format, packet));
        return bytesSent;
    }


/**
* Sends an SCTP packet on the requested link.
* @param sendSCTPArgs SCTP packet send arguments.
* @param peerId Peer ID to which the packet will be sent.
*/
    public boolean sendSCTP(SendSCTPArgs sendSCTPArgs, String peerId)
    {
        Link link = getLink(peerId);
        if (link != null)
        {
            link.sendSCTP(sendSCTPArgs);
            return true;
        }
        // False means no link exists for the peer. True means only that the packet was handed to
        // the link.
        return false;
    }


/**
* Sends an SCTP packet on every link.
* @param sendSCTPArgs SCTP packet send arguments.
*/
    public void sendSCTP(SendSCTPArgs sendSCTPArgs)
    {
        Link[] links = getLinks();
        for (Link link : links)
            link.sendSCTP(sendSCTPArgs);
    }


/**
* Sets the maximum number of peers to which the local peer can link.
* @param value The maximum number of links.
*/
    public void setMaxLinks(int value)
    {
        _maxLinks = value;
    }


/**
* Whether or not to randomize the order of the servers before passing them to ICE.
* @param value Whether or not to randomize servers.
*/
    public void setRandomizeServers(boolean value)
    {
        _randomizeServers = value;
    }


/**
* Sets the signal provider associated with the object.
* @param value The signal provider associated with the object.
*/
    public void setSignalProvider(SignalProvider value)
    {
        // The old provider is detached before the swap, so it stops delivering to this conference.
        // Setting null only detaches.
        detachSignalEvents();
        __signalProvider = value;
        attachSignalEvents();
    }


/**
* Sets the timeout, in milliseconds. The default is 30000 (30 seconds).
* @param value The timeout.
*/
    public void setTimeout(int value)
    {
        _timeout = value;
    }
    private SingleAction<LinkCandidateArgs> _onLinkCandidateEvent;
    private SingleAction<LinkLocalAddressesArgs> _onLinkLocalAddressesEvent;
    private SingleAction<LinkUpArgs> _onLinkUpEvent;
    private SingleAction<LinkDownArgs> _onLinkDownEvent;
    private SingleAction<LinkReceiveRTPArgs> _onLinkReceiveRTPEvent;
    private SingleAction<LinkReceiveRTCPArgs> _onLinkReceiveRTCPEvent;
    private SingleAction<LinkReceiveSCTPArgs> _onLinkReceiveSCTPEvent;
    private SingleAction<ReceiveOfferAnswerArgs> _receivedOfferAnswerEvent;
    private SingleAction<ReceiveCandidateArgs> _receivedCandidateEvent;

    private void timerTimeoutCallback(Object state)throws Exception 
    {
        // The state is the link that addTimeoutTimer passed to the timer.
        Link link = (Link)(java.lang.Object)state;
        
        String reason = "Link timed out before a connection could be made.";
        // The peer check comes first. The server check applies only when servers are configured.
        // For example, an unreached peer gives the reason "Link timed out before a connection
        // could be made. The peer could not be reached. Check your signalling server and
        // client-side events."
        if (!link.getReachedPeer())
        {
            AppLog.warn2("The peer could not be reached through signalling. Check your signalling server and client-side events.");
            reason = StringUtils.format("{0} The peer could not be reached. Check your signalling server and client-side events.", reason);
        }
        else if (!link.getReachedServer() && super.getServerAddresses() != null && ArrayUtil.lengthOf(super.getServerAddresses()) > 0)
        {
            AppLog.warn2("The server could not be reached during link establishment. Check your server IP address/port settings.");
            reason = StringUtils.format("{0} The server could not be reached. Check your server IP address/port settings.", reason);
        }
        
        // timedOut=true lets dropLink go ahead even though this timer can no longer be cancelled.
        dropLink(link.getPeerId(), new Exception(reason), null, true, false, false, false, false, false);
    }


/**
* Unlinks from a peer with the given ID. This method does nothing if not linked to the peer.
* @param peerId The ID of the peer to which to unlink.
*/
    public boolean unlink(String peerId)throws Exception 
    {
        return unlink(peerId, null);
    }


/**
* Unlinks from a peer with the given ID. This method does nothing if not linked to the peer.
* @param peerId The ID of the peer to which to unlink.
* @param reason The reason for unlinking.
*/
    public boolean unlink(String peerId, String reason)throws Exception 
    {
        // For example, the reason "bye" gives the message "Unlink invoked. (bye)". A null or empty
        // reason gives "Unlink invoked.".
        String message = !StringUtils.isNullOrEmpty(reason) ? StringUtils.concat("Unlink invoked.", " (", reason, ")") : "Unlink invoked.";
        return dropLink(peerId, new Exception(message), reason, false, false, false, false, false, false);
    }


/**
* Unlinks all peers. This method does nothing if not linked to a peer.
*/
    public void unlinkAll()throws Exception 
    {
        unlinkAll(null);
    }


/**
* Unlinks all peers. This method does nothing if not linked to a peer.
* @param reason The reason for unlinking.
*/
    public void unlinkAll(String reason)throws Exception 
    {
        // Peer IDs are copied under the lock, and unlinking happens outside it. Each unlink
        // removes from _links, so iterating the keys directly would change the map during
        // iteration.
        ArrayList<Object> peerIds = new ArrayList<Object>();
        synchronized (_linksLock)
        {
            for (Object peerId : MapUtil.keySet(_links))
                peerIds.add(peerId);
        }
        for (Object peerId : peerIds)
            unlink((String) peerId, reason);
    }

    private static String[] createServers(String serverAddress, int serverPort)throws java.lang.ClassNotFoundException
    {
        String[] serverAddresses = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, -1).intern()), 1);
        // For example, "host" with port 3478 gives "host:3478".
        serverAddresses[0] = StringUtils.format("{0}:{1}", serverAddress, IntegerFormatter.integerToString(serverPort));
        return serverAddresses;
    }

    private static String[] singleServer(String serverAddress)throws java.lang.ClassNotFoundException
    {
        String[] serverAddresses = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, -1).intern()), 1);
        serverAddresses[0] = serverAddress;
        return serverAddresses;
    }

    // Rebuilds an obfuscated string from the encoded byte table.
    private static String decodeString(int offset1, int offset2, int offset3)
    {
        byte[] encodedBytes = Conference.encodedBytes;        
        int length = 16 - offset2 * 3;
        int key = offset1 * 4 + 106;
        int index = 0;
        int position = offset3 + 4;
        byte[] buffer = new byte[length];
        if (encodedBytes == null)
        {
            key = position - length + 2;
        } 
        while (true)
        {
            buffer[index++] = (byte)key;
            position++;
            if (index == length)
                return new String(buffer, 0);
            key = key - encodedBytes[position] + 2;
        }
    }

}
