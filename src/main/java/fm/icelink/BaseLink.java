/*
 * Manages one connection to a single peer on top of the BaseConference settings. initialize stores
 * servers, credentials and streams; createOffer or createAnswer and accept then drive the local
 * and remote offer/answer exchange, and close tears the link down. Each public step validates its
 * input, records progress in flags guarded by _stateLock, hands the real work to an abstract
 * ...Internal method, and reports back through the success, failure and complete callbacks carried
 * on its args object. Subclasses call the package-private raise methods to publish init, up, down,
 * received packets, candidates and addresses, and handler exceptions are routed to
 * raiseUnhandledException. initialize must finish before create or accept, and the send methods
 * refuse to work until raiseUp has marked the link opened.
 */
package fm.icelink;

import fm.EmptyAction;
import fm.SingleAction;

import java.lang.reflect.Array;
import java.util.ArrayList;

import app.core.AppLog;
import app.core.ArrayUtil;
import app.core.ParsedToken;
import app.core.DelegateUtils;
import app.core.ExceptionReporter;
import app.core.IntegerFormatter;
import app.core.LongFormatter;
import app.core.StringUtils;
import app.core.TypeCaster;

/** 
 * Represents a single connection with exactly one peer.
 */
public abstract class BaseLink extends BaseConference
{

	/**
	 * Read only by decodeString, which walks it from a computed start index one entry per output
	 * byte.
	 */
	private static final byte[] encodedStrings = {64, -25, 2, -95, 11, -19, 23, 53, -60, 13, -11, 9, 59, -35, -31, 4, 11, -3, 9};

	/* Properties */

	private OfferAnswer localOfferAnswer;
	/**
	 * Written by accept before acceptInternal runs, so it holds the remote description even if
	 * acceptance later fails; the local counterpart is written by raiseOfferAnswer.
	 */
	private OfferAnswer remoteOfferAnswer;

	/**
	 * Returns the most recent local offer/answer.
	 * @return {@link fm.icelink.OfferAnswer}
	 */
	public OfferAnswer getLocalOfferAnswer()
	{
		return this.localOfferAnswer;
	}

	/**
	 * Returns the most recent remote offer/answer.
	 * @return {@link fm.icelink.OfferAnswer}
	 */
	public OfferAnswer getRemoteOfferAnswer()
	{
		return this.remoteOfferAnswer;
	}	

	/**
	 * Gets or sets the peer's identifier.
	 * @return {@link String}
	 */
	public String getPeerId()
	{
		return this._peerId;
	}
	/**
	 * Application data set through setPeerId; nothing in this class reads it.
	 */
	private String _peerId;
	
	/**
	 * Gets or sets the peer's application state.
	 * @return {@link Object}
	 */
	public Object getPeerState()
	{
		return this._peerState;
	}
	private Object _peerState;	
		
	/**
	 * Assigned only through the package-private setConference and copied into every event args
	 * object and into the SCTP success and failure reports.
	 */
	private Conference _conference;

	/**
	 * Gets the {@link fm.icelink.Conference Conference} to which the link is assigned.
	 * @return {@link fm.icelink.Conference}
	 */
	public Conference getConference()
	{
		return this._conference;
	}

	/**
	 * Get the tie breaker.
	 * @return {@link String}
	 */
	public String getTieBreaker()
	{
		return this.tieBreaker;
	}
	/**
	 * Generated once per instance and stamped on every offer/answer this link creates, in
	 * onCreateSuccess.
	 */
	private String tieBreaker = ParsedToken.generate().toString();

	/**
	 * Set in create: true when reached through createOffer, false through createAnswer;
	 * onCreateSuccess copies it into the offer/answer's isOffer.
	 */
	private boolean controlling;

	/**
	 * Returns whether or not the link is the controlling peer.
	 * @return {@link Boolean}
	 */
	public boolean getControlling()
	{
		return this.controlling;
	}

	/**
	 * Only ever moves from false to true: raiseCandidate sets it for public or relay candidates,
	 * and raiseOfferAnswer sets it when the SDP text contains a srflx or relay candidate.
	 */
	private boolean reachedServer;

	/**
	 * Returns whether or not the link has interacted with the configured server(s).
	 * @return {@link Boolean}
	 */
	public boolean getReachedServer()
	{
		return this.reachedServer;
	}

	/**
	 * Set true at the start of accept, as soon as a remote offer/answer is in hand and before its
	 * acceptance has succeeded.
	 */
	private boolean reachedPeer;

	/**
	 * Returns whether or not the link has received traffic from the peer.
	 * @return {@link Boolean}
	 */
	public boolean getReachedPeer()
	{
		return this.reachedPeer;
	}

	/**
	 * Set by raiseUp and never cleared here, unlike isOpened, which raiseDown resets.
	 */
	private boolean wasUp;

	/**
	 * Returns whether or not the link has successfully established a connection.
	 * @return {@link Boolean}
	 */
	public boolean getWasUp()
	{
		return this.wasUp;
	}

	/**
	 * The create, accept and close flag pairs are written under _stateLock; the in-progress flag
	 * goes true on entry and false on completion, while the has- flag goes true only on success
	 * for create and accept, and on any completion for close.
	 */
	private boolean isCreating = false;

	/**
	 * Returns whether or not the link is currently in the process of creating a local offer/answer.
	 * @return {@link Boolean}
	 */
	public boolean getIsCreating()
	{
		return this.isCreating;
	}

	private boolean hasCreated = false;

	/**
	 * Returns whether or not the link has created a local offer/answer.
	 * @return {@link Boolean}
	 */
	public boolean getHasCreated()
	{
		return this.hasCreated;
	}

	private boolean isAccepting = false;

	/**
	 * Returns whether or not the link is currently in the process of accepting a remote offer/answer.
	 * @return {@link Boolean}
	 */
	public boolean getIsAccepting()
	{
		return this.isAccepting;
	}

	private boolean hasAccepted = false;

	/**
	 * Returns whether or not the link has accepted a remote offer/answer.
	 * @return {@link Boolean}
	 */
	public boolean getHasAccepted()
	{
		return this.hasAccepted;
	}

	private boolean isClosing = false;

	/**
	 * Returns whether or not the link is currently in the process of closing.
	 * @return {@link Boolean}
	 */
	public boolean getIsClosing()
	{
		return this.isClosing;
	}

	private boolean hasClosed = false;

	/**
	 * Returns whether or not the link has been closed.
	 * @return {@link Boolean}
	 */
	public boolean getHasClosed()
	{
		return this.hasClosed;
	}

	private boolean isOpening = false;

	/**
	 * Returns whether or not the link is currently in the process of opening.
	 * @return {@link Boolean}
	 */
	public boolean getIsOpening()
	{
		return this.isOpening;
	}

	private boolean hasOpened = false;

	/**
	 * Returns whether or not the link has opened.
	 * @return {@link Boolean}
	 */
	public boolean getHasOpened()
	{
		return this.hasOpened;
	}

	/**
	 * This is the flag the send methods check; raiseUp sets it and raiseDown clears it, while
	 * hasOpened stays true once set.
	 */
	private boolean isOpened = false;

	/**
	 * Returns whether or not the link is open.
	 * @return {@link Boolean}
	 */
	public boolean getIsOpened()
	{
		return this.isOpened;
	}

	/**
	 * Not assigned in this class; sendRTP indexes it by a stream's position in the configured
	 * streams, so both arrays must line up by index.
	 */
	Stream[] negotiatedStreams = null;

	/**
	 * Gets the streams that have been negotiated as a result of creating an offer/answer and receiving an associated answer.
	 * @return {@link fm.icelink.Stream Stream[]}
	 */
	public Stream[] getNegotiatedStreams()
	{
		return this.negotiatedStreams;
	}

	/* Variables */

	private ArrayList<Candidate> allLocalCandidates = new ArrayList<Candidate>();
	/**
	 * Each candidate list has its own lock, so local caching from raiseCandidate and remote
	 * caching from addRemoteCandidate never wait on each other or on _stateLock.
	 */
	private Object allLocalCandidatesLock = new Object();

	private ArrayList<Candidate> allRemoteCandidates = new ArrayList<Candidate>();
	private Object allRemoteCandidatesLock = new Object();

	private void cacheLocalCandidate(Candidate candidate)
	{
		synchronized (allLocalCandidatesLock)
		{
			this.allLocalCandidates.add(candidate);
		}
	}

	private void cacheRemoteCandidate(Candidate candidate)
	{
		synchronized (allRemoteCandidatesLock)
		{
			this.allRemoteCandidates.add(candidate);
		}
	}

	/**
	 * Gets all local candidates raised so far.
	 * @return {@link fm.icelink.Candidate Candidate[]}
	 */
	public Candidate[] getAllLocalCandidates()
	{
		Candidate[] candidates;
		synchronized (allLocalCandidatesLock)
		{
			// Copying under the lock gives the caller a snapshot; later additions don't show in
			// it, and the list can't be changed through it.
			candidates = this.allLocalCandidates.toArray(new Candidate[0]);
		}
		return candidates;
	}

	/**
	 * Gets the types of all local candidates raised so far.
	 * @return {@link fm.icelink.CandidateType CandidateType[]}
	 */
	public CandidateType[] getAllLocalCandidateTypes()
	{
		ArrayList<CandidateType> candidateTypes = new ArrayList<CandidateType>();
		// Iterates the snapshot, so no lock is held here; the types come out in the order the
		// candidates were raised.
		for (Candidate candidate : this.getAllLocalCandidates())
		{
			candidateTypes.add(candidate.getType());
		}
		return candidateTypes.toArray(new CandidateType[0]);
	}

	/**
	 * Gets all remote candidates added so far.
	 * @return {@link fm.icelink.Candidate Candidate[]}
	 */
	public Candidate[] getAllRemoteCandidates()
	{
		Candidate[] candidates;
		synchronized (allRemoteCandidatesLock)
		{
			candidates = this.allRemoteCandidates.toArray(new Candidate[0]);
		}
		return candidates;
	}

	/**
	 * Gets the types of all remote candidates added so far.
	 * @return {@link fm.icelink.CandidateType CandidateType[]}
	 */
	public CandidateType[] getAllRemoteCandidateTypes()
	{
		ArrayList<CandidateType> candidateTypes = new ArrayList<CandidateType>();
		// Same snapshot approach as the local variant, in the order addRemoteCandidate received
		// the candidates.
		for (Candidate candidate : this.getAllRemoteCandidates())
		{
			candidateTypes.add(candidate.getType());
		}
		return candidateTypes.toArray(new CandidateType[0]);
	}

	/**
	 * Becomes true only in initializeComplete, after initializeInternal has invoked its callback;
	 * create and accept throw until then.
	 */
	private boolean _initialized = false;
	/**
	 * The args of the single create, accept and close calls are kept because their completion
	 * handlers receive only a result or an exception and need these to fire the caller's
	 * callbacks.
	 */
	private CreateArgs _createArgs = null;
	private AcceptArgs _acceptArgs = null;
	private CloseArgs _closeArgs = null;
	/**
	 * Holds remote candidates added before both create and accept succeeded; guarded by _stateLock
	 * together with the flags that decide when it is replayed.
	 */
	private ArrayList<Candidate> _earlyCandidates = new ArrayList<Candidate>();
	private Object _stateLock = new Object();
	private SingleAction<Link> _initializeCallback = null;

	/* Events */

	public SingleAction<LinkInitArgs> addOnInit(SingleAction<LinkInitArgs> value)
	{
		// Merges the handler into the existing chain and returns the same handler so the caller
		// can later pass it to removeOnInit; every add/remove pair below works the same way.
		this._onInit = DelegateUtils.mergeDelegates(this._onInit, value);
		return value;
	}
	public void removeOnInit(SingleAction<LinkInitArgs> value)
	{
		this._onInit = DelegateUtils.splitDelegates(this._onInit, value);
	}
	private SingleAction<LinkInitArgs> _onInit;
	/**
	 * This flag and its own lock make raiseInit run at most once per link; the up and down pairs
	 * below do the same for raiseUp and raiseDown.
	 */
	private boolean _raisedInit = false;
	private Object _raisedInitLock = new Object();

	public SingleAction<LinkUpArgs> addOnUp(SingleAction<LinkUpArgs> value)
	{
		this._onUp = DelegateUtils.mergeDelegates(this._onUp, value);
		return value;
	}
	public void removeOnUp(SingleAction<LinkUpArgs> value)
	{
		this._onUp = DelegateUtils.splitDelegates(this._onUp, value);
	}
	private SingleAction<LinkUpArgs> _onUp;
	private boolean _raisedUp = false;
	private Object _raisedUpLock = new Object();

	public SingleAction<LinkDownArgs> addOnDown(SingleAction<LinkDownArgs> value)
	{
		this._onDown = DelegateUtils.mergeDelegates(this._onDown, value);
		return value;
	}
	public void removeOnDown(SingleAction<LinkDownArgs> value)
	{
		this._onDown = DelegateUtils.splitDelegates(this._onDown, value);
	}
	private SingleAction<LinkDownArgs> _onDown;
	private boolean _raisedDown = false;
	private Object _raisedDownLock = new Object();

	public SingleAction<LinkReceiveRTPArgs> addOnReceiveRTP(SingleAction<LinkReceiveRTPArgs> value)
	{
		this._onReceiveRTP = DelegateUtils.mergeDelegates(this._onReceiveRTP, value);
		return value;
	}
	public void removeOnReceiveRTP(SingleAction<LinkReceiveRTPArgs> value)
	{
		this._onReceiveRTP = DelegateUtils.splitDelegates(this._onReceiveRTP, value);
	}
	private SingleAction<LinkReceiveRTPArgs> _onReceiveRTP;

	public SingleAction<LinkReceiveRTCPArgs> addOnReceiveRTCP(SingleAction<LinkReceiveRTCPArgs> value)
	{
		this._onReceiveRTCP = DelegateUtils.mergeDelegates(this._onReceiveRTCP, value);
		return value;
	}
	public void removeOnReceiveRTCP(SingleAction<LinkReceiveRTCPArgs> value)
	{
		this._onReceiveRTCP = DelegateUtils.splitDelegates(this._onReceiveRTCP, value);
	}
	private SingleAction<LinkReceiveRTCPArgs> _onReceiveRTCP;

	public SingleAction<LinkReceiveSCTPArgs> addOnReceiveSCTP(SingleAction<LinkReceiveSCTPArgs> value)
	{
		this._onReceiveSCTP = DelegateUtils.mergeDelegates(this._onReceiveSCTP, value);
		return value;
	}
	public void removeOnReceiveSCTP(SingleAction<LinkReceiveSCTPArgs> value)
	{
		this._onReceiveSCTP = DelegateUtils.splitDelegates(this._onReceiveSCTP, value);
	}
	private SingleAction<LinkReceiveSCTPArgs> _onReceiveSCTP;

	public SingleAction<LinkCandidateArgs> addOnCandidate(SingleAction<LinkCandidateArgs> value)
	{
		this._onCandidate = DelegateUtils.mergeDelegates(this._onCandidate, value);
		return value;
	}
	public void removeOnCandidate(SingleAction<LinkCandidateArgs> value)
	{
		this._onCandidate = DelegateUtils.splitDelegates(this._onCandidate, value);
	}
	private SingleAction<LinkCandidateArgs> _onCandidate;

	public SingleAction<LinkOfferAnswerArgs> addOnOfferAnswer(SingleAction<LinkOfferAnswerArgs> value)
	{
		this._onOfferAnswer = DelegateUtils.mergeDelegates(this._onOfferAnswer, value);
		return value;
	}
	public void removeOnOfferAnswer(SingleAction<LinkOfferAnswerArgs> value)
	{
		this._onOfferAnswer = DelegateUtils.splitDelegates(this._onOfferAnswer, value);
	}
	private SingleAction<LinkOfferAnswerArgs> _onOfferAnswer;

	public SingleAction<LinkLocalAddressesArgs> addOnLocalAddresses(SingleAction<LinkLocalAddressesArgs> value)
	{
		this._onLocalAddresses = DelegateUtils.mergeDelegates(this._onLocalAddresses, value);
		return value;
	}
	public void removeOnLocalAddresses(SingleAction<LinkLocalAddressesArgs> value)
	{
		this._onLocalAddresses = DelegateUtils.splitDelegates(this._onLocalAddresses, value);
	}
	private SingleAction<LinkLocalAddressesArgs> _onLocalAddresses;

	public SingleAction<UnhandledExceptionArgs> addOnUnhandledException(SingleAction<UnhandledExceptionArgs> value)
	{
		this._onUnhandledException = DelegateUtils.mergeDelegates(this._onUnhandledException, value);
		return value;
	}
	public void removeOnUnhandledException(SingleAction<UnhandledExceptionArgs> value)
	{
		this._onUnhandledException = DelegateUtils.splitDelegates(this._onUnhandledException, value);
	}
	private SingleAction<UnhandledExceptionArgs> _onUnhandledException;

	/* Methods */

	protected BaseLink()
	{

	}

	/**
	 * A subclass performs setup here and must invoke done with the link; until it does,
	 * _initialized stays false.
	 */
	abstract void initializeInternal(SingleAction<Link> done) throws ClassNotFoundException;

	/**
	 * Initialize the link with the specified STUN/TURN servers, credentials, and streams.
	 * @param serverAddresses
	 *       One or more STUN/TURN urls (e.g. stun:stun.stunprovider.example, 
	 *       stun:global.stun.twilio.com:3478?transport=udp, 
	 *       turn:turn.turnprovider.example, 
	 *       stuns:stun.stunprovider.example, 
	 *       turns:turn.turnprovider.example)
	 * @param relayUsernames One or more STUN/TURN usernames parallel to serverAddresses and associated with the provided servers.
	 * @param relayPasswords One or more STUN/TURN passwords parallel to serverAddresses and associated with the provided servers.
	 * @param relayRealms    One or more STUN/TURN realms parallel to serverAddresses and associated with the provided servers.
	 * @param streams        The streams to use to create offers and accept answers.
	 * @param done           Invoked when the link has been initialized and is ready to create an offer/answer.           
	 */
	public void initialize(String[] serverAddresses, String[] relayUsernames, String[] relayPasswords, String[] relayRealms, Stream[] streams, final SingleAction<Link> done) throws ClassNotFoundException
	{
		//remove query string from addresses
		if (serverAddresses != null)
		{
			// Query strings are cut off in place, so the caller's array is changed:
			// "stun:stun.stunprovider.example:3478?transport=udp" becomes
			// "stun:stun.stunprovider.example:3478". Entries with no "?" are left as they are.
			for (int i = 0; i < ArrayUtil.lengthOf(serverAddresses); i++)
			{
				String serverAddress = serverAddresses[i];
				int questionMarkIndex = StringUtils.indexOf2(serverAddress, "?");
				if (questionMarkIndex > -1)
				{
					serverAddresses[i] = StringUtils.substring(serverAddress, 0, questionMarkIndex);
				}
			}
		}

		super.setServerAddresses(serverAddresses);
		super.setRelayUsernames(relayUsernames);
		super.setRelayPasswords(relayPasswords);
		super.setRelayRealms(relayRealms);
		super.setStreams(streams);

		// Stored before initializeInternal runs, because a subclass may complete synchronously and
		// initializeComplete reads this field.
		this._initializeCallback = done;

		final BaseLink self = this;

		this.initializeInternal(new SingleAction<Link>()
		{
			public void invoke(Link link)
			{
				try
				{
					// An exception from the caller's done callback is swallowed here so it never
					// travels back into the subclass that completed initialization.
					self.initializeComplete(link);
				}
				catch (Exception e) { } // Ignore.
			}
		});
	}

	private void initializeComplete(Link link)
	{
		SingleAction<Link> done = this._initializeCallback;
		// Set before done runs, so done may call createOffer, createAnswer or accept straight
		// away.
		this._initialized = true;
		if (done != null) { done.invoke(link); }
	}

	/* Offer/Answer */

	abstract void createInternal(CreateArgs createArgs, boolean controlling, SingleAction<OfferAnswer> success, SingleAction<Exception> failure) throws Exception;

	/**
	 * Create an offer. Streams must have been configured using {@link BaseConference#setStreams BaseConference.setStreams}.
	 * @param createArgs The arguments specifying the offer.
	 */
	public void createOffer(CreateArgs createArgs) throws Exception
	{
		this.create(createArgs, true);
	}

	/**
	 * Create an answer. Streams must have been configured using {@link BaseConference#setStreams BaseConference.setStreams}.
	 * @param createArgs The arguments specifying the answer.
	 */
	public void createAnswer(CreateArgs createArgs) throws Exception
	{
		this.create(createArgs, false);
	}

	/**
	 * The null, port-range and initialization checks throw straight to the caller; the once-only
	 * check and any later failure are instead reported through createArgs' failure and complete
	 * callbacks.
	 */
	private void create(CreateArgs createArgs, boolean controlling) throws Exception
	{
		if (createArgs == null)
		{
			throw new Exception("createArgs cannot be null.");
		}
		// For example, an RTP minimum of 60000 with a maximum of 50000 is rejected here, before
		// any flag changes.
		if (super.getRtpPortMin() > super.getRtpPortMax())
		{
			throw new Exception("RTPPortMin cannot be greater than RTPPortMax.");
		}
		if (super.getSctpPortMin() > super.getSctpPortMax())
		{
			throw new Exception("SCTPPortMin cannot be greater than SCTPPortMax.");
		}
		if (!this._initialized)
		{
			throw new Exception("Link must be initialized before an offer/answer can be created.");
		}
		try
		{
			synchronized (this._stateLock)
			{
				// A create in progress or already succeeded sends a second call to the outer
				// catch; a failed create clears both flags, so create can be tried again after a
				// failure.
				if (this.getIsCreating() || this.getHasCreated())
				{
					throw new Exception("Create can only be invoked once.");
				}
				// These are written under the lock before createInternal starts, so completion
				// callbacks running on another thread read the current values.
				this.controlling = controlling;
				this._createArgs = createArgs;
				this.isCreating = true;
				this.hasCreated = false;
			}

			final BaseLink self = this;

			try
			{
			this.createInternal(createArgs, controlling, new SingleAction<OfferAnswer>()
				{
					public void invoke(OfferAnswer offerAnswer)
					{
						try
						{
							self.onCreateSuccess(offerAnswer);
						}
						catch (Exception e) { } // Ignore.
					}
				}, new SingleAction<Exception>()
				{
					public void invoke(Exception ex)
					{
						try
						{
							self.onCreateFailure(ex);
						}
						catch (Exception e) { } // Ignore.
					}
				});
			}
			catch (Exception ex)
			{
				// A synchronous throw from createInternal is handled like an asynchronous failure,
				// so the flags are reset and the callbacks still fire once.
				this.onCreateFailure(ex);
			}
		}
		catch (Exception ex)
		{
			this.raiseCreateFailure(createArgs, ex);
			this.raiseCreateComplete(createArgs);
		}
	}	


	private void onCreateSuccess(OfferAnswer offerAnswer) throws ClassNotFoundException
	{
		// Read before taking the lock; _createArgs is written only in create, which cannot pass
		// its once-only check while a create is in progress.
		CreateArgs createArgs = this._createArgs;
		synchronized (this._stateLock)
		{
			this.isCreating = false;
			this.hasCreated = true;

			// Only the path that completes second finds the other flag true, so the queue is
			// flushed by exactly one of the create and accept paths. A failing early candidate is
			// logged and does not stop the rest from being added.
			if (this.getHasAccepted())
			{
				//add remote candidates that arrived early
				for (Candidate earlyCandidate : this._earlyCandidates)
				{
					try
					{
						this.addRemoteCandidateInternal(earlyCandidate);
					}
					catch (Exception e)
					{
						//no caller to report to, so just log
						AppLog.error2("Could not add early remote candidate.", e);
					}
				}
			}
		}

		// isOffer follows whether createOffer or createAnswer was called, and the tie breaker is
		// attached before raiseOfferAnswer publishes the description.
		offerAnswer.setIsOffer(this.getControlling());
		offerAnswer.setTieBreaker(this.getTieBreaker());

		// The OnOfferAnswer event fires before createArgs' success and complete callbacks.
		this.raiseOfferAnswer(offerAnswer);

		if (createArgs != null)
		{
			this.raiseCreateSuccess(createArgs, offerAnswer);
			this.raiseCreateComplete(createArgs);
		}
	}

	private void onCreateFailure(Exception ex)
	{
		CreateArgs createArgs = this._createArgs;
		synchronized (this._stateLock)
		{
			this.isCreating = false;
			// Clearing both flags is what allows create to be called again after a failure.
			this.hasCreated = false;
		}

		if (createArgs != null)
		{
			this.raiseCreateFailure(createArgs, ex);
			this.raiseCreateComplete(createArgs);
		}
	}

	abstract void acceptInternal(AcceptArgs acceptArgs, EmptyAction success, SingleAction<Exception> failure) throws Exception;

	/**
	 * Accept an offer/answer.
	 * @param acceptArgs The arguments provided for acceptance.
	 */
	public void accept(AcceptArgs acceptArgs) throws Exception
	{		
		if (acceptArgs == null)
		{
			throw new Exception("acceptArgs cannot be null.");
		}
		if (super.getRtpPortMin() > super.getRtpPortMax())
		{
			throw new Exception("RTPPortMin cannot be greater than RTPPortMax.");
		}
		if (super.getSctpPortMin() > super.getSctpPortMax())
		{
			throw new Exception("SCTPPortMin cannot be greater than SCTPPortMax.");
		}
		if (!this._initialized)
		{
			throw new Exception("Link must be initialized before an offer/answer can be accepted.");
		}
		try
		{
			synchronized (this._stateLock)
			{
				// Same once-only rule as create: an accept in progress or already succeeded blocks
				// a second one, while a failure reopens it.
				if (this.getIsAccepting() || this.getHasAccepted())
				{
					throw new Exception("Accept can only be invoked once.");
				}
				this._acceptArgs = acceptArgs;
				this.isAccepting = true;
				this.hasAccepted = false;
				this.reachedPeer = true;
			}
			// Stored and logged before acceptInternal, so getRemoteOfferAnswer reflects the
			// attempted offer/answer even if acceptance fails.
			this.remoteOfferAnswer = acceptArgs.getOfferAnswer();
			if (AppLog.isDebugEnabled())
			{
				this.logOfferAnswer(acceptArgs.getOfferAnswer(), false);
			}

			final BaseLink self = this;

			try
			{
			this.acceptInternal(acceptArgs, new EmptyAction()
				{
					public void invoke()
					{
						try
						{
							self.onAcceptSuccess();
						}
						catch (Exception e) { } // Ignore.
					}
				}, new SingleAction<Exception>()
				{
					public void invoke(Exception ex)
					{
						try
						{
							self.onAcceptFailure(ex);
						}
						catch (Exception e) { } // Ignore.
					}
				});
			}
			catch (Exception ex)
			{
				// A synchronous throw from acceptInternal resets the flags and fires the callbacks
				// just as an asynchronous failure would.
				this.onAcceptFailure(ex);
			}
		}
		catch (Exception ex)
		{
			this.raiseAcceptFailure(acceptArgs, ex);
			this.raiseAcceptComplete(acceptArgs);
		}
	}

	/**
	 * Reached from addRemoteCandidate once create and accept have both succeeded, and otherwise
	 * from the early-candidate replay in onCreateSuccess or onAcceptSuccess.
	 */
	abstract void addRemoteCandidateInternal(Candidate remoteCandidate) throws ClassNotFoundException;

	/**
	 * Add a remote candidate.
	 * @param remoteCandidate The remote candidate.
	 */
	public void addRemoteCandidate(Candidate remoteCandidate) throws ClassNotFoundException
	{
		try
		{
			if (remoteCandidate == null)
			{
				throw new Exception("candidate cannot be null.");
			}

			// Every non-null remote candidate is cached for getAllRemoteCandidates, whether it is
			// applied now or queued.
			this.cacheRemoteCandidate(remoteCandidate);

			if (AppLog.isDebugEnabled())
			{
				this.logCandidate(remoteCandidate, false);
			}

			synchronized (this._stateLock)
			{
				// Checking and queuing under _stateLock keeps a candidate from slipping between
				// the flag check and the replay: either both flags are already true and it is
				// applied directly, or it is queued before the replay loop runs.
				if (!this.getHasCreated() || !this.getHasAccepted())
				{
					//early candidate
					this._earlyCandidates.add(remoteCandidate);
					return;
				}
			}

			this.addRemoteCandidateInternal(remoteCandidate);
		}
		catch (Throwable thrown)
		{
			// Rethrows the original throwable unwrapped, including the null-candidate Exception,
			// although the method declares only ClassNotFoundException.
			throw sneakyThrow(thrown);
		}
	}

	private void onAcceptSuccess()
	{
		AcceptArgs acceptArgs = this._acceptArgs;

		synchronized (this._stateLock)
		{
			this.isAccepting = false;
			this.hasAccepted = true;

			// The replay runs while holding _stateLock, so addRemoteCandidateInternal is called
			// under that lock for each queued candidate.
			if (this.getHasCreated())
			{
				//add remote candidates that arrived early
				for (Candidate earlyCandidate : this._earlyCandidates)
				{
					try
					{
						this.addRemoteCandidateInternal(earlyCandidate);
					}
					catch (Exception e)
					{
						//no caller to report to, so just log
						AppLog.error2("Could not add early remote candidate.", e);
					}
				}
			}
		}

		if (acceptArgs != null)
		{
			this.raiseAcceptSuccess(acceptArgs);
			this.raiseAcceptComplete(acceptArgs);
		}
	}	

	private void onAcceptFailure(Exception ex)
	{
		AcceptArgs acceptArgs = this._acceptArgs;
		synchronized (this._stateLock)
		{
			this.isAccepting = false;
			// Clearing both flags lets accept be called again after a failure.
			this.hasAccepted = false;
		}

		if (acceptArgs != null)
		{
			this.raiseAcceptFailure(acceptArgs, ex);
			this.raiseAcceptComplete(acceptArgs);
		}
	}

	abstract void closeInternal(CloseArgs closeArgs, SingleAction<Exception> complete);

	/**
	 * Close the link.
	 * @param closeArgs The arguments provided for closing.       
	 */
	public void close(CloseArgs closeArgs) throws Exception
	{
		if (closeArgs == null)
		{
			throw new Exception("closeArgs cannot be null.");
		}

		try
		{
			synchronized (this._stateLock)
			{
				// A close in progress or already finished blocks another one; onCloseComplete
				// always sets hasClosed, so a link closes only once.
				if (this.getIsClosing() || this.getHasClosed())
				{
					throw new Exception("Close can only be invoked once.");
				}
				this._closeArgs = closeArgs;
				this.isClosing = true;
			}

			final BaseLink self = this;

			// closeInternal reports through a single callback whose argument is passed on as the
			// exception of CloseCompleteArgs.
			this.closeInternal(closeArgs, new SingleAction<Exception>()
				{
					public void invoke(Exception ex)
					{
						try
						{
							self.onCloseComplete(ex);
						}
						catch (Exception e) { } // Ignore.
					}
				});
		}
		catch (Exception ex)
		{
			// A duplicate close or a synchronous throw from closeInternal reaches the caller only
			// through closeArgs' complete callback, not as a thrown exception.
			this.raiseCloseComplete(closeArgs, ex);
		}
	}

	private void onCloseComplete(Exception ex)
	{
		CloseArgs closeArgs = this._closeArgs;
		synchronized (this._stateLock)
		{
			this.isClosing = false;
			// hasClosed becomes true whatever ex carries.
			this.hasClosed = true;
		}

		if (closeArgs != null)
		{
			this.raiseCloseComplete(closeArgs, ex);
		}
	}

	/**
	 * Close the link.      
	 */
	public void close() throws Exception
	{
		this.close(new CloseArgs());
	} 

	/* Completion Callbacks */

	private void raiseCreateSuccess(CreateArgs createArgs, OfferAnswer offerAnswer)
	{
		// Each raise helper builds its args only when the matching callback is set and copies the
		// caller's dynamic properties, so a caller can tie the result back to the call that
		// produced it.
		if (createArgs.getOnSuccess() != null)
		{
			CreateSuccessArgs createSuccessArgs = new CreateSuccessArgs();
			createSuccessArgs.setLink((Link) this);
			createSuccessArgs.setDynamicProperties(createArgs.getDynamicProperties());
			createSuccessArgs.setOfferAnswer(offerAnswer);
			createArgs.getOnSuccess().invoke(createSuccessArgs);
		}
	}

	private void raiseCreateFailure(CreateArgs createArgs, Exception exception)
	{
		if (createArgs.getOnFailure() != null)
		{
			CreateFailureArgs createFailureArgs = new CreateFailureArgs();
			createFailureArgs.setLink((Link) this);
			createFailureArgs.setDynamicProperties(createArgs.getDynamicProperties());
			createFailureArgs.setException(exception);
			createArgs.getOnFailure().invoke(createFailureArgs);
		}
	}

	private void raiseCreateComplete(CreateArgs createArgs)
	{
		if (createArgs.getOnComplete() != null)
		{
			CreateCompleteArgs createCompleteArgs = new CreateCompleteArgs();
			createCompleteArgs.setLink((Link) this);
			createCompleteArgs.setDynamicProperties(createArgs.getDynamicProperties());
			createArgs.getOnComplete().invoke(createCompleteArgs);
		}
	}

	private void raiseAcceptSuccess(AcceptArgs acceptArgs)
	{
		if (acceptArgs.getOnSuccess() != null)
		{
			AcceptSuccessArgs acceptSuccessArgs = new AcceptSuccessArgs();
			acceptSuccessArgs.setLink((Link) this);
			acceptSuccessArgs.setOfferAnswer(acceptArgs.getOfferAnswer());
			acceptSuccessArgs.setDynamicProperties(acceptArgs.getDynamicProperties());
			acceptArgs.getOnSuccess().invoke(acceptSuccessArgs);
		}
	}

	private void raiseAcceptFailure(AcceptArgs acceptArgs, Exception exception)
	{
		if (acceptArgs.getOnFailure() != null)
		{
			AcceptFailureArgs acceptFailureArgs = new AcceptFailureArgs();
			acceptFailureArgs.setLink((Link) this);
			acceptFailureArgs.setOfferAnswer(acceptArgs.getOfferAnswer());
			acceptFailureArgs.setDynamicProperties(acceptArgs.getDynamicProperties());
			acceptFailureArgs.setException(exception);
			acceptArgs.getOnFailure().invoke(acceptFailureArgs);
		}
	}

	private void raiseAcceptComplete(AcceptArgs acceptArgs)
	{
		if (acceptArgs.getOnComplete() != null)
		{
			AcceptCompleteArgs acceptCompleteArgs = new AcceptCompleteArgs();
			acceptCompleteArgs.setLink((Link) this);
			acceptCompleteArgs.setOfferAnswer(acceptArgs.getOfferAnswer());
			acceptCompleteArgs.setDynamicProperties(acceptArgs.getDynamicProperties());
			acceptArgs.getOnComplete().invoke(acceptCompleteArgs);
		}
	}

	private void raiseCloseComplete(CloseArgs closeArgs, Exception exception)
	{
		if (closeArgs.getOnComplete() != null)
		{
			CloseCompleteArgs closeCompleteArgs = new CloseCompleteArgs();
			closeCompleteArgs.setLink((Link) this);
			closeCompleteArgs.setDynamicProperties(closeArgs.getDynamicProperties());
			closeCompleteArgs.setReason(closeArgs.getReason());
			closeCompleteArgs.setException(exception);
			closeArgs.getOnComplete().invoke(closeCompleteArgs);
		}
	}

	/* RTP */

	/**
	 * Send an RTP packet. Packets must be RTP, NOT raw payloads.
	 * @param stream The stream on which to send packet.
	 * @param streamFormat The stream format to use.
	 * @param packet The RTP packet to be sent.
	 * @return Represents the outcome of the method call. -1 indicates that an error occurred.
	 */
	public int sendRTP(Stream stream, StreamFormat streamFormat, RTPPacket packet) throws Exception
	{
		// Checked before argument validation, so a link that isn't open returns -1 even for a null
		// packet.
		if (!this.getIsOpened()) { return -1; }

		if (packet == null)
		{
			throw new Exception("Packet cannot be null.");
		}

		if (stream == null)
		{
			return -1;
		}
		// Finds the stream's position among the configured streams by equals; if no entry matches,
		// the index ends equal to the number of streams.
		int streamIndex = 0;
		for (Stream stream2 : super.getStreams())
		{
			if (stream2 == null ? stream2 == stream : stream2.equals(stream))
			{
				break;
			}
			streamIndex++;
		}

		Stream[] negotiatedStreams = this.getNegotiatedStreams();
		// An unmatched stream, an index past the negotiated streams or a missing negotiated array
		// all give -1; for example, two configured streams and an unmatched stream give index 2,
		// which a two-element negotiated array rejects.
		if (negotiatedStreams == null || streamIndex >= ArrayUtil.lengthOf(negotiatedStreams))
		{
			return -1;
		}
		Stream negotiatedStream = negotiatedStreams[streamIndex];
		if (negotiatedStream == null || streamFormat == null)
		{
			return -1;
		}	
		// The caller's format is mapped to the matching negotiated format, so the payload type
		// sent is the one agreed with the peer, not necessarily the caller's.
		StreamFormat compatibleFormat = streamFormat.getMatchingNegotiatedFormat(negotiatedStream.getFormats());
		if (compatibleFormat == null)
		{
			return -1;
		}

		int payloadType = compatibleFormat.getPayloadType();
		// RTP carries the payload type in 7 bits, so 0 to 127 is the whole range.
		if (payloadType > 127)
		{
			throw new Exception("Payload types greater than 127 are not allowed.");
		}	
		else if (payloadType < 0)
		{
			throw new Exception("Payload types less than 0 are not allowed.");
		}
		else if (payloadType >= 72 && payloadType <= 76)
		{
			// With the marker bit set, 72 to 76 produce second-byte values 200 to 204, the values
			// RTCP packet types use, which would make the two indistinguishable when both share
			// one transport.
			throw new Exception("Payload types 72-76 are reserved for RTCP conflict avoidance.");
		}

		return this.sendRTPInternal(packet, payloadType, streamIndex);
	}

	abstract int sendRTPInternal(RTPPacket packet, int payloadType, int streamIndex) throws Exception;

	/* RTCP */

	/**
	 * Send an RTCP packet.
	 * @param stream The stream on which to send the packet.
	 * @param packet The RTCP packet to be sent.
	 * @return Represents the outcome of the method call. -1 indicates that an error occurred.
	 */
	public int sendRTCP(Stream stream, RTCPPacket packet) throws Exception
	{
		// Wraps the packet in a one-element array; a null packet becomes an array holding null,
		// which passes the null check in the array overload.
		return this.sendRTCP(stream, new RTCPPacket[] { packet });
	}

	/**
	 * Send RTCP packets.
	 * @param stream The stream on which to send the packets.
	 * @param packets The RTCP packets to be sent.
	 * @return Represents the outcome of the method call. -1 indicates that an error occurred.
	 */
	public int sendRTCP(Stream stream, RTCPPacket[] packets) throws Exception
	{
		if (!this.getIsOpened()) { return -1; }

		if (packets == null)
		{
			throw new Exception("Packets cannot be null.");
		}

		if (stream == null)
		{
			return -1;
		}
		// Same index search as sendRTP; the index goes straight to sendRTCPInternal, with no
		// negotiated-stream or format check.
		int streamIndex = 0;
		for (Stream stream2 : super.getStreams())
		{
			if (stream2 == null ? stream2 == stream : stream2.equals(stream)) 
			{
				break;
			}
			streamIndex++;
		}

		return this.sendRTCPInternal(packets, streamIndex);
	}

	abstract int sendRTCPInternal(RTCPPacket[] packets, int streamIndex) throws Exception;	

	/* SCTP */

	/**
	 * Send an SCTP message on this channel.
	 * @param sendSCTPArgs The arguments to send with.
	 */
	public void sendSCTP(SendSCTPArgs sendSCTPArgs)
	{
		// Every failure here, from a closed link or bad payload type to an exception in
		// sendSCTPInternal, is reported through sendSCTPArgs' failure callback rather than thrown.
		try
		{
			if (!this.getIsOpened())
			{
				throw new Exception("Link is not open.");
			}

			if (sendSCTPArgs.getMessage() == null)
			{
				throw new Exception("Message cannot be null.");
			}

			if (sendSCTPArgs.getStream() == null)
			{
				throw new Exception("Stream cannot be null.");
			}

			int streamIndex = 0;
			for (Stream stream : super.getStreams())
			{
				if (stream == null ? stream == sendSCTPArgs.getStream() : stream.equals(sendSCTPArgs.getStream()))
				{
					break;
				}
				streamIndex++;
			}

			// The SCTP payload protocol identifier is an unsigned 32-bit field, so the limit is
			// 4294967295 (2^32 - 1), a value that needs a long to hold.
			if (sendSCTPArgs.getMessage().getPayloadType() > 4294967295L)
			{
				throw new Exception(StringUtils.format("Payload types greater than {0} are not allowed.", (Object) LongFormatter.format(Long.valueOf(4294967295L))));
			}
			else if (sendSCTPArgs.getMessage().getPayloadType() < 0L)
			{
				throw new Exception("Payload types less than 0 are not allowed.");
			}

			// A new args object is built with a null first argument and the caller's channel index
			// and message, so sendSCTPInternal never sees the caller's callbacks; its own
			// callbacks route back through this link instead.
			SendSCTPArgs sendSCTPArgs_NonConf = new SendSCTPArgs(null, sendSCTPArgs.getChannelIndex(), sendSCTPArgs.getMessage());

			final BaseLink self = this;

			sendSCTPArgs_NonConf.setOnSuccess(new SingleAction<SendSCTPSuccessArgs>()
				{
					public void invoke(SendSCTPSuccessArgs args)
					{
						try
						{
							self.onSendSCTPSuccess(args);
						}
						catch (Exception e) { } // Ignore.
					}
				});

			sendSCTPArgs_NonConf.setOnFailure(new SingleAction<SendSCTPFailureArgs>()
				{
					public void invoke(SendSCTPFailureArgs args)
					{
						try
						{
							self.onSendSCTPFailure(args);
						}
						catch (Exception e) { } // Ignore.
					}
				});

			// The original args are stored under this key; onSendSCTPSuccess and onSendSCTPFailure
			// read the same key, so the strings must match.
			sendSCTPArgs_NonConf.setDynamicValue("fm.icelink.baselink.sendSCTPArgs", sendSCTPArgs);

			this.sendSCTPInternal(sendSCTPArgs_NonConf, streamIndex);
		}
		catch (Exception ex)
		{
			sendSCTPArgs.raiseFailure(this.getConference(), (Link) this, ex);
		}
	}	

	abstract void sendSCTPInternal(SendSCTPArgs sendSCTPArgs, int streamIndex) throws Exception;

	private void onSendSCTPFailure(SendSCTPFailureArgs response)
	{
		// Recovers the caller's original args stored by sendSCTP and reports the failure on them
		// with this link's conference.
		SendSCTPArgs sendSCTPArgs = TypeCaster.cast(response.getDynamicValue("fm.icelink.baselink.sendSCTPArgs"), SendSCTPArgs.class);
		sendSCTPArgs.raiseFailure(this.getConference(), (Link) this, response.getException());
	}	

	private void onSendSCTPSuccess(SendSCTPSuccessArgs response)
	{
		SendSCTPArgs sendSCTPArgs = TypeCaster.cast(response.getDynamicValue("fm.icelink.baselink.sendSCTPArgs"), SendSCTPArgs.class);
		// Reports success on the caller's original args, recovered the same way as in
		// onSendSCTPFailure.
		sendSCTPArgs.raiseSuccess(this.getConference(), (Link) this);
	}

	/* Utility */

	private void logOfferAnswer(OfferAnswer offerAnswer, boolean isLocal) throws ClassNotFoundException
	{
		String sdpMessage = offerAnswer.getSdpMessage();
		// Removes every trailing newline, so "a\n\n" becomes "a" and the logged block has no blank
		// tail.
		while (sdpMessage.endsWith("\n"))
		{
			sdpMessage = StringUtils.substring(sdpMessage, 0, StringUtils.length(sdpMessage) - 1);
		}
		String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 4);
		// The four format arguments give output such as "Remote SDP answer:" followed by a newline
		// and the trimmed SDP.
		logArgs[0] = isLocal ? "Local" : "Remote";
		logArgs[1] = offerAnswer.getIsOffer() ? "offer" : "answer";
		logArgs[2] = "\n";
		logArgs[3] = sdpMessage;
		AppLog.debugFormat2("{0} SDP {1}:{2}{3}", logArgs);
	}

	private void logCandidate(Candidate candidate, boolean isLocal)
	{
		try
		{
			// private/public/relay
			String typeString = "";
			// A Private type gives " (private)", Relay gives " (relay)", and every other type,
			// including Public and null, gives " (public)".
			if ((candidate.getType() == null ? candidate.getType() == CandidateType.Private : candidate.getType().equals(CandidateType.Private)))
			{
				typeString = " (private)";
			}
			else if ((candidate.getType() == null ? candidate.getType() == CandidateType.Relay : candidate.getType().equals(CandidateType.Relay)))
			{
				typeString = " (relay)";
			}
			else
			{
				typeString = " (public)";
			}

			// mediaindex
			String indexString = "";
			// A media index of 1 gives " 1", so the line reads "Local SDP candidate (relay) for
			// stream 1: ..."; with no index it reads "for stream: ...".
			if (candidate.getSdpMediaIndex().hasValue())
			{
				indexString = StringUtils.concat(" ", IntegerFormatter.integerToString(Integer.valueOf(candidate.getSdpMediaIndex().getValue())));
			}

			// rtp/rtcp:
			String candidateString = candidate.getSdpCandidateAttribute();
			while (candidateString.endsWith("\n"))
			{
				candidateString = StringUtils.substring(candidateString, 0, StringUtils.length(candidateString) - 1);
			}
			String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 4);
			logArgs[0] = isLocal ? "Local" : "Remote";
			logArgs[1] = typeString;
			logArgs[2] = indexString;
			logArgs[3] = candidateString;
			AppLog.debugFormat2("{0} SDP candidate{1} for stream{2}: {3}", logArgs);
		}
		catch (Throwable thrown)
		{
			// Any failure while formatting, including from decodeString or Class.forName, is
			// rethrown unchanged.
			throw sneakyThrow(thrown);
		}
	}

	// Decodes a string stored in encodedStrings.
	private static String decodeString(int offset, int start, int base)
	{
		// Builds 16 - offset*3 bytes: the first comes from base, and each later byte is the
		// previous one minus a table entry plus 2, with entries read in order from index start*2 +
		// 4.
		int value = 106 - base * 2;
		int length = 16 - offset * 3;
		int index = -1;
		byte[] data = encodedStrings;
		int dataIndex = start * 2 + 4;
		byte[] decoded = new byte[length];
		int lastIndex = length - 1;
		if (data == null)
		{
			value = value + -dataIndex++ + 2;
		}
		while (true)
		{
			index++;
			decoded[index] = (byte) value;
			if (index == lastIndex)
			{
				// With a high byte of 0, this String constructor turns each byte into the char
				// with the same low 8 bits.
				return new String(decoded, 0);
			}
			byte delta = data[dataIndex];
			dataIndex++;
			value = value + -delta + 2;
		}
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to a type parameter is erased, so any Throwable escapes without appearing in a
		// throws clause; the RuntimeException return type only lets callers write "throw
		// sneakyThrow(x)" so the statement ends the block, since the method never returns.
		throw (T) thrown;
	}

	/* Event Callbacks */

	void raiseInit(boolean isInitiator)
	{
		// Check-and-set under its own lock so concurrent callers cannot both raise init; later
		// calls return at once.
		synchronized (this._raisedInitLock)
		{
			if (this._raisedInit)
			{
				return;
			}
			this._raisedInit = true;
		}

		synchronized (this._stateLock)
		{
			// Set under _stateLock like the other lifecycle flags, separately from the once-only
			// lock.
			this.isOpening = true;
		}	

		LinkInitArgs linkInitArgs = new LinkInitArgs();
		linkInitArgs.setLink((Link) this);
		linkInitArgs.setConference(this.getConference());
		linkInitArgs.setInitiator(isInitiator);
		linkInitArgs.setDynamicProperties(super.getDynamicProperties());

		int streamIndex = 0;

		int audioStreamIndex = 0;
		int videoStreamIndex = 0;
		int textStreamIndex = 0;
		int applicationStreamIndex = 0;
		int messageStreamIndex = 0;

		// Each stream gets its position among all streams and its position among streams of its
		// own type; for [Audio, Video, Audio] the type/overall pairs are (0,0), (0,1), (1,2). A
		// type outside the five listed gets type index 0 and advances no counter. raiseUp and
		// raiseDown number streams the same way.
		for (Stream stream : super.getStreams())
		{
			int typeStreamIndex = 0;

			StreamType type = stream.getType();
			if (type == StreamType.Audio)
			{
				typeStreamIndex = audioStreamIndex;
				audioStreamIndex++;
			}
			else if (type == StreamType.Video)
			{
				typeStreamIndex = videoStreamIndex;
				videoStreamIndex++;
			}
			else if (type == StreamType.Text)
			{
				typeStreamIndex = textStreamIndex;
				textStreamIndex++;
			}
			else if (type == StreamType.Application)
			{
				typeStreamIndex = applicationStreamIndex;
				applicationStreamIndex++;
			}
			else if (type == StreamType.Message)
			{
				typeStreamIndex = messageStreamIndex;
				messageStreamIndex++;
			}

			stream.raiseInit(linkInitArgs, typeStreamIndex, streamIndex);
			streamIndex++;
		}

		// The handler is read into a local once, so a concurrent remove does not change which
		// handler runs for this event.
		SingleAction<LinkInitArgs> onInit = this._onInit;
		if (onInit != null)
		{
			try
			{
				onInit.invoke(linkInitArgs);
			}
			catch (Exception ex)
			{
				// A handler exception goes first to the OnUnhandledException handler, and only if
				// none is registered or it does not mark the exception handled is it passed to
				// ExceptionReporter; every raise method below follows this pattern.
				if (!this.raiseUnhandledException(ex))
				{
					ExceptionReporter.reportUnhandled(ex, "Link -> OnInit");
				}
			}
		}
	}

	void raiseUp()
	{
		synchronized (this._raisedUpLock)
		{
			if (this._raisedUp)
			{
				return;
			}
			this._raisedUp = true;
		}

		// The link is marked opened before any stream or user handler sees the up event, so the
		// send methods already accept packets inside those handlers.
		synchronized (this._stateLock)
		{
			this.isOpening = false;
			this.isOpened = true;
			this.hasOpened = true;
		}	

		LinkUpArgs linkUpArgs = new LinkUpArgs();
		linkUpArgs.setLink((Link) this);
		linkUpArgs.setConference(this.getConference());
		linkUpArgs.setNegotiatedStreams(this.getNegotiatedStreams());
		linkUpArgs.setDynamicProperties(super.getDynamicProperties());

		// Written outside _stateLock, after the flags above.
		this.wasUp = true;

		int streamIndex = 0;

		int audioStreamIndex = 0;
		int videoStreamIndex = 0;
		int textStreamIndex = 0;
		int applicationStreamIndex = 0;
		int messageStreamIndex = 0;

		for (Stream stream : super.getStreams())
		{
			int typeStreamIndex = 0;

			StreamType type = stream.getType();
			if (type == StreamType.Audio)
			{
				typeStreamIndex = audioStreamIndex;
				audioStreamIndex++;
			}
			else if (type == StreamType.Video)
			{
				typeStreamIndex = videoStreamIndex;
				videoStreamIndex++;
			}
			else if (type == StreamType.Text)
			{
				typeStreamIndex = textStreamIndex;
				textStreamIndex++;
			}
			else if (type == StreamType.Application)
			{
				typeStreamIndex = applicationStreamIndex;
				applicationStreamIndex++;
			}
			else if (type == StreamType.Message)
			{
				typeStreamIndex = messageStreamIndex;
				messageStreamIndex++;
			}

			stream.raiseUp(linkUpArgs, typeStreamIndex, streamIndex);
			streamIndex++;
		}

		SingleAction<LinkUpArgs> onUp = this._onUp;
		if (onUp != null)
		{
			try
			{
				onUp.invoke(linkUpArgs);
			}
			catch (Exception ex)
			{
				if (!this.raiseUnhandledException(ex))
				{
					ExceptionReporter.reportUnhandled(ex, "Link -> OnUp");
				}
			}
		}
	}

	void raiseDown(Exception exception, String reason, boolean deadStreamDetected, boolean relayFailureDetected)
	{
		synchronized (this._raisedDownLock)
		{
			if (this._raisedDown)
			{
				return;
			}
			this._raisedDown = true;
		}

		// Clears isOpening and isOpened but leaves hasOpened and wasUp, so callers can tell a link
		// that dropped from one that never came up.
		synchronized (this._stateLock)
		{
			this.isOpening = false;
			this.isOpened = false;
		}	

		LinkDownArgs linkDownArgs = new LinkDownArgs();
		linkDownArgs.setLink((Link) this);
		linkDownArgs.setConference(this.getConference());
		linkDownArgs.setException(exception);
		linkDownArgs.setReason(reason);
		linkDownArgs.setDeadStreamDetected(deadStreamDetected);
		linkDownArgs.setRelayFailureDetected(relayFailureDetected);
		linkDownArgs.setDynamicProperties(super.getDynamicProperties());

		int streamIndex = 0;

		int audioStreamIndex = 0;
		int videoStreamIndex = 0;
		int textStreamIndex = 0;
		int applicationStreamIndex = 0;
		int messageStreamIndex = 0;

		for (Stream stream : super.getStreams())
		{
			int typeStreamIndex = 0;

			StreamType type = stream.getType();
			if (type == StreamType.Audio)
			{
				typeStreamIndex = audioStreamIndex;
				audioStreamIndex++;
			}
			else if (type == StreamType.Video)
			{
				typeStreamIndex = videoStreamIndex;
				videoStreamIndex++;
			}
			else if (type == StreamType.Text)
			{
				typeStreamIndex = textStreamIndex;
				textStreamIndex++;
			}
			else if (type == StreamType.Application)
			{
				typeStreamIndex = applicationStreamIndex;
				applicationStreamIndex++;
			}
			else if (type == StreamType.Message)
			{
				typeStreamIndex = messageStreamIndex;
				messageStreamIndex++;
			}

			stream.raiseDown(linkDownArgs, typeStreamIndex, streamIndex);
			streamIndex++;
		}

		SingleAction<LinkDownArgs> onDown = this._onDown;
		if (onDown != null)
		{
			try
			{
				onDown.invoke(linkDownArgs);
			}
			catch (Exception ex)
			{
				if (!this.raiseUnhandledException(ex))
				{
					ExceptionReporter.reportUnhandled(ex, "Link -> OnDown");
				}
			}
		}
	}

	void raiseReceiveRTP(RTPPacket packet, Stream stream, int streamIndex, StreamFormat streamFormat)
	{
		// Receive events have no once-only guard and fire for every packet that a subclass
		// reports.
		LinkReceiveRTPArgs linkReceiveRTPArgs = new LinkReceiveRTPArgs();
		linkReceiveRTPArgs.setLink((Link) this);
		linkReceiveRTPArgs.setConference(this.getConference());
		linkReceiveRTPArgs.setPacket(packet);
		linkReceiveRTPArgs.setStream(stream);
		linkReceiveRTPArgs.setStreamIndex(streamIndex);
		linkReceiveRTPArgs.setStreamFormat(streamFormat);
		linkReceiveRTPArgs.setDynamicProperties(super.getDynamicProperties());

		SingleAction<LinkReceiveRTPArgs> onReceiveRTP = this._onReceiveRTP;
		if (onReceiveRTP != null)
		{
			try
			{
				onReceiveRTP.invoke(linkReceiveRTPArgs);
			}
			catch (Exception ex)
			{
				if (!this.raiseUnhandledException(ex))
				{
					ExceptionReporter.reportUnhandled(ex, "Link -> OnReceiveRTP");
				}
			}
		}
	}

	void raiseReceiveRTCP(RTCPPacket[] packets, Stream stream, int streamIndex)
	{
		LinkReceiveRTCPArgs linkReceiveRTCPArgs = new LinkReceiveRTCPArgs();
		linkReceiveRTCPArgs.setLink((Link) this);
		linkReceiveRTCPArgs.setConference(this.getConference());
		linkReceiveRTCPArgs.setPackets(packets);
		linkReceiveRTCPArgs.setStream(stream);
		linkReceiveRTCPArgs.setStreamIndex(streamIndex);
		linkReceiveRTCPArgs.setDynamicProperties(super.getDynamicProperties());

		SingleAction<LinkReceiveRTCPArgs> onReceiveRTCP = this._onReceiveRTCP;
		if (onReceiveRTCP != null)
		{
			try
			{
				onReceiveRTCP.invoke(linkReceiveRTCPArgs);
			}
			catch (Exception ex)
			{
				if (!this.raiseUnhandledException(ex))
				{
					ExceptionReporter.reportUnhandled(ex, "Link -> OnReceiveRTCP");
				}
			}
		}
	}

	void raiseReceiveSCTP(SCTPMessage message, int channelIndex, Stream stream, int streamIndex)
	{
		LinkReceiveSCTPArgs linkReceiveSCTPArgs = new LinkReceiveSCTPArgs();
		linkReceiveSCTPArgs.setLink((Link) this);
		linkReceiveSCTPArgs.setConference(this.getConference());
		linkReceiveSCTPArgs.setMessage(message);
		linkReceiveSCTPArgs.setChannelIndex(channelIndex);
		linkReceiveSCTPArgs.setStream(stream);
		linkReceiveSCTPArgs.setStreamIndex(streamIndex);
		linkReceiveSCTPArgs.setDynamicProperties(super.getDynamicProperties());

		SingleAction<LinkReceiveSCTPArgs> onReceiveSCTP = this._onReceiveSCTP;
		if (onReceiveSCTP != null)
		{
			try
			{
				onReceiveSCTP.invoke(linkReceiveSCTPArgs);
			}
			catch (Exception ex)
			{
				if (!this.raiseUnhandledException(ex))
				{
					ExceptionReporter.reportUnhandled(ex, "Link -> OnReceiveSCTP");
				}
			}
		}
	}

	void raiseCandidate(Candidate candidate)
	{
		boolean isPrivate = false;
		boolean isPublic = false;
		boolean isRelay = false;

		// A null or unrecognised type sets none of the three flags, so the candidate neither
		// counts toward reachedServer nor is published.
		CandidateType type = candidate.getType();
		if (type == null ? type == CandidateType.Private : type.equals(CandidateType.Private))
		{
			isPrivate = true;
		}
		else if (type == null ? type == CandidateType.Public : type.equals(CandidateType.Public))
		{
			isPublic = true;
		}
		else if (type == null ? type == CandidateType.Relay : type.equals(CandidateType.Relay))
		{
			isRelay = true;
		}	

		// Sticky: once a public or relay candidate has been seen, reachedServer stays true.
		this.reachedServer = this.reachedServer || isPublic || isRelay;

		// A type is published only while its suppress setting is off; a relay candidate with
		// suppressRelayCandidates on is dropped here, though it has already counted toward
		// reachedServer.
		if ((isPrivate && !super.getSuppressPrivateCandidates()) ||
			(isPublic && !super.getSuppressPublicCandidates()) ||
			(isRelay && !super.getSuppressRelayCandidates()))
		{
			LinkCandidateArgs linkCandidateArgs = new LinkCandidateArgs();
			linkCandidateArgs.setLink((Link) this);
			linkCandidateArgs.setConference(this.getConference());
			linkCandidateArgs.setCandidate(candidate);
			linkCandidateArgs.setDynamicProperties(super.getDynamicProperties());

			SingleAction<LinkCandidateArgs> onCandidate = this._onCandidate;
			if (onCandidate != null)
			{
				// Caching and debug logging happen only when an OnCandidate handler is registered,
				// so getAllLocalCandidates lists only candidates that were delivered to one.
				this.cacheLocalCandidate(candidate);
				if (AppLog.isDebugEnabled())
				{
					this.logCandidate(candidate, true);
				}
				try
				{
					onCandidate.invoke(linkCandidateArgs);
				}
				catch (Exception ex)
				{
					if (!this.raiseUnhandledException(ex))
					{
						ExceptionReporter.reportUnhandled(ex, "Link -> OnCandidate");
					}
				}
			}		
		}
	}

	void raiseOfferAnswer(OfferAnswer offerAnswer)
	{
		// Stored before the handler runs, so getLocalOfferAnswer already returns it inside
		// OnOfferAnswer.
		this.localOfferAnswer = offerAnswer;

		// "typ srflx" and "typ relay" mark server-reflexive and relayed candidates in SDP
		// candidate lines, so finding either shows that a configured server answered.
		boolean isPublic = (StringUtils.indexOf2(offerAnswer.getSdpMessage(), "typ srflx") > -1);
		boolean isRelay = (StringUtils.indexOf2(offerAnswer.getSdpMessage(), "typ relay") > -1);
		this.reachedServer = this.reachedServer || isPublic || isRelay;

		LinkOfferAnswerArgs linkOfferAnswerArgs = new LinkOfferAnswerArgs();
		linkOfferAnswerArgs.setLink((Link) this);
		linkOfferAnswerArgs.setConference(this.getConference());
		linkOfferAnswerArgs.setOfferAnswer(offerAnswer);
		linkOfferAnswerArgs.setDynamicProperties(super.getDynamicProperties());

		SingleAction<LinkOfferAnswerArgs> onOfferAnswer = this._onOfferAnswer;
		if (onOfferAnswer != null)
		{			
			try
			{		
				onOfferAnswer.invoke(linkOfferAnswerArgs);
				// Logged only when a handler is registered and has returned without throwing.
				if (AppLog.isDebugEnabled())
				{
					this.logOfferAnswer(offerAnswer, true);
				}
			}
			catch (Exception ex)
			{				
				if (!this.raiseUnhandledException(ex))
				{
					ExceptionReporter.reportUnhandled(ex, "Link -> OnOfferAnswer");
				}
			}
		}	
	}

	String[] raiseLocalAddresses(String[] localAddresses) throws ClassNotFoundException
	{
		LinkLocalAddressesArgs linkLocalAddressesArgs = new LinkLocalAddressesArgs(localAddresses);
		linkLocalAddressesArgs.setLink((Link) this);
		linkLocalAddressesArgs.setConference(this.getConference());
		linkLocalAddressesArgs.setDynamicProperties(super.getDynamicProperties());

		SingleAction<LinkLocalAddressesArgs> onLocalAddresses = this._onLocalAddresses;
		if (onLocalAddresses != null)
		{
			try
			{
				// A handler may change the addresses held by the args, and that list is what gets
				// returned.
				onLocalAddresses.invoke(linkLocalAddressesArgs);
			}
			catch (Exception ex)
			{				
				if (!this.raiseUnhandledException(ex))
				{
					ExceptionReporter.reportUnhandled(ex, "Link -> OnLocalAddresses");
				}
			}
		}	

		// Returns the addresses as they stand after the handler ran, so a handler can replace or
		// filter the list the caller will use.
		return linkLocalAddressesArgs.getLocalAddresses();
	}

	boolean raiseUnhandledException(Exception exception)
	{
		// Returns true only when a registered handler marked the exception handled; if that
		// handler itself throws, its exception is reported directly and the handled flag as set so
		// far is still returned.
		SingleAction<UnhandledExceptionArgs> onUnhandledException = this._onUnhandledException;
		if (onUnhandledException != null)
		{
			UnhandledExceptionArgs unhandledExceptionArgs = new UnhandledExceptionArgs();
			unhandledExceptionArgs.setException(exception);
			try
			{
				onUnhandledException.invoke(unhandledExceptionArgs);
			}
			catch (Exception ex)
			{
				ExceptionReporter.reportUnhandled(ex, "Link -> OnUnhandledException");
			}

			return unhandledExceptionArgs.getHandled();
		}
		return false;
	}

	void setConference(Conference conference)
	{
		// Package-private; the value set here is passed into every event args object and SCTP
		// report that this link builds.
		this._conference = conference;
	}

	public void setPeerId(String value)
	{
		this._peerId = value;
	}

	public void setPeerState(Object value)
	{
		this._peerState = value;
	}
}
