/*
 * Represents one ICE media stream and everything it carries. It builds itself from an SDP media
 * description or writes itself into one. It gathers UDP host candidates on random even ports and
 * asks STUN and TURN servers for reflexive and relayed candidates. It negotiates DTLS or
 * crypto-attribute encryption against a remote stream, then sends and receives RTP, RTCP and SCTP
 * through one component (SCTP or multiplexed RTP/RTCP) or two (RTP first, RTCP second). Stream
 * settings reach the components through updateComponentProps, and component events come back
 * through setComponentCallbacks to process methods that update receive statistics under their
 * locks before invoking the owner's callbacks. Those callbacks are invoked without null checks, so
 * they must be set before events arrive, and initializeEncryption(true) needs a DTLS certificate
 * set first.
 */
package fm.icelink;

import fm.Action3;
import fm.Action4;
import fm.Action5;
import fm.BooleanHolder;
import fm.CallbackState;
import fm.DoubleAction;
import fm.EmptyAction;
import fm.Holder;
import fm.ManagedThread;
import fm.SingleAction;
import fm.UdpSocket;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

import app.core.AppLog;
import app.core.ArrayUtil;
import app.core.ByteUtils;
import app.core.BytesUtil;
import app.core.CryptoSuites;
import app.core.DateUtils;
import app.core.DtlsSctpMedia;
import app.core.DtlsSetupValues;
import app.core.IntegerFormatter;
import app.core.ListAccess;
import app.core.MapUtil;
import app.core.RandomUtil;
import app.core.ParsedToken;
import app.core.PictureLossIndicationPacket;
import app.core.ReceiverReport;
import app.core.SdpBareAttribute;
import app.core.SdpMarkerAttribute;
import app.core.SdpOptionAttribute;
import app.core.SdpPlainAttribute;
import app.core.SdpPropertyAttribute;
import app.core.StateBase;
import app.core.StringUtils;
import app.core.SyncRandom;

class ICEMediaStream extends StateBase
{
    /**
     * Byte table read only by decodeString; with the (0, 0, 0) arguments used throughout this
     * class the reads start at index 4 and run to the last entry.
     */
    private static final byte[] encodedStringData = {
             (byte) 0x48, (byte) 0xB6, (byte) 0x3F, (byte) 0xD4,
             (byte) 0x0B, (byte) 0xED, (byte) 0x17, (byte) 0x35,
             (byte) 0xC4, (byte) 0x0D, (byte) 0xF5, (byte) 0x09,
             (byte) 0x3B, (byte) 0xDD, (byte) 0xE1, (byte) 0x04,
             (byte) 0x0B, (byte) 0xFD, (byte) 0x09
    };
    private static int decodeSeed  = 0xBF;

    /**
     * Appends without a duplicate check; the format then takes part in payload-type lookups for
     * incoming and outgoing RTP and is written as an rtpmap by toSDPMediaDescription.
     */
    public void addMediaFormat(ICEMediaFormat mediaFormat) {
        __mediaFormats.add(mediaFormat);
    }

    /**
     * Passed to setMaxQueuedPackets on every real UdpSocket that createSocket opens; virtual
     * sockets never receive it. The constructor sets it to -1.
     */
    int _maxQueuedPackets;

    /**
     * Lower bound of the host candidate port draw; gatherHostCandidates halves it with integer
     * division and doubles the drawn value, so only even ports are used. The constructor sets it
     * to -1.
     */
    int _portMin;

    /**
     * Upper bound of the host candidate port draw, halved the same way as _portMin; the
     * constructor sets it to -1.
     */
    int _portMax;

    /**
     * Maps each host candidate's adapter speed linearly onto 0 to 65535, faster adapters getting
     * higher values, then nudges values until no two candidates share one. The speeds are read
     * twice: once to find the minimum and maximum, once to assign. Because discoverCandidates
     * calls this before startHostCandidates, every candidate is added and raised with its final
     * preference.
     */
    private void assignLocalPreferencesToHostCandidates(ICEUdpHostCandidate[] hostCandidates) {
        long[] localSpeeds = new long[ArrayUtil.lengthOf(hostCandidates)];
        // -1 means no speed seen yet. An empty array leaves both bounds at -1, the spread at 0,
        // and the assignment loop below never runs.
        long minLocalSpeed = -1;
        long maxLocalSpeed = -1;
        
        for (int i = 0; i < ArrayUtil.lengthOf(hostCandidates); ++i) {
            long localSpeed = hostCandidates[i].getAdapterSpeed();
            localSpeeds[i] = localSpeed;
            
            if (minLocalSpeed == -1 || localSpeed < minLocalSpeed) {
                minLocalSpeed = localSpeed;
            }

            if (maxLocalSpeed == -1 || localSpeed > maxLocalSpeed) {
                maxLocalSpeed = localSpeed;
            }
        }

        long spread = maxLocalSpeed - minLocalSpeed;

        // Scale adapter speeds onto the 0-65535 preference range.
        double precedenceMultiplier = 0;
        if (spread > 0) {
            // Example: speeds 10, 20 and 20 give minimum 10, spread 10 and multiplier 6553.5, so
            // the slow adapter maps to 0 and both fast ones to 65535 before uniqueness is
            // enforced.
            precedenceMultiplier = (double)65535 / spread;
        }

        HashMap<String, Object> assignedLocalPrecedences = new HashMap<String, Object>();

        for (ICEUdpHostCandidate hostCandidate: hostCandidates) {
            long adjustedSpeed = hostCandidate.getAdapterSpeed() - minLocalSpeed;

            // Prefer faster adapters.
            int newPrecedence = 0;

            // A zero multiplier means every adapter reports the same speed or only one exists;
            // each candidate then starts at 65535 and the loop below moves later ones to 65534,
            // 65533 and so on.
            if (precedenceMultiplier == 0) {
                newPrecedence = 65535;
            }
            else {
                newPrecedence = (int)(adjustedSpeed * precedenceMultiplier);
            }

            // Step down (or up, once zero is reached) until the preference is unique.
            boolean flipPrecedence = true;
            // Continuing the example, the second speed-20 candidate finds 65535 taken and steps
            // down to 65534. A candidate that reaches 0 while 0 is taken turns upward and keeps
            // climbing for the rest of its own search, so the loop always ends on a free value.
            while (assignedLocalPrecedences.containsKey(IntegerFormatter.integerToString(newPrecedence))) {
                if (newPrecedence == 0) {
                    flipPrecedence = false;
                }
                newPrecedence = (flipPrecedence) ? newPrecedence - 1 : newPrecedence + 1;
            }
            hostCandidate.setLocalPreference(newPrecedence);
            // Keys are decimal strings of assigned preferences; the stored Object is only a
            // presence marker for containsKey above.
            MapUtil.ensureMap(assignedLocalPrecedences).put(IntegerFormatter.integerToString(newPrecedence), new Object());
        }
    }

    /**
     * Key under which each TURN request's ICEServerAllocateArgs is stored on the
     * ICESendRequestArgs, so the success and failure handlers can recover which host candidate and
     * server the response belongs to.
     */
    private String _serverAllocateArgsKey;

    /**
     * Key under which each STUN binding request's ICEServerBindArgs is stored on the
     * ICESendRequestArgs, read back and cleared by serverBindSuccess and serverBindFailure.
     */
    private String _serverBindArgsKey;

    /**
     * Closes the stream: an RTCP goodbye is sent first, then every component is closed, and
     * callbackState is invoked once the last component reports completion through closeComplete.
     */
    public void close(final String byeReason, final CallbackState callbackState) {
        final ICEMediaStream owner = this;

        // The goodbye goes out while the RTCP component is still open; sendBye logs and swallows
        // its own failures, so closing always proceeds to the components.
        sendBye(byeReason);

        // The countdown is set to the full component count before any close starts, so a component
        // that completes immediately still decrements from the right total.
        _closeRemaining = ArrayUtil.lengthOf(getComponents());
        for (ICEComponent component: getComponents()) {
            // Each completion action calls closeComplete with its result and wraps the caller's
            // callbackState; any exception thrown by closeComplete is dropped inside the action.
            component.close(byeReason, new CallbackState(
                new SingleAction<Object>() {
                    public void invoke(Object result) {
                        try
                        {
                            owner.closeComplete(result);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                },

                callbackState));
        }
    }

    /**
     * Decrements the shared countdown under _closeLock; only the call that brings it to zero or
     * below invokes the result, cast to CallbackState, and that invocation happens outside the
     * lock. A null result means nothing is invoked even on the last completion.
     */
    private void closeComplete(Object result) {
        boolean complete = false;

        synchronized (_closeLock) {
            _closeRemaining--;

            if (_closeRemaining <= 0) {
                complete = true;
            }
        }

        if (complete && result != null) {
            ((CallbackState)result).invoke();
        }
    }

    /**
     * Opens one socket for a candidate port and reports through the holders which kind was created
     * and whether the caller should draw another port. With virtual adapters configured a
     * VirtualUdpSocket is created and a real one never; otherwise a real UdpSocket is opened.
     */
    private void createSocket(
        boolean ipv6,
        String ipAddress,
        int port,
        Holder<UdpSocket> socket,
        Holder<VirtualUdpSocket> virtualSocket,
        BooleanHolder retry
        ) throws Exception {
        // Virtual adapters replace real sockets entirely: the adapter whose IP address equals
        // ipAddress, compared with null allowed on both sides, is used, and a missing match
        // throws.
        if (getVirtualAdapters() != null) {
            socket.setValue(null);

            VirtualAdapter adapter = null;
            for (VirtualAdapter candidateAdapter: getVirtualAdapters()) {
                String ip = candidateAdapter.getIPAddress();
                if (ip == null ? ipAddress == null : ip.equals(ipAddress)) {
                    adapter = candidateAdapter;
                    break;
                }
            }

            if (adapter == null) {
                throw new Exception("Could not find matching virtual adapter.");
            }

            // The virtual path never asks for a retry; an exception from the virtual bind
            // propagates to the caller instead.
            retry.setValue(false);

            virtualSocket.setValue(new VirtualUdpSocket(adapter));
            virtualSocket.getValue().bind(ipAddress, port);
        }
        else {
            virtualSocket.setValue(null);

            // The real socket is created in the family chosen by the caller from the local
            // address, and gets the stream's queue limit before binding.
            socket.setValue(new UdpSocket(ipv6));
            socket.getValue().setMaxQueuedPackets(_maxQueuedPackets);
            try {
                // bind receives the retry holder, which enters with the caller's value; whatever
                // it holds afterwards decides whether this port is given up.
                socket.getValue().bind(ipAddress, port, retry);
            }
            catch (Exception e) {
                // Any bind exception becomes a retry request rather than propagating, so a port
                // that cannot be bound makes gatherHostCandidates draw another.
                retry.setValue(true);
            }
            if (retry.getValue()) {
                // A socket that will be retried is closed here, so the caller never has to release
                // it; the holder still refers to the closed socket.
                socket.getValue().close();
            }
        }
    }

    /**
     * Gathers host candidates on every local address, assigns their preferences and starts them,
     * which adds them to components, raises them and begins server discovery. Failures on one
     * address are logged and the others still proceed.
     */
    public void discoverCandidates(
        ICELocalAddress[] localAddresses,
        String[] turnUsernames,
        String[] turnRealms,
        String[] turnPasswords
        ) throws Exception {
        // Stored on the stream because startHostCandidates reads them, both now and when a fresh
        // candidate is gathered after a TURN allocation mismatch.
        _turnUsernames = turnUsernames;
        _turnRealms = turnRealms;
        _turnPasswords = turnPasswords;

        ArrayList<ICEUdpHostCandidate> hostCandidateList = new ArrayList<ICEUdpHostCandidate>();
        for (ICELocalAddress localAddress: localAddresses)
        {
            try
            {
                // A failing address is logged and skipped; if every address fails, an empty
                // candidate array still passes through preference assignment and start, which then
                // do nothing.
                ListAccess.addAll(hostCandidateList, gatherHostCandidates(localAddress));
            }
            catch (Exception e)
            {
                AppLog.warn3(StringUtils.format("Could not gather host candidates from {0}.", localAddress.toString()), e);
            }
        }

        ICEUdpHostCandidate[] hostCandidates = hostCandidateList.toArray(new ICEUdpHostCandidate[0]);

        // Assign precedence preferences to host candidates:
        assignLocalPreferencesToHostCandidates(hostCandidates);

        // Preferences are already set at this point, so the candidates added and raised inside
        // carry their final values.
        startHostCandidates(hostCandidates);
    }

    /**
     * Per-server TURN usernames handed to every ICEServerAllocateArgs; null until
     * discoverCandidates runs.
     */
    private String[] _turnUsernames;

    /**
     * Per-server TURN realms, stored and passed on the same way as the usernames.
     */
    private String[] _turnRealms;

    /**
     * Per-server TURN passwords, stored and passed on the same way as the usernames.
     */
    private String[] _turnPasswords;

    /**
     * Handles a TURN allocate success for a host candidate: the server-reflexive and the relayed
     * candidate are each added to that candidate's component and raised only when no candidate
     * already there shares their redundancy key, so a reflexive address already learned through a
     * STUN bind is not added twice.
     */
    private void discoverCandidatesServerAllocateSuccess(ICEServerAllocateSuccessArgs args1)
        {
            ICEComponent component = fetchComponentById(args1.getHostCandidate().getComponentId());
            if (!isRedundant(args1.getServerReflexiveCandidate(), component))
            {
                component.addCandidate(args1.getServerReflexiveCandidate(), getRole());
                raiseLocalCandidate(args1.getServerReflexiveCandidate());
            }
            if (!isRedundant(args1.getRelayedCandidate(), component))
            {
                component.addCandidate(args1.getRelayedCandidate(), getRole());
                raiseLocalCandidate(args1.getRelayedCandidate());
            }
        }

    /**
     * Handles a STUN bind success: the server-reflexive candidate is added to the host candidate's
     * component and raised unless a candidate with the same redundancy key is already present.
     */
    private void discoverCandidatesServerBindSuccess(ICEServerBindSuccessArgs args1)
        {
            ICEComponent component = fetchComponentById(args1.getHostCandidate().getComponentId());
            if (!isRedundant(args1.getServerReflexiveCandidate(), component))
            {
                component.addCandidate(args1.getServerReflexiveCandidate(), getRole());
                raiseLocalCandidate(args1.getServerReflexiveCandidate());
            }
        }

    /**
     * Component ids are 1-based: id 1 is index 0 and id 2 is index 1. Asking for id 2 on a
     * single-component stream throws ArrayIndexOutOfBoundsException.
     */
    ICEComponent fetchComponentById(int id) {
        return getComponents()[id - 1];
    }

    /**
     * Builds a stream from one SDP media description plus the session's attributes. Attributes are
     * sorted by class into crypto, DTLS, ICE, setup, multiplexing, SCTP, ssrc and direction
     * values, the transport protocol chooses RTP or SCTP, and the collected values go to the
     * constructor and setters. Throws whatever the constructor throws, for instance for SCTP
     * without a fingerprint.
     */
    public static ICEMediaStream fromSDPMediaDescription(
        SDPMediaDescription mediaDescription,
        SDPMessage message,
        TransportAddress[] serverAddresses,
        int mediaStreamIndex
        ) throws Exception {
        // Extract rtpMaps.
        ArrayList<SDPRtpMapAttribute> rtpMaps = new ArrayList<SDPRtpMapAttribute>();

        // Extract crypto attributes.
        ArrayList<SDPCryptoAttribute> cryptoAttributes = new ArrayList<SDPCryptoAttribute>();

        // Extract DTLS attributes.
        SDPFingerprintAttribute fingerprintAttribute = null;

        // Extract ICE attributes.
        SDPIceUfragAttribute ufragAttribute = null;
        SDPIcePasswordAttribute passwordAttribute = null;

        // Extract setup attribute.
        SDPSetupAttribute setupAttribute = null;

        // Extract the RTP/RTCP multiplexing attribute.
        SdpBareAttribute bareAttribute = null;

        // Extract SCTP attributes.
        SDPSctpPortAttribute sctpPortAttribute = null;
        SDPSctpMaxMessageSizeAttribute sctpMaxMessageSizeAttribute = null;

        // Extract SSRC attributes.
        SDPSsrcAttribute ssrcAttribute = null;

        // By default, use send/receive for direction.
        Direction direction = Direction.SendReceive;

        // Detect globally defined attributes.
        for (SDPAttribute attribute: message.getSessionAttributes()) {
            if (attribute instanceof SDPCryptoAttribute) {
                cryptoAttributes.add((SDPCryptoAttribute)attribute);
            }
            else if (attribute instanceof SDPFingerprintAttribute) {
                fingerprintAttribute = (SDPFingerprintAttribute)attribute;
            }
            else if (attribute instanceof SDPIceUfragAttribute) {
                ufragAttribute = (SDPIceUfragAttribute)attribute;
            }
            else if (attribute instanceof SDPIcePasswordAttribute) {
                passwordAttribute = (SDPIcePasswordAttribute)attribute;
            }
            else if (attribute instanceof SDPSetupAttribute) {
                setupAttribute = (SDPSetupAttribute)attribute;
            }
            else if (attribute instanceof SdpOptionAttribute) {
                // Four attribute classes set the direction; toSDPMediaDescription writes the same
                // class for the same direction, so a stream's direction survives a write and a
                // parse.
                direction = Direction.SendReceive;
            }
            else if (attribute instanceof SdpPlainAttribute) {
                direction = Direction.SendOnly;
            }
            else if (attribute instanceof SdpMarkerAttribute) {
                direction = Direction.ReceiveOnly;
            }
            else if (attribute instanceof SdpPropertyAttribute) {
                direction = Direction.Inactive;
            }
        }

        // Detect media-defined attributes.
        for (SDPAttribute attribute: mediaDescription.getMediaAttributes()) {
            if (attribute instanceof SDPRtpMapAttribute) {
                rtpMaps.add((SDPRtpMapAttribute)attribute);
            }
            else if (attribute instanceof SDPCryptoAttribute) {
                cryptoAttributes.add((SDPCryptoAttribute)attribute);
            }
            else if (attribute instanceof SDPFingerprintAttribute) {
                fingerprintAttribute = (SDPFingerprintAttribute)attribute;
            }
            else if (attribute instanceof SDPIceUfragAttribute) {
                ufragAttribute = (SDPIceUfragAttribute)attribute;
            }
            else if (attribute instanceof SDPIcePasswordAttribute) {
                passwordAttribute = (SDPIcePasswordAttribute)attribute;
            }
            else if (attribute instanceof SDPSetupAttribute) {
                setupAttribute = (SDPSetupAttribute)attribute;
            }
            else if (attribute instanceof SdpBareAttribute) {
                // SdpBareAttribute is recognised only at media level; for RTP streams its presence
                // turns on RTP/RTCP multiplexing and with it a single component.
                bareAttribute = (SdpBareAttribute)attribute;
            }
            else if (attribute instanceof SdpOptionAttribute) {
                direction = Direction.SendReceive;
            }
            else if (attribute instanceof SdpPlainAttribute) {
                direction = Direction.SendOnly;
            }
            else if (attribute instanceof SdpMarkerAttribute) {
                direction = Direction.ReceiveOnly;
            }
            else if (attribute instanceof SdpPropertyAttribute) {
                direction = Direction.Inactive;
            }
            else if (attribute instanceof SDPSctpPortAttribute) {
                sctpPortAttribute = (SDPSctpPortAttribute)attribute;
            }
            else if (attribute instanceof SDPSctpMaxMessageSizeAttribute) {
                sctpMaxMessageSizeAttribute = (SDPSctpMaxMessageSizeAttribute)attribute;
            }
            else if (attribute instanceof SDPSsrcAttribute) {
                // Only an ssrc attribute named cname is kept, the last such one winning; its value
                // becomes the stream's cname.
                SDPSsrcAttribute candidateAttribute = (SDPSsrcAttribute)attribute;
                if ("cname".equals(candidateAttribute.getAttributeName())) {
                    ssrcAttribute = candidateAttribute;
                }
            }
        }

        // Detect stream protocol.
        StreamProtocol streamProtocol = StreamProtocol.Rtp;
        // Any transport protocol containing the text SCTP selects SCTP; every other protocol is
        // treated as RTP.
        if (StringUtils.indexOf2(mediaDescription.getMedia().getTransportProtocol(), "SCTP") >= 0) {
            streamProtocol = StreamProtocol.Sctp;
        }

        // Extract media formats.
        String sctpProtocol = "icelink";
        ICEMediaFormat[] mediaFormats;
        if (StreamProtocol.Sctp.equals(streamProtocol)) {
            // For SCTP the format field becomes the SCTP protocol string and no rtpmap formats are
            // built; RTP streams keep the default string "icelink".
            sctpProtocol = mediaDescription.getMedia().getFormatDescription();
            mediaFormats = new ICEMediaFormat[0];
        }
        else {
            // Formats follow the order of the media-level rtpmap attributes; session-level rtpmaps
            // are never collected.
            mediaFormats = new ICEMediaFormat[ListAccess.size(rtpMaps)];
            for (int i = 0; i < ListAccess.size(rtpMaps); ++i) {
                SDPRtpMapAttribute rtpMap = ListAccess.asList(rtpMaps).get(i);
                mediaFormats[i] = new ICEMediaFormat(
                    rtpMap.getPayloadType(),
                    rtpMap.getEncodingName(),
                    rtpMap.getClockRate(),
                    rtpMap.getEncodingParameters());
            }
        }

        ArrayList<EncryptionMode> encryptionModes = new ArrayList<EncryptionMode>();

        // If a fingerprint exists, offer DTLS.
        boolean offerDtls = false;
        if (fingerprintAttribute != null) {
            offerDtls = true;
        }

        // Detect whether or not a secure stream is requested.
        for (SDPCryptoAttribute cryptoAttribute: cryptoAttributes) {
            // Suites matching none of the four known names are dropped silently.
            if (Objects.equals(cryptoAttribute.getCryptoSuite(), CryptoSuites.defaultSuiteName())) {
                encryptionModes.add(EncryptionMode.Default);
            }
            else if (Objects.equals(cryptoAttribute.getCryptoSuite(), CryptoSuites.aes128WeakSuiteName())) {
                encryptionModes.add(EncryptionMode.Aes128Weak);
            }
            else if (Objects.equals(cryptoAttribute.getCryptoSuite(), CryptoSuites.nullStrongSuiteName())) {
                encryptionModes.add(EncryptionMode.NullStrong);
            }
            else if (Objects.equals(cryptoAttribute.getCryptoSuite(), CryptoSuites.nullWeakSuiteName())) {
                encryptionModes.add(EncryptionMode.NullWeak);
            }
        }

        // If no crypto suites found and DTLS is not being used, use null encryption.
        if (
            ListAccess.size(encryptionModes) == 0 &&
            !offerDtls) {
            // Example: no crypto and no fingerprint yields [Null]. A fingerprint with no crypto
            // leaves the list empty, and the constructor then adds Default, which keeps DTLS
            // offered.
            encryptionModes.add(EncryptionMode.Null);
        }

        EncryptionRole encryptionRole = EncryptionRole.Default;
        if (setupAttribute != null)
        {
            // Only the active and passive setup values map to roles; any other value, or no setup
            // attribute, leaves EncryptionRole.Default.
            if (Objects.equals(setupAttribute.getSetup(), DtlsSetupValues.getActive()))
            {
                encryptionRole = EncryptionRole.Active;
            }
            else if (Objects.equals(setupAttribute.getSetup(), DtlsSetupValues.getPassive()))
            {
                encryptionRole = EncryptionRole.Passive;
            }
        }

        RtpMode rtpMode = RtpMode.Extended;
        boolean multiplexRtpRtcp = false;
        // SCTP defaults used when the matching attributes are absent; RTP streams pass them to the
        // constructor unchanged.
        int sctpPort = 5000;
        long sctpMaxMessageSize = 65536;
        if (StreamProtocol.Sctp.equals(streamProtocol)) {
            if (sctpPortAttribute != null) {
                sctpPort = sctpPortAttribute.getPort();
            }
            if (sctpMaxMessageSizeAttribute != null) {
                sctpMaxMessageSize = sctpMaxMessageSizeAttribute.getMaxMessageSize();
            }
        }
        else {
            // RTP streams take multiplexing from the bare attribute and the RTP mode from the
            // transport protocol string.
            multiplexRtpRtcp = bareAttribute != null;
            rtpMode = SDPRtpAvpMedia.toRtpMode(mediaDescription.getMedia().getTransportProtocol());
        }

        // The SCTP channel count is always 65535 here. The constructor may still clear offerDtls
        // when a non-Default mode is present, or throw "SCTP streams require DTLS." for SCTP
        // without a fingerprint.
        ICEMediaStream mediaStream = new ICEMediaStream(
            serverAddresses,
            mediaFormats,
            mediaDescription.getMedia().getMediaType(),
            streamProtocol,
            rtpMode,
            direction,
            encryptionModes.toArray(new EncryptionMode[0]),
            encryptionRole,
            offerDtls,
            multiplexRtpRtcp,
            sctpProtocol,
            65535,
            sctpPort,
            sctpMaxMessageSize,
            mediaStreamIndex);
        // The parsed crypto list replaces the constructor's empty one, so this same list object
        // belongs to the stream from here on.
        mediaStream.setCryptoAttributes(cryptoAttributes);
        if (fingerprintAttribute != null) {
            // The description's fingerprint is stored as this stream's local fingerprint and
            // algorithm, so getFingerprintAttribute on the parsed stream returns it again.
            mediaStream.setFingerprintAttribute(fingerprintAttribute);
        }

        // Detect whether or not the stream is disabled.
        if (mediaDescription.getMedia().getTransportPort() == 0 ||
            (StreamProtocol.Sctp.equals(streamProtocol) && sctpPortAttribute == null)) {
            // Port 0 marks a disabled stream, and an SCTP stream without an sctp-port attribute is
            // treated the same way.
            mediaStream.setDisabled(true);
        }

        // Copy in media ids (cname, ufrag, etc.).
        if (ssrcAttribute != null) {
            // cname, ufrag and password are set only when present and stay null otherwise;
            // initialize copies exactly these three from a remote stream.
            mediaStream.setCname(ssrcAttribute.getAttributeValue());
        }
        if (ufragAttribute != null) {
            mediaStream.setUsername(ufragAttribute.getUfrag());
        }
        if (passwordAttribute != null) {
            mediaStream.setPassword(passwordAttribute.getPassword());
        }

        return mediaStream;
    }

    /**
     * Parses every media description in order; each stream's index is its position in the array,
     * starting at 0, and reaches its components through setIndex.
     */
    public static ICEMediaStream[] fromSDPMediaDescriptions(
        SDPMediaDescription[] mediaDescriptions,
        SDPMessage message,
        TransportAddress[] serverAddresses
        ) throws Exception {
        int mediaStreamIndex = 0;
        ArrayList<ICEMediaStream> mediaStreams = new ArrayList<ICEMediaStream>();
        for (SDPMediaDescription mediaDescription: mediaDescriptions) {
            mediaStreams.add(fromSDPMediaDescription(mediaDescription, message, serverAddresses, mediaStreamIndex));
            mediaStreamIndex++;
        }

        return mediaStreams.toArray(new ICEMediaStream[0]);
    }

    /**
     * Binds a socket pair (or a single socket for SCTP and multiplexed streams) on a random even
     * port of one local address and wraps each socket in a host candidate for the matching
     * component. Ports whose bind asks for a retry are recorded and skipped, and gathering gives
     * up with an exception once enough have been recorded.
     */
    private ICEUdpHostCandidate[] gatherHostCandidates(ICELocalAddress localAddress) throws Exception {
        ArrayList<ICEUdpHostCandidate> hostCandidates = new ArrayList<ICEUdpHostCandidate>();
        boolean retry = true;
        ArrayList<String> attemptedPorts = new ArrayList<String>();
        // The family follows the address itself, so the real socket is opened as IPv6 only for
        // IPv6 addresses.
        boolean ipv6 = (LocalNetwork.getAddressType(localAddress.getIPAddress()) == AddressType.IPv6);
        UdpSocket rtpSocket;
        VirtualUdpSocket rtpVirtualSocket;
        UdpSocket rtcpSocket;
        VirtualUdpSocket rtcpVirtualSocket;
        while (retry) {
            // Example: with _portMin 10000 and _portMax 10010 the range arguments are 5000 and
            // 5006, and doubling keeps every drawn port even, leaving the odd port above it for
            // RTCP.
            int port = SyncRandom.nextIntInRange(_portMin / 2, (_portMax / 2) + 1) * 2;

            // attemptedPorts holds decimal strings of even ports. A port is recorded when its RTP
            // or RTCP bind asks for a retry, and ports already recorded are skipped without a new bind.
            if (!attemptedPorts.contains(IntegerFormatter.integerToString(port))) {
                Holder<UdpSocket> outSocket = new Holder<UdpSocket>(null);
                Holder<VirtualUdpSocket> outVirtualSocket = new Holder<VirtualUdpSocket>(null);
                // The retry holder starts from the loop's current value, true on the first pass,
                // and createSocket leaves the outcome in it.
                BooleanHolder outRetry = new BooleanHolder(retry);

                createSocket(ipv6, localAddress.getIPAddress(), port, outSocket, outVirtualSocket, outRetry);

                rtpSocket = outSocket.getValue();
                rtpVirtualSocket = outVirtualSocket.getValue();

                retry = outRetry.getValue();

                if (retry) {
                    // A failed RTP bind records this even port; the loop then draws again.
                    attemptedPorts.add(IntegerFormatter.integerToString(port));
                }
                else {
                    StreamProtocol streamProtocol = getProtocol();
                    // Single-component streams need just one socket, so the RTP port carries
                    // everything and one candidate is produced.
                    if (getMultiplexRtpRtcp() ||
                        StreamProtocol.Sctp.equals(streamProtocol)) {
                        hostCandidates.add(new ICEUdpHostCandidate(
                            rtpSocket,
                            rtpVirtualSocket,
                            getComponents()[0].getId(),
                            getComponents()[0].getSdpMediaType(),
                            getComponents()[0].getMediaStreamIndex(),
                            localAddress.getAdapterSpeed(),
                            localAddress.getMask(),
                            getProtocol()));
                    }
                    else {
                        // Two-component streams bind RTCP on the odd port right above; fresh
                        // holders keep the RTP results above untouched.
                        port = port + 1;
                        outSocket = new Holder<UdpSocket>(null);
                        outVirtualSocket = new Holder<VirtualUdpSocket>(null);
                        outRetry = new BooleanHolder(retry);

                        createSocket(ipv6, localAddress.getIPAddress(), port, outSocket, outVirtualSocket, outRetry);

                        rtcpSocket = outSocket.getValue();
                        rtcpVirtualSocket = outVirtualSocket.getValue();

                        retry = outRetry.getValue();

                        if (retry) {
                            // If the odd port fails, the whole pair is abandoned: the even port is
                            // recorded and the already bound RTP socket is closed before a new
                            // pair is drawn.
                            attemptedPorts.add(IntegerFormatter.integerToString(port - 1));
                            if (rtpSocket != null) {
                                rtpSocket.close();
                            }
                            if (rtpVirtualSocket != null) {
                                rtpVirtualSocket.close();
                            }
                        }
                        else {
                            // Both candidates of a pair share adapter speed and mask; the RTP
                            // socket goes to the first component and the RTCP socket to the
                            // second.
                            hostCandidates.add(new ICEUdpHostCandidate(
                                rtpSocket,
                                rtpVirtualSocket,
                                getComponents()[0].getId(),
                                getComponents()[0].getSdpMediaType(),
                                getComponents()[0].getMediaStreamIndex(),
                                localAddress.getAdapterSpeed(),
                                localAddress.getMask(),
                                getProtocol()));
                            hostCandidates.add(new ICEUdpHostCandidate(
                                rtcpSocket,
                                rtcpVirtualSocket,
                                getComponents()[1].getId(),
                                getComponents()[1].getSdpMediaType(),
                                getComponents()[1].getMediaStreamIndex(),
                                localAddress.getAdapterSpeed(),
                                localAddress.getMask(),
                                getProtocol()));
                        }
                    }
                }
            }

            // Gives up once every even port that can be drawn above has been recorded.
            if (ListAccess.size(attemptedPorts) >= ((_portMax / 2) + 1) - (_portMin / 2)) {
                // Example: with the range 5000 to 5006 above, six recorded ports end gathering
                // here. With the constructor's -1 defaults both halves are 0 in integer division,
                // and a single recorded port is enough.
                throw new Exception("All ports are in use.");
            }
        }

        // The loop exits after the first successful pass, so the result holds one candidate for
        // single-component streams and an RTP and RTCP pair otherwise.
        return hostCandidates.toArray(new ICEUdpHostCandidate[0]);
    }

    /**
     * Set by setCompleted; once true, new and retried STUN bind and TURN allocate requests are no
     * longer sent and pending failures are ignored.
     */
    private boolean _completed;

    /**
     * One component for SCTP or multiplexed RTP/RTCP, two otherwise; fixed by the constructor and
     * used as a 1-based array by fetchComponentById.
     */
    private ICEComponent[] _components;

    /**
     * Offered encryption modes; the constructor guarantees at least one, DTLS completion may
     * append more, and removeEncryptionMode takes entries out.
     */
    private ArrayList<EncryptionMode> __encryptionModes = new ArrayList<EncryptionMode>();

    /**
     * Crypto attributes offered or received; filled by initializeEncryption(boolean) or replaced
     * by the parsed list in fromSDPMediaDescription.
     */
    private ArrayList<SDPCryptoAttribute> __cryptoAttributes = new ArrayList<SDPCryptoAttribute>();

    /**
     * DTLS role; set from the setup attribute or constructor argument and replaced by
     * updateEncryption once the ICE role is known.
     */
    private EncryptionRole _encryptionRole;
    /**
     * Media formats in offer order; looked up by payload type for every incoming and outgoing RTP
     * packet.
     */
    private ArrayList<ICEMediaFormat> __mediaFormats = new ArrayList<ICEMediaFormat>();

    /**
     * Set once by the constructor and read by toSDPMediaDescription to choose the transport
     * protocol string.
     */
    private RtpMode _rtpMode;

    String getCname() {
        return __cname;
    }

    public boolean getCompleted() {
        return _completed;
    }

    ICEComponent[] getComponents() {
        return _components;
    }

    /**
     * Returns a fresh array, so a caller may change the underlying list while iterating the
     * result, as removeEncryptionMode does.
     */
    public SDPCryptoAttribute[] getCryptoAttributes() {
        return __cryptoAttributes.toArray(new SDPCryptoAttribute[0]);
    }

    Direction getDirection() {
        return _direction;
    }

    private Direction _direction;

    public boolean getDisabled() {
        return _disabled;
    }

    boolean getDisableKeepAliveThread() {
        return __disableKeepAliveThread;
    }

    Certificate getDtlsCertificate() {
        return _dtlsCertificate;
    }

    String getDtlsLocalFingerprint() {
        return __dtlsLocalFingerprint;
    }

    String getDtlsLocalFingerprintAlgorithm() {
        return __dtlsLocalFingerprintAlgorithm;
    }

    String getDtlsRemoteFingerprint() {
        return __dtlsRemoteFingerprint;
    }

    String getDtlsRemoteFingerprintAlgorithm() {
        return __dtlsRemoteFingerprintAlgorithm;
    }

    /**
     * Returns a fresh array copy of the offered modes; changes to it do not reach the stream.
     */
    public EncryptionMode[] getEncryptionModes() {
        return __encryptionModes.toArray(new EncryptionMode[0]);
    }

    public EncryptionRole getEncryptionRole() {
        return _encryptionRole;
    }

    /**
     * Returns null until both the local fingerprint and its algorithm are set, so
     * toSDPMediaDescription writes DTLS attributes only after initializeEncryption(true) or a
     * parsed fingerprint.
     */
    public SDPFingerprintAttribute getFingerprintAttribute() throws ClassNotFoundException {
        if (getDtlsLocalFingerprintAlgorithm() == null || getDtlsLocalFingerprint() == null) {
            return null;
        }
        return new SDPFingerprintAttribute(getDtlsLocalFingerprintAlgorithm(), getDtlsLocalFingerprint());
    }

    int getIndex() {
        return __index;
    }

    /**
     * Linear search comparing payload type bytes; the first match wins, and null means the payload
     * type is not offered on this stream.
     */
    private ICEMediaFormat getMediaFormatFromPayloadType(byte payloadType) {
        for (ICEMediaFormat mediaFormat: getMediaFormats()) {
            if (mediaFormat.getRtpPayloadType() == payloadType) {
                return mediaFormat;
            }
        }

        return null;
    }

    /**
     * Returns a fresh array copy, so callers cannot change the stream's format list through it.
     */
    public ICEMediaFormat[] getMediaFormats() {
        return __mediaFormats.toArray(new ICEMediaFormat[0]);
    }

    boolean getMultiplexRtpRtcp() {
        return _multiplexRtpRtcp;
    }

    public boolean getOfferDtls() {
        return _offerDtls;
    }

    EmptyAction getOnDeadStream() {
        return _onDeadStream;
    }

    EmptyAction getOnDTLSFinished() {
        return _onDTLSFinished;
    }

    SingleAction<ICECandidate> getOnLocalCandidate() {
        return _onLocalCandidate;
    }

    SingleAction<String> getOnPeerClose() {
        return _onPeerClose;
    }

    EmptyAction getOnRelayFailure() {
        return _onRelayFailure;
    }

    Action4<RTCPPacket[], ICECandidate, TransportAddress, ICEMediaStream> getOnRTCPPackets() {
        return _onRTCPPackets;
    }

    Action5<RTPPacket, ICECandidate, TransportAddress, ICEMediaFormat, ICEMediaStream> getOnRTPPacket() {
        return _onRTPPacket;
    }

    EmptyAction getOnSCTPFinished() {
        return _onSCTPFinished;
    }

    Action3<SCTPMessage, Integer, ICEMediaStream> getOnSCTPMessage() {
        return _onSCTPMessage;
    }

    Action3<STUNMessage, ICECandidate, TransportAddress> getOnSTUNMessage() {
        return _onSTUNMessage;
    }

    String getPassword() {
        return __password;
    }

    String getPeerCname() {
        return __peerCname;
    }

    String getPeerPassword() {
        return __peerPassword;
    }

    String getPeerUsername() {
        return __peerUsername;
    }

    StreamProtocol getProtocol() {
        return __protocol;
    }
    
    /**
     * Extends a 16-bit RTP sequence number into a packet index with a rollover counter, deciding
     * whether the number belongs to the current, previous or next cycle by comparing it to the
     * highest number seen.
     */
    private long getReceivedPacketIndex(int sequenceNumber) {
        long index = 0;

        // The first packet sets the reference: its sequence number becomes both the index and the
        // highest value, with the rollover counter left at 0.
        if (_receivedHighestSequenceNumber == -1) {
            index = sequenceNumber;
            _receivedHighestSequenceNumber = sequenceNumber;
        }
        else {
            long roc = 0;
            // Low half: a number more than 32768 above the highest belongs to the previous cycle,
            // so it uses the counter minus one and does not move the highest value. Example:
            // highest 10 and sequence 65530 take that path.
            if (_receivedHighestSequenceNumber < 32768) {
                if (sequenceNumber - _receivedHighestSequenceNumber > 32768) {
                    roc = (_receivedROC - 1) % 4294967296L;
                }
                else {
                    roc = _receivedROC;
                    _receivedHighestSequenceNumber = RandomUtil.max(_receivedHighestSequenceNumber, sequenceNumber);
                }
            }
            else {
                // High half: a number more than 32768 below the highest means the sequence
                // wrapped. Example: highest 65530 and sequence 5 with counter 0 give roc 1 and
                // index 5 + 65536 = 65541.
                if ((_receivedHighestSequenceNumber - 32768) > sequenceNumber) {
                    roc = (_receivedROC + 1) % 4294967296L;

                    // The sequence number wrapped; advance the rollover counter.
                    _receivedHighestSequenceNumber = sequenceNumber;
                    _receivedROC = roc;
                }
                else {
                    roc = _receivedROC;
                    _receivedHighestSequenceNumber = RandomUtil.max(_receivedHighestSequenceNumber, sequenceNumber);
                }
            }

            // Indices keep growing across wraps, which lets getReportBlock compute expected packet
            // counts as a simple span.
            index = (sequenceNumber + (roc * 65536));
        }

        return index;
    }

    /**
     * Builds the report that starts every compound RTCP packet: a receiver report for receive-only
     * streams and a sender report for every other direction, including Inactive, with one report
     * block attached once RTP has been received.
     */
    private RTCPReportPacket getReport() {
        Direction direction = getDirection();
        RTCPReportPacket report = null;

        if (Direction.ReceiveOnly.equals(direction)) {
            AppLog.debug3("Generating RTCP receiver report.");
            report = new ReceiverReport(getSynchronizationSource());
        }
        else {
            AppLog.debug3("Generating RTCP sender report.");

            long packetCount;
            long octetCount;
            // Both counts are read under _sentCountsLock, the lock sendRTP updates them under, so
            // they come from the same moment.
            synchronized(_sentCountsLock) {
                packetCount = _sentPacketCount;
                octetCount = _sentOctetCount;
            }

            long rtpTimestamp = 0;
            Date now = DateUtils.now();
            // Before anything is sent the RTP timestamp stays 0. Otherwise it is extrapolated from
            // the first sent packet: at 90000 Hz the rate is 0.009 cycles per tick, so 20,000,000
            // ticks later the value is the first timestamp plus 180000.
            if (packetCount != 0) {
                rtpTimestamp = _firstSendRTPTimestamp + (long)((DateUtils.toTicks(now) - _firstSendTicks) * _sendRTPCyclesPerTick);
            }
            report = new RTCPSrPacket(
                getSynchronizationSource(),
                NetworkTimeProtocol.dateTimeToNTP(now),
                rtpTimestamp,
                packetCount,
                octetCount);
        }

        // getReportBlock returns null until an RTP packet has been accepted, and the report then
        // goes out without blocks.
        RTCPReportBlock reportBlock = getReportBlock();
        if (reportBlock != null) {
            report.setReportBlocks(new RTCPReportBlock[] {reportBlock});
        }

        return report;
    }

    /**
     * Computes the reception statistics for the remote source: cumulative and period loss, highest
     * index, jitter, and the last sender report's timestamp with the delay since it arrived. Each
     * call moves the period baselines forward.
     */
    private RTCPReportBlock getReportBlock() {
        RTCPReportBlock reportBlock = null;

        if (_maxReceivedPacketIndex != -1) {
            long minReceivedPacketIndex;
            long maxReceivedPacketIndex;
            long receivedPacketCount;
            long periodExpectedPacketCount;
            long periodReceivedPacketCount;
            long receiveJitter;
            long lastSenderReportNTP;
            long lastSenderReportTicks;

            // The two locks are taken one after the other and never nested, so the sender report
            // values and the RTP receive values may come from slightly different moments.
            synchronized (_receiveRTCPLock) {
                lastSenderReportNTP = _lastSenderReportNTPTimestamp;
                lastSenderReportTicks = _lastSenderReportTicks;
            }

            // Reading also advances the period baselines, so the next call covers only packets
            // since this one.
            synchronized (_receiveRTPLock) {
                minReceivedPacketIndex = _minReceivedPacketIndex;
                maxReceivedPacketIndex = _maxReceivedPacketIndex;
                long totalExpectedPacketCount = (maxReceivedPacketIndex - minReceivedPacketIndex) + 1;
                receivedPacketCount = _receivedPacketCount;
                periodExpectedPacketCount = totalExpectedPacketCount - _lastExpectedPacketCount;
                _lastExpectedPacketCount = totalExpectedPacketCount;
                periodReceivedPacketCount = receivedPacketCount - _lastReceivedPacketCount;
                _lastReceivedPacketCount = receivedPacketCount;
                receiveJitter = (long)_receiveJitter;
            }

            // Example: indices 100 through 199 mean 100 expected; with 95 received, 5 are counted
            // lost.
            int totalLost = (int)(((maxReceivedPacketIndex - minReceivedPacketIndex) + 1) - receivedPacketCount);

            // The fraction lost is the number of packets lost in this period divided by the
            // number of packets expected, as an 8-bit fixed point number.
            int periodLost = (int)(periodExpectedPacketCount - periodReceivedPacketCount);
            short fractionLost = 0;
            // Example: a period expecting 50 and receiving 47 gives periodLost 3 and fractionLost
            // (3 << 8) / 50 = 15. A period with more packets received than expected leaves 0.
            if (periodExpectedPacketCount != 0 && periodLost > 0) {
                fractionLost = (short)((periodLost << 8) / periodExpectedPacketCount);
            }
            // The last sender report's NTP timestamp is turned into bytes and read back as an int
            // from byte offset 2; it stays derived from 0 until a sender report arrives.
            int lastSenderReportRaw = ByteUtils.nativeBytesToInt(ByteUtils.longToNativeBytes(lastSenderReportNTP), 2);
            long delaySinceLastSenderReport = 0;
            if (lastSenderReportTicks > 0) {
                Date now = DateUtils.now();
                // 0.0065536 is 65536 / 10,000,000, turning ticks into units of 1/65536: 5,000,000
                // ticks give 32768. Without a received sender report the delay stays 0.
                long delaySinceLastSenderReportTicks = (long)((DateUtils.toTicks(now) - lastSenderReportTicks) * 0.0065536);
                delaySinceLastSenderReport = delaySinceLastSenderReportTicks;
            }
            reportBlock = new RTCPReportBlock(
                _remoteSynchronizationSource,
                fractionLost,
                totalLost,
                maxReceivedPacketIndex,
                receiveJitter,
                lastSenderReportRaw,
                delaySinceLastSenderReport);
        }

        return reportBlock;
    }

    /**
     * -1 until the first accepted RTP packet sets it, after which it never changes; used as the
     * report block source and as the default PLI media source.
     */
    private long _remoteSynchronizationSource;

    /**
     * Smallest extended index accepted, -1 until the first packet; with the maximum it gives the
     * expected packet count.
     */
    private long _minReceivedPacketIndex;

    /**
     * Largest extended index accepted; -1 until the first packet, and getReportBlock returns null
     * while it is -1.
     */
    private long _maxReceivedPacketIndex;

    /**
     * Total accepted RTP packets, increased under _receiveRTPLock.
     */
    private long _receivedPacketCount;

    /**
     * Received total at the previous report block, subtracted to get the per-period count.
     */
    private long _lastReceivedPacketCount;

    /**
     * Expected total at the previous report block, subtracted to get the per-period expectation.
     */
    private long _lastExpectedPacketCount;

    /**
     * Transit of the previous packet in RTP timestamp units, compared with the next packet's
     * transit for jitter.
     */
    private long _lastReceiveTransit;

    /**
     * Running interarrival jitter in RTP timestamp units, moved one sixteenth of the way toward
     * each new transit difference.
     */
    private double _receiveJitter;

    /**
     * NTP timestamp of the most recent sender report, written under _receiveRTCPLock by
     * processRTCPPackets.
     */
    private long _lastSenderReportNTPTimestamp;

    /**
     * Local ticks when that sender report arrived; 0 means none has arrived and the reported delay
     * stays 0.
     */
    private long _lastSenderReportTicks;

    /**
     * Earliest RTP timestamp seen, the base of the transit calculation.
     */
    private long _minReceivedRTPTimestamp;

    /**
     * Earliest local arrival ticks, paired with _minReceivedRTPTimestamp as the transit reference.
     */
    private long _minReceivedTicks;

    /**
     * Receive clock rate divided by 10,000,000, taken from the first accepted packet's format.
     */
    private double _receiveRTPCyclesPerTick;

    /**
     * Guards every RTP receive statistic written by processRTPPacket and read by getReportBlock.
     */
    private Object _receiveRTPLock;

    /**
     * Guards the last sender report timestamp and arrival ticks.
     */
    private Object _receiveRTCPLock;

    /**
     * Highest sequence number seen in the current cycle, -1 before the first packet.
     */
    private long _receivedHighestSequenceNumber;

    /**
     * Rollover counter applied to sequence numbers of the current cycle.
     */
    private long _receivedROC;

    ICEAgentRole getRole() {
        return __role;
    }

    /**
     * RTCP uses the second component when there are two; multiplexed and SCTP streams send it on
     * the single component.
     */
    private ICEComponent getRtcpComponent() {
        return (ArrayUtil.lengthOf(getComponents()) == 1) ?
            getComponents()[0] :
            getComponents()[1];
    }

    /**
     * RTP always uses the first component.
     */
    private ICEComponent getRtpComponent() {
        return getComponents()[0];
    }

    RtpMode getRtpMode() {
        return _rtpMode;
    }

    int getSctpChannelCount() {
        return __sctpChannelCount;
    }

    /**
     * SCTP streams have a single component, so SCTP traffic always uses the first.
     */
    private ICEComponent getSctpComponent() {
        return getComponents()[0];
    }

    long getSctpMaxMessageSize() {
        return __sctpMaxMessageSize;
    }

    int getSctpPort() {
        return __sctpPort;
    }

    String getSctpProtocol() {
        return __sctpProtocol;
    }

    /**
     * Builds a one-chunk SDES packet carrying this stream's SSRC and a single item of type
     * _cnameType (1) holding the cname, which is null if no cname was ever set.
     */
    private RTCPSdesPacket getSdes() {
        RTCPSdesPacket sdes = new RTCPSdesPacket();
        RTCPSourceDescriptionChunk sourceDescriptionChunk = new RTCPSourceDescriptionChunk();
        sourceDescriptionChunk.setSynchronizationSource(getSynchronizationSource());
        RTCPSourceDescriptionItem sourceDescriptionItem = new RTCPSourceDescriptionItem();
        sourceDescriptionItem.setType(_cnameType);
        sourceDescriptionItem.setText(getCname());
        sourceDescriptionChunk.setSourceDescriptionItems(
            new RTCPSourceDescriptionItem[] {sourceDescriptionItem});
        sdes.setSourceDescriptionChunks(
            new RTCPSourceDescriptionChunk[] {sourceDescriptionChunk});

        return sdes;
    }

    String getSdpMediaType() {
        return __sdpMediaType;
    }

    TransportAddress[] getServerAddresses() {
        return _serverAddresses;
    }

    boolean getSuppressPrivateCandidates() {
        return __suppressPrivateCandidates;
    }

    boolean getSuppressPublicCandidates() {
        return __suppressPublicCandidates;
    }

    boolean getSuppressRelayCandidates() {
        return __suppressRelayCandidates;
    }

    long getSynchronizationSource() {
        return _synchronizationSource;
    }
    
    long getTieBreaker() {
        return __tieBreaker;
    }

    boolean getUseDtls() {
        return __useDtls;
    }
    
    String getUsername() {
        return __username;
    }

    VirtualAdapter[] getVirtualAdapters() {
        return _virtualAdapters;
    }

    /**
     * Validates the required arguments, sets up every statistic and lock, draws a random SSRC and
     * first sequence number, reconciles DTLS with the offered modes, and creates one or two
     * components. Throws on null server addresses, formats or media type, and for SCTP without
     * DTLS.
     */
    public ICEMediaStream(
        TransportAddress[] serverAddresses,
        ICEMediaFormat[] mediaFormats,
        String mediaType,
        StreamProtocol streamProtocol,
        RtpMode rtpMode,
        Direction direction,
        EncryptionMode[] encryptionModes,
        EncryptionRole encryptionRole,
        boolean offerDtls,
        boolean multiplexRtpRtcp,
        String sctpProtocol,
        int sctpChannelCount,
        int sctpPort,
        long sctpMaxMessageSize,
        int mediaStreamIndex
        ) throws Exception {
        _maxQueuedPackets = -1;
        _portMin = -1;
        _portMax = -1;
        // Fixed keys for the dynamic values stored on STUN and TURN requests.
        _serverAllocateArgsKey = "fm.icelink.icemediastream.serverallocateargs";
        _serverBindArgsKey = "fm.icelink.icemediastream.serverbindArgs";
        __encryptionModes = new ArrayList<EncryptionMode>();
        __cryptoAttributes = new ArrayList<SDPCryptoAttribute>();
        __mediaFormats = new ArrayList<ICEMediaFormat>();
        // The first outgoing sequence number is random: nextIntBelow(64512) plus 512.
        _sendSequenceNumber = SyncRandom.nextIntBelow(64512) + 512;
        _sentPacketCount = 0;
        _sentOctetCount = 0;
        _sentCountsLock = new Object();
        _firstSendRTPTimestamp = -1;
        _firstSendTicks = -1;
        _sendRTPCyclesPerTick = -1;
        _lastReportSent = -1;
        _lastReportLock = new Object();
        // Reports go out at most once per 10,000,000 ticks; sendReportIfNeeded compares against
        // this.
        _reportIntervalInTicks = 10000000;
        _cnameType = 1;
        // -1 marks receive values not yet set by a first packet.
        _remoteSynchronizationSource = -1;
        _minReceivedPacketIndex = -1;
        _maxReceivedPacketIndex = -1;
        _receivedPacketCount = 0;
        _lastReceivedPacketCount = 0;
        _lastExpectedPacketCount = 0;
        _lastReceiveTransit = 0;
        _receiveJitter = 0;
        _lastSenderReportNTPTimestamp = 0;
        _lastSenderReportTicks = 0;
        _minReceivedRTPTimestamp = -1;
        _minReceivedTicks = -1;
        _receiveRTPCyclesPerTick = -1;
        _receiveRTPLock = new Object();
        _receiveRTCPLock = new Object();
        _receivedHighestSequenceNumber = -1;
        _receivedROC = 0;
        _closeRemaining = 0;
        _closeLock = new Object();

        // Checked before any setter runs, so a failure leaves no partly initialised components.
        if (serverAddresses == null) {
            throw new Exception("serverAddresses cannot be null.");
        }
        if (mediaFormats == null) {
            throw new Exception("mediaFormats cannot be null.");
        }
        if (mediaType == null) {
            throw new Exception("sdpMediaType cannot be null.");
        }

        // Example: modes [Default] keep DTLS on, [Default, NullWeak] turn it off, and an empty
        // array leaves it on because the loop does not run.
        if (offerDtls) {   
            for (EncryptionMode encryptionMode: encryptionModes) {
                if (!EncryptionMode.Default.equals(encryptionMode)) {
                    // Only the default encryption mode can be coupled with DTLS.
                    offerDtls = false;
                }
            }
        }

        byte[] syncSourceBytes = new byte[4];
        SyncRandom.nextBytes(syncSourceBytes);
        // Four random bytes become the SSRC through ByteUtils.nativeBytesToLongFromInt.
        setSynchronizationSource(ByteUtils.nativeBytesToLongFromInt(syncSourceBytes, 0));
        // These setters call updateComponentProps, but no components exist yet and
        // updateComponentProps(null) returns at once; the call at the end pushes every value to
        // the new components.
        setServerAddresses(serverAddresses);
        setSdpMediaType(mediaType);
        setIndex(mediaStreamIndex);
        setRtpMode(rtpMode);
        setDirection(direction);
        setProtocol(streamProtocol);

        // Checked after the mode loop, so an SCTP stream offered together with a non-Default mode
        // also fails here.
        if (StreamProtocol.Sctp.equals(streamProtocol) && !offerDtls) {
            throw new Exception("SCTP streams require DTLS.");
        }

        ListAccess.addAll(__encryptionModes, encryptionModes);
        ListAccess.addAll(__mediaFormats, mediaFormats);
        setEncryptionRole(encryptionRole);
        setOfferDtls(offerDtls);
        setMultiplexRtpRtcp(multiplexRtpRtcp);
        setSctpProtocol(sctpProtocol);
        setSctpChannelCount(sctpChannelCount);
        setSctpPort(sctpPort);
        setSctpMaxMessageSize(sctpMaxMessageSize);

        // An empty mode list becomes [Default], so every stream offers at least one mode.
        if (ListAccess.size(__encryptionModes) == 0) {
            __encryptionModes.add(EncryptionMode.Default);
        }

        // SCTP and multiplexed streams get one component (id 1); plain RTP gets RTP on 1 and RTCP
        // on 2.
        if (StreamProtocol.Sctp.equals(getProtocol()) ||
            getMultiplexRtpRtcp()) {
            setComponents(new ICEComponent[] {new ICEComponent(1)});
        }
        else {
            setComponents(new ICEComponent[] {new ICEComponent(1), new ICEComponent(2)});
        }

        updateComponentProps();
    }

    /**
     * Copies the remote ufrag, password and cname as peer values, only when non-null so earlier
     * values survive, then negotiates encryption against the remote stream; throws if the two
     * sides have no compatible encryption.
     */
    public void initialize(ICEMediaStream remoteStream) throws Exception {
        if (remoteStream.getCname() != null) {
            setPeerCname(remoteStream.getCname());
        }
        if (remoteStream.getUsername() != null) {
            setPeerUsername(remoteStream.getUsername());
        }
        if (remoteStream.getPassword() != null) {
            setPeerPassword(remoteStream.getPassword());
        }

        initializeEncryption(remoteStream);
    }

    /**
     * Prepares this stream's own encryption offer: with DTLS each component is set up with the
     * role and modes and the local fingerprint is computed, and for every Default, Aes128Weak,
     * NullStrong or NullWeak mode a crypto attribute with fresh key and salt is added. Null mode
     * gets no attribute.
     */
    public void initializeEncryption(boolean dtls) {
        setUseDtls(dtls);

        if (getUseDtls()) {
            // Each component gets its own clone of the DTLS certificate; setDtlsCertificate must
            // have been called, since a null certificate fails here.
            for (ICEComponent component: getComponents()) {
                component.initializeDtls(
                    getEncryptionRole(),
                    getRole(),
                    getEncryptionModes(),
                    getDtlsCertificate().clone());
            }

            // The local fingerprint is the SHA-256 fingerprint of the certificate's X.509 form,
            // which makes getFingerprintAttribute non-null.
            setDtlsLocalFingerprintAlgorithm("sha-256");
            setDtlsLocalFingerprint(getDtlsCertificate().toX509().getSha256FingerprintString());
        }

        ArrayList<SDPCryptoAttribute> cryptoAttributes = new ArrayList<SDPCryptoAttribute>();

        for (EncryptionMode encryptionMode: getEncryptionModes()) {
            if (encryptionMode == EncryptionMode.Default ||
                encryptionMode == EncryptionMode.Aes128Weak ||
                encryptionMode == EncryptionMode.NullStrong ||
                encryptionMode == EncryptionMode.NullWeak) {
                // Key bytes come from the hex of a freshly generated token with hyphens removed;
                // the salt is the first 14 bytes of another such token.
                byte[] key = ByteUtils.fromHex(ParsedToken.generate().toString().replace("-", ""));
                byte[] salt = ByteUtils.copyRange(ByteUtils.fromHex(ParsedToken.generate().toString().replace("-", "")), 0, 14);

                String suiteName = CryptoSuites.suiteNameFor(encryptionMode);
                // Each attribute is built with 1 as its first argument and the suite name that
                // CryptoSuites gives for the mode.
                cryptoAttributes.add(new SDPCryptoAttribute(1, suiteName).setKeySalt(key, salt));
            }
        }

        // Appended to any attributes already present rather than replacing them.
        ListAccess.addAll(__cryptoAttributes, cryptoAttributes.toArray(new SDPCryptoAttribute[0]));
    }

    /**
     * Chooses how components encrypt after both offers are known: Null encryption when neither
     * side is secure, nothing when both offer DTLS, the first common known crypto suite when both
     * are secure without DTLS on both, and an exception when only one side is secure or no suite
     * matches.
     */
    private void initializeEncryption(ICEMediaStream remoteStream) throws Exception {
        // A side counts as secure if it has any crypto attribute or offers DTLS.
        boolean localSecure = ArrayUtil.lengthOf(getCryptoAttributes()) > 0 || getOfferDtls();
        boolean remoteSecure = ArrayUtil.lengthOf(remoteStream.getCryptoAttributes()) > 0 || remoteStream.getOfferDtls();

        if (!localSecure && !remoteSecure) {
            // One Null encryptor, built without keys, is shared by all components.
            Encryptor encryptor = new Encryptor(
                getProtocol(),
                EncryptionMode.Null,
                null,
                null,
                null,
                null);
            for (ICEComponent component: getComponents()) {
                component.setEncryptor(encryptor);
            }
        }
        else if (localSecure && remoteSecure) {
            // Ignore encryption mode requests since we must be using
            // either DTLS or one of the crypto suites to get here.
            if (getOfferDtls() && remoteStream.getOfferDtls()) {
                // Nothing to do; DTLS negotiates the encryption.
            }
            else {
                // Suites are matched in local order, then remote order, and the first common known
                // suite wins. Example: local Default then Aes128Weak attributes against a remote
                // Aes128Weak attribute settle on Aes128Weak.
                for (SDPCryptoAttribute localAttribute: getCryptoAttributes()) {
                    for (SDPCryptoAttribute remoteAttribute: remoteStream.getCryptoAttributes()) {
                        // Can only match on the same crypto suite.
                        if (Objects.equals(localAttribute.getCryptoSuite(), remoteAttribute.getCryptoSuite())) {
                            if (Objects.equals(localAttribute.getCryptoSuite(), CryptoSuites.defaultSuiteName()) ||
                                Objects.equals(localAttribute.getCryptoSuite(), CryptoSuites.aes128WeakSuiteName()) ||
                                Objects.equals(localAttribute.getCryptoSuite(), CryptoSuites.nullStrongSuiteName()) ||
                                Objects.equals(localAttribute.getCryptoSuite(), CryptoSuites.nullWeakSuiteName())) {
                                // The encryptor receives the local key and salt first and the
                                // remote key and salt second; the same instance is set on every
                                // component.
                                Encryptor encryptor = new Encryptor(
                                    getProtocol(),
                                    CryptoSuites.encryptionModeFor(localAttribute.getCryptoSuite()),
                                    localAttribute.getKey(),
                                    localAttribute.getSalt(),
                                    remoteAttribute.getKey(),
                                    remoteAttribute.getSalt());
                                for (ICEComponent component: getComponents()) {
                                    component.setEncryptor(encryptor);
                                }

                                // Returning here skips the exception below once a suite is agreed.
                                return;
                            }
                            else {
                                // The log argument array is created through reflection from a
                                // class name that decodeString returns, then cast to String[]; the
                                // other log calls in this class build their arrays the same way.
                                String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
                                logArgs[0] = localAttribute.getCryptoSuite();
                                AppLog.warnFormat2("A common encryption standard was detected but not recognized: {0}", logArgs);
                            }
                        }
                    }
                }

                // Reached when no pair shares a suite, or every shared suite is unrecognised.
                throw new Exception("A common encryption standard could not be negotiated.");
            }
        }
        else if (localSecure && !remoteSecure) {
            // A local offer with security cannot fall back to an insecure remote stream.
            throw new Exception("Remote stream is not secure.");
        }
        else if (!localSecure && remoteSecure) {
            // A remote DTLS offer cannot be met by a stream with no security at all.
            if (remoteStream.getOfferDtls()) {
                throw new Exception("Remote stream requires a secure connection using DTLS.");
            }

            ArrayList<String> attributeNames = new ArrayList<String>();
            for (SDPCryptoAttribute cryptoAttribute: remoteStream.getCryptoAttributes()) {
                attributeNames.add(cryptoAttribute.getCryptoSuite());
            }

            // The remote suite names are joined with commas, so the error lists what the remote
            // side accepts.
            throw new Exception(StringUtils.format(
                "Remote stream requires a secure connection using one of the following crypto suites: {0}",
                StringUtils.join(", ", attributeNames.toArray((String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 0)))));
        }
    }

    /**
     * Compares redundancy keys with Objects.equals against every candidate already on the
     * component; a component with no candidates never reports redundancy.
     */
    private boolean isRedundant(ICECandidate candidate, ICEComponent component)
   {
       for (ICECandidate existingCandidate : component.getCandidates())
       {
           if (Objects.equals(existingCandidate.getRedundancyKey(), candidate.getRedundancyKey()))
           {
               return true;
           }
       }

       return false;
   }

    /**
     * One dead component reports the whole stream dead through _onDeadStream.
     */
    void processDeadComponent() {
        getOnDeadStream().invoke();
    }

    /**
     * Appended without a duplicate check, so each DTLS mode report adds an entry.
     */
    private void processDTLSEncryptionMode(EncryptionMode mode) {
        __encryptionModes.add(mode);
    }

    /**
     * RTP streams send an RTCP report as soon as DTLS completes, before the owner is told; SCTP
     * streams only raise the callback.
     */
    private void processDTLSFinished() {
        if (StreamProtocol.Rtp.equals(getProtocol())) {
            sendReport();
        }

        getOnDTLSFinished().invoke();
    }

    void processRelayFailure() {
        getOnRelayFailure().invoke();
    }

    /**
     * Records what the stream needs from incoming RTCP and forwards the whole array to the owner:
     * a goodbye raises peer close, and a sender report stores its NTP timestamp and arrival time
     * for the next report block. Every other recognised type is only logged.
     */
    private void processRTCPPackets(RTCPPacket[] packets, ICECandidate remoteCandidate, TransportAddress remoteEndPoint) {
        for (RTCPPacket packet: packets) {
            if (packet instanceof RTCPByePacket) {
                RTCPByePacket bye = (RTCPByePacket)packet;

                AppLog.debug3("Received RTCP goodbye.");
                String reason = "Received RTCP goodbye.";
                // A goodbye without a reason still closes, using the fixed text above.
                if (bye.getReasonForLeaving() != null) {
                    reason = bye.getReasonForLeaving();
                }
                raisePeerClose(reason);
            }
            else if (packet instanceof RTCPSrPacket) {
                RTCPSrPacket senderReport = (RTCPSrPacket)packet;

                AppLog.debug3("Received RTCP sender report.");
                
                // The arrival ticks are taken now so getReportBlock can measure the delay since
                // this report.
                synchronized (_receiveRTCPLock) {
                    _lastSenderReportNTPTimestamp = senderReport.getNTPTimestamp();
                    _lastSenderReportTicks = DateUtils.toTicks(DateUtils.now());
                }
            }
            else if (packet instanceof ReceiverReport) {
                AppLog.debug3("Received RTCP receiver report.");
            }
            else if (packet instanceof RTCPAppPacket) {
                AppLog.debug3("Received RTCP application-specific message.");
            }
            else if (packet instanceof RTCPSdesPacket) {
                AppLog.debug3("Received RTCP source description.");
            }
            else if (packet instanceof RTCPAfbPacket) {
                AppLog.debug3("Received RTCP application feedback.");
            }
            else if (packet instanceof PictureLossIndicationPacket) {
                AppLog.debug3("Received RTCP picture loss indication.");
            }
            else if (packet instanceof RTCPSliPacket) {
                AppLog.debug3("Received RTCP slice loss indication.");
            }
            else if (packet instanceof RTCPRpsiPacket) {
                AppLog.debug3("Received RTCP reference picture selection indication.");
            }
            else if (packet instanceof RTCPGenericNackPacket) {
                AppLog.debug3("Received RTCP generic NACK.");
            }
        }

        // Forwarded after the loop, so the owner also sees goodbye packets after peer close has
        // been raised.
        getOnRTCPPackets().invoke(packets, remoteCandidate, remoteEndPoint, this);
    }

    /**
     * Accepts an incoming RTP packet whose payload type is offered: it updates index range, counts
     * and jitter under _receiveRTPLock, hands the packet and its format to the owner, and may send
     * a periodic report. Packets with unknown payload types are dropped with no callback.
     */
    public void processRTPPacket(RTPPacket packet, ICECandidate remoteCandidate, TransportAddress remoteEndPoint) {
        // The index is computed before the format check, so sequence tracking also sees packets
        // that are dropped below.
        long packetIndex = getReceivedPacketIndex(packet.getSequenceNumber());

        ICEMediaFormat mediaFormat = getMediaFormatFromPayloadType(packet.getPayloadType());

        if (mediaFormat != null) {
            synchronized (_receiveRTPLock) {
                Date now = DateUtils.now();
                long nowTicks = DateUtils.toTicks(now);

                // The first accepted packet fixes the remote SSRC and all references; later
                // packets from another SSRC do not change it.
                if (_remoteSynchronizationSource == -1) {
                    _remoteSynchronizationSource = packet.getSynchronizationSource();
                    _minReceivedRTPTimestamp = packet.getTimestamp();
                    _minReceivedTicks = nowTicks;
                    _minReceivedPacketIndex = packetIndex;
                    _maxReceivedPacketIndex = packetIndex;
                    _receiveRTPCyclesPerTick = (double)mediaFormat.getClockRate() / 10000000;
                }

                // Later packets fold into the references through RandomUtil.min and
                // RandomUtil.max, and every accepted packet adds to the received total.
                _minReceivedRTPTimestamp = RandomUtil.min(packet.getTimestamp(), _minReceivedRTPTimestamp);
                _minReceivedTicks = RandomUtil.min(nowTicks, _minReceivedTicks);
                _minReceivedPacketIndex = RandomUtil.min(packetIndex, _minReceivedPacketIndex);
                _maxReceivedPacketIndex = RandomUtil.max(packetIndex, _maxReceivedPacketIndex);
                _receivedPacketCount++;

                // Calculate interarrival jitter.
                long receiveTransit = (long)((nowTicks - _minReceivedTicks) * _receiveRTPCyclesPerTick) + _minReceivedRTPTimestamp - packet.getTimestamp();
                long transitDelta = receiveTransit - _lastReceiveTransit;
                _lastReceiveTransit = receiveTransit;
                if (transitDelta < 0) {
                    transitDelta = -transitDelta;
                }
                // Example: with jitter 0 and a transit difference of 32 timestamp units, the
                // estimate becomes 0 + (32 - 0) / 16 = 2.
                _receiveJitter += (transitDelta - _receiveJitter) / 16.0;
            }

            // The owner is called outside the lock, so a slow callback does not block report
            // generation.
            getOnRTPPacket().invoke(packet, remoteCandidate, remoteEndPoint, mediaFormat, this);

            sendReportIfNeeded();
        }
    }

    private void processSCTPFinished() {
        getOnSCTPFinished().invoke();
    }

    /**
     * Passes the message on with its channel and this stream; the callback is invoked without a
     * null check.
     */
    private void processSCTPMessage(SCTPMessage message, int channel) {
        getOnSCTPMessage().invoke(message, channel, this);
    }

    /**
     * Answers an incoming STUN request after checking the username and message integrity: a failed
     * check is logged at debug level and the request ignored. A valid request gets a signed
     * binding response, sent through the remote candidate's message broker and through its TURN
     * server when that candidate is relayed, and then reaches the owner.
     */
    private void processSTUNMessage(STUNMessage stunMessage, ICECandidate remoteCandidate, TransportAddress remoteEndPoint) throws Exception {
        // Verify username.
        STUNUsernameAttribute usernameAttribute = stunMessage.getUsername();
        if (usernameAttribute == null) {
            if (AppLog.isDebugEnabled()) {
                String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 2);
                logArgs[0] = remoteEndPoint.toString();
                logArgs[1] = getPeerUsername();
                AppLog.debugFormat2("Ignoring request from {0}. Username required.", logArgs);
            }
            return;
        }
        else {
            String username = usernameAttribute.getValue();
            // The expected username is the local ufrag, a colon and the peer ufrag: local abc and
            // peer xyz accept only abc:xyz.
            if (!Objects.equals(username, StringUtils.format("{0}:{1}", getUsername(), getPeerUsername()))) {
                if (AppLog.isDebugEnabled()) {
                    String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 2);
                    logArgs[0] = remoteEndPoint.toString();
                    logArgs[1] = getPeerUsername();
                    AppLog.debugFormat2("Ignoring request from {0}. Username validation failed.", logArgs);
                }
                return;
            }
        }

        // Verify message integrity.
        STUNMessageIntegrityAttribute messageIntegrity = stunMessage.getMessageIntegrity();
        // Integrity is checked against the local password's bytes; the response below is signed
        // with the same key.
        if (!messageIntegrity.isValid(BytesUtil.encodeBytes(getPassword()))) {
            if (AppLog.isDebugEnabled()) {
                String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
                logArgs[0] = remoteEndPoint.toString();
                AppLog.debugFormat2("Ignoring request from {0}. Message integrity check failed.", logArgs);
            }
            return;
        }

        STUNBindingResponse response = new STUNBindingResponse(
            stunMessage.getTransactionId(),
            true);
        // The XOR-mapped address reports the endpoint the request came from back to the peer.
        response.setXorMappedAddress(new STUNXorMappedAddressAttribute(
            remoteEndPoint.getIPAddress(),
            remoteEndPoint.getPort(),
            stunMessage.getTransactionId()));
        response.setMessageIntegrity(new STUNMessageIntegrityAttribute(BytesUtil.encodeBytes(getPassword())));
        response.setFingerprint(new STUNFingerprintAttribute());

        TransportAddress relayAddress = null;
        // Responses to relayed candidates go back through that candidate's TURN server.
        if (remoteCandidate instanceof ICEUdpRelayedCandidate) {
            relayAddress = ((ICEUdpRelayedCandidate)remoteCandidate).getServerAddress();
        }

        ICESendResponseArgs sendResponseArgs = new ICESendResponseArgs(response, remoteEndPoint);
        sendResponseArgs.setTurnRelay(relayAddress);
        ((ICEUdpCandidate)remoteCandidate).getMessageBroker().sendResponse(sendResponseArgs);

        // The owner sees the request only after the response has been handed to the broker.
        getOnSTUNMessage().invoke(stunMessage, remoteCandidate, remoteEndPoint);
    }

    private void raiseLocalCandidate(ICECandidate localCandidate) {
        getOnLocalCandidate().invoke(localCandidate);
    }

    private void raisePeerClose(String reason) {
        getOnPeerClose().invoke(reason);
    }

    /**
     * Copies the request's server, host candidate, credentials and dynamic properties into
     * completion args; called after a success or after the last server has failed, and does
     * nothing without a handler.
     */
    private void raiseServerAllocateComplete(ICEServerAllocateArgs args) {
        if (args.getOnComplete() != null) {
            ICEServerAllocateCompleteArgs args1 = new ICEServerAllocateCompleteArgs();
            args1.setServerAddress(args.getServerAddress());
            args1.setHostCandidate(args.getHostCandidate());
            args1.setUsername(args.getUsername());
            args1.setRealm(args.getRealm());
            args1.setPassword(args.getPassword());
            args1.setDynamicProperties(args.getDynamicProperties());
            args1.setMediaStream(this);
            args.getOnComplete().invoke(args1);
        }
    }

    /**
     * Same copy as completion plus the exception; raised only when no further server is left to
     * try.
     */
    private void raiseServerAllocateFailure(ICEServerAllocateArgs args, Exception exception) {
        if (args.getOnFailure() != null) {
            ICEServerAllocateFailureArgs args1 = new ICEServerAllocateFailureArgs();
            args1.setServerAddress(args.getServerAddress());
            args1.setHostCandidate(args.getHostCandidate());
            args1.setUsername(args.getUsername());
            args1.setRealm(args.getRealm());
            args1.setPassword(args.getPassword());
            args1.setDynamicProperties(args.getDynamicProperties());
            args1.setMediaStream(this);
            args1.setException(exception);
            args.getOnFailure().invoke(args1);
        }
    }

    /**
     * Carries both candidates from one allocate response; discoverCandidatesServerAllocateSuccess
     * is the handler installed by startHostCandidates.
     */
    private void raiseServerAllocateSuccess(ICEServerAllocateArgs args, ICEUdpServerReflexiveCandidate serverReflexiveCandidate, ICEUdpRelayedCandidate relayedCandidate) {
        if (args.getOnSuccess() != null) {
            ICEServerAllocateSuccessArgs args1 = new ICEServerAllocateSuccessArgs();
            args1.setServerAddress(args.getServerAddress());
            args1.setHostCandidate(args.getHostCandidate());
            args1.setUsername(args.getUsername());
            args1.setRealm(args.getRealm());
            args1.setPassword(args.getPassword());
            args1.setDynamicProperties(args.getDynamicProperties());
            args1.setMediaStream(this);
            args1.setServerReflexiveCandidate(serverReflexiveCandidate);
            args1.setRelayedCandidate(relayedCandidate);
            args.getOnSuccess().invoke(args1);
        }
    }

    /**
     * Completion for STUN bind, raised after success or final failure.
     */
    private void raiseServerBindComplete(ICEServerBindArgs args) {
        if (args.getOnComplete() != null) {
            ICEServerBindCompleteArgs args1 = new ICEServerBindCompleteArgs();
            args1.setServerAddress(args.getServerAddress());
            args1.setHostCandidate(args.getHostCandidate());
            args1.setDynamicProperties(args.getDynamicProperties());
            args1.setMediaStream(this);
            args.getOnComplete().invoke(args1);
        }
    }

    /**
     * Failure for STUN bind, raised only when the server list is exhausted.
     */
    private void raiseServerBindFailure(ICEServerBindArgs args, Exception exception) {
        if (args.getOnFailure() != null) {
            ICEServerBindFailureArgs args1 = new ICEServerBindFailureArgs();
            args1.setServerAddress(args.getServerAddress());
            args1.setHostCandidate(args.getHostCandidate());
            args1.setDynamicProperties(args.getDynamicProperties());
            args1.setMediaStream(this);
            args1.setException(exception);
            args.getOnFailure().invoke(args1);
        }
    }

    /**
     * Carries the reflexive candidate from one bind response to the handler.
     */
    private void raiseServerBindSuccess(ICEServerBindArgs args, ICEUdpServerReflexiveCandidate serverReflexiveCandidate) {
        if (args.getOnSuccess() != null) {
            ICEServerBindSuccessArgs args1 = new ICEServerBindSuccessArgs();
            args1.setServerAddress(args.getServerAddress());
            args1.setHostCandidate(args.getHostCandidate());
            args1.setDynamicProperties(args.getDynamicProperties());
            args1.setMediaStream(this);
            args1.setServerReflexiveCandidate(serverReflexiveCandidate);
            args.getOnSuccess().invoke(args1);
        }
    }

    /**
     * Drops the mode and every crypto attribute whose suite maps back to it; the loop walks an
     * array copy, so removing from the list during it does not disturb the iteration.
     */
    void removeEncryptionMode(EncryptionMode encryptionMode) {
        __encryptionModes.remove(encryptionMode);

        for (SDPCryptoAttribute cryptoAttribute: getCryptoAttributes()) {
            if (Objects.equals(encryptionMode, CryptoSuites.encryptionModeFor(cryptoAttribute.getCryptoSuite()))) {
                __cryptoAttributes.remove(cryptoAttribute);
            }
        }
    }

    /**
     * Returns whether the format was present; later RTP with its payload type is dropped on
     * receipt.
     */
    public boolean removeMediaFormat(ICEMediaFormat mediaFormat) {
        return __mediaFormats.remove(mediaFormat);
    }

    /**
     * The report is placed first so sendRTCP does not prepend another; sendRTCP then inserts SDES,
     * giving report, SDES, goodbye.
     */
    private void sendBye(String reason) {
        try {
            RTCPPacket[] packets = new RTCPPacket[2];
            packets[0] = getReport();

            RTCPByePacket bye = new RTCPByePacket(new long[] {getSynchronizationSource()});
            bye.setReasonForLeaving(reason);
            packets[1] = bye;

            sendRTCP(packets);
        }
        catch (Exception e) {
            AppLog.debug2("Could not send RTCP goodbye.", e);
        }
    }

    /**
     * Sends a report alone; sendRTCP adds the SDES, and failures are only logged.
     */
    private void sendReport() {
        try {
            sendRTCP(new RTCPPacket[] {getReport()});
        }
        catch (Exception e) {
            AppLog.debug2("Could not send RTCP report.", e);
        }
    }

    /**
     * Sends a report when more than _reportIntervalInTicks have passed since the last one; called
     * after every sent and accepted RTP packet.
     */
    private void sendReportIfNeeded() {
        if (_lastReportSent == -1) {
            // The first call only stamps the time, so the first periodic report waits a full
            // interval.
            _lastReportSent = DateUtils.toTicks(DateUtils.now());
        }
        else {
            Date now = DateUtils.now();
            long nowTicks = DateUtils.toTicks(now);
            long delta = nowTicks - _lastReportSent;

            // The unlocked check keeps the common path free of locking; the check repeats under
            // _lastReportLock so two threads crossing the interval together send one report.
            if (delta > _reportIntervalInTicks) {
                boolean sendReport = false;
                synchronized (_lastReportLock) {
                    delta = nowTicks - _lastReportSent;
                    if (delta > _reportIntervalInTicks) {
                        sendReport = true;
                        _lastReportSent = nowTicks;
                    }
                }

                if (sendReport) {
                    sendReport();
                }
            }
        }
    }

    /**
     * Sends a compound RTCP packet on the RTCP component, making sure it starts with a report and
     * an SDES and filling in SSRCs that were left unset. Returns -1 for an empty array or when no
     * encryptor is set, throws when the socket reports closed, and otherwise returns the byte
     * count minus per-packet overhead.
     */
    public int sendRTCP(RTCPPacket[] packets) throws Exception {
        int bytesSent = -1;

        // An empty array sends nothing and returns -1.
        if (ArrayUtil.lengthOf(packets) > 0) {
            // If the first packet is not a sender/receiver report, prepend one.
            if (ArrayUtil.lengthOf(packets) < 1 ||
                (!(packets[0] instanceof RTCPSrPacket) &&
                 !(packets[0] instanceof ReceiverReport))) {
                // Example: [goodbye] becomes [report, goodbye].
                RTCPReportPacket reportPacket = getReport();
                if (reportPacket != null) {
                    ArrayList<RTCPPacket> result = new ArrayList<RTCPPacket>();
                    for (RTCPPacket packet: packets) {
                        result.add(packet);
                    }
                    ListAccess.insert(result, 0, reportPacket);
                    packets = result.toArray(new RTCPPacket[0]);
                }
            }

            // If the second packet is not an SDES packet, insert one.
            if (ArrayUtil.lengthOf(packets) < 2 ||
                !(packets[1] instanceof RTCPSdesPacket)) {
                // Continuing, [report, goodbye] becomes [report, SDES, goodbye].
                RTCPSdesPacket sdesPacket = getSdes();
                if (sdesPacket != null) {
                    ArrayList<RTCPPacket> result = new ArrayList<RTCPPacket>();
                    for (RTCPPacket packet: packets) {
                        result.add(packet);
                    }
                    ListAccess.insert(result, 1, sdesPacket);
                    packets = result.toArray(new RTCPPacket[0]);
                }
            }

            // Set proper sender/receiver SSRC for the current stream.
            for (RTCPPacket packet: packets) {
                if (packet instanceof PictureLossIndicationPacket) {
                    PictureLossIndicationPacket pliPacket = (PictureLossIndicationPacket)packet;
                    // PLI packets always carry this stream's SSRC as sender; a media source left
                    // at 0 gets the remote SSRC, which stays -1 until an RTP packet has been
                    // accepted.
                    pliPacket.setPacketSenderSynchronizationSource(getSynchronizationSource());
                    if (pliPacket.getMediaSourceSynchronizationSource() == 0) {
                        pliPacket.setMediaSourceSynchronizationSource(_remoteSynchronizationSource);
                    }
                }
                else if (packet instanceof RTCPByePacket) {
                    RTCPByePacket byePacket = (RTCPByePacket)packet;
                    // A goodbye without sources names this stream's SSRC.
                    if (byePacket.getSynchronizationAndContributingSources() == null) {
                        byePacket.setSynchronizationAndContributingSources(new long[] {getSynchronizationSource()});
                    }
                }
            }

            // Nothing is sent until an encryptor has been set on the RTCP component.
            Encryptor encryptor = getRtcpComponent().getEncryptor();
            if (encryptor == null) {
                return -1;
            }

            byte[] encryptedBytes = encryptor.encryptRTCP(packets);
            bytesSent = getRtcpComponent().sendRaw(encryptedBytes);

            // A return of -1 from sendRaw means the socket is closed and becomes an exception.
            if (bytesSent == -1) {
                throw new Exception("Socket closed.");
            }
            else if (bytesSent > 0) {
                // Example: three packets sent as 200 bytes in Default mode report 200 - 3 * (8 +
                // 14) = 134.
                for (int i = 0; i < ArrayUtil.lengthOf(packets); i++) {
                    // Remove 8 bytes of overhead per packet.
                    bytesSent -= 8;

                    // Remove a further 14 bytes per packet unless Null encryption is used.
                    EncryptionMode encryptionMode = getRtcpComponent().getEncryptor().getEncryptionMode();
                    if (!EncryptionMode.Null.equals(encryptionMode)) {
                        bytesSent -= 4;
                        bytesSent -= 10;
                    }
                }
            }
        }

        return bytesSent;
    }

    /**
     * Next sequence number to assign; wraps from 65535 to 0.
     */
    private int _sendSequenceNumber;

    /**
     * Sent packet count for sender reports, wrapped below 2^32.
     */
    private long _sentPacketCount;

    /**
     * Sent payload octets for sender reports, wrapped below 2^32.
     */
    private long _sentOctetCount;

    /**
     * Guards both sent counts between sendRTP and getReport.
     */
    private Object _sentCountsLock;

    /**
     * RTP timestamp of the first sent packet, -1 until then; the base of sender report timestamps.
     */
    private long _firstSendRTPTimestamp;

    /**
     * Ticks when the first packet was sent, paired with _firstSendRTPTimestamp.
     */
    private long _firstSendTicks;

    /**
     * Send clock rate divided by 10,000,000, from the first sent packet's format.
     */
    private double _sendRTPCyclesPerTick;

    /**
     * Ticks of the last periodic report, -1 until the first RTP packet.
     */
    private long _lastReportSent;

    private Object _lastReportLock;

    /**
     * Minimum ticks between periodic reports.
     */
    private int _reportIntervalInTicks;

    /**
     * SDES item type used for the cname item, set to 1 by the constructor.
     */
    private byte _cnameType;

    /**
     * Sends one RTP packet on the RTP component, filling in sequence number and SSRC when unset,
     * recording the timing reference on the first send, and counting packets and payload bytes for
     * sender reports. Returns -1 without an encryptor and otherwise the bytes sent minus header
     * and authentication tag.
     */
    public int sendRTP(RTPPacket packet) throws Exception {
        int bytesSent = -1;

        Encryptor encryptor = getRtpComponent().getEncryptor();
        if (encryptor == null) {
            return -1;
        }

        // Set properties if necessary.
        if (packet.getSequenceNumber() < 0) {
            packet.setSequenceNumber(_sendSequenceNumber);
            _sendSequenceNumber++;
            // Example: after 65535 is assigned the next number wraps to 0.
            if (_sendSequenceNumber == 65536) {
                _sendSequenceNumber = 0;
            }
        }

        // SSRC 0 means unset and is replaced by this stream's SSRC.
        if (packet.getSynchronizationSource() == 0) {
            packet.setSynchronizationSource(getSynchronizationSource());
        }

        if (_firstSendRTPTimestamp == -1) {
            // The payload type of the first sent packet must be in the format list, since its
            // clock rate is read here.
            ICEMediaFormat mediaFormat = getMediaFormatFromPayloadType(packet.getPayloadType());
            _firstSendRTPTimestamp = packet.getTimestamp();
            _firstSendTicks = DateUtils.toTicks(DateUtils.now());
            _sendRTPCyclesPerTick = (double)mediaFormat.getClockRate() / 10000000;
        }

        // The payload is measured before encryption, so octet counts cover plain payload bytes
        // only.
        int payloadSize = ArrayUtil.lengthOf(packet.getPayload());
        byte[] encryptedBytes = encryptor.encryptRTP(packet);
        bytesSent = getRtpComponent().sendRaw(encryptedBytes);

        if (bytesSent == -1) {
            throw new Exception("Socket closed.");
        }
        else if (bytesSent > 0) {
            // Remove 12 byte RTP header
            bytesSent -= 12;

            EncryptionMode encryptionMode = getRtpComponent().getEncryptor().getEncryptionMode();

            // Remove 10 byte authentication tag if a strong cipher is used.
            if (EncryptionMode.Default.equals(encryptionMode) ||
                EncryptionMode.NullStrong.equals(encryptionMode)) {
                // Example: 1200 bytes sent in Default mode report 1200 - 12 - 10 = 1178;
                // Aes128Weak gives 1184 and Null 1188.
                bytesSent -= 10;
            }
            else if (EncryptionMode.Aes128Weak.equals(encryptionMode) ||
                     EncryptionMode.NullWeak.equals(encryptionMode)) {
                bytesSent -= 4;
            }
        }

        synchronized (_sentCountsLock) {
            // Wrap the counts at 2^32.
            long newPacketCount = _sentPacketCount + 1;
            // Example: a count of 4294967295 plus one stores 0.
            _sentPacketCount = (newPacketCount >= 4294967296L) ? newPacketCount - 4294967296L : newPacketCount;
            long newOctetCount = _sentOctetCount + payloadSize;
            _sentOctetCount = (newOctetCount >= 4294967296L) ? newOctetCount - 4294967296L : newOctetCount;
        }

        sendReportIfNeeded();

        return bytesSent;
    }

    /**
     * SCTP traffic goes through the first and only component.
     */
    public void sendSCTP(SendSCTPArgs args) throws Exception {
        getSctpComponent().sendSCTP(args);
    }

    /**
     * Starts TURN allocation at attempt 0, no nonce and the args' own realm; does nothing once the
     * stream is completed.
     */
    private void serverAllocate(ICEServerAllocateArgs args) throws Exception
    {
        if (!getCompleted())
        {
            serverAllocate(args, 0, null, args.getRealm());
        }
    }

    /**
     * Sends one TURN allocate request to the server at the args' current index, or moves on to the
     * next server when no credentials exist for it. The response arrives through the success or
     * failure handler, which retries, advances or reports.
     */
    private void serverAllocate(ICEServerAllocateArgs args, int attempt, String nonce, String realm) throws Exception
    {
        // A server without username and password, both null or empty, gets no request. When none
        // has credentials no request is sent at all, and neither failure nor completion is raised.
        if (!StringUtils.isNullOrEmpty(args.getUsername()) ||
            !StringUtils.isNullOrEmpty(args.getPassword()))
        {
            STUNAllocateRequest allocateRequest = new STUNAllocateRequest();
            allocateRequest.setRequestedTransport(new STUNRequestedTransportAttribute(STUNRequestedTransportAttribute.getUdpProtocol()));
            allocateRequest.setEvenPort(new STUNEvenPortAttribute(false));
            allocateRequest.setUsername(new STUNUsernameAttribute(args.getUsername()));

            boolean hasRealm = false;
            if (!StringUtils.isNullOrEmpty(realm))
            {
                hasRealm = true;
                allocateRequest.setRealm(new STUNRealmAttribute(realm));
            }

            boolean hasNonce = false;
            if (!StringUtils.isNullOrEmpty(nonce))
            {
                hasNonce = true;
                allocateRequest.setNonce(new STUNNonceAttribute(nonce));
            }

            // Integrity is added only with both realm and nonce; the first request carries no
            // nonce, so it goes out unsigned and later retries carry the values learned from the
            // server.
            if (hasRealm && hasNonce)
            {
                allocateRequest.setMessageIntegrity(new STUNMessageIntegrityAttribute(BytesUtil.formatBytes(args.getUsername(), realm, args.getPassword())));
            }

            ICESendRequestArgs sendRequestArgs = new ICESendRequestArgs(allocateRequest, args.getServerAddress());
            sendRequestArgs.setAttempt(attempt);
            // The failure handler compares the attempt count against this limit of 7.
            sendRequestArgs.setMaxAttempts(7);
            final ICEMediaStream owner = this;
            final ICEServerAllocateArgs allocateArgs = args;
            // Exceptions from the success path are dropped inside this action.
            sendRequestArgs.setOnSuccess(new SingleAction<ICESendRequestSuccessArgs>() {
                    public void invoke(ICESendRequestSuccessArgs args1) {
                        try
                        {
                            owner.serverAllocateSuccess(args1);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                });
            // An exception while handling a failure still ends this request with failure and
            // completion events.
            sendRequestArgs.setOnFailure(new SingleAction<ICESendRequestFailureArgs>() {
                    public void invoke(ICESendRequestFailureArgs args1) {
                        try
                        {
                            owner.serverAllocateFailure(args1);
                        }
                        catch (Exception e)
                        {
                            owner.raiseServerAllocateFailure(allocateArgs, e);
                            owner.raiseServerAllocateComplete(allocateArgs);
                        }
                    }
                });
            // The args travel with the request so serverAllocateSuccess and serverAllocateFailure
            // can recover them.
            sendRequestArgs.setDynamicValue(_serverAllocateArgsKey, args);
            args.getHostCandidate().getMessageBroker().sendRequest(sendRequestArgs);
        }
        else
        {
            // No TURN credentials for this server; move on to the next one.
            serverAllocateNext(args);
        }
    }

    /**
     * Decides what follows a failed TURN allocate request: give up on the server after too many
     * attempts, regather on an allocation mismatch for single-component streams, retry the same
     * server with updated nonce, realm or address for four recoverable errors, and otherwise try
     * the next server. Failure and completion events fire only when no server is left.
     */
    private void serverAllocateFailure(ICESendRequestFailureArgs args) throws Exception
    {
        ICEServerAllocateArgs sendResponseArgs = (ICEServerAllocateArgs)args.getDynamicValue(_serverAllocateArgsKey);
        // The key is cleared as soon as it is read, so the request no longer carries the args.
        args.unsetDynamicValue(_serverAllocateArgsKey);

        // After completion failures are ignored and no events are raised.
        if (!getCompleted())
        {
            if (args.getAttempt() >= args.getMaxAttempts())
            {
                String message = StringUtils.format("TURN allocate request to {0} from {1} failed after several attempts. {2}", sendResponseArgs.getServerAddress().toString(), sendResponseArgs.getHostCandidate().getIPAddress(), args.getException().getMessage());
                AppLog.warn2(message);

                // The next server is tried when one exists; otherwise the failure and completion
                // events end the search.
                if (!serverAllocateNext(sendResponseArgs))
                {
                    raiseServerAllocateFailure(sendResponseArgs, new Exception(message, args.getException()));
                    raiseServerAllocateComplete(sendResponseArgs);
                }
            }
            else
            {
                // The previous request's nonce and realm are carried forward, and the error cases
                // below may replace them.
                String nonce = null;
                STUNNonceAttribute nonceAttribute = args.getRequest().getNonce();
                if (nonceAttribute != null)
                {
                    nonce = nonceAttribute.getValue();
                }

                String realm = null;
                STUNRealmAttribute realmAttribute = args.getRequest().getRealm();
                if (realmAttribute != null)
                {
                    realm = realmAttribute.getValue();
                }

                boolean staleNonce = args.getException() instanceof STUNStaleNonceException;
                boolean tryAlternate = args.getException() instanceof STUNTryAlternateException;
                boolean serverError = args.getException() instanceof STUNServerErrorException;
                boolean unauthorized = args.getException() instanceof STUNUnauthorizedException;

                StreamProtocol protocol = getProtocol();
                // An allocation mismatch on a single-component stream is answered by starting over
                // from a new host candidate on the same address.
                if (args.getException() instanceof STUNAllocationMismatchException &&
                    (getMultiplexRtpRtcp() || StreamProtocol.Sctp.equals(protocol)))
                {
                    ICEUdpHostCandidate sourceHostCandidate = sendResponseArgs.getHostCandidate();
                    ICELocalAddress localAddress = new ICELocalAddress(sourceHostCandidate.getIPAddress(), sourceHostCandidate.getMask(), sourceHostCandidate.getAdapterSpeed());
                    // Gathering again binds a fresh socket on a new random even port of the same
                    // address.
                    ICEUdpHostCandidate[] hostCandidates = gatherHostCandidates(localAddress);

                    String message = StringUtils.format("TURN allocate request to {0} from {1} failed: Allocation mismatch detected.", sendResponseArgs.getServerAddress().toString(), sendResponseArgs.getHostCandidate().getIPAddress());
                    // Only a single new candidate is used; it inherits the old candidate's local
                    // preference and starts its own bind and allocate through startHostCandidates.
                    if (ArrayUtil.lengthOf(hostCandidates) != 1)
                    {
                        AppLog.error3(message);
                    }
                    else
                    {
                        String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
                        logArgs[0] = message;
                        AppLog.infoFormat2("{0} Trying again with a new host candidate...", logArgs);
                        hostCandidates[0].setLocalPreference(sourceHostCandidate.getLocalPreference());

                        startHostCandidates(hostCandidates);
                    }
                    // Independently of the new candidate, the original request moves on to the
                    // next server or ends with failure and completion events.
                    if (!serverAllocateNext(sendResponseArgs))
                    {
                        raiseServerAllocateFailure(sendResponseArgs, new Exception(message));
                        raiseServerAllocateComplete(sendResponseArgs);
                    }
                }
                else if (staleNonce || tryAlternate || serverError || unauthorized)
                {
                    int attempt = args.getAttempt();

                    if (staleNonce)
                    {
                        STUNStaleNonceException staleNonceException = (STUNStaleNonceException)args.getException();
                        if (staleNonceException.getNonce() != null)
                        {
                            nonce = staleNonceException.getNonce().getValue();
                        }
                        if (staleNonceException.getRealm() != null)
                        {
                            realm = staleNonceException.getRealm().getValue();
                        }
                    }
                    else if (tryAlternate)
                    {
                        STUNTryAlternateException tryAlternateException = (STUNTryAlternateException)args.getException();
                        // Try-alternate overwrites the address at the current index of the args'
                        // server array, so the retry goes to the alternate server.
                        sendResponseArgs.getServerAddresses()[sendResponseArgs.getIndex()] = new TransportAddress(tryAlternateException.getAlternateServer().getIPAddress(), tryAlternateException.getAlternateServer().getPort());
                    }
                    else if (unauthorized)
                    {
                        STUNUnauthorizedException unauthorizedException = (STUNUnauthorizedException)args.getException();
                        if (unauthorizedException.getNonce() != null)
                        {
                            nonce = unauthorizedException.getNonce().getValue();
                        }
                        if (unauthorizedException.getRealm() != null)
                        {
                            realm = unauthorizedException.getRealm().getValue();
                        }
                    }

                    // Every recoverable error here raises the attempt count, so repeated errors
                    // end in the give-up branch above.
                    attempt++;

                    // Pauses through ManagedThread.sleep(20) before the retry.
                    ManagedThread.sleep(20);

                    // Retries the same server index with the updated nonce and realm.
                    serverAllocate(sendResponseArgs, attempt, nonce, realm);
                }
                else
                {
                    // An allocation mismatch on a two-component stream only logs a warning and
                    // then fails like any other error.
                    if (args.getException() instanceof STUNAllocationMismatchException &&
                        AppLog.isWarnEnabled())
                    {
                        String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 3);
                        logArgs[0] = sendResponseArgs.getHostCandidate().toString();
                        logArgs[1] = getSdpMediaType();
                        logArgs[2] = args.getException().getMessage();
                        AppLog.warnFormat2("Allocation mismatch originating from {0} for {1} stream. {2}", logArgs);
                    }

                    String message = StringUtils.format("TURN allocate request to {0} from {1} failed: {2}", sendResponseArgs.getServerAddress().toString(), sendResponseArgs.getHostCandidate().getIPAddress(), args.getException().getMessage());
                    AppLog.error3(message);

                    if (!serverAllocateNext(sendResponseArgs))
                    {
                        raiseServerAllocateFailure(sendResponseArgs, new Exception(message, args.getException()));
                        raiseServerAllocateComplete(sendResponseArgs);
                    }
                }
            }
        }
    }

    /**
     * Moves to the next server and starts allocating there, returning true; returns false when the
     * list is exhausted. Example: three servers and current index 2 give 3, which is past the end,
     * so false.
     */
    private boolean serverAllocateNext(ICEServerAllocateArgs args) throws Exception
    {
        boolean hasMore = false;
        int index = args.getIndex();

        index++;

        if (index >= ArrayUtil.lengthOf(args.getServerAddresses()))
        {
            hasMore = false;
        }
        else
        {
            args.setIndex(index);

            // The new server starts at attempt 0 with the args' own realm; returning true tells
            // callers not to raise failure yet.
            serverAllocate(args);
            hasMore = true;
        }

        return hasMore;
    }

    /**
     * Turns a TURN allocate response into server-reflexive and relayed candidates for the host
     * candidate, or rejects it when it came from another address than the targeted server.
     */
    private void serverAllocateSuccess(ICESendRequestSuccessArgs args) throws Exception
    {
        ICEServerAllocateArgs sendResponseArgs = (ICEServerAllocateArgs)args.getDynamicValue(_serverAllocateArgsKey);
        args.unsetDynamicValue(_serverAllocateArgsKey);

        // Warns when the broker discarded packets while waiting for this response.
        if (args.getDiscardedPacketCount() > 0 &&
            AppLog.isWarnEnabled())
        {
            String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 2);
            logArgs[0] = IntegerFormatter.integerToString(args.getDiscardedPacketCount());
            logArgs[1] = getSdpMediaType();
            AppLog.warnFormat2("{0} packets discarded while allocating for {1} stream.", logArgs);
        }

        // A response from any other address counts as a failure for this server and moves on to
        // the next.
        if (!args.getRemoteAddress().equals(sendResponseArgs.getServerAddress()))
        {
            String message = StringUtils.format("TURN allocate response source {0} does not match targeted endpoint {1}.", args.getRemoteAddress().toString(), sendResponseArgs.getServerAddress().toString());
            AppLog.error3(message);

            if (!serverAllocateNext(sendResponseArgs))
            {
                raiseServerAllocateFailure(sendResponseArgs, new Exception(message));
                raiseServerAllocateComplete(sendResponseArgs);
            }
        }
        else
        {
            STUNNonceAttribute nonceAttribute = args.getRequest().getNonce();
            STUNRealmAttribute realmAttribute = args.getRequest().getRealm();
            STUNLifetimeAttribute lifetimeAttribute = args.getResponse().getLifetime();

            ICEUdpHostCandidate hostCandidate = sendResponseArgs.getHostCandidate();
            STUNXorMappedAddressAttribute xorMappedAddressAttribute = args.getResponse().getXorMappedAddress();
            STUNXorRelayedAddressAttribute xorRelayedAddressAttribute = args.getResponse().getXorRelayedAddress();

            // A relayed address of the any-address kind is replaced by the server's IP.
            if (TransportAddress.isAny(xorRelayedAddressAttribute.getIPAddress()))
            {
                xorRelayedAddressAttribute.setIPAddress(sendResponseArgs.getServerAddress().getIPAddress());
            }

            // The relayed candidate keeps the credentials needed to refresh it: the realm from the
            // request or else the args, and the request's nonce or else StringUtils.defaultText.
            raiseServerAllocateSuccess(
                sendResponseArgs,
                new ICEUdpServerReflexiveCandidate(
                    xorMappedAddressAttribute.getIPAddress(),
                    xorMappedAddressAttribute.getPort(),
                    hostCandidate.getComponentId(),
                    hostCandidate.getSdpMediaType(),
                    hostCandidate.getMediaStreamIndex(),
                    hostCandidate,
                    sendResponseArgs.getServerAddress()
                ),
                new ICEUdpRelayedCandidate(
                    xorRelayedAddressAttribute.getIPAddress(),
                    xorRelayedAddressAttribute.getPort(),
                    hostCandidate.getComponentId(),
                    hostCandidate.getSdpMediaType(),
                    hostCandidate.getMediaStreamIndex(),
                    hostCandidate,
                    new TransportAddress(xorMappedAddressAttribute.getIPAddress(), xorMappedAddressAttribute.getPort()),
                    sendResponseArgs.getServerAddress(),
                    lifetimeAttribute.getLifetime(),
                    sendResponseArgs.getUsername(),
                    ((realmAttribute == null) ? sendResponseArgs.getRealm() : realmAttribute.getValue()),
                    sendResponseArgs.getPassword(),
                    ((nonceAttribute == null) ? StringUtils.defaultText : nonceAttribute.getValue())
                )
            );

            // Completion follows success, so the handler sees success before completion.
            raiseServerAllocateComplete(sendResponseArgs);
        }
    }

    /**
     * Starts a STUN bind at attempt 0 without a nonce; does nothing once the stream is completed.
     */
    private void serverBind(ICEServerBindArgs args) throws Exception
    {
        if (!getCompleted())
        {
            serverBind(args, 0, null);
        }
    }

    /**
     * Sends one binding request to the server at the args' current index; binding requests carry
     * no credentials, only a nonce when one is known.
     */
    private void serverBind(ICEServerBindArgs args, int attempt, String nonce) throws Exception
    {
        STUNBindingRequest request = new STUNBindingRequest();

        if (!StringUtils.isNullOrEmpty(nonce))
        {
            request.setNonce(new STUNNonceAttribute(nonce));
        }

        ICESendRequestArgs sendRequestArgs = new ICESendRequestArgs(request, args.getServerAddress());
        sendRequestArgs.setAttempt(attempt);
        sendRequestArgs.setMaxAttempts(7);
        final ICEMediaStream owner = this;
        sendRequestArgs.setOnSuccess(new SingleAction<ICESendRequestSuccessArgs>() {
                public void invoke(ICESendRequestSuccessArgs args1) {
                    try
                    {
                        owner.serverBindSuccess(args1);
                    }
                    catch (Exception e)
                    {
                    }
                }
            });
        sendRequestArgs.setOnFailure(new SingleAction<ICESendRequestFailureArgs>() {
                public void invoke(ICESendRequestFailureArgs args1) {
                    try
                    {
                        owner.serverBindFailure(args1);
                    }
                    catch (Exception e)
                    {
                    }
                }
            });
        sendRequestArgs.setDynamicValue(_serverBindArgsKey, args);
        args.getHostCandidate().getMessageBroker().sendRequest(sendRequestArgs);
    }

    /**
     * Decides what follows a failed STUN bind: give up on the server after too many attempts,
     * retry the same server for stale nonce, try-alternate or server errors, and otherwise try the
     * next server. Failure and completion fire only when no server is left.
     */
    private void serverBindFailure(ICESendRequestFailureArgs args) throws Exception
    {
        ICEServerBindArgs sendResponseArgs = (ICEServerBindArgs)args.getDynamicValue(_serverBindArgsKey);
        args.unsetDynamicValue(_serverBindArgsKey);

        if (!getCompleted())
        {
            if (args.getAttempt() >= args.getMaxAttempts())
            {
                String message = StringUtils.format("STUN bind request to {0} from {1} failed after several attempts. {2}", sendResponseArgs.getServerAddress().toString(), sendResponseArgs.getHostCandidate().getIPAddress(), args.getException().getMessage());
                AppLog.warn2(message);

                if (!serverBindNext(sendResponseArgs))
                {
                    raiseServerBindFailure(sendResponseArgs, new Exception(message, args.getException()));
                    raiseServerBindComplete(sendResponseArgs);
                }
            }
            else
            {
                String nonce = null;
                STUNNonceAttribute nonceAttribute = args.getRequest().getNonce();
                if (nonceAttribute != null)
                {
                    nonce = nonceAttribute.getValue();
                }

                boolean staleNonce = args.getException() instanceof STUNStaleNonceException;
                boolean tryAlternate = args.getException() instanceof STUNTryAlternateException;
                boolean serverError = args.getException() instanceof STUNServerErrorException;

                // Only a server error raises the attempt count; stale-nonce and try-alternate
                // retries reuse the current one.
                if (staleNonce || tryAlternate || serverError)
                {
                    int attempt = args.getAttempt();

                    if (staleNonce)
                    {
                        STUNStaleNonceException staleNonceException = (STUNStaleNonceException)args.getException();
                        // A stale-nonce retry sends the nonce from the error response.
                        nonce = staleNonceException.getNonce().getValue();
                    }
                    else if (tryAlternate)
                    {
                        STUNTryAlternateException tryAlternateException = (STUNTryAlternateException)args.getException();
                        // Try-alternate overwrites the address at the current index, so the retry
                        // goes to the alternate server.
                        sendResponseArgs.getServerAddresses()[sendResponseArgs.getIndex()] = new TransportAddress(tryAlternateException.getAlternateServer().getIPAddress(), tryAlternateException.getAlternateServer().getPort());
                    }
                    else
                    {
                        attempt++;
                    }

                    ManagedThread.sleep(20);

                    serverBind(sendResponseArgs, attempt, nonce);
                }
                else
                {
                    String message = StringUtils.format("STUN bind request to {0} from {1} failed: {2}", sendResponseArgs.getServerAddress().toString(), sendResponseArgs.getHostCandidate().getIPAddress(), args.getException().getMessage());
                    AppLog.error3(message);

                    if (!serverBindNext(sendResponseArgs))
                    {
                        raiseServerBindFailure(sendResponseArgs, new Exception(message, args.getException()));
                        raiseServerBindComplete(sendResponseArgs);
                    }
                }
            }
        }
    }

    /**
     * Moves to the next server and starts binding there, returning true; returns false once the
     * index passes the end of the list.
     */
    private boolean serverBindNext(ICEServerBindArgs args) throws Exception
    {
        boolean hasMore = false;
        int index = args.getIndex();

        index++;

        if (index >= ArrayUtil.lengthOf(args.getServerAddresses()))
        {
            hasMore = false;
        }
        else
        {
            args.setIndex(index);

            serverBind(args);
            hasMore = true;
        }

        return hasMore;
    }

    /**
     * Turns a binding response into a server-reflexive candidate for the host candidate, or moves
     * to the next server when the response came from another address.
     */
    private void serverBindSuccess(ICESendRequestSuccessArgs args) throws Exception
    {
        ICEServerBindArgs sendResponseArgs = (ICEServerBindArgs)args.getDynamicValue(_serverBindArgsKey);
        args.unsetDynamicValue(_serverBindArgsKey);

        if (args.getDiscardedPacketCount() > 0 &&
            AppLog.isWarnEnabled())
        {
            String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 2);
            logArgs[0] = IntegerFormatter.integerToString(args.getDiscardedPacketCount());
            logArgs[1] = getSdpMediaType();
            AppLog.warnFormat2("{0} packets discarded while binding for {1} stream.", logArgs);
        }

        if (!args.getRemoteAddress().equals(sendResponseArgs.getServerAddress()))
        {
            String message = StringUtils.format("STUN bind response source {0} does not match targeted endpoint {1}.", args.getRemoteAddress().toString(), sendResponseArgs.getServerAddress().toString());
            AppLog.error3(message);

            if (!serverBindNext(sendResponseArgs))
            {
                raiseServerBindFailure(sendResponseArgs, new Exception(message));
                raiseServerBindComplete(sendResponseArgs);
            }
        }
        else
        {
            String mappedAddress = null;
            int mappedPort = 0;
            ICEUdpHostCandidate hostCandidate = sendResponseArgs.getHostCandidate();
            STUNXorMappedAddressAttribute xorMappedAddressAttribute = args.getResponse().getXorMappedAddress();
            // XOR-mapped address is preferred, plain mapped address is the fallback, and with
            // neither the candidate gets a null address and port 0.
            if (xorMappedAddressAttribute != null)
            {
                mappedAddress = xorMappedAddressAttribute.getIPAddress();
                mappedPort = xorMappedAddressAttribute.getPort();
            }
            else
            {
                STUNMappedAddressAttribute mappedAddressAttribute = args.getResponse().getMappedAddress();
                if (mappedAddressAttribute != null)
                {
                    mappedAddress = mappedAddressAttribute.getIPAddress();
                    mappedPort = mappedAddressAttribute.getPort();
                }
            }

            raiseServerBindSuccess(
                sendResponseArgs,
                new ICEUdpServerReflexiveCandidate(
                    mappedAddress,
                    mappedPort,
                    hostCandidate.getComponentId(),
                    hostCandidate.getSdpMediaType(),
                    hostCandidate.getMediaStreamIndex(),
                    hostCandidate,
                    sendResponseArgs.getServerAddress()
                )
            );

            // Completion follows success, as with allocation.
            raiseServerBindComplete(sendResponseArgs);
        }
    }

    /**
     * Each of these setters stores its value and pushes all stream settings to the components
     * again.
     */
    void setCname(String value) {
        __cname = value;
        updateComponentProps();
    }

    /**
     * Marks every component completed first and then the stream, which stops further bind and
     * allocate work.
     */
    public void setCompleted() {
        for (ICEComponent component: getComponents()) {
            component.setCompleted();
        }

        setCompleted(true);
    }
    private void setCompleted(boolean value) {
        _completed = value;
    }

    /**
     * Installs the stream's handlers on its own components; must run before components report
     * events.
     */
    public void setComponentCallbacks() {
        setComponentCallbacks(getComponents());
    }

    public void setComponentCallbacks(ICEComponent[] components) {
        if (components != null) {
            for (ICEComponent component: components) {
                setComponentCallbacks(component);
            }
        }
    }

    /**
     * Routes every component event to the matching process method of this stream; exceptions
     * thrown by those methods are dropped inside each action.
     */
    private void setComponentCallbacks(ICEComponent component) {
        final ICEMediaStream owner = this;
        component.setOnRelayFailure(new EmptyAction() {
                public void invoke() {
                    try
                    {
                        owner.processRelayFailure();
                    }
                    catch (Exception e)
                    {
                    }
                }
            });
        component.setOnDeadComponent(new EmptyAction() {
                public void invoke() {
                    try
                    {
                        owner.processDeadComponent();
                    }
                    catch (Exception e)
                    {
                    }
                }
            });
        component.setOnSTUNMessage(new Action3<STUNMessage, ICECandidate, TransportAddress>() {
                public void invoke(STUNMessage stunMessage, ICECandidate remoteCandidate, TransportAddress remoteEndPoint) {
                    try
                    {
                        owner.processSTUNMessage(stunMessage, remoteCandidate, remoteEndPoint);
                    }
                    catch (Exception e)
                    {
                    }
                }
            });
        component.setOnRTCPPackets(new Action3<RTCPPacket[], ICECandidate, TransportAddress>() {
                public void invoke(RTCPPacket[] packets, ICECandidate remoteCandidate, TransportAddress remoteEndPoint) {
                    try
                    {
                        owner.processRTCPPackets(packets, remoteCandidate, remoteEndPoint);
                    }
                    catch (Exception e)
                    {
                    }
                }
            });
        component.setOnRTPPacket(new Action3<RTPPacket, ICECandidate, TransportAddress>() {
                public void invoke(RTPPacket packet, ICECandidate remoteCandidate, TransportAddress remoteEndPoint) {
                    try
                    {
                        owner.processRTPPacket(packet, remoteCandidate, remoteEndPoint);
                    }
                    catch (Exception e)
                    {
                    }
                }
            });
        component.setOnSCTPMessage(new DoubleAction<SCTPMessage, Integer>() {
                public void invoke(SCTPMessage message, Integer channel) {
                    try
                    {
                        owner.processSCTPMessage(message, channel);
                    }
                    catch (Exception e)
                    {
                    }
                }
            });
        component.setOnDTLSEncryptionMode(new SingleAction<EncryptionMode>() {
                public void invoke(EncryptionMode mode) {
                    try
                    {
                        owner.processDTLSEncryptionMode(mode);
                    }
                    catch (Exception e)
                    {
                    }
                }
            });
        component.setOnDTLSFinished(new EmptyAction() {
                public void invoke() {
                    try
                    {
                        owner.processDTLSFinished();
                    }
                    catch (Exception e)
                    {
                    }
                }
            });
        component.setOnSCTPFinished(new EmptyAction() {
                public void invoke() {
                    try
                    {
                        owner.processSCTPFinished();
                    }
                    catch (Exception e)
                    {
                    }
                }
            });

        // Candidate-level callbacks are set last, after every component handler is in place.
        component.setCandidateCallbacks();
    }

    private void setComponents(ICEComponent[] value) {
        _components = value;
    }

    /**
     * Replaces the list itself, so the stream keeps using the caller's list object.
     */
    private void setCryptoAttributes(ArrayList<SDPCryptoAttribute> value) {
        __cryptoAttributes = value;
    }

    private void setDirection(Direction value) {
        _direction = value;
    }

    public void setDisabled(boolean value) {
        _disabled = value;
    }

    void setDisableKeepAliveThread(boolean value) {
        __disableKeepAliveThread = value;
        updateComponentProps();
    }

    void setDtlsCertificate(Certificate value) {
        _dtlsCertificate = value;
    }

    private void setDtlsLocalFingerprint(String value) {
        __dtlsLocalFingerprint = value;
        updateComponentProps();
    }

    private void setDtlsLocalFingerprintAlgorithm(String value) {
        __dtlsLocalFingerprintAlgorithm = value;
        updateComponentProps();
    }

    private void setDtlsRemoteFingerprint(String value) {
        __dtlsRemoteFingerprint = value;
        updateComponentProps();
    }

    private void setDtlsRemoteFingerprintAlgorithm(String value) {
        __dtlsRemoteFingerprintAlgorithm = value;
        updateComponentProps();
    }

    private void setEncryptionRole(EncryptionRole value) {
        _encryptionRole = value;
    }

    /**
     * A null attribute turns the DTLS offer off; otherwise its fingerprint and hash function
     * become the local fingerprint values.
     */
    private void setFingerprintAttribute(SDPFingerprintAttribute attribute) {
        if (attribute == null) {
            setOfferDtls(false);
        }
        else {
            setDtlsLocalFingerprint(attribute.getFingerprint());
            setDtlsLocalFingerprintAlgorithm(attribute.getHashFunction());
        }
    }

    private void setIndex(int index) {
        __index = index;
        updateComponentProps();
    }

    private void setMultiplexRtpRtcp(boolean value) {
        _multiplexRtpRtcp = value;
    }

    private void setOfferDtls(boolean value) {
        _offerDtls = value;
    }

    void setOnDeadStream(EmptyAction value) {
        _onDeadStream = value;
    }

    void setOnDTLSFinished(EmptyAction value) {
        _onDTLSFinished = value;
    }

    void setOnLocalCandidate(SingleAction<ICECandidate> value) {
        _onLocalCandidate = value;
    }

    void setOnPeerClose(SingleAction<String> value) {
        _onPeerClose = value;
    }

    void setOnRelayFailure(EmptyAction value) {
        _onRelayFailure = value;
    }

    void setOnRTCPPackets(Action4<RTCPPacket[], ICECandidate, TransportAddress, ICEMediaStream> value) {
        _onRTCPPackets = value;
    }

    void setOnRTPPacket(Action5<RTPPacket, ICECandidate, TransportAddress, ICEMediaFormat, ICEMediaStream> value) {
        _onRTPPacket = value;
    }

    void setOnSCTPFinished(EmptyAction value) {
        _onSCTPFinished = value;
    }

    void setOnSCTPMessage(Action3<SCTPMessage, Integer, ICEMediaStream> value) {
        _onSCTPMessage = value;
    }

    void setOnSTUNMessage(Action3<STUNMessage, ICECandidate, TransportAddress> value) {
        _onSTUNMessage = value;
    }

    void setPassword(String value) {
        __password = value;
        updateComponentProps();
    }

    void setPeerCname(String value) {
        __peerCname = value;
        updateComponentProps();
    }

    void setPeerPassword(String value) {
        __peerPassword = value;
        updateComponentProps();
    }

    void setPeerUsername(String value) {
        __peerUsername = value;
        updateComponentProps();
    }

    private void setProtocol(StreamProtocol value) {
        __protocol = value;
        updateComponentProps();
    }

    /**
     * A null attribute turns DTLS use off; otherwise the remote fingerprint values are stored and
     * pushed to the components.
     */
    public void setRemoteFingerprintAttribute(SDPFingerprintAttribute attribute) {
        if (attribute == null) {
            setUseDtls(false);
        }
        else {
            setDtlsRemoteFingerprint(attribute.getFingerprint());
            setDtlsRemoteFingerprintAlgorithm(attribute.getHashFunction());
        }
    }

    /**
     * The ICE role reaches components through updateComponentProps and is passed to addCandidate
     * when candidates are added.
     */
    void setRole(ICEAgentRole value) {
        __role = value;
        updateComponentProps();
    }

    private void setRtpMode(RtpMode value) {
        _rtpMode = value;
    }

    private void setSctpChannelCount(int value) {
        __sctpChannelCount = value;
        updateComponentProps();
    }

    private void setSctpMaxMessageSize(long value) {
        __sctpMaxMessageSize = value;
        updateComponentProps();
    }

    private void setSctpPort(int value) {
        __sctpPort = value;
        updateComponentProps();
    }

    private void setSctpProtocol(String value) {
        __sctpProtocol = value;
        updateComponentProps();
    }

    private void setSdpMediaType(String value) {
        __sdpMediaType = value;
        updateComponentProps();
    }

    private void setServerAddresses(TransportAddress[] value) {
        _serverAddresses = value;
    }

    void setSuppressPrivateCandidates(boolean value) {
        __suppressPrivateCandidates = value;
        updateComponentProps();
    }

    void setSuppressPublicCandidates(boolean value) {
        __suppressPublicCandidates = value;
        updateComponentProps();
    }

    void setSuppressRelayCandidates(boolean value) {
        __suppressRelayCandidates = value;
        updateComponentProps();
    }

    private void setSynchronizationSource(long value) {
        _synchronizationSource = value;
    }

    void setTieBreaker(long value) {
        __tieBreaker = value;
        updateComponentProps();
    }

    private void setUseDtls(boolean value) {
        __useDtls = value;
        updateComponentProps();
    }

    void setUsername(String value) {
        __username = value;
        updateComponentProps();
    }

    /**
     * A non-null array makes createSocket use virtual sockets for every later gathering.
     */
    void setVirtualAdapters(VirtualAdapter[] value) {
        _virtualAdapters = value;
    }

    /**
     * Adds all host candidates to their components, raises them, then starts each one's listener
     * and, when servers exist, a STUN bind and a TURN allocate against the full server list.
     */
    private void startHostCandidates(ICEUdpHostCandidate[] hostCandidates) throws Exception {
        // Add all host candidates to this stream before processing messages.
        for (ICEUdpHostCandidate hostCandidate: hostCandidates) {
            fetchComponentById(hostCandidate.getComponentId()).addCandidate(hostCandidate, getRole());
        }

        // Raise local host candidates.
        for (ICEUdpHostCandidate hostCandidate: hostCandidates) {
            raiseLocalCandidate(hostCandidate);
        }

        // For each host candidate, start listening and discover server-reflexive/
        // relayed candidates.
        for (ICEUdpHostCandidate hostCandidate: hostCandidates) {
            // Begin listening.
            hostCandidate.getMessageBroker().startListening();

            // If there are any servers, discover reflexive/relayed candidates.
            if (ArrayUtil.lengthOf(getServerAddresses()) > 0) {
                // Server discovery happens only with at least one server address; each bind and
                // allocate uses the stream's whole server list.
                ICEServerBindArgs bindArgs = new ICEServerBindArgs(
                    hostCandidate,
                    getServerAddresses());
                final ICEMediaStream owner = this;
                bindArgs.setOnSuccess(new SingleAction<ICEServerBindSuccessArgs>() {
                        public void invoke(ICEServerBindSuccessArgs args) {
                            try
                            {
                                owner.discoverCandidatesServerBindSuccess(args);
                            }
                            catch (Exception e)
                            {
                            }
                        }
                    });
                this.serverBind(bindArgs);

                // Allocation gets the TURN credentials stored by discoverCandidates; servers
                // without credentials are skipped by serverAllocate.
                ICEServerAllocateArgs allocateArgs = new ICEServerAllocateArgs(
                    hostCandidate,
                    getServerAddresses(),
                    _turnUsernames,
                    _turnRealms,
                    _turnPasswords);
                allocateArgs.setOnSuccess(new SingleAction<ICEServerAllocateSuccessArgs>() {
                        public void invoke(ICEServerAllocateSuccessArgs args) {
                            try
                            {
                                owner.discoverCandidatesServerAllocateSuccess(args);
                            }
                            catch (Exception e)
                            {
                            }
                        }
                    });
                this.serverAllocate(allocateArgs);
            }
        }
    }

    /**
     * Writes a stream as an SDP media description: the media line, RTCP and connection data, ICE
     * credentials, direction, multiplexing, DTLS fingerprint and setup or crypto attributes, and
     * SCTP or rtpmap and ssrc attributes. Throws for an SCTP stream without a local fingerprint.
     */
    public static SDPMediaDescription toSDPMediaDescription(ICEMediaStream value) throws Exception
    {
        SDPMedia media = null;

        if (StreamProtocol.Sctp.equals(value.getProtocol()))
        {
            String protocolNumber = DtlsSctpMedia.protocolName();
            // A disabled stream is written with port 0, any other with port 1.
            media = new DtlsSctpMedia(value.getSdpMediaType(), value.getDisabled() ? 0 : 1, protocolNumber, value.getSctpProtocol());
        }
        else
        {
            int[] mediaFormats = new int[ArrayUtil.lengthOf(value.getMediaFormats())];
            for (int i = 0; i < ArrayUtil.lengthOf(value.getMediaFormats()); i++)
            {
                mediaFormats[i] = value.getMediaFormats()[i].getRtpPayloadType();
            }

            // A stream counts as secure when it has a local fingerprint or any crypto attribute,
            // which chooses the secure RTP profile string.
            boolean secure = value.getFingerprintAttribute() != null ||
                             ArrayUtil.lengthOf(value.getCryptoAttributes()) > 0;

            String protocolNumber = SDPRtpAvpMedia.fromRtpMode(value.getRtpMode(), secure);

            media = new SDPRtpAvpMedia(value.getSdpMediaType(), value.getDisabled() ? 0 : 1, protocolNumber, mediaFormats);
        }

        SDPMediaDescription mediaDescription = new SDPMediaDescription(media);

        if (StreamProtocol.Rtp.equals(value.getProtocol()))
        {
            // RTP streams get an RTCP attribute with port 1 and address 0.0.0.0.
            mediaDescription.addMediaAttribute(new SDPRtcpAttribute(1, "0.0.0.0"));
        }

        mediaDescription.setConnectionData(new SDPConnectionData("0.0.0.0"));

        mediaDescription.addMediaAttribute(new SDPIceUfragAttribute(value.getUsername()));
        mediaDescription.addMediaAttribute(new SDPIcePasswordAttribute(value.getPassword()));

        if (StreamProtocol.Rtp.equals(value.getProtocol()))
        {
            // The direction classes mirror those read by fromSDPMediaDescription.
            if (Direction.SendReceive.equals(value.getDirection()))
            {
                mediaDescription.addMediaAttribute(new SdpOptionAttribute());
            }
            else if (Direction.SendOnly.equals(value.getDirection()))
            {
                mediaDescription.addMediaAttribute(new SdpPlainAttribute());
            }
            else if (Direction.ReceiveOnly.equals(value.getDirection()))
            {
                mediaDescription.addMediaAttribute(new SdpMarkerAttribute());
            }
            else if (Direction.Inactive.equals(value.getDirection()))
            {
                mediaDescription.addMediaAttribute(new SdpPropertyAttribute());
            }

            if (value.getMultiplexRtpRtcp())
            {
                mediaDescription.addMediaAttribute(new SdpBareAttribute());
            }
        }

        SDPFingerprintAttribute fingerprint = value.getFingerprintAttribute();

        if (fingerprint != null)
        {
            mediaDescription.addMediaAttribute(fingerprint);

            // Default becomes actpass, so the other side may pick the DTLS role; active and
            // passive are written as they are.
            if (EncryptionRole.Default.equals(value.getEncryptionRole()))
            {
                mediaDescription.addMediaAttribute(new SDPSetupAttribute(DtlsSetupValues.getActPass()));
            }
            else if (EncryptionRole.Active.equals(value.getEncryptionRole()))
            {
                mediaDescription.addMediaAttribute(new SDPSetupAttribute(DtlsSetupValues.getActive()));
            }
            else if (EncryptionRole.Passive.equals(value.getEncryptionRole()))
            {
                mediaDescription.addMediaAttribute(new SDPSetupAttribute(DtlsSetupValues.getPassive()));
            }
        }
        else if (StreamProtocol.Sctp.equals(value.getProtocol()))
        {
            // SCTP cannot be written without DTLS.
            throw new Exception("SCTP streams must have a fingerprint attribute.");
        }

        if (fingerprint == null)
        {
            // Crypto attributes are written only when there is no fingerprint, so DTLS and crypto
            // attributes never appear together.
            for (SDPCryptoAttribute cryptoAttribute: value.getCryptoAttributes())
            {
                mediaDescription.addMediaAttribute(cryptoAttribute);
            }
        }

        if (StreamProtocol.Sctp.equals(value.getProtocol()))
        {
            mediaDescription.addMediaAttribute(new SDPSctpPortAttribute(value.getSctpPort()));
            mediaDescription.addMediaAttribute(new SDPSctpMaxMessageSizeAttribute(value.getSctpMaxMessageSize()));
        }
        else
        {
            for (ICEMediaFormat mediaFormat: value.getMediaFormats())
            {
                mediaDescription.addMediaAttribute(new SDPRtpMapAttribute(
                    mediaFormat.getRtpPayloadType(),
                    mediaFormat.getEncodingName(),
                    mediaFormat.getClockRate(),
                    mediaFormat.getEncodingParameters()));
            }

            // RTP streams announce their SSRC with the cname, read back by
            // fromSDPMediaDescription.
            mediaDescription.addMediaAttribute(new SDPSsrcAttribute(value.getSynchronizationSource(), "cname", value.getCname()));
        }

        return mediaDescription;
    }

    public SDPMediaDescription toSDPMediaDescription() throws Exception
    {
        return toSDPMediaDescription(this);
    }

    /**
     * Writes each stream in array order, so the descriptions line up with the streams' indices.
     */
    public static SDPMediaDescription[] toSDPMediaDescriptions(ICEMediaStream[] mediaStreams) throws Exception
    {
        ArrayList<SDPMediaDescription> mediaDescriptions = new ArrayList<SDPMediaDescription>();
        for (ICEMediaStream mediaStream: mediaStreams)
        {
            mediaDescriptions.add(toSDPMediaDescription(mediaStream));
        }
        return mediaDescriptions.toArray(new SDPMediaDescription[0]);
    }

    @Override
    public String toString() {
        return getSdpMediaType();
    }

    public void updateComponentProps(ICEComponent[] components) {
        if (components != null) {
            for (ICEComponent component: components) {
                updateComponentProps(component);
            }
        }
    }

    public void updateComponentProps() {
        updateComponentProps(getComponents());
    }

    /**
     * Pushes every stream-level setting to one component, then lets it refresh its candidates with
     * updateCandidateProps once all values are current.
     */
    private void updateComponentProps(ICEComponent component) {
        component.setRole(getRole());
        component.setUseDtls(getUseDtls());
        component.setMediaStreamIndex(getIndex());
        component.setCname(getCname());
        component.setUsername(getUsername());
        component.setPassword(getPassword());
        component.setPeerCname(getPeerCname());
        component.setPeerUsername(getPeerUsername());
        component.setPeerPassword(getPeerPassword());
        component.setTieBreaker(getTieBreaker());
        component.setDisableKeepAliveThread(getDisableKeepAliveThread());
        component.setSdpMediaType(getSdpMediaType());
        component.setDtlsLocalFingerprintAlgorithm(getDtlsLocalFingerprintAlgorithm());
        component.setDtlsLocalFingerprint(getDtlsLocalFingerprint());
        component.setDtlsRemoteFingerprintAlgorithm(getDtlsRemoteFingerprintAlgorithm());
        component.setDtlsRemoteFingerprint(getDtlsRemoteFingerprint());
        component.setProtocol(getProtocol());
        component.setSctpProtocol(getSctpProtocol());
        component.setSctpChannelCount(getSctpChannelCount());
        component.setSctpPort(getSctpPort());
        component.setSctpMaxMessageSize(getSctpMaxMessageSize());
        component.setSuppressPrivateCandidates(getSuppressPrivateCandidates());
        component.setSuppressPublicCandidates(getSuppressPublicCandidates());
        component.setSuppressRelayCandidates(getSuppressRelayCandidates());
        component.updateCandidateProps();
    }

    /**
     * With DTLS in use, true sets the Passive encryption role and false sets Active, and each
     * component's DTLS is updated with the new role; without DTLS nothing changes.
     */
    public void updateEncryption(boolean active) {
        if (getUseDtls()) {
            if (active) {
                setEncryptionRole(EncryptionRole.Passive);
            }
            else {
                setEncryptionRole(EncryptionRole.Active);
            }

            for (ICEComponent component: getComponents()) {
                component.updateDtls(getEncryptionRole());
            }
        }
    }

    // Decodes a string from encodedStringData.
    private static String decodeString(int offsetKey, int valueKey, int lengthKey) {
        byte[] data = encodedStringData;
        int index = 0;
        int value = 106 - valueKey * 4;
        int position = 3 - offsetKey * 2;
        int length = 16 - lengthKey * 4;
        byte[] result = new byte[length];
        if (data == null) {
            value = length + -value + 2;
        }
        // Each output byte is the previous one minus the next table byte plus 2; the loop returns
        // after length bytes, and new String(byte[], int) uses 0 as the high byte of every char.
        while (true) {
            result[index++] = (byte) value;
            if (index == length) {
                return new String(result, 0);
            }
            position++;
            value = value + -data[position] + 2;
        }
    }

    /**
     * Outgoing callbacks set by the owner; the process and raise methods invoke them without null
     * checks, so each must be set before its event can occur.
     */
    private EmptyAction _onRelayFailure;

    private Action5<RTPPacket, ICECandidate, TransportAddress, ICEMediaFormat, ICEMediaStream> _onRTPPacket;

    private Action4<RTCPPacket[], ICECandidate, TransportAddress, ICEMediaStream> _onRTCPPackets;

    private Action3<SCTPMessage, Integer, ICEMediaStream> _onSCTPMessage;

    private EmptyAction _onDTLSFinished;

    private EmptyAction _onSCTPFinished;

    private EmptyAction _onDeadStream;

    private Action3<STUNMessage, ICECandidate, TransportAddress> _onSTUNMessage;

    private SingleAction<String> _onPeerClose;

    private SingleAction<ICECandidate> _onLocalCandidate;

    /**
     * ICE agent role pushed to components and passed to addCandidate.
     */
    private ICEAgentRole __role;

    /**
     * Written to SDP as port 0 and set by fromSDPMediaDescription for port 0 or SCTP without a
     * port attribute.
     */
    private boolean _disabled;

    /**
     * Candidate suppression flags only passed on to components, which apply them.
     */
    private boolean __suppressPrivateCandidates;

    private boolean __suppressPublicCandidates;

    private boolean __suppressRelayCandidates;

    /**
     * Local and remote DTLS fingerprint values, each change pushed to components.
     */
    private String __dtlsLocalFingerprint;

    private String __dtlsLocalFingerprintAlgorithm;

    private String __dtlsRemoteFingerprint;

    private String __dtlsRemoteFingerprintAlgorithm;

    /**
     * Whether DTLS is offered in SDP; cleared by the constructor when a non-Default mode is
     * present.
     */
    private boolean _offerDtls;

    /**
     * Whether DTLS is actually used, set by initializeEncryption(boolean) and cleared by a null
     * remote fingerprint.
     */
    private boolean __useDtls;

    /**
     * Certificate cloned into each component's DTLS setup and used for the local fingerprint.
     */
    private Certificate _dtlsCertificate;

    private String __sdpMediaType;

    /**
     * RTP or SCTP; decides the component count, the report behaviour and the SDP form.
     */
    private StreamProtocol __protocol;

    private String __sctpProtocol;

    /**
     * SCTP channel count passed to components; fromSDPMediaDescription always supplies 65535.
     */
    private int __sctpChannelCount;

    private int __sctpPort;

    private long __sctpMaxMessageSize;

    private boolean _multiplexRtpRtcp;

    /**
     * Position of the stream among its session's descriptions, passed to components and host
     * candidates.
     */
    private int __index;

    private boolean __disableKeepAliveThread;

    /**
     * ICE tie breaker passed to components.
     */
    private long __tieBreaker;

    /**
     * Local ICE ufrag, the first half of the username expected on incoming STUN requests.
     */
    private String __username;

    /**
     * Local ICE password, used to verify and sign STUN messages.
     */
    private String __password;

    private String __cname;

    private String __peerUsername;

    private String __peerPassword;

    private String __peerCname;

    /**
     * Server list handed to every bind and allocate args for host candidates.
     */
    private TransportAddress[] _serverAddresses;

    /**
     * Random SSRC chosen by the constructor and used in every RTP, RTCP and SDES packet this
     * stream sends.
     */
    private long _synchronizationSource;

    /**
     * Virtual adapters; null means real UdpSockets are used.
     */
    private VirtualAdapter[] _virtualAdapters;

    /**
     * Components still closing, counted down by closeComplete under _closeLock.
     */
    private int _closeRemaining;

    private Object _closeLock;
}
