/*
 * Runs the video side of a peer connection. It keeps a process-wide registry of codec factories,
 * split into a preferred list and an ordinary list under one lock. The default constructors turn
 * that registry into the stream's formats. For each peer link, link-init stores a local render
 * provider and hooks offer/answer to add VP8 feedback attributes. Link-up matches the negotiated
 * formats against the registry, builds a remote render provider and one decoder per match, and
 * starts a capture provider whose track joins the remote stream. Link-down ends and detaches all
 * of these. Tuning values are copied onto providers only at link-up.
 */
package fm.icelink.webrtc;

import fm.EmptyFunction;
import fm.Holder;
import fm.SingleAction;
import fm.SingleFunction;
import fm.icelink.LinkOfferAnswerArgs;
import fm.icelink.SDPMessage;
import fm.icelink.StreamFormat;
import fm.icelink.StreamLinkDownArgs;
import fm.icelink.StreamLinkInitArgs;
import fm.icelink.StreamLinkUpArgs;
import fm.icelink.StreamProtocol;
import fm.icelink.StreamType;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;

import app.core.StringUtils;
import app.core.NullVideoCodec;
import app.core.JpegCodecFactory;
import app.core.RedCodecFactory;
import app.core.UlpFecCodecFactory;
import app.core.AppLog;
import app.core.RandomUtil;
import app.core.DtlsStreamBase;
import app.core.RedVideoCodec;
import app.core.ArrayUtil;
import app.core.ListAccess;
import app.core.MapUtil;

public class VideoStream extends DtlsStreamBase
{
	/**
	* Creates a JPEG video codec.
	*/
	public static VideoCodec createJpegCodec()
	{
		return new JpegCodec();
	}

	/**
	* Creates a RED video codec.
	*/
	public static VideoCodec createRedCodec()
	{
        return new RedVideoCodec();
	}

	/**
	* Creates a ULPFEC video codec.
	*/
	public static VideoCodec createUlpFecCodec()
	{
        return new NullVideoCodec();
	}

	/**
	* Gets a value indicating whether encoding or decoding is bypassed.
	*/
	public boolean getBypassCodec()
	{
		// True when either flag is set. For example, setBypassCodec(false) followed by
		// setBypassEncode(true) makes this return true.
		return (getBypassEncode() || getBypassDecode());
	}

	private boolean _bypassDecode;
	/**
	* Gets a value indicating whether decoding should be bypassed.
	*/
	public boolean getBypassDecode()
	{
		return _bypassDecode;
	}

	private boolean _bypassEncode;
	/**
	* Gets a value indicating whether encoding should be bypassed.
	*/
	public boolean getBypassEncode()
	{
		return _bypassEncode;
	}

	/**
	 * Copied onto each link's remote render provider at link-up, so later changes only reach links
	 * that come up afterwards. The same holds for the other drop, delay, FEC and bypass values.
	 */
	private int __delayPacketMaximum = 0;
	/**
	* Gets the maximum delay to apply to a delayed packet.
	*/
	public int getDelayPacketMaximum()
	{
		return __delayPacketMaximum;
	}

	private int __delayPacketProbability = 0;
	/**
	* Gets the percent probability that a packet will be delayed.
	*/
	public int getDelayPacketProbability()
	{
		return __delayPacketProbability;
	}

	private boolean _disableFEC;
	/**
	* Gets a value indicating whether forward error correction is disabled.
	*/
	public boolean getDisableFEC()
	{
		return _disableFEC;
	}

	private boolean _disablePLI;
	/**
	* Gets a value indicating whether picture loss indication requests are disabled.
	*/
	public boolean getDisablePLI()
	{
		return _disablePLI;
	}

	private int __dropPacketProbability = 0;
	/**
	* Gets the percent probability that a packet will be dropped.
	*/
	public int getDropPacketProbability()
	{
		return __dropPacketProbability;
	}

	/**
	 * Default length 100 and default maximum 300, passed to the capture provider at link-up. The
	 * setters clamp negatives to 0 but never check that the length stays at or below the maximum.
	 */
	private int __jitterBufferLength = 100;
	/**
	* Gets the jitter buffer length.
	*/
	public int getJitterBufferLength()
	{
		return __jitterBufferLength;
	}

	private int __jitterBufferMaxLength = 300;
	/**
	* Gets the maximum jitter buffer length.
	*/
	public int getJitterBufferMaxLength()
	{
		return __jitterBufferMaxLength;
	}

	private static String __jpegEncodingName = "JPEG";
	/**
	* Gets the encoding name of the JPEG format.
	*/
	public static String getJpegEncodingName()
	{
		return __jpegEncodingName;
	}

	/**
	 * 26 is the static RTP payload type assigned to JPEG. registerJpegCodec registers it with this
	 * fixed number rather than -1.
	 */
	private static int __jpegPayloadType = 26;
	/**
	* Gets the static payload type of the JPEG format.
	*/
	public static int getJpegPayloadType()
	{
		return __jpegPayloadType;
	}

	private int __percentLossToTriggerFEC = 5;
	/**
	* Gets the minimum percent loss required to trigger forward error correction.
	*/
	public int getPercentLossToTriggerFEC()
	{
		return __percentLossToTriggerFEC;
	}

	private static String __redEncodingName = "red";
	/**
	* Gets the encoding name of the RED format.
	*/
	public static String getRedEncodingName()
	{
		return __redEncodingName;
	}

	/**
	 * The map is keyed by registration key and only detects duplicates. The two lists keep
	 * insertion order and put preferred registrations ahead of the rest. All three are read and
	 * written only while holding _registrationsLock.
	 */
	private static HashMap<String, fm.icelink.webrtc.VideoRegistration> _registrationsHash = new HashMap<String, fm.icelink.webrtc.VideoRegistration>();;
	private static ArrayList<fm.icelink.webrtc.VideoRegistration> _registrationsList = new ArrayList<fm.icelink.webrtc.VideoRegistration>();
	private static ArrayList<fm.icelink.webrtc.VideoRegistration> _preferredRegistrationsList = new ArrayList<fm.icelink.webrtc.VideoRegistration>();
	private static Object _registrationsLock = new Object();
	/**
	* Gets all video registrations.
	*/
	static VideoRegistration[] getRegistrations()
	{
		ArrayList<fm.icelink.webrtc.VideoRegistration> returnList = new ArrayList<fm.icelink.webrtc.VideoRegistration>();

		synchronized (_registrationsLock)
		{
            for (fm.icelink.webrtc.VideoRegistration reg : VideoStream._preferredRegistrationsList)
            {
				returnList.add(reg);
			}
            for (fm.icelink.webrtc.VideoRegistration reg : VideoStream._registrationsList)
            {
				returnList.add(reg);
			}
		}

        return returnList.toArray(new VideoRegistration[] {});
	}

	/**
	* Gets all video registrations with the provided encoding name.
	*/
	static VideoRegistration[] getRegistrations(String encodingName)
	{
		ArrayList<fm.icelink.webrtc.VideoRegistration> returnList = new ArrayList<fm.icelink.webrtc.VideoRegistration>();

		synchronized (_registrationsLock)
		{
            for (fm.icelink.webrtc.VideoRegistration reg : VideoStream._preferredRegistrationsList)
            {
				String regName = StringUtils.toLower(reg.getEncodingName());
				if (regName == null ? StringUtils.toLower(encodingName) == null : regName.equals(StringUtils.toLower(encodingName)))
				{
					returnList.add(reg);
				}
			}
            for (fm.icelink.webrtc.VideoRegistration reg : VideoStream._registrationsList)
            {
				String regName = StringUtils.toLower(reg.getEncodingName());
				if (regName == null ? StringUtils.toLower(encodingName) == null : regName.equals(StringUtils.toLower(encodingName)))
				{
					returnList.add(reg);
				}
			}
		}

        return returnList.toArray(new VideoRegistration[] {});
	}

	/**
	 * Builds one StreamFormat per registration, in getRegistrations order. Registrations made
	 * without a static payload type carry -1 here.
	 */
	private static StreamFormat[] getStreamFormats()
	{
		ArrayList<StreamFormat> formats = new ArrayList<StreamFormat>();
        fm.icelink.webrtc.VideoRegistration[] registrations = VideoStream.getRegistrations();
        for (fm.icelink.webrtc.VideoRegistration registration : registrations)
        {
			formats.add(new StreamFormat(registration.getStaticPayloadType(), registration.getEncodingName(), registration.getClockRate(), registration.getEncodingParameters()));
		}

        return formats.toArray(new StreamFormat[] {});
	}

	private static String __ulpFecEncodingName = "ulpfec";
	/**
	* Gets the encoding name of the ULPFEC format.
	*/
	public static String getUlpFecEncodingName()
	{
		return __ulpFecEncodingName;
	}

	/**
	 * Runs once when the class loads and registers red and ulpfec at 90000 as ordinary entries
	 * with payload type -1. A failure is only logged, so the class still loads without them.
	 */
	static
	{
		try
		{
			VideoStream.registerCodec(getRedEncodingName(), 90000, new RedCodecFactory(), false);
			VideoStream.registerCodec(getUlpFecEncodingName(), 90000, new UlpFecCodecFactory(), false);
		}
		catch (Exception ex)
		{
			AppLog.fatal2("Could not register default video stream formats.", ex);
		}
	}

	/**
	 * Never null after construction. Its video tracks and render provider factory are read on
	 * every link event.
	 */
	private LocalMediaStream _localStream;

	/**
	* Creates a new instance of the video stream class with the provided local stream.
	*/
	public VideoStream(LocalMediaStream localStream)
	{
		this(localStream, true);
	}

	/**
	* Creates a new instance of the video stream class with the provided local stream.
	*/
	public VideoStream(LocalMediaStream localStream, boolean enabled)
	{
		this(localStream, enabled, VideoStream.getStreamFormats());
	}

	/**
	* Creates a new instance of the video stream class with the provided formats and local stream.
	*/
	public VideoStream(LocalMediaStream localStream, boolean enabled, StreamFormat[] formats)
	{
		super(StreamType.Video, StreamProtocol.Rtp, formats, enabled);

		if (localStream == null)
		{
			// sneakyThrow lets a checked Exception leave this constructor without a throws clause.
			// The throw keyword here only satisfies flow analysis, because sneakyThrow itself
			// throws.
			throw sneakyThrow(new Exception("localStream cannot be null."));
		}
		_localStream = localStream;

		super.setMaxQueuedPackets(30);

		super.addOnLinkInit(new SingleAction<StreamLinkInitArgs>()
		{
			public void invoke(StreamLinkInitArgs args) { try { VideoStream.this.onStreamLinkInit(args); } catch (Exception ex) {} }
		});
		super.addOnLinkUp(new SingleAction<StreamLinkUpArgs>()
		{
			public void invoke(StreamLinkUpArgs args) { try { VideoStream.this.onStreamLinkUp(args); } catch (Exception ex) {} }
		});
		super.addOnLinkDown(new SingleAction<StreamLinkDownArgs>()
		{
			public void invoke(StreamLinkDownArgs args) { try { VideoStream.this.onStreamLinkDown(args); } catch (Exception ex) {} }
		});
	}

    private static byte[] encodedBytes =
    {
        (byte)0x4C, (byte)0xF5, (byte)0x55, (byte)0xC1, (byte)0xF5, (byte)0x13, (byte)0xE9,
        (byte)0xCB, (byte)0x3C, (byte)0xF3, (byte)0x0B, (byte)0xF7,
        (byte)0xC5, (byte)0x23, (byte)0x1F, (byte)0xFC, (byte)0xF5, (byte)0x03, (byte)0xF7
    };
    private static int decodeOffset = 5;

    // Builds a string from the encoded byte table, each character being the previous one plus the next table entry plus two.
    private static String decodeString(int mod4_offset_1, int mod4_offset_2, int offset)
    {
        byte[] encoded = encodedBytes;
        int key = (4 * mod4_offset_2) + 0x6a;
        byte[] unencoded = new byte[4 * mod4_offset_1 + 16];
        int outPos = 0;
        int inPos = offset + 4;
        int maxPos = unencoded.length - 1;
        if (encoded == null)
        {
            key += 2 + inPos;
        }
        for (;;)
        {
            unencoded[outPos] = (byte)key;
            if (outPos == maxPos)
            {
                // The (byte[], int hibyte) String constructor maps each byte to a char whose high
                // byte is hibyte. With hibyte 0, each char is the byte value from 0 to 255.
                return new String(unencoded, 0);
            }
            key += 2 + encoded[++inPos];
            ++outPos;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is erased, so the throwable is thrown unchanged. The RuntimeException
        // return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

	/**
	 * Runs on every offer or answer of a link that this stream initialized. It edits a parsed copy
	 * of the SDP and writes it back as text.
	 */
	private void onLinkOfferAnswer(LinkOfferAnswerArgs args) throws Exception
	{
        SDPMessage sdpMessage = SDPMessage.parse(args.getOfferAnswer().getSdpMessage());

        // Add the RTCP feedback "nack pli" attribute to every VP8 format.
        for (fm.icelink.SDPMediaDescription mediaDescription : sdpMessage.getMediaDescriptions())
        {
            for (fm.icelink.SDPAttribute mediaAttribute : mediaDescription.getMediaAttributes())
            {
                if (mediaAttribute instanceof fm.icelink.SDPRtpMapAttribute)
                {
                    fm.icelink.SDPRtpMapAttribute rtpMap = (fm.icelink.SDPRtpMapAttribute)mediaAttribute;
                    String encodingName = StringUtils.toLower(rtpMap.getEncodingName());
                    if (encodingName != null && encodingName.equals("vp8"))
                    {
                        // The rtcp-fb "nack pli" attribute lets the receiver ask the sender for a
                        // fresh picture after loss. It is keyed by the rtpmap's payload type so
                        // that it applies only to that VP8 format.
                        mediaDescription.addMediaAttribute(new fm.icelink.SDPRtcpFeedbackAttribute(rtpMap.getPayloadType(), "nack", "pli"));
                    }
                }
            }
        }

        // Edits made to the parsed message reach the link only through this serialized text.
        args.getOfferAnswer().setSdpMessage(sdpMessage.toString());
	}

	/**
	 * Undoes link-up in reverse: it ends the link's remote stream, then detaches the remote render
	 * provider from the local track, then clears the local render provider. Any exception is
	 * logged rather than passed on.
	 */
	private void onStreamLinkDown(StreamLinkDownArgs args)
	{
        try
        {
            MediaStream stream = LinkExtensions.getDeleteRemoteStream(args.getLink());
            if (stream != null)
            {
                stream.end();
            }

            // Link-up only creates a remote render provider when the local stream has a video
            // track, and attaches it to track 0. The same guard and index are needed here to find
            // it.
            if (ArrayUtil.lengthOf(_localStream.getVideoTracks()) > 0)
            {
                MediaStreamTrack track = _localStream.getVideoTracks()[0];
                RemoteVideoRenderProvider renderProvider = LinkExtensions.getRemoteVideoRenderProvider(args.getLink(), args.getStreamIndex());
                if (renderProvider != null)
                {
                    track.removeVideoRender(renderProvider);
                    // Unset only after removal from the track, so a later link-up on the same link
                    // and index starts clean.
                    LinkExtensions.unsetRemoteVideoRenderProvider(args.getLink(), args.getStreamIndex());
                }
            }

            LinkExtensions.unsetLocalVideoRenderProvider(args.getLink(), args.getStreamIndex());
        }
        catch (Exception ex)
        {
            AppLog.error2("Could not process video stream link down event.", ex);
        }
	}

	/**
	 * Stores a per-link, per-stream-index local render provider that link-up later initializes and
	 * attaches to the incoming track. When the factory is null or returns null, nothing is stored
	 * and incoming video has no renderer.
	 */
	private void onStreamLinkInit(StreamLinkInitArgs args)
	{
        try
        {
        	args.getLink().addOnOfferAnswer(new SingleAction<LinkOfferAnswerArgs>()
            {
            	public void invoke(LinkOfferAnswerArgs args) { try { VideoStream.this.onLinkOfferAnswer(args); } catch (Exception ex) {} }
           	});

            SingleFunction<CreateVideoRenderProviderArgs, VideoRenderProvider> createVideoRenderProvider =
                    _localStream.getCreateVideoRenderProvider();
            if (createVideoRenderProvider == null)
            {
                AppLog.error3("Video stream initialized for a new peer link, but local media stream has been stopped!");
            }
            else
            {
                CreateVideoRenderProviderArgs getVideoRenderProviderArgs = new CreateVideoRenderProviderArgs();
                getVideoRenderProviderArgs.setPeerId(args.getPeerId());
                getVideoRenderProviderArgs.setPeerState(args.getPeerState());
                // The peer id and state let the factory pick or build a renderer for this specific
                // peer.
                VideoRenderProvider videoRenderProvider = createVideoRenderProvider.invoke(getVideoRenderProviderArgs);
                if (videoRenderProvider == null)
                {
                    AppLog.warn2("Video stream initialized for a new peer link, but no video render provider could be found. Incoming video will be discarded. GetMediaArgs.CreateVideoRenderProvider must be set to render video media (no default exists for this platform).");
                }
                else
                {
                    LinkExtensions.setLocalVideoRenderProvider(args.getLink(), videoRenderProvider, args.getStreamIndex());
                }
            }
        }
        catch (Exception ex)
        {
            AppLog.error2("Could not process video stream link init event.", ex);
        }
	}

	/**
	 * Returns early, with nothing wired, when the peer negotiated no video stream or no negotiated
	 * format matches a registration. Otherwise it builds the outgoing path first, then the
	 * decoders, then the incoming capture and render path.
	 */
	private void onStreamLinkUp(StreamLinkUpArgs args)
	{
        try
        {
            if (args.getNegotiatedStream() == null)
            {
                AppLog.error3("Could not find negotiated video stream. Perhaps the peer did not include a video stream in their offer/answer.");
                return;
            }

            // determine supported codec formats
            ArrayList<StreamFormat> formats = new ArrayList<StreamFormat>();
            ArrayList<fm.icelink.webrtc.VideoRegistration> registrations = new ArrayList<fm.icelink.webrtc.VideoRegistration>();
            // Builds two parallel lists: entry c of formats pairs with entry c of registrations. A
            // pair needs the same name ignoring case, equal clock rate, and equal encoding
            // parameters, with two nulls counting as equal. One negotiated format can appear twice
            // if two registrations match it. For example, negotiated [VP8/90000, red/90000] with
            // VP8 and red registered gives formats [VP8, red].
            for (StreamFormat format : args.getNegotiatedStream().getFormats())
            {
                for (fm.icelink.webrtc.VideoRegistration registration :
                        VideoStream.getRegistrations(format.getEncodingName()))
                {
                    String parameters = registration.getEncodingParameters();
                    if (registration.getClockRate() == format.getClockRate() &&
                        (parameters == null ? format.getEncodingParameters() == null : parameters.equals(format.getEncodingParameters())))
                    {
                        formats.add(format);
                        registrations.add(registration);
                    }
                }
            }

            // With no match, no remote stream is inserted and no track is added.
            if (ListAccess.size(registrations) <= 0)
            {
                return;
            }

            // The first pair is the primary one. Negotiated order decides first, then registry
            // order within a format, preferred before ordinary.
            StreamFormat format = ListAccess.asList(formats).get(0);
            fm.icelink.webrtc.VideoRegistration registration = ListAccess.asList(registrations).get(0);

            // Fetched once so that both render initializations and the final addVideoTrack refer
            // to the same remote stream.
            MediaStream remoteStream = LinkExtensions.getInsertRemoteStream(args.getLink());

            RemoteVideoRenderProvider localRemoteVideoRenderProvider = null;
            // Without a local video track there is nothing to send, so this provider stays null
            // and the capture provider receives null.
            if (ArrayUtil.lengthOf(_localStream.getVideoTracks()) > 0)
            {
                localRemoteVideoRenderProvider = new RemoteVideoRenderProvider(
                    args.getConference(),
                    args.getLink(),
                    this,
                    format,
                    formats.toArray(new StreamFormat[] {}),
                    registration,
                    getDisableFEC());
                localRemoteVideoRenderProvider.setDropPacketProbability(getDropPacketProbability());
                localRemoteVideoRenderProvider.setDelayPacketProbability(getDelayPacketProbability());
                localRemoteVideoRenderProvider.setDelayPacketMaximum(getDelayPacketMaximum());
                localRemoteVideoRenderProvider.setBypassEncode(getBypassEncode());
                localRemoteVideoRenderProvider.setPercentLossToTriggerFEC(getPercentLossToTriggerFEC());
                // Stored before initialization so that link-down can still find and detach it even
                // if initializeInternal fails.
                LinkExtensions.setRemoteVideoRenderProvider(args.getLink(), localRemoteVideoRenderProvider, args.getStreamIndex());

                try
                {
                    VideoRenderInitializeArgs initArgs = new VideoRenderInitializeArgs();
                    initArgs.setLocalStream(_localStream);
                    initArgs.setRemoteStream(remoteStream);
                    initArgs.setClockRate(registration.getClockRate());
                    localRemoteVideoRenderProvider.initializeInternal(initArgs);
                }
                catch (Exception ex)
                {
                    AppLog.error2("Could not initialize remote video render provider.", ex);
                }

                // Attached to the first local video track even when initialization failed, since
                // the failure above is only logged.
                _localStream.getVideoTracks()[0].addVideoRender(localRemoteVideoRenderProvider);
            }

            ArrayList<VideoCodec> codecs = new ArrayList<VideoCodec>();
            // Creates one decoder per matched pair. A pair whose codec creation throws is skipped.
            // The codecs array can therefore be shorter than formats, and its indices then stop
            // lining up with the format list.
            for (int c = 0; c < ListAccess.size(registrations); c++)
            {
                // decodeOffset is 5, so offset is 0 and decodeString receives 0, 0, -1.
                int offset = decodeOffset - 5;
                // The array's component class is resolved by name at run time. If Class.forName
                // fails, the exception is outside the inner try, so it ends the whole link-up in
                // the outer catch.
                String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(offset, offset, offset-1).intern()), 1);
                logArgs[0] = ListAccess.asList(registrations).get(c).getKey();
                AppLog.infoFormat2("Creating video decoder: {0}", logArgs);

                try
                {
                    VideoCodec codec = ListAccess.asList(registrations).get(c).createCodec(CodecUsage.Decoder,
                        args.getConference(), args.getLink(), args.getLink().getPeerId(),
                        args.getLink().getPeerState());
                    // Takes the payload type from the paired negotiated format, so the decoder is
                    // bound to the number the peer actually uses rather than any static type.
                    codec.setPayloadType(ListAccess.asList(formats).get(c).getPayloadType());

                    codecs.add(codec);
                }
                catch (Exception ex)
                {
                    AppLog.error2(StringUtils.format("Could not create video decoder: {0}", (Object) ListAccess.asList(registrations).get(c).getKey()), ex);
                }
            }

            // Receives the full negotiated stream, the decoders that were created, the remote
            // render provider (possibly null) and the jitter buffer bounds.
            RemoteVideoCaptureProvider videoCaptureProvider = new RemoteVideoCaptureProvider(
                args.getLink(),
                args.getNegotiatedStream(),
                this,
                args.getStreamIndex(),
                codecs.toArray(new VideoCodec[] {}),
                localRemoteVideoRenderProvider,
                getJitterBufferLength(), getJitterBufferMaxLength());
            videoCaptureProvider.setDisablePLI(getDisablePLI());
            videoCaptureProvider.setBypassDecode(getBypassDecode());

            try
            {
                // A start failure is logged, and the track is still built and added to the remote
                // stream.
                videoCaptureProvider.startInternal();
            }
            catch (Exception ex)
            {
                AppLog.error2("Could not start remote video capture provider.", ex);
            }

            // This is the renderer stored at link-init. It is initialized with the primary
            // registration's clock rate, the same rate the remote render provider uses.
            fm.icelink.webrtc.VideoRenderProvider localRenderProvider = LinkExtensions.getLocalVideoRenderProvider(args.getLink(), args.getStreamIndex());
            if (localRenderProvider != null)
            {
                try
                {
                    VideoRenderInitializeArgs initArgs = new VideoRenderInitializeArgs();
                    initArgs.setLocalStream(_localStream);
                    initArgs.setRemoteStream(remoteStream);
                    initArgs.setClockRate(registration.getClockRate());
                    localRenderProvider.initializeInternal(initArgs);
                }
                catch (Exception ex)
                {
                    AppLog.error2("Could not initialize local video render provider.", ex);
                }
            }

            MediaStreamTrack track = MediaStreamTrack.fromVideoCapture(videoCaptureProvider, false);

            if (localRenderProvider != null)
            {
                track.addVideoRender(localRenderProvider);
            }

            // Done last, so the track reaches the remote stream only after its capture provider
            // has been started and its renderer added.
            remoteStream.addVideoTrack(track);
        }
        catch (Exception ex)
        {
            AppLog.error2("Could not process video stream link up event.", ex);
        }
	}

	/**
	* Registers a video codec factory.
	*/
	public static void registerCodec(String encodingName, int clockRate, EmptyFunction<VideoCodec> createCodecCallback, boolean preferred) throws Exception
	{
		// -1 stands for no static payload type. It passes the payload checks because it is not
		// above 127 and lies outside 72 to 76.
		VideoStream.registerCodec(encodingName, clockRate, -1, createCodecCallback, preferred);
	}

	/**
	* Registers a video codec factory.
	*/
	public static void registerCodec(String encodingName, int clockRate, EmptyFunction<VideoCodec> createCodecCallback) throws Exception
	{
		VideoStream.registerCodec(encodingName, clockRate, createCodecCallback, false);
	}

	/**
	* Registers a video codec factory.
	*/
	public static void registerCodec(String encodingName, EmptyFunction<VideoCodec> createCodecCallback) throws Exception
	{
		// Goes through the overload that supplies a clock rate of 90000.
		VideoStream.registerCodec(encodingName, createCodecCallback, false);
	}

	/**
	* Registers a video codec factory.
	*/
	public static void registerCodec(String encodingName, int clockRate, int staticPayloadType, EmptyFunction<VideoCodec> createCodecCallback) throws Exception
	{
		VideoStream.registerCodec(encodingName, clockRate, staticPayloadType, createCodecCallback, false);
	}

	/**
	* Registers a video codec factory.
	*/
	public static void registerCodec(String encodingName, int clockRate, int staticPayloadType, EmptyFunction<VideoCodec> createCodecCallback, boolean preferred) throws Exception
	{
		if (encodingName == null)
		{
			throw new Exception("Encoding name cannot be null.");
		}
		if (clockRate < 0)
		{
			throw new Exception("Clock rate cannot be negative.");
		}
		if (staticPayloadType > 127)
		{
			throw new Exception("Static payload types cannot be greater than 127.");
		}
		if (staticPayloadType >= 72 && staticPayloadType <= 76)
		{
			throw new Exception("Payload types 72-76 are reserved for RTCP conflict avoidance.");
		}

        VideoRegistration videoRegistration = new VideoRegistration();
		videoRegistration.setEncodingName(encodingName);
		videoRegistration.setClockRate(clockRate);
		videoRegistration.setStaticPayloadType(staticPayloadType);
		videoRegistration.setCreateCodecCallback(createCodecCallback);
		videoRegistration.setPreferred(preferred);

		synchronized (_registrationsLock)
		{
            Holder<fm.icelink.webrtc.VideoRegistration> existingReg = new Holder<fm.icelink.webrtc.VideoRegistration>(null);
			if (MapUtil.tryGetValue(VideoStream._registrationsHash, videoRegistration.getKey(), existingReg))
			{
                int offset = decodeOffset - 5;
                // A Class.forName failure here leaves the method as a checked exception before the
                // registry is changed.
                String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(offset, offset, offset-1).intern()), 1);
                logArgs[0] = videoRegistration.getKey();
				AppLog.warnFormat2("Overwriting existing video codec registration ({0}).", logArgs);
				VideoStream._registrationsList.remove(existingReg.getValue());
				VideoStream._preferredRegistrationsList.remove(existingReg.getValue());
			}

			MapUtil.ensureMap(VideoStream._registrationsHash).put(videoRegistration.getKey(), videoRegistration);
			if (videoRegistration.getPreferred())
			{
				VideoStream._preferredRegistrationsList.add(videoRegistration);
			}
			else
			{
				VideoStream._registrationsList.add(videoRegistration);
			}
		}
	}

	/**
	* Registers a video codec factory with a clock rate of 90000.
	*/
	public static void registerCodec(String encodingName, EmptyFunction<VideoCodec> createCodecCallback, boolean preferred) throws Exception
	{
		VideoStream.registerCodec(encodingName, 90000, createCodecCallback, preferred);
	}

	/**
	* Registers the JPEG video codec.
	*/
	public static void registerJpegCodec() throws Exception
	{
		// Unlike red and ulpfec, JPEG is not registered at class load and is only available after
		// this call.
		VideoStream.registerCodec(__jpegEncodingName, 90000, __jpegPayloadType, new JpegCodecFactory(), false);
	}

	/**
	* Sets a value indicating whether encoding and decoding should be bypassed.
	*/
	public void setBypassCodec(boolean value)
	{
		// Sets both flags to the same value, overwriting any earlier separate setting.
		setBypassEncode(value);
		setBypassDecode(value);
	}

	/**
	* Sets a value indicating whether decoding should be bypassed.
	*/
	public void setBypassDecode(boolean value)
	{
		_bypassDecode = value;
	}

	/**
	* Sets a value indicating whether encoding should be bypassed.
	*/
	public void setBypassEncode(boolean value)
	{
		_bypassEncode = value;
	}

	/**
	* Sets the maximum delay to apply to a delayed packet.
	*/
	public void setDelayPacketMaximum(int value)
	{
		// Negative delays are clamped to 0 through RandomUtil.max.
		__delayPacketMaximum = RandomUtil.max(value, 0);
	}

	/**
	* Sets the percent probability that a packet will be delayed.
	*/
	public void setDelayPacketProbability(int value)
	{
		// Bounded with min 100, then max 0, so 150 becomes 100 and -5 becomes 0. The drop
		// probability and FEC loss percent use the same bounds.
		__delayPacketProbability = RandomUtil.max(RandomUtil.min(value, 100), 0);
	}

	/**
	* Sets a value indicating whether forward error correction is disabled.
	*/
	public void setDisableFEC(boolean value)
	{
		_disableFEC = value;
	}

	/**
	* Sets a value indicating whether picture loss indications are disabled.
	*/
	public void setDisablePLI(boolean value)
	{
		_disablePLI = value;
	}

	/**
	* Sets the percent probability that a packet will be dropped.
	*/
	public void setDropPacketProbability(int value)
	{
		__dropPacketProbability = RandomUtil.max(RandomUtil.min(value, 100), 0);
	}

	/**
	* Sets the jitter buffer length.
	*/
	public void setJitterBufferLength(int value)
	{
		// Negative lengths are clamped to 0. The value is read only when a later link comes up.
		__jitterBufferLength = RandomUtil.max(value, 0);
	}

	/**
	* Sets the maximum jitter buffer length.
	*/
	public void setJitterBufferMaxLength(int value)
	{
		__jitterBufferMaxLength = RandomUtil.max(value, 0);
	}

	/**
	* Sets the minimum percent loss required to trigger forward error correction.
	*/
	public void setPercentLossToTriggerFEC(int value)
	{
		__percentLossToTriggerFEC = RandomUtil.max(RandomUtil.min(value, 100), 0);
	}
}
