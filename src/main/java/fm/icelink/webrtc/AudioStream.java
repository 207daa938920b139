package fm.icelink.webrtc;

import fm.EmptyFunction;
import fm.Holder;
import fm.SingleAction;
import fm.SingleFunction;
import fm.icelink.StreamFormat;
import fm.icelink.StreamLinkDownArgs;
import fm.icelink.StreamLinkInitArgs;
import fm.icelink.StreamLinkUpArgs;
import fm.icelink.StreamProtocol;
import fm.icelink.StreamType;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;

import app.core.AppLog;
import app.core.ArrayUtil;
import app.core.DtlsStreamBase;
import app.core.ListAccess;
import app.core.MapUtil;
import app.core.RandomUtil;
import app.core.PcmaCodecSupplier;
import app.core.PcmuCodecFactory;
import app.core.StringUtils;

/** An RTP audio stream that renders and captures audio for the peer links of a local media stream. */
public class AudioStream extends DtlsStreamBase
{
	/**
	 * Byte table read only by decodeString; its contents must stay as they are.
	 */
	private static final byte[] created = new byte[] { 34, 51, -103, 96, -11, 19, -23, -53, 60, -13, 11, -9, -59, 35, 31, -4, -11, 3, -9 };
	private boolean _bypassDecode;
	private boolean _bypassEncode;
	private boolean _disablePLC;
	private LocalMediaStream _localStream = null;
	/**
	 * The probability fields are percentages and their setters clamp them to 0-100, so 0 means no
	 * packets are dropped or delayed.
	 */
	private int __dropPacketProbability = 0;
	private int __delayPacketProbability = 0;
	private int __delayPacketMaximum = 0;
	/**
	 * Jitter buffer defaults to 100, growing up to 300. The setters only floor each value at 0 and
	 * never check length against maximum.
	 */
	private int __jitterBufferLength = 100;
	private int __jitterBufferMaxLength = 300;
	private static int stringKey = 195;
	private static String __pcmuEncodingName = "PCMU";
	private static String __pcmaEncodingName = "PCMA";
	private static int __pcmuPayloadType = 0;
	private static int __pcmaPayloadType = 8;
	/**
	 * The map is keyed by AudioRegistration.getKey(), and every registration in it sits in exactly
	 * one of the two lists, depending on its preferred flag. All three are static, shared by every
	 * stream and guarded by _registrationsLock.
	 */
	private static HashMap<String,AudioRegistration> _registrationsHash = new HashMap<String,AudioRegistration>();
	private static ArrayList<AudioRegistration> _registrationsList = new ArrayList<AudioRegistration>();
	private static ArrayList<AudioRegistration> _preferredRegistrationsList = new ArrayList<AudioRegistration>();
	private static Object _registrationsLock = new Object();

	/** Create a new audio stream. */
	public AudioStream(LocalMediaStream localStream, boolean enabled, StreamFormat[] formats)
	{
		// The base is built before localStream is checked, so a null localStream is rejected only
		// after this call.
		super(StreamType.Audio, StreamProtocol.Rtp, formats, enabled);

		// checked exceptions are rethrown without being declared.
		try
		{
			if (localStream == null)
			{
				throw new Exception("localStream cannot be null.");
			}

			_localStream = localStream;

			// Caps the base stream's packet queue at 50.
			super.setMaxQueuedPackets(50);

			// The anonymous handlers capture this reference and forward to the private handlers,
			// each of which logs its own exceptions.
			final AudioStream audioStream = this;
			super.addOnLinkInit(new SingleAction<StreamLinkInitArgs>()
			{
				@Override
				public void invoke(StreamLinkInitArgs args)
				{
					try
					{
						audioStream.onStreamLinkInit(args);
					}
					catch (Exception ex)
					{
					}
				}
			});
			super.addOnLinkUp(new SingleAction<StreamLinkUpArgs>()
			{
				@Override
				public void invoke(StreamLinkUpArgs args)
				{
					try
					{
						audioStream.onStreamLinkUp(args);
					}
					catch (Exception ex)
					{
					}
				}
			});
			super.addOnLinkDown(new SingleAction<StreamLinkDownArgs>()
			{
				@Override
				public void invoke(StreamLinkDownArgs args)
				{
					try
					{
						audioStream.onStreamLinkDown(args);
					}
					catch (Exception ex)
					{
					}
				}
			});
		}
		catch (Throwable thrown)
		{
			// rethrow never returns normally. The throw keyword only tells the compiler that this
			// path ends here.
			throw rethrow(thrown);
		}
	}

	/** Create a new audio stream. */
	public AudioStream(LocalMediaStream localStream)
	{
		this(localStream, true);
	}

	/** Create a new audio stream. */
	public AudioStream(LocalMediaStream localStream, boolean enabled)
	{
		// The formats are a snapshot taken when the stream is built. Codecs registered afterwards
		// are not offered by streams that already exist.
		this(localStream, enabled, getStreamFormats());
	}

	/**
	 * PCMU and PCMA are registered at 8000 Hz, mono, with static payload types 0 and 8, and not
	 * preferred. Any preferred registration therefore comes ahead of them.
	 */
	static
	{
		try
		{
			AudioStream.registerCodec(__pcmuEncodingName, 8000, 1, __pcmuPayloadType, new PcmuCodecFactory(), false);
			AudioStream.registerCodec(__pcmaEncodingName, 8000, 1, __pcmaPayloadType, new PcmaCodecSupplier(), false);
		}
		catch (Exception ex)
		{
			// A failure here is logged rather than thrown, so the class still loads, possibly with
			// no default codecs.
			AppLog.fatal("Could not register default audio stream formats.", ex);
		}
	}

	/** Contrsuct a new instance of the G.711 A-law codec. */
	public static AudioCodec createPcmaCodec()
	{
		return new PcmaCodec();
	}
	/** Contrsuct a new instance of the G.711 U-law codec. */
	public static AudioCodec createPcmuCodec()
	{
		return new PcmuCodec();
	}

	/** Determines whether audio encoding or decoding should be bypassed. */
	public boolean getBypassCodec()
	{
		return getBypassEncode() || getBypassDecode();
	}

	/** Determines whether audio decoding should be bypassed. */
	public boolean getBypassDecode()
	{
		return _bypassDecode;
	}

	/** Determines whether audio encoding should be bypassed. */
	public boolean getBypassEncode()
	{
		return _bypassEncode;
	}

	/** The maximum delay applied to incoming audio packets. */
	public int getDelayPacketMaximum()
	{
		return __delayPacketMaximum;
	}

	/** The percent probability that incoming audio packets will be delayed. */
	public int getDelayPacketProbability()
	{
		return __delayPacketProbability;
	}

	/** Determines whether packet loss concealment (PLC) is disabled. */
	public boolean getDisablePLC()
	{
		return _disablePLC;
	}

	/** The percent probability that incoming audio packets will be intentionally dropped. */
	public int getDropPacketProbability()
	{
		return __dropPacketProbability;
	}

	/** The jitter buffer length used on incoming audio packets. */
	public int getJitterBufferLength()
	{
		return __jitterBufferLength;
	}

	/** The maximum jitter buffer length used on incoming audio packets. */
	public int getJitterBufferMaxLength()
	{
		return __jitterBufferMaxLength;
	}

	/** The encoding name for the default G.711 A-law audio codec. */
	public static String getPcmaEncodingName()
	{
		return __pcmaEncodingName;
	}
	/** The payload type for the default G.711 A-law audio codec. */
	public static int getPcmaPayloadType()
	{
		return __pcmaPayloadType;
	}
	/** The encoding name for the default G.711 U-law audio codec. */
	public static String getPcmuEncodingName()
	{
		return __pcmuEncodingName;
	}
	/** The payload type for the default G.711 U-law audio codec. */
	public static int getPcmuPayloadType()
	{
		return __pcmuPayloadType;
	}

	/** Get the registered audio codecs, preferred ones first. */
	static AudioRegistration[] getRegistrations()
	{
		// The copy is made under the lock and returned as a fresh array, so callers can iterate it
		// while codecs are registered concurrently.
		ArrayList<AudioRegistration> registrationsList = new ArrayList<AudioRegistration>();
		synchronized (_registrationsLock)
		{
			for (AudioRegistration preferredRegistration : _preferredRegistrationsList)
			{
				registrationsList.add(preferredRegistration);
			}
			for (AudioRegistration registration : _registrationsList)
			{
				registrationsList.add(registration);
			}
		}
		return registrationsList.toArray(new AudioRegistration[0]);
	}
	/** Get the registered audio codecs whose encoding name matches, ignoring case, preferred ones first. */
	static AudioRegistration[] getRegistrations(String encodingName)
	{
		ArrayList<AudioRegistration> registrationsList = new ArrayList<AudioRegistration>();
		synchronized (_registrationsLock)
		{
			for (AudioRegistration preferredRegistration : _preferredRegistrationsList)
			{
				String preferredEncodingName = StringUtils.toLower(preferredRegistration.getEncodingName());
				// Compares lower-cased names, so "pcmu" and "PCMU" match.
				if (preferredEncodingName == null ? preferredEncodingName == StringUtils.toLower(encodingName) : preferredEncodingName.equals(StringUtils.toLower(encodingName)))
				{
					registrationsList.add(preferredRegistration);
				}
			}
			for (AudioRegistration registration : _registrationsList)
			{
				String encodingName2 = StringUtils.toLower(registration.getEncodingName());
				if (encodingName2 == null ? encodingName2 == StringUtils.toLower(encodingName) : encodingName2.equals(StringUtils.toLower(encodingName)))
				{
					registrationsList.add(registration);
				}
			}
		}
		return registrationsList.toArray(new AudioRegistration[0]);
	}
	/** Get the stream formats of all registered audio codecs. */
	private static StreamFormat[] getStreamFormats()
	{
		ArrayList<StreamFormat> streamFormatsList = new ArrayList<StreamFormat>();
		for (AudioRegistration registration : AudioStream.getRegistrations())
		{
			// The static payload type goes into the format as it is. Registrations made without
			// one carry -1.
			streamFormatsList.add(new StreamFormat(
				registration.getStaticPayloadType(),
				registration.getEncodingName(),
				registration.getClockRate(),
				registration.getEncodingParameters()
			));
		}
		return streamFormatsList.toArray(new StreamFormat[0]);
	}

	private void onStreamLinkDown(StreamLinkDownArgs args)
	{
		try
		{
			MediaStream remoteStream = LinkExtensions.getDeleteRemoteStream(args.getLink());
			if (remoteStream != null)
			{
				remoteStream.end();
			}

			// Mirrors link-up: a render provider is attached only when the local stream has an
			// audio track, and always to track 0.
			if (ArrayUtil.lengthOf(_localStream.getAudioTracks()) > 0)
			{
				MediaStreamTrack localAudioTrack = _localStream.getAudioTracks()[0];
				RemoteAudioRenderProvider audioRenderProvider = LinkExtensions.getRemoteAudioRenderProvider(args.getLink(), args.getStreamIndex());
				if (audioRenderProvider != null)
				{
					localAudioTrack.removeAudioRender(audioRenderProvider);
					LinkExtensions.unsetRemoteAudioRenderProvider(args.getLink(), args.getStreamIndex());
				}
			}

			// The local render provider is cleared whether or not a local audio track exists.
			LinkExtensions.unsetLocalAudioRenderProvider(args.getLink(), args.getStreamIndex());
		}
		catch (Exception ex)
		{
			AppLog.error("Could not process audio stream link down event.", ex);
		}
	}
	private void onStreamLinkInit(StreamLinkInitArgs args)
	{
		try
		{
			// call the registered callback to create the audio render provider.

			SingleFunction<CreateAudioRenderProviderArgs, AudioRenderProvider> createAudioRenderProvider = _localStream.getCreateAudioRenderProvider();
			// A null factory is taken to mean the local media stream has stopped, so nothing is
			// attached to this link.
			if (createAudioRenderProvider == null)
			{
				AppLog.error("Audio stream initialized for a new peer link, but local media stream has been stopped!");
				return;
			}
			CreateAudioRenderProviderArgs renderProviderArgs = new CreateAudioRenderProviderArgs();
			renderProviderArgs.setPeerId(args.getPeerId());
			renderProviderArgs.setPeerState(args.getPeerState());

			AudioRenderProvider audioRenderProvider = createAudioRenderProvider.invoke(renderProviderArgs);
			if (audioRenderProvider == null)
			{
				AppLog.warn("Audio stream initialized for a new peer link, but no audio render provider could be found. Incoming audio will be discarded. GetMediaArgs.CreateAudioRenderProvider must be set to render audio media (no default exists for this platform).");
				return;
			}

			// link the render provider with the link.

			LinkExtensions.setLocalAudioRenderProvider(args.getLink(), audioRenderProvider, args.getStreamIndex());
		}
		catch (Exception ex)
		{
			AppLog.error("Could not process audio stream link init event.", ex);
		}
	}
	private void onStreamLinkUp(StreamLinkUpArgs args)
	{
		try
		{
			// we need a negotiated stream to do anything.

			if (args.getNegotiatedStream() == null)
			{
				AppLog.error("Could not find negotiated audio stream. Perhaps the peer did not include an audio stream in their offer/answer.");
				return;
			}

			final ArrayList<StreamFormat> matchedStreamFormats = new ArrayList<StreamFormat>();
			final ArrayList<AudioRegistration> matchedRegistrations = new ArrayList<AudioRegistration>();
			// Negotiated format order comes first, then preferred registrations before the rest.
			// matchedStreamFormats and matchedRegistrations grow together, so index i in one pairs
			// with index i in the other, and a format can appear more than once.
			for (StreamFormat negotiatedStreamFormat : args.getNegotiatedStream().getFormats())
			{
				for (AudioRegistration matchedRegistration : AudioStream.getRegistrations(negotiatedStreamFormat.getEncodingName()))
				{
					String matchedEncodingParameters = matchedRegistration.getEncodingParameters();
					// A match needs the same encoding name (ignoring case), the same clock rate
					// and equal encoding parameters, where null matches only null.
					if (	matchedRegistration.getClockRate() == negotiatedStreamFormat.getClockRate() &&
							(matchedEncodingParameters == null ? matchedEncodingParameters == negotiatedStreamFormat.getEncodingParameters() : matchedEncodingParameters.equals(negotiatedStreamFormat.getEncodingParameters())))
					{
						matchedStreamFormats.add(negotiatedStreamFormat);
						matchedRegistrations.add(matchedRegistration);
					}
				}
			}

			if (ListAccess.size(matchedRegistrations) <= 0)
			{
				AppLog.warn("No matching audio registrations found for active audio stream.");
				return;
			}

			// use the first matched formats and the first matched registration.

			StreamFormat matchedStreamFormat = ListAccess.asList(matchedStreamFormats).get(0);
			AudioRegistration matchedRegistration = ListAccess.asList(matchedRegistrations).get(0);

			// create the remote stream that will hold our remote media.
			MediaStream remoteStream = LinkExtensions.getInsertRemoteStream(args.getLink());

			// see if we will be rendering media.

			RemoteAudioRenderProvider renderProvider = null;

			if (ArrayUtil.lengthOf(_localStream.getAudioTracks()) > 0)
			{
				// a remote audio render provider is responsible for managing playback of audio streams originating from remote peers.

				renderProvider = new RemoteAudioRenderProvider(args.getConference(), args.getLink(), this, matchedStreamFormat, matchedRegistration);
				// The test settings for dropping and delaying packets are copied once here.
				// Changing them later does not affect links that are already up.
				renderProvider.setDropPacketProbability(this.getDropPacketProbability());
				renderProvider.setDelayPacketProbability(this.getDelayPacketProbability());
				renderProvider.setDelayPacketMaximum(this.getDelayPacketMaximum());
				renderProvider.setBypassEncode(this.getBypassEncode());

				// link the render provider with the link.

				LinkExtensions.setRemoteAudioRenderProvider(args.getLink(), renderProvider, args.getStreamIndex());


				try
				{
					// call initialize on the render provider.

					AudioRenderInitializeArgs initializeArgs = new AudioRenderInitializeArgs();
					initializeArgs.setLocalStream(this._localStream);
					initializeArgs.setRemoteStream(remoteStream);
					initializeArgs.setClockRate(matchedRegistration.getClockRate());
					initializeArgs.setChannels(matchedRegistration.getChannels());
					renderProvider.initializeInternal(initializeArgs);
				}
				catch (Exception ex)
				{
					// If the render provider failed to initialize, make sure we stay alive.

					AppLog.error("Could not initialize remote audio render provider.", ex);
				}

				// add the remote audio render provider to our local audio track.

				this._localStream.getAudioTracks()[0].addAudioRender(renderProvider);
			}

			// a remote audio capture provider is responsible for managing the capture and decoding of audio streams
			// originating from remote peers.

			ArrayList<AudioCodec> decoders = new ArrayList<AudioCodec>();
			// Walks every matched pair, not just the first, so the capture provider can decode any
			// negotiated payload type that matched.
			for (int c = 0; c < ListAccess.size(matchedRegistrations); c++)
			{
				String[] formatArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
				formatArgs[0] = ListAccess.asList(matchedRegistrations).get(c).getKey();
				AppLog.infoFormat("Creating audio decoder: {0}", formatArgs);

				try
				{
					AudioCodec decoder = ((AudioRegistration)ListAccess.asList(matchedRegistrations).get(c)).createCodec(CodecUsage.Decoder, args.getConference(), args.getLink(), args.getLink().getPeerId(), args.getLink().getPeerState());
					// Uses the negotiated payload type, not the registration's static one, so
					// dynamically negotiated numbers decode correctly.
					decoder.setPayloadType(((StreamFormat)ListAccess.asList(matchedStreamFormats).get(c)).getPayloadType());
					decoders.add(decoder);
				}
				catch (Exception ex)
				{
					// skip decoders that fail to initialize.

					AppLog.error(StringUtils.format("Could not create audio decoder: {0}", ListAccess.asList(matchedRegistrations).get(c).getKey()), ex);
					// A decoder that fails is left out, so the decoder array can be shorter than
					// the match lists and may even be empty.
					continue;
				}
			}

			// renderProvider is null when the local stream has no audio track.
			RemoteAudioCaptureProvider audioCaptureProvider = new RemoteAudioCaptureProvider(args.getLink(), args.getNegotiatedStream(), this, args.getStreamIndex(), decoders.toArray(new AudioCodec[0]), renderProvider, this.getJitterBufferLength(), this.getJitterBufferMaxLength());
			audioCaptureProvider.setDisablePLC(this.getDisablePLC());
			audioCaptureProvider.setBypassDecode(this.getBypassDecode());

			try
			{
				audioCaptureProvider.startInternal();
			}
			catch (Exception ex)
			{
				// If the capture provider failed to start, make sure we stay alive.

				AppLog.error("Could not start remote audio capture provider.", ex);
			}

			// see if the link has a local audio render provider.

			AudioRenderProvider audioRenderProvider = LinkExtensions.getLocalAudioRenderProvider(args.getLink(), args.getStreamIndex());
			if (audioRenderProvider != null)
			{
				try
				{
					// call initialize on the audio render provider.

					AudioRenderInitializeArgs initializeArgs = new AudioRenderInitializeArgs();
					initializeArgs.setLocalStream(this._localStream);
					initializeArgs.setRemoteStream(remoteStream);
					initializeArgs.setClockRate(matchedRegistration.getClockRate());
					initializeArgs.setChannels(matchedRegistration.getChannels());
					audioRenderProvider.initializeInternal(initializeArgs);
				}
				catch (Exception ex)
				{
					// If the render provider failed to initialize, make sure we stay alive.

					AppLog.error("Could not initialize local audio render provider.", ex);
				}
			}

			// create the remote audio track that will play over the remote stream.

			MediaStreamTrack audioTrack = MediaStreamTrack.fromAudioCapture(audioCaptureProvider, false);
			if (audioRenderProvider != null)
			{
				audioTrack.addAudioRender(audioRenderProvider);
			}
			remoteStream.addAudioTrack(audioTrack);
		}
		catch (Exception ex)
		{
			AppLog.error("Could not process audio stream link up event.", ex);
		}
	}

	/** Registers a new codec with this SDK. */
	public static void registerCodec(String encodingName, int clockRate, int channels, int staticPayloadType, EmptyFunction<AudioCodec> createCodecCallback, boolean preferred) throws Exception
	{
		if (encodingName == null)
		{
			throw new Exception("Encoding name cannot be null.");
		}

		// A clock rate of 0 is accepted here, but Codec.initializeBase rejects it when the codec
		// is created.
		if (clockRate < 0)
		{
			throw new Exception("Clock rate cannot be negative.");
		}

		// Only the upper bound is checked. Negative values, such as the -1 the shorter overloads
		// pass, are accepted as "no static type".
		if (staticPayloadType > 127)
		{
			throw new Exception("Static payload types cannot be greater than 127.");
		}

		if (staticPayloadType >= 72 && staticPayloadType <= 76)
		{
			throw new Exception("Payload types 72-76 are reserved for RTCP conflict avoidance.");
		}

		AudioRegistration registration = new AudioRegistration();
		registration.setEncodingName(encodingName);
		registration.setClockRate(clockRate);
		registration.setChannels(channels);
		registration.setStaticPayloadType(staticPayloadType);
		registration.setCreateCodecCallback(createCodecCallback);
		registration.setPreferred(preferred);

		synchronized (_registrationsLock)
		{
			Holder<AudioRegistration> existingRegistration = new Holder<AudioRegistration>(null);
			// Re-registering the same key replaces the old entry. The new one goes to the end of
			// the list chosen by its own preferred flag, even if the old entry was in the other
			// list.
			if (MapUtil.tryGetValue(_registrationsHash, registration.getKey(), existingRegistration))
			{
				String[] formatArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
				formatArgs[0] = registration.getKey();
				AppLog.warnFormat("Overwriting existing audio codec registration ({0}).", formatArgs);

				_registrationsList.remove(existingRegistration.getValue());
				_preferredRegistrationsList.remove(existingRegistration.getValue());
			}
			MapUtil.ensureMap(_registrationsHash).put(registration.getKey(), registration);
			if (registration.getPreferred())
			{
				_preferredRegistrationsList.add(registration);
			}
			else
			{
				_registrationsList.add(registration);
			}
		}
	}
	/** Registers a new codec with this SDK. */
	public static void registerCodec(String encodingName, int clockRate, int channels, EmptyFunction<AudioCodec> createCodecCallback, boolean preferred) throws Exception
	{
		registerCodec(encodingName, clockRate, channels, -1, createCodecCallback, preferred);
	}
	/** Registers a new codec with this SDK. */
	public static void registerCodec(String encodingName, int clockRate, int channels, int staticPayloadType, EmptyFunction<AudioCodec> createCodecCallback) throws Exception
	{
		registerCodec(encodingName, clockRate, channels, staticPayloadType, createCodecCallback, false);
	}
	/** Registers a new codec with this SDK. */
	public static void registerCodec(String encodingName, int clockRate, int channels, EmptyFunction<AudioCodec> createCodecCallback) throws Exception
	{
		registerCodec(encodingName, clockRate, channels, createCodecCallback, false);
	}

	/** Determines whether audio encoding or decoding should be bypassed. */
	public void setBypassCodec(boolean value)
	{
		setBypassEncode(value);
		setBypassDecode(value);
	}

	/** Determines whether audio decoding should be bypassed. */
	public void setBypassDecode(boolean value)
	{
		_bypassDecode = value;
	}

	/** Determines whether audio encoding should be bypassed. */
	public void setBypassEncode(boolean value)
	{
		_bypassEncode = value;
	}

	/** The maximum delay applied to incoming audio packets. Negative values are raised to 0. */
	public void setDelayPacketMaximum(int value)
	{
		// Negative values are raised to 0, for example -20 becomes 0.
		__delayPacketMaximum = RandomUtil.max(value, 0);
	}

	/** The percent probability that incoming audio packets will be delayed, clamped to 0-100. */
	public void setDelayPacketProbability(int value)
	{
		// Clamps to 0-100. For example, 150 becomes 100 and -5 becomes 0.
		__delayPacketProbability = RandomUtil.max(RandomUtil.min(value, 100), 0);
	}

	/** Determines whether packet loss concealment (PLC) is disabled. */
	public void setDisablePLC(boolean value)
	{
		_disablePLC = value;
	}

	/** The percent probability that incoming audio packets will be intentionally dropped, clamped to 0-100. */
	public void setDropPacketProbability(int value)
	{
		__dropPacketProbability = RandomUtil.max(RandomUtil.min(value, 100), 0);
	}

	/** The jitter buffer length used on incoming audio packets. Negative values are raised to 0. */
	public void setJitterBufferLength(int value)
	{
		__jitterBufferLength = RandomUtil.max(value, 0);
	}

	/** The maximum jitter buffer length used on incoming audio packets. Negative values are raised to 0. */
	public void setJitterBufferMaxLength(int value)
	{
		__jitterBufferMaxLength = RandomUtil.max(value, 0);
	}

	// Decodes an obfuscated string constant from the encoded byte table.
	private static String decodeString(int valueOffset, int lengthOffset, int sourceOffset)
	{
		int position = 0;
		int sourceIndex = sourceOffset * 2 + 4;
		int value = valueOffset * 4 + 106;
		int length = 16 - lengthOffset * 2;
		byte[] source = created;
		byte[] outBytes = new byte[length];
		if (source == null)
		{
			value = value + sourceIndex + 2;
			sourceIndex++;
		}

		while (true)
		{
			outBytes[position] = (byte)value;
			if (++position == length)
			{
				return new String(outBytes, 0);
			}
			value = value + source[sourceIndex] + 2;
			sourceIndex++;
		}
	}

	/**
	 * The unchecked cast to T is erased at runtime, so a checked exception passes through methods
	 * that do not declare it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
