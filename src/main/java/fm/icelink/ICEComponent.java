/*
 * Runs one ICE component. It keeps local and remote candidates in per-type lists and pairs each
 * new candidate with the opposite side's candidates of the same address type in the check list.
 * Among the nominated pairs in the valid list, it treats the highest-priority one as the active
 * path. Each local candidate gets callbacks that route its data, STUN, validity and nomination
 * events back here. A nomination can start a DTLS handshake on its own thread, and the handshake's
 * keying material builds the Encryptor and, for SCTP streams, an SCTP manager. Incoming bytes go
 * to the DTLS, SCTP or RTP/RTCP handlers by stream protocol and first byte, and every receive path
 * refreshes the timestamp used to detect a dead stream.
 */
package fm.icelink;

import fm.Action3;
import fm.CallbackState;
import fm.DoubleAction;
import fm.DoubleFunction;
import fm.EmptyAction;
import fm.Function3;
import fm.ManagedThread;
import fm.SingleAction;
import fm.SingleFunction;

import java.lang.reflect.Array;
import java.util.ArrayList;

import app.core.ArrayUtil;
import app.core.AppLog;
import app.core.ByteBufferReader;
import app.core.ByteCodec;
import app.core.ByteUtils;
import app.core.ConstantCodes;
import app.core.DateUtils;
import app.core.IntegerFormatter;
import app.core.ListAccess;
import app.core.LongFormatter;
import app.core.StringUtils;

/**
 * Candidate storage is split into four local and four remote lists, each side guarded by its own
 * lock. Every public getter returns an array copied under that lock, so callers can iterate
 * without holding it.
 */
class ICEComponent
{
    /**
     * Guards the four local candidate lists; getCandidates and the per-type getters copy under it.
     */
    private Object _candidatesLock = new Object();

    /**
     * Files the candidate under its type, then creates a Waiting pair with every remote candidate
     * of the same address type. Returns false, and creates no pairs, when the candidate's type is
     * suppressed or matches none of the four types.
     */
    public boolean addCandidate(ICECandidate candidate, ICEAgentRole role)
    {
        synchronized (_candidatesLock)
        {
            // Shared settings and callbacks are applied before the type test, so a candidate that
            // is then rejected still leaves with them set.
            updateCandidateProps(candidate);

            setCandidateCallbacks(candidate);

            // A suppress flag only blocks its own type: a suppressed host candidate falls through
            // to the later tests and is rejected unless it also matches one of them.
            if (!getSuppressPrivateCandidates() && candidate instanceof ICEUdpHostCandidate)
            {
                __hostCandidates.add((ICEUdpHostCandidate)candidate);
            }
            else if (!getSuppressPublicCandidates() && candidate instanceof ICEUdpServerReflexiveCandidate)
            {
                __serverReflexiveCandidates.add((ICEUdpServerReflexiveCandidate)candidate);
            }
            else if (candidate instanceof ICEUdpPeerReflexiveCandidate)
            {
                __peerReflexiveCandidates.add((ICEUdpPeerReflexiveCandidate)candidate);
            }
            else if (!getSuppressRelayCandidates() && candidate instanceof ICEUdpRelayedCandidate)
            {
                __relayedCandidates.add((ICEUdpRelayedCandidate)candidate);
            }
            else
            {
                return false;
            }
        }

        // Pairing runs outside the lock and skips peer-reflexive candidates, which are stored but
        // never paired here.
        if(!(candidate instanceof ICEUdpPeerReflexiveCandidate))
        {
            for (ICECandidate otherCandidate : getRemoteCandidates())
            {
                AddressType addressType = LocalNetwork.getAddressType(candidate.getIPAddress());
                // Null-safe comparison of address types: candidates are paired only when both
                // types are equal, including when both are null.
                if (addressType == null ? addressType == LocalNetwork.getAddressType(otherCandidate.getIPAddress()) : addressType.equals(LocalNetwork.getAddressType(otherCandidate.getIPAddress())))
                {
                    // Argument order is local candidate first, remote second, the same order used
                    // in addRemoteCandidate.
                    ICECandidatePair candidatePair = new ICECandidatePair(candidate, otherCandidate);
                    // Priority depends on the agent role passed in, so the same two candidates can
                    // rank differently for a controlling and a controlled agent.
                    candidatePair.assignPriority(role);
                    candidatePair.setState(ICECandidatePairState.Waiting);
                    getCheckList().addCandidatePair(candidatePair);
                }
            }
        }

        return true;
    }

    private Object _remoteCandidatesLock = new Object();

    /**
     * Mirror of addCandidate for the peer's candidates. It has no suppress flags, and it applies
     * no shared settings or callbacks, because remote candidates never send or receive through
     * this component.
     */
    public boolean addRemoteCandidate(ICECandidate candidate, ICEAgentRole role)
    {
        synchronized (_remoteCandidatesLock)
        {
            if (candidate instanceof ICEUdpHostCandidate)
            {
                __remoteHostCandidates.add((ICEUdpHostCandidate)candidate);
            }
            else if (candidate instanceof ICEUdpServerReflexiveCandidate)
            {
                __remoteServerReflexiveCandidates.add((ICEUdpServerReflexiveCandidate)candidate);
            }
            else if (candidate instanceof ICEUdpPeerReflexiveCandidate)
            {
                __remotePeerReflexiveCandidates.add((ICEUdpPeerReflexiveCandidate)candidate);
            }
            else if (candidate instanceof ICEUdpRelayedCandidate)
            {
                __remoteRelayedCandidates.add((ICEUdpRelayedCandidate)candidate);
            }
            else
            {
                return false;
            }
        }

        // As on the local side, peer-reflexive remote candidates are stored without being paired.
        if(!(candidate instanceof ICEUdpPeerReflexiveCandidate))
        {
            for (ICECandidate otherCandidate : getCandidates())
            {
                AddressType addressType = LocalNetwork.getAddressType(otherCandidate.getIPAddress());
                if (addressType == null ? addressType == LocalNetwork.getAddressType(candidate.getIPAddress()) : addressType.equals(LocalNetwork.getAddressType(candidate.getIPAddress())))
                {
                    // Local candidate first, remote second, matching the order in addCandidate.
                    ICECandidatePair candidatePair = new ICECandidatePair(otherCandidate, candidate);
                    candidatePair.assignPriority(role);
                    candidatePair.setState(ICECandidatePairState.Waiting);
                    getCheckList().addCandidatePair(candidatePair);
                }
            }
        }

        return true;
    }

    /**
     * Once set to true, the cached pair is returned without being recomputed. Nothing in this
     * class sets it back to false, and checkForLiveness only judges liveness after it is true.
     */
    private boolean _activeCandidateLocked = false;

    /**
     * Serializes pair selection against lockActiveCandidatePair so a reader never sees the flag
     * set before the cached pair is stored.
     */
    private Object _activeCandidateLock = new Object();

    private ICECandidatePair __activeCandidatePair = null;

    /**
     * Before the pair is locked, each call recomputes the best nominated pair. After
     * lockActiveCandidatePair, the stored pair is returned. The flag is tested once without the
     * lock for speed and again inside it.
     */
    public ICECandidatePair getActiveCandidatePair()
    {
        if (!_activeCandidateLocked)
        {
            synchronized (_activeCandidateLock)
            {
                if (!_activeCandidateLocked)
                {
                    // The fresh selection is returned but not stored; only lockActiveCandidatePair
                    // writes the cached pair.
                    return selectActiveCandidatePair();
                }
            }
        }

        return __activeCandidatePair;
    }

    private Encryptor _encryptor;

    public Encryptor getEncryptor()
    {
        return _encryptor;
    }

    public void setEncryptor(Encryptor value)
    {
        _encryptor = value;
    }

    /**
     * Refreshed by receivedSomething on every incoming packet or STUN message, and reset when the
     * active pair is locked.
     */
    private long _lastReceivedTicks;

    /**
     * The debug log divides ticks by 10,000 to report milliseconds, so this limit is 150,000,000 /
     * 10,000 = 15,000 ms of silence.
     */
    private long _maxTickDifference = 150000000L;

    /**
     * Re-entrancy guard: the dead-component callback may send, and that send would otherwise
     * re-enter this check.
     */
    private boolean _checkingForLiveness = false;

    /**
     * Reached from every send hook through sendingSomething. It returns true unless the active
     * pair is locked and the time since the last receive exceeds the limit. In that case it fires
     * OnDeadComponent and returns false.
     */
    private boolean checkForLiveness()
    {
        // A nested call made while the dead callback is running reports the component as alive.
        if (_checkingForLiveness)
        {
            return true;
        }

        try
        {
            _checkingForLiveness = true;

            // Before lockActiveCandidatePair runs, no liveness judgement is made and sends are
            // always allowed.
            if (!_activeCandidateLocked)
            {
                return true;
            }

            // Example: 20,000,000 ticks since the last receive is 2,000 ms, so the check returns
            // true. At 160,000,000 ticks the log reports 16,000 ms and the component is declared
            // dead.
            long tickDifference = DateUtils.toTicks(DateUtils.now()) - _lastReceivedTicks;

            if (tickDifference <= _maxTickDifference)
            {
                return true;
            }

            if (AppLog.isDebugEnabled())
            {
                AppLog.debug(StringUtils.format("Dead stream detected. {0}ms elapsed since last received packet.", LongFormatter.format(tickDifference / 10000)));
            }

            // Invoked directly, so OnDeadComponent must be set before the active pair is locked.
            getOnDeadComponent().invoke();

            return false;
        }
        finally
        {
            // Clears the guard on every exit, including the early returns above and any exception
            // from the callback.
            _checkingForLiveness = false;
        }
    }

    /**
     * Number of keep-alive stops still pending. It is set in close and decremented under
     * _closeLock as each stop completes.
     */
    private int _closeRemaining = 0;

    private Object _closeLock = new Object();

    /**
     * Tears down in a fixed order: closing flag, DTLS client, DTLS server, SCTP manager,
     * keep-alives on nominated pairs, then host sockets, and finally the caller's state callback.
     * Failures in each DTLS or SCTP step are logged and do not stop the later steps.
     */
    public void close(String reason, final CallbackState state)
    {
        // Also pushes the flag to every local candidate. Because sendRaw checks it, nothing is
        // sent through the active pair from this point on.
        setClosing(true);

        if (__dtlsClient != null)
        {
            try
            {
                __dtlsClient.close();
            }
            catch (Exception ex)
            {
                AppLog.warn("Could not close DTLS client.", ex);
            }

            // Nulled even if close failed, so processDTLSData stops feeding data to the old
            // client.
            __dtlsClient = null;
        }

        if (__dtlsServer != null)
        {
            try
            {
                __dtlsServer.close();
            }
            catch (Exception ex)
            {
                AppLog.warn("Could not close DTLS server.", ex);
            }

            __dtlsServer = null;
        }

        if (__sctpManager != null)
        {
            try
            {
                __sctpManager.close();
            }
            catch (Exception ex)
            {
                AppLog.warn("Could not close SCTP association.", ex);
            }

            // After this, sendSCTP would dereference null, and processSCTPData drops incoming SCTP
            // data.
            __sctpManager = null;
        }

        final ICEComponent component = this;
        // Only nominated pairs in the valid list have keep-alives stopped; other pairs in the
        // check list are left alone.
        ICECandidatePair[] activeCandidatePairs = getNominatedCandidatePairs();
        _closeRemaining = ArrayUtil.lengthOf(activeCandidatePairs);

        // With no nominated pairs, host sockets close immediately. Otherwise they close only once
        // the last keep-alive stop has reported back.
        if (_closeRemaining > 0)
        {
            for (ICECandidatePair activeCandidatePair : activeCandidatePairs)
            {
                // The object handed to this action is cast to CallbackState in
                // closeStopKeepAliveComplete and passed on to closeHostCandidates. Any exception
                // from that path is dropped inside the action.
                activeCandidatePair.stopKeepAlive(new CallbackState(new SingleAction<Object>()
                {
                    public void invoke(Object _stup)
                    {
                        try
                        {
                            component.closeStopKeepAliveComplete(_stup);
                        }
                        catch (Exception ex) { }
                    }
                }, state));
            }
        }
        else
        {
            closeHostCandidates(state);
        }
    }

    /**
     * Closes each host candidate's real socket, or its virtual socket when there is no real one.
     * Each close failure is dropped so the remaining sockets still close, and a non-null state is
     * invoked afterwards.
     */
    private void closeHostCandidates(CallbackState state)
    {
        for (ICEUdpHostCandidate hostCandidate : getHostCandidates())
        {
            try
            {
                if (hostCandidate.getSocket() != null)
                {
                    hostCandidate.getSocket().close();
                }
                else
                {
                    hostCandidate.getVirtualSocket().close();
                }
            }
            catch (Exception ex) { }
        }

        if (state != null)
        {
            state.invoke();
        }
    }

    /**
     * Counts down completed keep-alive stops. Example with three nominated pairs: the first two
     * completions leave 2 and then 1 and return, and the third reaches 0 and closes the host
     * sockets.
     */
    private void closeStopKeepAliveComplete(Object _state)
    {
        synchronized (_closeLock)
        {
            _closeRemaining--;
            if (_closeRemaining > 0)
            {
                return;
            }
        }

        CallbackState state = (CallbackState)_state;
        closeHostCandidates(state);
    }

    /**
     * Read only by decodeString, which walks it from a position set by its offset argument.
     */
    private static final byte[] encodedTable = { 97, 21, 84, 43, -11, 19, -23, -53, 60, -13, 11, -9, -59, 35, 31, -4, -11, 3, -9 };
    private static int seed = 101;

    /**
     * Created in the constructor; the setter is private, so the reference stays the same for the
     * component's life.
     */
    private ICECheckList _checkList;

    public ICECheckList getCheckList()
    {
        return _checkList;
    }

    private void setCheckList(ICECheckList value)
    {
        _checkList = value;
    }

    private String __cname;

    String getCname()
    {
        return __cname;
    }

    /**
     * Every setter that calls updateCandidateProps pushes the full set of shared values to each
     * existing local candidate. Candidates added later receive the same values in addCandidate.
     */
    void setCname(String value)
    {
        __cname = value;
        updateCandidateProps();
    }

    private String _dtlsLocalFingerprint;

    String getDtlsLocalFingerprint()
    {
        return _dtlsLocalFingerprint;
    }

    void setDtlsLocalFingerprint(String value)
    {
        _dtlsLocalFingerprint = value;
    }

    private String _dtlsLocalFingerprintAlgorithm;

    String getDtlsLocalFingerprintAlgorithm()
    {
        return _dtlsLocalFingerprintAlgorithm;
    }

    void setDtlsLocalFingerprintAlgorithm(String value)
    {
        _dtlsLocalFingerprintAlgorithm = value;
    }

    /**
     * The remote fingerprint and its algorithm are passed to the DTLS client or server in doDtls,
     * so both must be set before startDtls.
     */
    private String _dtlsRemoteFingerprint;

    String getDtlsRemoteFingerprint()
    {
        return _dtlsRemoteFingerprint;
    }

    void setDtlsRemoteFingerprint(String value)
    {
        _dtlsRemoteFingerprint = value;
    }

    private String _dtlsRemoteFingerprintAlgorithm;

    String getDtlsRemoteFingerprintAlgorithm()
    {
        return _dtlsRemoteFingerprintAlgorithm;
    }

    void setDtlsRemoteFingerprintAlgorithm(String value)
    {
        _dtlsRemoteFingerprintAlgorithm = value;
    }

    /**
     * Set once by the constructor and printed by toString.
     */
    private int _id;

    public int getId()
    {
        return _id;
    }

    private void setId(int value)
    {
        _id = value;
    }

    private int _mediaStreamIndex;

    int getMediaStreamIndex()
    {
        return _mediaStreamIndex;
    }

    void setMediaStreamIndex(int value)
    {
        _mediaStreamIndex = value;
    }

    private String __password;

    String getPassword()
    {
        return __password;
    }

    void setPassword(String value)
    {
        __password = value;
        updateCandidateProps();
    }

    private String __peerCname;

    String getPeerCname()
    {
        return __peerCname;
    }

    void setPeerCname(String value)
    {
        __peerCname = value;
        updateCandidateProps();
    }

    private String __peerPassword;

    String getPeerPassword()
    {
        return __peerPassword;
    }

    void setPeerPassword(String value)
    {
        __peerPassword = value;
        updateCandidateProps();
    }

    private String __peerUsername;

    String getPeerUsername()
    {
        return __peerUsername;
    }

    void setPeerUsername(String value)
    {
        __peerUsername = value;
        updateCandidateProps();
    }

    /**
     * Sctp turns on SCTP routing in processData and SCTP manager setup in doDtls. Any other value
     * demultiplexes incoming bytes into DTLS or RTP/RTCP by their first byte.
     */
    private StreamProtocol _protocol;

    StreamProtocol getProtocol()
    {
        return _protocol;
    }

    void setProtocol(StreamProtocol value)
    {
        _protocol = value;
    }

    private ICEAgentRole __role;

    ICEAgentRole getRole()
    {
        return __role;
    }

    void setRole(ICEAgentRole value)
    {
        __role = value;
        updateCandidateProps();
    }

    /**
     * Used for both channel-count arguments when the SCTP manager is built.
     */
    private int _sctpChannelCount;

    int getSctpChannelCount()
    {
        return _sctpChannelCount;
    }

    void setSctpChannelCount(int value)
    {
        _sctpChannelCount = value;
    }

    private long _sctpMaxMessageSize;

    long getSctpMaxMessageSize()
    {
        return _sctpMaxMessageSize;
    }

    void setSctpMaxMessageSize(long value)
    {
        _sctpMaxMessageSize = value;
    }

    private int _sctpPort;

    int getSctpPort()
    {
        return _sctpPort;
    }

    void setSctpPort(int value)
    {
        _sctpPort = value;
    }

    private String _sctpProtocol;

    String getSctpProtocol()
    {
        return _sctpProtocol;
    }

    void setSctpProtocol(String value)
    {
        _sctpProtocol = value;
    }

    private String _sdpMediaType;

    String getSdpMediaType()
    {
        return _sdpMediaType;
    }

    void setSdpMediaType(String value)
    {
        _sdpMediaType = value;
    }

    /**
     * Read only in addCandidate. Private blocks host candidates, public blocks server-reflexive
     * candidates and relay blocks relayed candidates; peer-reflexive and remote candidates are
     * never suppressed.
     */
    private boolean _suppressPrivateCandidates;

    boolean getSuppressPrivateCandidates()
    {
        return _suppressPrivateCandidates;
    }

    void setSuppressPrivateCandidates(boolean value)
    {
        _suppressPrivateCandidates = value;
    }

    private boolean _suppressPublicCandidates;

    boolean getSuppressPublicCandidates()
    {
        return _suppressPublicCandidates;
    }

    void setSuppressPublicCandidates(boolean value)
    {
        _suppressPublicCandidates = value;
    }

    private boolean _suppressRelayCandidates;

    boolean getSuppressRelayCandidates()
    {
        return _suppressRelayCandidates;
    }

    void setSuppressRelayCandidates(boolean value)
    {
        _suppressRelayCandidates = value;
    }

    private long __tieBreaker;

    long getTieBreaker()
    {
        return __tieBreaker;
    }

    void setTieBreaker(long value)
    {
        __tieBreaker = value;
        updateCandidateProps();
    }

    /**
     * Checked when a nominated pair is reported; when false, nomination never starts the DTLS
     * handshake.
     */
    private boolean _useDtls;

    boolean getUseDtls()
    {
        return _useDtls;
    }

    void setUseDtls(boolean value)
    {
        _useDtls = value;
    }

    private String __username;

    String getUsername()
    {
        return __username;
    }

    void setUsername(String value)
    {
        __username = value;
        updateCandidateProps();
    }

    /**
     * Filled by processValidPairFound. Nomination checks, the close sequence and active-pair
     * selection all read from it.
     */
    private ICEValidList _validList;

    public ICEValidList getValidList()
    {
        return _validList;
    }

    private void setValidList(ICEValidList value)
    {
        _validList = value;
    }

    /**
     * False means this side acts as the DTLS client and true as the server. Set from the
     * encryption role by initializeDtls or updateDtls.
     */
    private boolean __dtlsIsServer = false;

    /**
     * Server-side retransmit state built in sendDTLS: whether the next outgoing record should be a
     * Finished, the saved Change Cipher Spec bytes, and the saved CCS-plus-Finished flight that
     * processDTLSData resends.
     */
    private boolean _nextMessageDTLSFinished;

    private byte[] _lastDTLSFlight;

    private byte[] _lastDTLSCCS;

    /**
     * Copied from the DTLS role once DTLS finishes. Only the non-server side initiates the SCTP
     * association.
     */
    private boolean __sctpIsServer = false;

    private DTLSClient __dtlsClient = null;

    private DTLSServer __dtlsServer = null;

    ICESctpManager __sctpManager;

    private Certificate __localCertificate;

    /**
     * Maps a negotiated SRTP profile code to an encryption mode. Any code other than the four
     * known ones, including 0, yields Null, so the round trip through getSrtpProtectionProfile
     * keeps all five modes.
     */
    private static EncryptionMode getEncryptionMode(int srtpProfile)
    {
        if (srtpProfile == ConstantCodes.getTypeOne())
        {
            return EncryptionMode.Default;
        }
        else if (srtpProfile == ConstantCodes.getTypeTwo())
        {
            return EncryptionMode.Aes128Weak;
        }
        else if (srtpProfile == ConstantCodes.getTypeFive())
        {
            return EncryptionMode.NullStrong;
        }
        else if (srtpProfile == ConstantCodes.getTypeSix())
        {
            return EncryptionMode.NullWeak;
        }
        else
        {
            return EncryptionMode.Null;
        }
    }

    /**
     * A null mode fails every branch, because each branch compares null to a non-null constant,
     * and ends up with 0, just like Null.
     */
    private static int getSrtpProtectionProfile(EncryptionMode encryptionMode)
    {
        if (encryptionMode == null ? encryptionMode == EncryptionMode.Default : encryptionMode.equals(EncryptionMode.Default))
        {
            return ConstantCodes.getTypeOne();
        }
        else if (encryptionMode == null ? encryptionMode == EncryptionMode.Aes128Weak : encryptionMode.equals(EncryptionMode.Aes128Weak))
        {
            return ConstantCodes.getTypeTwo();
        }
        else if (encryptionMode == null ? encryptionMode == EncryptionMode.NullStrong : encryptionMode.equals(EncryptionMode.NullStrong))
        {
            return ConstantCodes.getTypeFive();
        }
        else if (encryptionMode == null ? encryptionMode == EncryptionMode.NullWeak : encryptionMode.equals(EncryptionMode.NullWeak))
        {
            return ConstantCodes.getTypeSix();
        }
        else
        {
            return 0;
        }
    }

    /**
     * Runs on the DTLS thread between loopBegin and loopEnd. It builds the DTLS endpoint for this
     * side's role, opens it, splits the exported keying material into keys and salts, installs the
     * Encryptor and marks DTLS as Finished, then starts SCTP for SCTP streams. Any exception marks
     * both DTLS and SCTP as Failed.
     */
    private void doDtls(ManagedThread thread)
    {
        thread.loopBegin();

        try
        {
            final ICEComponent component = this;
            // Profile codes follow the order of the configured encryption modes, so the preference
            // order passes straight to the DTLS endpoint; a mode with no code contributes 0.
            int[] profiles = new int[ArrayUtil.lengthOf(__encryptionModes)];
            for (int i = 0; i < ArrayUtil.lengthOf(__encryptionModes); i++)
            {
                profiles[i] = getSrtpProtectionProfile(__encryptionModes[i]);
            }

            int srtpProtectionProfile;
            byte[] keyingMaterial;

            if (__dtlsIsServer)
            {
                __dtlsServer = new DTLSServer(__localCertificate, getDtlsRemoteFingerprintAlgorithm(), getDtlsRemoteFingerprint());
                __dtlsServer.setSupportedSrtpProtectionProfiles(profiles);
            }
            else
            {
                __dtlsClient = new DTLSClient(__localCertificate, getDtlsRemoteFingerprintAlgorithm(), getDtlsRemoteFingerprint());
                __dtlsClient.setSupportedSrtpProtectionProfiles(profiles);
            }

            AppLog.debug("Starting DTLS key exchange.");
            if (__dtlsIsServer)
            {
                AppLog.debug("Accepting DTLS client connection.");
                // Outgoing handshake records go through sendDTLS, which lets the server record its
                // final flight for resending. A false result becomes the exception handled below.
                if (!__dtlsServer.open(new SingleAction<byte[]>()
                {
                    public void invoke(byte[] bytes)
                    {
                        try
                        {
                            component.sendDTLS(bytes);
                        }
                        catch (Exception ex) { }
                    }
                }))
                {
                    throw new Exception("Could not accept DTLS client connection.");
                }
                AppLog.debug("Accepted DTLS client connection.");

                // The profile and keying material are read only after open has succeeded.
                srtpProtectionProfile = __dtlsServer.getSelectedSrtpProtectionProfile();
                keyingMaterial = __dtlsServer.getKeyingMaterial();
            }
            else
            {
                AppLog.debug("Connecting to DTLS server.");
                if (!__dtlsClient.open(new SingleAction<byte[]>()
                {
                    public void invoke(byte[] bytes)
                    {
                        try
                        {
                            component.sendDTLS(bytes);
                        }
                        catch (Exception ex) { }
                    }
                }))
                {
                    throw new Exception("Could not connect to DTLS server.");
                }
                AppLog.debug("Connected to DTLS server.");

                srtpProtectionProfile = __dtlsClient.getSelectedSrtpProtectionProfile();
                keyingMaterial = __dtlsClient.getKeyingMaterial();
            }
            if (AppLog.isDebugEnabled())
            {
                AppLog.debug("Completed DTLS key exchange.");
            }

            EncryptionMode encryptionMode = getEncryptionMode(srtpProtectionProfile);

            byte[] keyingMaterialLocal = null;
            byte[] keyingMaterialRemote = null;
            byte[] saltLocal = null;
            byte[] saltRemote = null;

            // Reads a 60-byte layout in order: a 16-byte client key (bytes 0–15), a 16-byte server
            // key (bytes 16–31), a 14-byte client salt (bytes 32–45) and a 14-byte server salt
            // (bytes 46–59).
            ByteBufferReader keyingMaterialReader = new ByteBufferReader(keyingMaterial);
            keyingMaterialLocal = ByteCodec.readBytes(16, keyingMaterialReader);
            keyingMaterialRemote = ByteCodec.readBytes(16, keyingMaterialReader);
            saltLocal = ByteCodec.readBytes(14, keyingMaterialReader);
            saltRemote = ByteCodec.readBytes(14, keyingMaterialReader);

            // The first key and salt belong to the client, so the server swaps them. As server,
            // the local key becomes bytes 16–31 and the local salt becomes bytes 46–59.
            if (__dtlsIsServer)
            {
                byte[] swapKeyingMaterialLocal = keyingMaterialLocal;
                byte[] swapSaltLocal = saltLocal;
                keyingMaterialLocal = keyingMaterialRemote;
                saltLocal = saltRemote;
                keyingMaterialRemote = swapKeyingMaterialLocal;
                saltRemote = swapSaltLocal;
            }

            // The mode is reported before the Encryptor is installed.
            getOnDTLSEncryptionMode().invoke(encryptionMode);
            setEncryptor(new Encryptor(this.getProtocol(), encryptionMode, keyingMaterialLocal, saltLocal, keyingMaterialRemote, saltRemote));

            // Set only after the Encryptor exists, because from Finished onward processData sends
            // non-DTLS bytes to processSCTPData, which needs the Encryptor.
            synchronized (__dtlsStateLock)
            {
                __dtlsState = ICEDtlsHandshakeState.Finished;
            }

            StreamProtocol protocol = this.getProtocol();
            if ((protocol == null ? protocol == StreamProtocol.Sctp : protocol.equals(StreamProtocol.Sctp)))
            {
                synchronized (__sctpStateLock)
                {
                    // Only the first run moves SCTP from Inactive to Running. Returning here also
                    // skips OnDTLSFinished and loopEnd at the end of this method.
                    if (__sctpState == null ? __sctpState != ICESctpInitializationState.Inactive : !__sctpState.equals(ICESctpInitializationState.Inactive))
                    {
                        return;
                    }

                    __sctpState = ICESctpInitializationState.Running;
                }

                // Both callbacks set the SCTP state and then fire OnSCTPFinished.
                __sctpManager = new ICESctpManager(this, this.getSctpChannelCount(), this.getSctpChannelCount(), 100L, new EmptyAction()
                {
                    public void invoke()
                    {
                        try
                        {
                            component.sctpInitializationSuccess();
                        }
                        catch (Exception ex) { }
                    }
                }, new EmptyAction()
                {
                    public void invoke()
                    {
                        try
                        {
                            component.sctpInitializationFailure();
                        }
                        catch (Exception ex) { }
                    }
                });

                __sctpManager.setOnSCTPMessage(new DoubleAction<SCTPMessage, Integer>()
                {
                    public void invoke(SCTPMessage message, Integer channelId)
                    {
                        try
                        {
                            component.processSCTPMessage(message, channelId);
                        }
                        catch (Exception ex) { }
                    }
                });
                // The manager is opened on both sides, but only the DTLS client side initiates the
                // association; the server waits for the peer.
                __sctpManager.open();
                __sctpIsServer = __dtlsIsServer;
                if (!__sctpIsServer)
                {
                    __sctpManager.initiate();
                }
            }
        }
        catch (Exception ex)
        {
            // Errors are logged only while the component is not completed, so failures during
            // shutdown stay quiet.
            if (!this.getCompleted())
            {
                AppLog.error("DTLS key exchange failed.", ex);
            }

            // Both DTLS and SCTP are marked Failed, so neither state is left at Running after an
            // exception.
            synchronized (__dtlsStateLock)
            {
                __dtlsState = ICEDtlsHandshakeState.Failed;
                __sctpState = ICESctpInitializationState.Failed;
            }
        }

        // Fires after success or a caught failure, so listeners must check getDtlsState to tell
        // which happened.
        this.getOnDTLSFinished().invoke();

        thread.loopEnd();
    }

    /**
     * Linear scan of the check list by equals; returns the stored instance so callers update that
     * pair rather than their lookup copy.
     */
    private ICECandidatePair findMatchingCandidatePair(ICECandidatePair condition)
    {
        for (ICECandidatePair candidatePair : getCheckList().getCandidatePairs())
        {
            if (condition.equals(candidatePair))
            {
                return candidatePair;
            }
        }
        return null;
    }

    private ICECandidate findMatchingLocalCandidate(String ipAddress, int port)
    {
        return getCheckList().findMatchingLocalCandidate(ipAddress, port);
    }

    /**
     * Snapshot in the order host, server-reflexive, relayed, peer-reflexive, taken under the local
     * lock; later changes to the lists do not affect the returned array.
     */
    public ICECandidate[] getCandidates()
    {
        java.util.List<ICECandidate> candidates = new ArrayList<ICECandidate>();

            synchronized (_candidatesLock)
            {
                for (ICEUdpHostCandidate candidate : __hostCandidates)
                {
                    candidates.add(candidate);
                }
                for (ICEUdpServerReflexiveCandidate candidate : __serverReflexiveCandidates)
                {
                    candidates.add(candidate);
                }
                for (ICEUdpRelayedCandidate candidate : __relayedCandidates)
                {
                    candidates.add(candidate);
                }
                for (ICEUdpPeerReflexiveCandidate candidate : __peerReflexiveCandidates)
                {
                    candidates.add(candidate);
                }
            }

        return candidates.toArray(new ICECandidate[0]);
    }

    public boolean getClosing()
    {
        return __closing;
    }

    /**
     * The new value reaches the candidates immediately through updateCandidateProps.
     */
    public void setClosing(boolean value)
    {
        __closing = value;
        updateCandidateProps();
    }

    private boolean __completed;

    public boolean getCompleted()
    {
        return __completed;
    }

    /**
     * One-way flag; in this class its only effect is to silence the DTLS failure log.
     */
    public void setCompleted()
    {
        __completed = true;
    }

    private boolean __disableKeepAliveThread;

    boolean getDisableKeepAliveThread()
    {
        return __disableKeepAliveThread;
    }

    void setDisableKeepAliveThread(boolean value)
    {
        __disableKeepAliveThread = value;
        updateCandidateProps();
    }

    public ICEDtlsHandshakeState getDtlsState()
    {
        return __dtlsState;
    }

    /**
     * True as soon as any pair in the valid list is nominated.
     */
    public boolean getHasNominated()
    {
        ICECandidatePair[] nominatedCandidatePairs = getValidList().getCandidatePairs();

        for (ICECandidatePair nominatedCandidatePair : nominatedCandidatePairs)
        {
            if (nominatedCandidatePair.getNominated())
            {
                return true;
            }
        }

        return false;
    }

    public boolean getHasValid()
    {
        return ArrayUtil.lengthOf(getValidList().getCandidatePairs()) > 0;
    }

    private ArrayList<ICEUdpHostCandidate> __hostCandidates = new ArrayList<ICEUdpHostCandidate>();

    public ICEUdpHostCandidate[] getHostCandidates()
    {
        synchronized (_candidatesLock)
        {
            return __hostCandidates.toArray(new ICEUdpHostCandidate[0]);
        }
    }

    private ArrayList<ICEUdpHostCandidate> __remoteHostCandidates = new ArrayList<ICEUdpHostCandidate>();

    public ICEUdpHostCandidate[] getHostRemoteCandidates()
    {
        synchronized (_remoteCandidatesLock)
        {
            return __remoteHostCandidates.toArray(new ICEUdpHostCandidate[0]);
        }
    }

    /**
     * Keeps valid-list order, which selectActiveCandidatePair relies on to break ties in favour of
     * the earliest pair.
     */
    public ICECandidatePair[] getNominatedCandidatePairs()
    {
        java.util.List<ICECandidatePair> candidatePairs = new ArrayList<ICECandidatePair>();

        for (ICECandidatePair candidatePair : getValidList().getCandidatePairs())
        {
            if (candidatePair.getNominated())
            {
                candidatePairs.add(candidatePair);
            }
        }

        return candidatePairs.toArray(new ICECandidatePair[0]);
    }

    /**
     * Invoked directly, without a null check, from checkForLiveness.
     */
    private EmptyAction _onDeadComponent;

    EmptyAction getOnDeadComponent()
    {
        return _onDeadComponent;
    }

    void setOnDeadComponent(EmptyAction value)
    {
        _onDeadComponent = value;
    }

    private SingleAction<EncryptionMode> _onDTLSEncryptionMode;

    SingleAction<EncryptionMode> getOnDTLSEncryptionMode()
    {
        return _onDTLSEncryptionMode;
    }

    void setOnDTLSEncryptionMode(SingleAction<EncryptionMode> value)
    {
        _onDTLSEncryptionMode = value;
    }

    private EmptyAction _onDTLSFinished;

    EmptyAction getOnDTLSFinished()
    {
        return _onDTLSFinished;
    }

    void setOnDTLSFinished(EmptyAction value)
    {
        _onDTLSFinished = value;
    }

    /**
     * Raised only for relay failures on the active pair; see processRelayFailure.
     */
    private EmptyAction _onRelayFailure;

    EmptyAction getOnRelayFailure()
    {
        return _onRelayFailure;
    }

    void setOnRelayFailure(EmptyAction value)
    {
        _onRelayFailure = value;
    }

    private Action3<RTCPPacket[], ICECandidate, TransportAddress> _onRTCPPackets;

    Action3<RTCPPacket[], ICECandidate, TransportAddress> getOnRTCPPackets()
    {
        return _onRTCPPackets;
    }

    void setOnRTCPPackets(Action3<RTCPPacket[], ICECandidate, TransportAddress> value)
    {
        _onRTCPPackets = value;
    }

    private Action3<RTPPacket, ICECandidate, TransportAddress> _onRTPPacket;

    Action3<RTPPacket, ICECandidate, TransportAddress> getOnRTPPacket()
    {
        return _onRTPPacket;
    }

    void setOnRTPPacket(Action3<RTPPacket, ICECandidate, TransportAddress> value)
    {
        _onRTPPacket = value;
    }

    private EmptyAction _onSCTPFinished;

    EmptyAction getOnSCTPFinished()
    {
        return _onSCTPFinished;
    }

    void setOnSCTPFinished(EmptyAction value)
    {
        _onSCTPFinished = value;
    }

    private DoubleAction<SCTPMessage, Integer> _onSCTPMessage;

    DoubleAction<SCTPMessage, Integer> getOnSCTPMessage()
    {
        return _onSCTPMessage;
    }

    void setOnSCTPMessage(DoubleAction<SCTPMessage, Integer> value)
    {
        _onSCTPMessage = value;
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

    public ICEUdpPeerReflexiveCandidate[] getPeerReflexiveCandidates()
    {
        synchronized (_candidatesLock)
        {
            return __peerReflexiveCandidates.toArray(new ICEUdpPeerReflexiveCandidate[0]);
        }
    }

    public ICEUdpPeerReflexiveCandidate[] getPeerReflexiveRemoteCandidates()
    {
        synchronized (_remoteCandidatesLock)
        {
            return __remotePeerReflexiveCandidates.toArray(new ICEUdpPeerReflexiveCandidate[0]);
        }
    }

    private ArrayList<ICEUdpPeerReflexiveCandidate> __peerReflexiveCandidates = new ArrayList<ICEUdpPeerReflexiveCandidate>();

    private ArrayList<ICEUdpPeerReflexiveCandidate> __remotePeerReflexiveCandidates = new ArrayList<ICEUdpPeerReflexiveCandidate>();

    public ICEUdpRelayedCandidate[] getRelayedCandidates()
    {
        synchronized (_candidatesLock)
        {
            return __relayedCandidates.toArray(new ICEUdpRelayedCandidate[0]);
        }
    }

    public ICEUdpRelayedCandidate[] getRelayedRemoteCandidates()
    {
        synchronized (_remoteCandidatesLock)
        {
            return __remoteRelayedCandidates.toArray(new ICEUdpRelayedCandidate[0]);
        }
    }

    private ArrayList<ICEUdpRelayedCandidate> __relayedCandidates = new ArrayList<ICEUdpRelayedCandidate>();

    private ArrayList<ICEUdpRelayedCandidate> __remoteRelayedCandidates = new ArrayList<ICEUdpRelayedCandidate>();

    public ICECandidate[] getRemoteCandidates()
    {
        java.util.List<ICECandidate> candidates = new ArrayList<ICECandidate>();

            synchronized (_remoteCandidatesLock)
            {

                for (ICEUdpHostCandidate candidate : __remoteHostCandidates)
                {
                    candidates.add(candidate);
                }
                for (ICEUdpServerReflexiveCandidate candidate : __remoteServerReflexiveCandidates)
                {
                    candidates.add(candidate);
                }
                for (ICEUdpRelayedCandidate candidate : __remoteRelayedCandidates)
                {
                    candidates.add(candidate);
                }
                for (ICEUdpPeerReflexiveCandidate candidate : __remotePeerReflexiveCandidates)
                {
                    candidates.add(candidate);
                }
            }

        return candidates.toArray(new ICECandidate[0]);
    }

    private ArrayList<ICEUdpServerReflexiveCandidate> __remoteServerReflexiveCandidates = new ArrayList<ICEUdpServerReflexiveCandidate>();

    public ICESctpInitializationState getSctpState()
    {
        return __sctpState;
    }

    public ICEUdpServerReflexiveCandidate[] getServerReflexiveCandidates()
    {
        synchronized (_candidatesLock)
        {
            return __serverReflexiveCandidates.toArray(new ICEUdpServerReflexiveCandidate[0]);
        }
    }

    private ArrayList<ICEUdpServerReflexiveCandidate> __serverReflexiveCandidates = new ArrayList<ICEUdpServerReflexiveCandidate>();

    public ICEUdpServerReflexiveCandidate[] getServerReflexiveRemoteCandidates()
    {
        synchronized (_remoteCandidatesLock)
        {
            return __remoteServerReflexiveCandidates.toArray(new ICEUdpServerReflexiveCandidate[0]);
        }
    }

    /**
     * Only the id, check list and valid list are set here. DTLS settings come later from
     * initializeDtls, and callbacks are attached per candidate.
     */
    public ICEComponent(int id)
    {
        this.setId(id);
        this.setCheckList(new ICECheckList());
        this.setValidList(new ICEValidList());
    }

    /**
     * Must run before startDtls, because doDtls reads the role, the encryption modes and the
     * certificate stored here. A role other than Active or Passive leaves the previous server flag
     * unchanged.
     */
    public void initializeDtls(EncryptionRole role, ICEAgentRole agentRole, EncryptionMode[] encryptionModes, Certificate localCertificate)
    {
        if (role == null ? role == EncryptionRole.Active : role.equals(EncryptionRole.Active))
        {
            __dtlsIsServer = false;
        }
        else if (role == null ? role == EncryptionRole.Passive : role.equals(EncryptionRole.Passive))
        {
            __dtlsIsServer = true;
        }

        __encryptionModes = encryptionModes;
        __localCertificate = localCertificate;
    }

    /**
     * Fixes the active pair for the rest of the component's life and starts liveness tracking. Any
     * throwable, checked or not, leaves through rethrow unwrapped.
     */
    public void lockActiveCandidatePair()
    {
        try
        {
            synchronized (_activeCandidateLock)
            {
                __activeCandidatePair = selectActiveCandidatePair();
                // Starts the 15,000 ms silence window at lock time, so the component is not
                // declared dead right away.
                _lastReceivedTicks = DateUtils.toTicks(DateUtils.now());
                // Set last, inside the lock, so a reader that sees true also sees the stored pair
                // and timestamp.
                _activeCandidateLocked = true;
            }

            // Creates a two-slot array reflectively, with its element class named by a decoded
            // table entry, and casts it to String[] for the format call.
            String[] formatArgs = (String[])Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 2);
            formatArgs[0] = __activeCandidatePair.toString();
            formatArgs[1] = this.getSdpMediaType();
            AppLog.debugFormat("Locked active candidate pair {0} for {1} stream.", formatArgs);
        }
        catch (Throwable ex)
        {
            throw rethrow(ex);
        }
    }

    /**
     * For SCTP streams, every byte goes to DTLS until the handshake is Finished; after that,
     * DTLSMessageParser separates DTLS records from SCTP data. Other streams are split by their
     * first byte.
     */
    private void processData(byte[] data, ICECandidate receivedCandidate, TransportAddress remoteTransportAddress)
    {
        StreamProtocol protocol = this.getProtocol();
        if ((protocol == null ? protocol == StreamProtocol.Sctp : protocol.equals(StreamProtocol.Sctp)))
        {
            ICEDtlsHandshakeState state = this.getDtlsState();
            if ((state == null ? state == ICEDtlsHandshakeState.Finished : state.equals(ICEDtlsHandshakeState.Finished)))
            {
                if (DTLSMessageParser.isDTLS(data))
                {
                    // DTLS
                    processDTLSData(data, receivedCandidate, remoteTransportAddress);
                }
                else
                {
                    // SCTP
                    processSCTPData(data, receivedCandidate, remoteTransportAddress);
                }
            }
            else
            {
                // Only DTLS
                processDTLSData(data, receivedCandidate, remoteTransportAddress);
            }
        }
        else
        {
            // Empty data counts as first byte 0 and goes to the RTP path. Example: 22 lies in
            // 20–63 and goes to DTLS, while an RTP header byte 0x80 is -128 as a signed byte and
            // goes to RTP.
            byte firstByte = (ArrayUtil.lengthOf(data) > 0 ? data[0] : 0x00);
            if (firstByte >= 20 && firstByte <= 63)
            {
                // DTLS
                processDTLSData(data, receivedCandidate, remoteTransportAddress);
            }
            else
            {
                // RTP/RTCP
                processRTPData(data, receivedCandidate, remoteTransportAddress);
            }
        }
    }

    /**
     * A DTLS client gets the whole datagram. On the server side each record is checked separately:
     * an incoming Change Cipher Spec, once a final flight has been saved, makes the server resend
     * that flight instead of processing the record.
     */
    private void processDTLSData(byte[] data, ICECandidate receivedCandidate, TransportAddress remoteTransportAddress)
    {
        try
        {
            receivedSomething();

            if (__dtlsClient != null)
            {
                __dtlsClient.receive(data);
            }
            else if (__dtlsServer != null)
            {
                java.util.List<byte[]> messages = DTLSMessageParser.splitBytesIntoDTLSMessages(data);
                for (byte[] message : messages)
                {
                    if (DTLSMessageParser.getChangeCipherSpecData(message) != null && _lastDTLSFlight != null)
                    {
                        this.sendRaw(_lastDTLSFlight);
                    }
                    else
                    {
                        __dtlsServer.receive(message);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            AppLog.warn(StringUtils.format("Could not process DTLS packet from {0}.", remoteTransportAddress.toString()), ex);
        }
    }

    /**
     * Goes through addCandidate with the current role, so the learned candidate gets shared
     * settings and callbacks. Peer-reflexive ones are stored without new pairs.
     */
    private void processLearnedCandidate(ICECandidate learnedCandidate)
    {
        addCandidate(learnedCandidate, getRole());
    }

    /**
     * Safe to call on every nomination, because startDtls only acts while the DTLS state is
     * Inactive.
     */
    private void processNominatedPairFound()
    {
        if (getUseDtls())
        {
            this.startDtls();
        }
    }

    private void processRelayFailure(ICECandidatePair candidatePair)
    {
        // getActiveCandidatePair may compute a fresh selection here if the pair has not been
        // locked yet.
        if (candidatePair == null ? candidatePair == getActiveCandidatePair() : candidatePair.equals(getActiveCandidatePair()))
        {
            getOnRelayFailure().invoke();
        }
    }

    /**
     * Data counts as received even when it cannot be decrypted. With no Encryptor the data is
     * dropped. RTP is tried first and RTCP second; data that neither decrypts is dropped silently,
     * and an empty RTCP result is logged.
     */
    private void processRTPData(byte[] data, ICECandidate receivedCandidate, TransportAddress remoteTransportAddress)
    {
        receivedSomething();

        if (getEncryptor() != null)
        {
            try
            {
                RTPPacket rtpPacket = getEncryptor().decryptRTP(data);
                if (rtpPacket == null)
                {
                    RTCPPacket[] rtcpPackets = getEncryptor().decryptRTCP(data);
                    if (rtcpPackets != null)
                    {
                        if (ArrayUtil.lengthOf(rtcpPackets) == 0)
                        {
                            String[] formatArgs = (String[])Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
                            formatArgs[0] = remoteTransportAddress.toString();
                            AppLog.warnFormat("Could not parse RTCP packets from {0}.", formatArgs);
                        }
                        else
                        {
                            getOnRTCPPackets().invoke(rtcpPackets, receivedCandidate, remoteTransportAddress);
                        }
                    }
                }
                else
                {
                    getOnRTPPacket().invoke(rtpPacket, receivedCandidate, remoteTransportAddress);
                }
            }
            catch (Exception ex)
            {
                AppLog.warn(StringUtils.format("Could not decrypt data from {0}.", remoteTransportAddress.toString()), ex);
            }
        }
    }

    /**
     * Needs both the SCTP manager and the Encryptor; with either missing the data is dropped after
     * the receive timestamp is refreshed.
     */
    private void processSCTPData(byte[] data, ICECandidate receivedCandidate, TransportAddress remoteTransportAddress)
    {
        receivedSomething();


        if (__sctpManager != null)
        {
            if (getEncryptor() != null)
            {
                try
                {
                    SCTPPacket sctpPacket = getEncryptor().decryptSCTP(data);
                    if (sctpPacket == null)
                    {
                        String[] formatArgs = (String[])Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
                        formatArgs[0] = remoteTransportAddress.toString();
                        AppLog.warnFormat("Could not parse SCTP packets from {0}.", formatArgs);
                    }
                    else
                    {
                        __sctpManager.processIncomingSCTPPacket(sctpPacket);
                    }
                }
                catch (Exception ex)
                {
                    AppLog.warn(StringUtils.format("Could not decrypt data from {0}.", remoteTransportAddress.toString()), ex);
                }
            }
        }
    }

    private void processSCTPMessage(SCTPMessage message, int channelId)
    {
        getOnSCTPMessage().invoke(message, channelId);
    }

    /**
     * The three send hooks ignore their arguments; each returns the liveness result, which is
     * false once the component is judged dead.
     */
    private boolean processSendData(byte[] data, TransportAddress remoteTransportAddress, TransportAddress serverTransportAddress)
    {
        return raiseSendData();
    }

    private boolean processSendRequest(ICESendRequestArgs args)
    {
        return raiseSendRequest();
    }

    private boolean processSendResponse(ICESendResponseArgs args)
    {
        return raiseSendResponse();
    }

    private void processSTUNMessage(STUNMessage stunMessage, ICECandidate receivedCandidate, TransportAddress remoteTransportAddress)
    {
        raiseSTUNMessage(stunMessage, receivedCandidate, remoteTransportAddress);
    }

    private void processValidPairFound(ICECandidatePair candidatePair)
    {
        getValidList().addCandidatePair(candidatePair);
    }

    boolean raiseSendData()
    {
        return sendingSomething();
    }

    boolean raiseSendRequest()
    {
        return sendingSomething();
    }

    boolean raiseSendResponse()
    {
        return sendingSomething();
    }

    /**
     * Refreshes the timestamp before forwarding, so STUN keep-alive traffic alone keeps the
     * component alive.
     */
    void raiseSTUNMessage(STUNMessage stunMessage, ICECandidate receivedCandidate, TransportAddress remoteTransportAddress)
    {
        receivedSomething();
        getOnSTUNMessage().invoke(stunMessage, receivedCandidate, remoteTransportAddress);
    }

    private void receivedSomething()
    {
        _lastReceivedTicks = DateUtils.toTicks(DateUtils.now());
    }

    /**
     * Only the stored list changes; pairs already in the check list that use this candidate are
     * not touched here.
     */
    public void removeCandidate(ICECandidate candidate)
    {
        synchronized (_candidatesLock)
        {
            if (candidate instanceof ICEUdpHostCandidate)
            {
                __hostCandidates.remove((ICEUdpHostCandidate)candidate);
            }
            else if (candidate instanceof ICEUdpServerReflexiveCandidate)
            {
                __serverReflexiveCandidates.remove((ICEUdpServerReflexiveCandidate)candidate);
            }
            else if (candidate instanceof ICEUdpPeerReflexiveCandidate)
            {
                __peerReflexiveCandidates.remove((ICEUdpPeerReflexiveCandidate)candidate);
            }
            else if (candidate instanceof ICEUdpRelayedCandidate)
            {
                __relayedCandidates.remove((ICEUdpRelayedCandidate)candidate);
            }
        }
    }

    public void removeRemoteCandidate(ICECandidate candidate)
    {
        synchronized (_remoteCandidatesLock)
        {

            if (candidate instanceof ICEUdpHostCandidate)
            {
                __remoteHostCandidates.remove((ICEUdpHostCandidate)candidate);
            }
            else if (candidate instanceof ICEUdpServerReflexiveCandidate)
            {
                __remoteServerReflexiveCandidates.remove((ICEUdpServerReflexiveCandidate)candidate);
            }
            else if (candidate instanceof ICEUdpPeerReflexiveCandidate)
            {
                __remotePeerReflexiveCandidates.remove((ICEUdpPeerReflexiveCandidate)candidate);
            }
            else if (candidate instanceof ICEUdpRelayedCandidate)
            {
                __remoteRelayedCandidates.remove((ICEUdpRelayedCandidate)candidate);
            }
        }
    }

    /**
     * Sets Failed under the SCTP lock and then notifies listeners; the success path below differs
     * only in the state it sets.
     */
    private void sctpInitializationFailure()
    {
        synchronized (__sctpStateLock)
        {
            __sctpState = ICESctpInitializationState.Failed;
        }

        getOnSCTPFinished().invoke();
    }

    private void sctpInitializationSuccess()
    {
        synchronized (__sctpStateLock)
        {
            __sctpState = ICESctpInitializationState.Finished;
        }

        getOnSCTPFinished().invoke();
    }

    /**
     * Returns the nominated pair with the highest priority, or null if none is nominated. The
     * strict greater-than keeps the earliest of equal pairs: priorities 5, 9, 9 select the second
     * pair.
     */
    private ICECandidatePair selectActiveCandidatePair()
    {
        ICECandidatePair[] nominatedPairs = getNominatedCandidatePairs();

        if (ArrayUtil.lengthOf(nominatedPairs) == 0)
        {
            return null;
        }

        ICECandidatePair bestCandidatePair = nominatedPairs[0];

        if (ArrayUtil.lengthOf(nominatedPairs) > 1)
        {
            for (int i = 1; i < ArrayUtil.lengthOf(nominatedPairs); i++)
            {
                ICECandidatePair nominatedPair = nominatedPairs[i];
                if (nominatedPair.getPriority() > bestCandidatePair.getPriority())
                {
                    bestCandidatePair = nominatedPair;
                }
            }
        }

        return bestCandidatePair;
    }

    /**
     * The server side scans each outgoing flight before sending it. When a Change Cipher Spec
     * record appears, its bytes are stored and the next record is expected to be a Finished. That
     * Finished is appended after the stored CCS to form the flight resent in processDTLSData.
     */
    private void sendDTLS(byte[] data) throws Exception
    {
        if (__dtlsServer != null)
        {
            ArrayList<byte[]> messages = DTLSMessageParser.splitBytesIntoDTLSMessages(data);
            for (byte[] message : messages)
            {
                // Checked before the CCS test, so the record right after a CCS is the one
                // captured. Example: a 14-byte CCS followed by a 61-byte Finished gives a 75-byte
                // flight.
                if (_nextMessageDTLSFinished)
                {
                    byte[] finishedBytes = DTLSMessageParser.getFinishedData(message);
                    if (finishedBytes != null)
                    {
                        _lastDTLSFlight = new byte[ArrayUtil.lengthOf(_lastDTLSCCS) + ArrayUtil.lengthOf(finishedBytes)];
                        ByteUtils.copyBytes(_lastDTLSCCS, 0, _lastDTLSFlight, 0, ArrayUtil.lengthOf(_lastDTLSCCS));
                        ByteUtils.copyBytes(finishedBytes, 0, _lastDTLSFlight, ArrayUtil.lengthOf(_lastDTLSCCS), ArrayUtil.lengthOf(finishedBytes));
                    }

                    _nextMessageDTLSFinished = false;
                }

                byte[] ccsBytes = DTLSMessageParser.getChangeCipherSpecData(message);
                if (ccsBytes != null)
                {
                    _nextMessageDTLSFinished = true;

                    if (ListAccess.size(messages) > 2)
                    {
                        AppLog.warning("Outgoing DTLS flight with a Change Cipher Spec message contains more than two messages.");
                    }

                    _lastDTLSCCS = ccsBytes;
                }
                else
                {
                    // Any non-CCS record clears the flag, so only the record immediately following
                    // a CCS can be treated as the Finished.
                    _nextMessageDTLSFinished = false;
                }
            }
        }

        // The client side skips the bookkeeping, and the whole buffer is always sent unchanged.
        sendRaw(data);
    }

    private boolean sendingSomething()
    {
        return checkForLiveness();
    }

    /**
     * Returns -1 without sending when the component is closing or has no active pair. A broker
     * result of -1 is instead turned into an exception. A relayed local candidate sends through
     * its relay server address, and every other candidate type passes null.
     */
    public int sendRaw(byte[] data) throws Exception
    {
        if (!getClosing())
        {
            ICECandidatePair selectableCandidatePair = getActiveCandidatePair();

            if (selectableCandidatePair != null)
            {
                TransportAddress serverTransportAddress = (TransportAddress)(selectableCandidatePair.getLocalCandidate() instanceof ICEUdpRelayedCandidate ? ((ICEUdpRelayedCandidate)selectableCandidatePair.getLocalCandidate()).getServerAddress() : null);
                // Notified before the send, so the pair records the attempt even if the send then
                // fails.
                selectableCandidatePair.notifyDataSent();
                int bytesSent = ((ICEUdpCandidate)selectableCandidatePair.getLocalCandidate()).getMessageBroker().sendData(data, selectableCandidatePair.getRemoteCandidate(), serverTransportAddress);

                if (bytesSent == -1)
                {
                    throw new Exception("Socket closed.");
                }

                return bytesSent;
            }
        }

        return -1;
    }

    /**
     * Requires the SCTP manager, which exists only after DTLS has finished on an SCTP stream and
     * before close.
     */
    void sendSCTP(SendSCTPArgs args) throws Exception
    {
        __sctpManager.sendData(args);

    }

    /**
     * Attaches every hook a candidate raises. Each wrapper drops exceptions and returns null or
     * false instead, so a failure here never propagates into the candidate's own code.
     */
    private void setCandidateCallbacks(ICECandidate candidate)
    {
        final ICEComponent component = this;

        candidate.setFindMatchingLocalCandidate(new DoubleFunction<String, Integer, ICECandidate>()
        {
            public ICECandidate invoke(String condition0, Integer condition1)
            {
                try
                {
                    return component.findMatchingLocalCandidate(condition0, condition1);
                }
                catch (Exception ex) { }

                return null;
            }
        });

        candidate.setFindMatchingCandidatePair(new SingleFunction<ICECandidatePair, ICECandidatePair>()
        {
            public ICECandidatePair invoke(ICECandidatePair condition)
            {
                try
                {
                    return component.findMatchingCandidatePair(condition);
                }
                catch (Exception ex) { }

                return null;
            }
        });

        candidate.setOnValidPairFound(new SingleAction<ICECandidatePair>()
        {
            public void invoke(ICECandidatePair data)
            {
                try
                {
                    component.processValidPairFound(data);
                }
                catch (Exception ex) { }
            }
        });

        candidate.setOnNominatedPairFound(new EmptyAction()
        {
            public void invoke()
            {
                try
                {
                    component.processNominatedPairFound();
                }
                catch (Exception ex) { }
            }
        });

        candidate.setOnRelayFailure(new SingleAction<ICECandidatePair>()
        {
            public void invoke(ICECandidatePair data)
            {
                try
                {
                    component.processRelayFailure(data);
                }
                catch (Exception ex) { }
            }
        });

        candidate.setOnSendRequest(new SingleFunction<ICESendRequestArgs, Boolean>()
        {
            public Boolean invoke(ICESendRequestArgs data)
            {
                try
                {
                    return component.processSendRequest(data);
                }
                catch (Exception ex) { }

                return false;
            }
        });

        candidate.setOnSendResponse(new SingleFunction<ICESendResponseArgs, Boolean>()
        {
            public Boolean invoke(ICESendResponseArgs data)
            {
                try
                {
                    return component.processSendResponse(data);
                }
                catch (Exception ex) { }

                return false;
            }
        });

        candidate.setOnSendData(new Function3<byte[], TransportAddress, TransportAddress, Boolean>()
        {
            public Boolean invoke(byte[] condition0, TransportAddress condition1, TransportAddress condition2)
            {
                try
                {
                    return component.processSendData(condition0, condition1, condition2);
                }
                catch (Exception ex) { }

                return false;
            }
        });

        candidate.setOnSTUNMessage(new Action3<STUNMessage, ICECandidate, TransportAddress>()
        {
            public void invoke(STUNMessage condition0, ICECandidate condition1, TransportAddress condition2)
            {
                try
                {
                    component.processSTUNMessage(condition0, condition1, condition2);
                }
                catch (Exception ex) { }
            }
        });

        candidate.setOnData(new Action3<byte[], ICECandidate, TransportAddress>()
        {
            public void invoke(byte[] condition0, ICECandidate condition1, TransportAddress condition2)
            {
                try
                {
                    component.processData(condition0, condition1, condition2);
                }
                catch (Exception ex) { }
            }
        });

        candidate.setOnLearnedCandidate(new SingleAction<ICECandidate>()
        {
            public void invoke(ICECandidate learnedCandidate)
            {
                try
                {
                    component.processLearnedCandidate(learnedCandidate);
                }
                catch (Exception ex) { }
            }
        });
    }

    private void setCandidateCallbacks(ICECandidate[] candidates)
    {
        if (candidates != null)
        {
            for (ICECandidate candidate : candidates)
            {
                setCandidateCallbacks(candidate);
            }
        }
    }

    /**
     * Re-attaches the hooks to every current local candidate.
     */
    public void setCandidateCallbacks()
    {
        setCandidateCallbacks(getCandidates());
    }

    private EncryptionMode[] __encryptionModes;

    private Object __dtlsStateLock = new Object();

    private Object __sctpStateLock = new Object();

    /**
     * Moves from Inactive to Running in startDtls, then to Finished or Failed in doDtls; startDtls
     * acts only from Inactive.
     */
    private ICEDtlsHandshakeState __dtlsState = ICEDtlsHandshakeState.Inactive;

    private boolean __closing;

    private ManagedThread __dtlsThread = null;

    /**
     * Moves from Inactive to Running in doDtls, then to Finished or Failed through the manager
     * callbacks or a DTLS failure.
     */
    private ICESctpInitializationState __sctpState = ICESctpInitializationState.Inactive;

    /**
     * Copies ten shared values onto one candidate; the setters above call the array overload so
     * that every candidate stays in step.
     */
    private void updateCandidateProps(ICECandidate candidate)
    {
        candidate.setRole(getRole());
        candidate.setCname(getCname());
        candidate.setUsername(getUsername());
        candidate.setPassword(getPassword());
        candidate.setPeerCname(getPeerCname());
        candidate.setPeerUsername(getPeerUsername());
        candidate.setPeerPassword(getPeerPassword());
        candidate.setTieBreaker(getTieBreaker());
        candidate.setDisableKeepAliveThread(getDisableKeepAliveThread());
        candidate.setClosing(getClosing());
    }

    public void updateCandidateProps()
    {
        updateCandidateProps(getCandidates());
    }

    private void updateCandidateProps(ICECandidate[] candidates)
    {
        if (candidates != null)
        {
            for (ICECandidate candidate : candidates)
            {
                updateCandidateProps(candidate);
            }

        }
    }

    /**
     * Changes only the DTLS role; it has an effect only if it runs before doDtls builds the
     * endpoint.
     */
    public void updateDtls(EncryptionRole role)
    {
        if (role == null ? role == EncryptionRole.Active : role.equals(EncryptionRole.Active))
        {
            __dtlsIsServer = false;
        }
        else if (role == null ? role == EncryptionRole.Passive : role.equals(EncryptionRole.Passive))
        {
            __dtlsIsServer = true;
        }
    }

    @Override
    public String toString()
    {
        return IntegerFormatter.integerToString(this.getId());
    }

    /**
     * Runs at most once: the state moves from Inactive to Running under the lock, so a later
     * nomination returns early. The handshake then runs in doDtls on a new managed thread.
     */
    public void startDtls()
    {
        synchronized (__dtlsStateLock)
        {
            if (__dtlsState == null ? __dtlsState != ICEDtlsHandshakeState.Inactive : !__dtlsState.equals(ICEDtlsHandshakeState.Inactive))
            {
                return;
            }

            __dtlsState = ICEDtlsHandshakeState.Running;
        }

        final ICEComponent component = this;
        __dtlsThread = new ManagedThread(new SingleAction<fm.ManagedThread>()
        {
            public void invoke(fm.ManagedThread _stup)
            {
                try
                {
                    component.doDtls(_stup);
                }
                catch (Exception ex) { }
            }
        });
        __dtlsThread.start(true);

        __dtlsThread.startThread();

    }

    // Decodes an entry of the encoded string table.
    private static String decodeString(int tableOffset, int lengthStep, int valueStep)
    {
        // The output length is 16 minus 4 × lengthStep, and the first byte is 106 plus 4 ×
        // valueStep. Each later byte adds the next table entry plus 2, starting at index 4 minus 3
        // × tableOffset. With all arguments 0 this reads entries 4 to 18 for 16 output bytes. The
        // String constructor with high byte 0 maps each byte to a character from 0 to 255.
        int index = 0;
        int length = 16 - lengthStep * 4;
        int value = valueStep * 4 + 106;
        byte[] table = encodedTable;
        int position = 3 - tableOffset * 3;
        byte[] result = new byte[length];
        if (table == null)
        {
            value = value + length + 2;
        }
        while (true)
        {
            int current = index;
            index++;
            result[current] = (byte)value;
            if (index == length)
            {
                return new String(result, 0);
            }
            position++;
            value = value + table[position] + 2;
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // At call sites T is inferred as RuntimeException, so even checked exceptions pass out
        // unwrapped, and the return type lets callers write throw rethrow(ex).
        throw (T)thrown;
    }
}
