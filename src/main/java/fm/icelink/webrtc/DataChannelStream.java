/*
 * Carries application data over an RTP stream built on DtlsStreamBase, advertising each local data
 * channel in SDP and handing received data to the matching channel. A shared, lock-guarded codec
 * registry, seeded with the google-data encoding, supplies the stream formats offered at
 * construction and the decoders built when a link comes up. For each link, link init hooks the
 * offer/answer event, which appends ssrc attributes for every local channel. Link up then reads
 * the remote SDP to map each remote ssrc to the local channel with the same label, and creates the
 * render and capture providers. Each received frame is routed through that map, and link down
 * clears it.
 */
package fm.icelink.webrtc;

import fm.DoubleAction;
import fm.EmptyFunction;
import fm.Holder;
import fm.LongHolder;
import fm.SingleAction;
import fm.icelink.LinkOfferAnswerArgs;
import fm.icelink.SDPAttribute;
import fm.icelink.SDPMediaDescription;
import fm.icelink.SDPMediaType;
import fm.icelink.SDPMessage;
import fm.icelink.SDPRtpMapAttribute;
import fm.icelink.SDPSsrcAttribute;
import fm.icelink.StreamFormat;
import fm.icelink.StreamLinkDownArgs;
import fm.icelink.StreamLinkInitArgs;
import fm.icelink.StreamLinkUpArgs;
import fm.icelink.StreamProtocol;
import fm.icelink.StreamType;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;

import app.core.DtlsStreamBase;
import app.core.StringUtils;
import app.core.TypeCaster;
import app.core.AppLog;
import app.core.LongFormatter;
import app.core.DefaultDataCodecFactory;
import app.core.StringParser;
import app.core.ListAccess;
import app.core.MapUtil;

public class DataChannelStream extends DtlsStreamBase
{
	private static final byte[] encodedBytes = new byte[] { 80, 8, -23, 4, -11, 19, -23, -53, 60, -13, 11, -9, -59, 35, 31, -4, -11, 3, -9 };

	private static int encodedSeed = 238;
	
	private static String __googleDataEncodingName = "google-data";

	public static String getGoogleDataEncodingName()
	{
		return __googleDataEncodingName;
	}

	/**
	 * Keyed by registration key so that registering the same key again replaces the earlier entry
	 * instead of adding a duplicate.
	 */
	private static HashMap<String, DataChannelRegistration> _registrationsHash = new HashMap<String, DataChannelRegistration>();

	/**
	 * Non-preferred registrations in registration order; they are always listed after every
	 * preferred one.
	 */
	private static ArrayList<DataChannelRegistration> _registrationsList = new ArrayList<DataChannelRegistration>();

	private static ArrayList<DataChannelRegistration> _preferredRegistrationsList = new ArrayList<DataChannelRegistration>();

	/**
	 * Guards the hash and both lists; every reader and writer of the registry synchronizes on it.
	 */
	private static Object _registrationsLock = new Object();

	/**
	 * Static initializers run in textual order, so the registry fields above already exist when
	 * this block registers the default google-data codec.
	 */
	static
	{
		try
		{
			// Uses the default 90000 clock rate with no static payload type (-1) and non-preferred
			// ordering; a failure is only logged, leaving the registry empty.
			DataChannelStream.registerCodec(DataChannelStream.getGoogleDataEncodingName(), 90000, new DefaultDataCodecFactory(), false);
		}
		catch (Exception ex)
		{
			AppLog.fatal2("Could not register default data stream formats.", ex);
		}
	}

	public static DataChannelCodec createGoogleDataCodec()
	{
		return new GoogleDataCodec();
	}

	/**
	 * The local channels this stream carries; their ssrc and label values are written into
	 * outgoing SDP and used to route incoming frames.
	 */
	private DataChannelInfo[] _channelInfos;

	public DataChannelInfo[] getChannelInfos()
	{
		return _channelInfos;
	}

	private void setChannelInfos(DataChannelInfo[] value)
	{
		_channelInfos = value;
	}

	public DataChannelStream(DataChannelInfo[] dataChannelInfos) throws Exception
	{
		this(dataChannelInfos, true);
	}

	public DataChannelStream(DataChannelInfo dataChannelInfo, boolean renegotiate) throws Exception
	{
		this(new DataChannelInfo[] { dataChannelInfo }, renegotiate);
	}

	public DataChannelStream(DataChannelInfo dataChannelInfo) throws Exception
	{
		this(new DataChannelInfo[] { dataChannelInfo });
	}

	public DataChannelStream(DataChannelInfo[] dataChannelInfos, boolean renegotiate) throws Exception
	{
		// The formats come from the registry at this moment, so codecs registered later do not
		// affect a stream that already exists; the null check below runs only after the base
		// constructor.
		super(StreamType.Application, StreamProtocol.Rtp, (StreamFormat[])DataChannelStream.getStreamFormats(), renegotiate);
		
		if (dataChannelInfos == null)
		{
			throw new Exception("Data channel descriptions cannot be null.");
		}

		// The anonymous handlers below call back through this reference; each target method
		// catches and logs its own failures.
		final DataChannelStream stream = this;

		setChannelInfos(dataChannelInfos);

		super.addOnLinkInit(new SingleAction<StreamLinkInitArgs>() {
			@Override
			public void invoke(final StreamLinkInitArgs args) {
				try 
				{
					 stream.onStreamLinkInit(args);
				}
				catch (Exception ex)
				{
				}				
			}
		});
		
		super.addOnLinkUp(new SingleAction<StreamLinkUpArgs>() {
			@Override
			public void invoke(final StreamLinkUpArgs args) {
				try 
				{
					 stream.onStreamLinkUp(args);
				}
				catch (Exception ex)
				{
				}				
			}
		});
		
		super.addOnLinkDown(new SingleAction<StreamLinkDownArgs>() {
			@Override
			public void invoke(final StreamLinkDownArgs args) {
				try 
				{
					 stream.onStreamLinkDown(args);
				}
				catch (Exception ex)
				{
				}				
			}
		});	
	}

	/**
	 * Returns the first application media description that has an rtpmap whose encoding name
	 * equals google-data, ignoring case, or null if there is none.
	 */
	private SDPMediaDescription getDataChannelMediaDescription(SDPMessage sdpMessage)
	{
		for (SDPMediaDescription mediaDescription : sdpMessage.getMediaDescriptions())
		{
			String mediaType = mediaDescription.getMedia().getMediaType();

			if(mediaDescription.getMedia() != null && (mediaType == null ? mediaType == SDPMediaType.getApplication() : mediaType.equals(SDPMediaType.getApplication())))
			{
				for (SDPAttribute a : mediaDescription.getMediaAttributes())
				{
					SDPRtpMapAttribute rtpMapAttribute = TypeCaster.tryCast(a, SDPRtpMapAttribute.class);

					if (rtpMapAttribute != null)
					{
						String encodingName = StringUtils.toLower(rtpMapAttribute.getEncodingName());
						String dataEncodingName = StringUtils.toLower(DataChannelStream.getGoogleDataEncodingName());

						if(encodingName == null ? encodingName == dataEncodingName : encodingName.equals(dataEncodingName))
						{
							return mediaDescription;
						}
					}
				}
			}
		}

		return null;
	}
	
	/**
	 * Collects registrations whose encoding name matches the argument, ignoring case, with
	 * preferred ones first; the result is a new array, so callers may iterate it outside the lock.
	 */
	static DataChannelRegistration[] getRegistrations(String encodingName)
	{
		ArrayList<DataChannelRegistration> results = new ArrayList<DataChannelRegistration>();

		synchronized (_registrationsLock)
		{
			for (DataChannelRegistration registration : _preferredRegistrationsList)
			{
				final String regEncodingName = StringUtils.toLower(registration.getEncodingName());

				if(regEncodingName == null ? regEncodingName == StringUtils.toLower(encodingName) : regEncodingName.equals(StringUtils.toLower(encodingName)))
				{
					results.add(registration);
				}
			}

			for (DataChannelRegistration registration : _registrationsList)
			{
				final String regEncodingName = StringUtils.toLower(registration.getEncodingName());
				
				if(regEncodingName == null ? regEncodingName == StringUtils.toLower(encodingName) : regEncodingName.equals(StringUtils.toLower(encodingName)))
				{
					results.add(registration);
				}
			}
		}

		return results.toArray(new DataChannelRegistration[0]);
	}

	/**
	 * Returns every registration as a new array, preferred ones first, each group in registration
	 * order.
	 */
	static DataChannelRegistration[] getRegistrations()
	{
		ArrayList<DataChannelRegistration> results = new ArrayList<DataChannelRegistration>();

		synchronized (_registrationsLock)
		{
			for (DataChannelRegistration registration : _preferredRegistrationsList)
			{
				results.add(registration);
			}

			for (DataChannelRegistration registration : _registrationsList)
			{
				results.add(registration);
			}
		}

		return results.toArray(new DataChannelRegistration[0]);
	}

	/**
	 * Turns each registration into a StreamFormat in the same preferred-first order; the order of
	 * the array is the order in which formats are offered.
	 */
	private static StreamFormat[] getStreamFormats()
	{
		ArrayList<StreamFormat> results = new ArrayList<StreamFormat>();

		for (DataChannelRegistration registration : getRegistrations())
		{
			results.add(new StreamFormat(registration.getStaticPayloadType(), registration.getEncodingName(), registration.getClockRate(), registration.getEncodingParameters()));
		}

		return results.toArray(new StreamFormat[0]);
	}
	
	/**
	 * Runs on the link's offer/answer event before the SDP is sent, so the remote side can learn
	 * which ssrc carries which channel label.
	 */
	private void onLinkOfferAnswer(LinkOfferAnswerArgs args)
	{
		try
		{
			// If parsing fails, the catch below logs it and the offer/answer SDP is left
			// unchanged.
			SDPMessage sdpMessage = SDPMessage.parse(args.getOfferAnswer().getSdpMessage());

			SDPMediaDescription dataChannelMediaDescription = getDataChannelMediaDescription(sdpMessage);

			// Set the SSRC for each data channel in the SDP.
			if(dataChannelMediaDescription != null)
			{
				for (DataChannelInfo dataChannelInfo : getChannelInfos())
				{
					// Four ssrc lines are added per channel, all using the channel's own ssrc:
					// cname, msid, mslabel and label.
					dataChannelMediaDescription.addMediaAttribute(new SDPSsrcAttribute(dataChannelInfo.getSynchronizationSource(), "cname", dataChannelInfo.getCname()));
					// The label fills both space-separated parts of the msid value;
					// tryGetSynchronizationSourceForLabel reads the first part back on the remote
					// side.
					String msidValue = StringUtils.format("{0} {0}", (Object) dataChannelInfo.getLabel());
					dataChannelMediaDescription.addMediaAttribute(new SDPSsrcAttribute(dataChannelInfo.getSynchronizationSource(), "msid", msidValue));
					dataChannelMediaDescription.addMediaAttribute(new SDPSsrcAttribute(dataChannelInfo.getSynchronizationSource(), "mslabel", dataChannelInfo.getLabel()));
					dataChannelMediaDescription.addMediaAttribute(new SDPSsrcAttribute(dataChannelInfo.getSynchronizationSource(), "label", dataChannelInfo.getLabel()));
				}
			}

			// Update the link offer/answer to reflect any SDP changes.
			args.getOfferAnswer().setSdpMessage(sdpMessage.toString());
		}
		catch (Exception ex)
		{
			AppLog.error2("Could not process data-channel stream link offer/answer event.", ex);
		}
	}

	/**
	 * Removes the three link extensions that onStreamLinkUp sets, so no provider or ssrc map stays
	 * attached to a link that is down.
	 */
	private void onStreamLinkDown(StreamLinkDownArgs args)
	{
		try
		{
			LinkExtensions.unsetRemoteDataChannelRenderProvider(args.getLink());
			LinkExtensions.unsetRemoteDataChannelCaptureProvider(args.getLink());
			LinkExtensions.unsetDataChannelSsrcMap(args.getLink());
		}
		catch (Exception ex)
		{
			AppLog.error2("Could not process data-channel stream link down event.", ex);
		}
	}

	/**
	 * Link init only subscribes to the offer/answer event; the SDP itself is changed later in
	 * onLinkOfferAnswer.
	 */
	private void onStreamLinkInit(StreamLinkInitArgs args)
	{
		try
		{
			final DataChannelStream stream = this;
			
			args.getLink().addOnOfferAnswer(new SingleAction<LinkOfferAnswerArgs>() {
				@Override
				public void invoke(final LinkOfferAnswerArgs args) {
					try 
					{
						 stream.onLinkOfferAnswer(args);
					}
					catch (Exception ex)
					{
					}				
				}
			});
		}
		catch (Exception ex)
		{
			AppLog.error2("Could not process data-channel stream link init event.", ex);
		}
	}

	/**
	 * Builds everything needed to receive data on a link whose stream negotiation finished: the
	 * ssrc map, the render provider, decoders and the capture provider.
	 */
	private void onStreamLinkUp(final StreamLinkUpArgs args)
	{
		try
		{
			if (args.getNegotiatedStream() != null)
			{
				ArrayList<StreamFormat> negotiatedFormats = new ArrayList<StreamFormat>();

				// Kept in step with negotiatedFormats: entry i of one list always pairs with entry
				// i of the other.
				ArrayList<DataChannelRegistration> negotiatedRegistrations = new ArrayList<DataChannelRegistration>();

				// Only include known formats in the negotiated formats.
				for (StreamFormat streamFormat : args.getNegotiatedStream().getFormats())
				{	
					// A negotiated format can match several registrations, and then it is added
					// once per match, e.g. one format with two matching registrations yields two
					// pairs.
					for (DataChannelRegistration registration : getRegistrations(streamFormat.getEncodingName()))
					{
						final String regEncodingParams = registration.getEncodingParameters();
						final String streamEncodingParams = streamFormat.getEncodingParameters();
						
						// A registration matches only if the clock rate and the encoding
						// parameters, including both being null, are equal to those of the
						// negotiated format.
						if (registration.getClockRate() == streamFormat.getClockRate() && (regEncodingParams == null ? regEncodingParams == streamEncodingParams : regEncodingParams.equals(streamEncodingParams)))
						{
							negotiatedFormats.add(streamFormat);

							negotiatedRegistrations.add(registration);
						}
					}
				}

				// The remote peer's SDP supplies the ssrc it uses for each label.
				final SDPMessage sdpMessage = SDPMessage.parse(args.getLink().getRemoteOfferAnswer().getSdpMessage());

				// Maps a remote ssrc to a local channel ssrc, both as formatted strings; for
				// example, remote label "chat" with ssrc 5555 and local "chat" with ssrc 1234
				// gives "5555" -> "1234".
				HashMap<String, String> dataChannelSsrcMap = new HashMap<String,String>();

				SDPMediaDescription dataChannelMediaDescription = getDataChannelMediaDescription(sdpMessage);

				if(dataChannelMediaDescription != null)
				{
					for (DataChannelInfo dataChannelInfo : getChannelInfos())
					{
						long dataChannelSync = 0;

						LongHolder dataChannelSsrcHolder = new LongHolder(0L);
						
						// Matching is by label alone, so a local channel receives only from the
						// remote ssrc that advertises the same label.
						boolean tryGetSynchronizationSourceForLabel = tryGetSynchronizationSourceForLabel(dataChannelInfo.getLabel(), dataChannelMediaDescription, dataChannelSsrcHolder) ;
						dataChannelSync = dataChannelSsrcHolder.getValue();

						if(tryGetSynchronizationSourceForLabel)
						{
							MapUtil.ensureMap(dataChannelSsrcMap).put(LongFormatter.format(Long.valueOf(dataChannelSync)), LongFormatter.format(Long.valueOf(dataChannelInfo.getSynchronizationSource())));
						}
						else
						{
							// The element type of the argument array is resolved at runtime.
							String[] warningArgs = (String[]) Array.newInstance(Class.forName(decode(-1, 0, 0).intern()), 3);
							warningArgs[0] = dataChannelInfo.getLabel();
							warningArgs[1] = "\n";
							warningArgs[2] = dataChannelMediaDescription.toString();
							AppLog.warnFormat2("Could not retrieve SSRC for data-channel '{0}' from media description:{1}{2}", warningArgs);
						}
					}
				}

				// The map is stored even when it is empty, for example when the remote SDP has no
				// google-data section; frames then match no channel.
				LinkExtensions.setDataChannelSsrcMap(args.getLink(), dataChannelSsrcMap);

				// Without at least one known negotiated format no providers are created, and no
				// data can be received on this link.
				if (ListAccess.size(negotiatedRegistrations) > 0)
				{
					// Use the first negotiated format and registration.
					StreamFormat negotiatedFormat = (StreamFormat) ListAccess.asList(negotiatedFormats).get(0);
					// The render provider uses only the first pair, which follows the
					// preferred-first order of the registry.
					DataChannelRegistration negotiatedRegistration = (DataChannelRegistration) ListAccess.asList(negotiatedRegistrations).get(0);

					// Create the remote data-channel render provider.
					RemoteDataChannelRenderProvider remoteDataRenderProvider = new RemoteDataChannelRenderProvider(args.getConference(), args.getLink(), this, negotiatedFormat, negotiatedRegistration);

					LinkExtensions.setRemoteDataChannelRenderProvider(args.getLink(), remoteDataRenderProvider);

					try
					{
						// Initialization failure is logged but does not stop the capture provider
						// from being created and started below.
						remoteDataRenderProvider.initializeInternal(new DataChannelRenderInitializeArgs());
					}
					catch (Exception ex)
					{
						AppLog.error2("Could not initialize remote data render provider.", ex);
					}

					ArrayList<DataChannelCodec> codecs = new ArrayList<DataChannelCodec>();

					// Builds one decoder for each pair; a decoder that fails to create is logged
					// and skipped, so the codecs array can be shorter than the list of pairs.
					for (int i = 0; i < ListAccess.size(negotiatedRegistrations); i++)
					{
						String[] keyArgs = (String[]) Array.newInstance(Class.forName(decode(-1, 0, 0).intern()), 1);
						keyArgs[0] = ((DataChannelRegistration) ListAccess.asList(negotiatedRegistrations).get(i)).getKey();
						AppLog.infoFormat2("Creating data-channel decoder: {0}", keyArgs);

						try
						{
							// Create the decoder for the corresponding negotiated format.
							DataChannelCodec decoder = ((DataChannelRegistration) ListAccess.asList(negotiatedRegistrations).get(i)).createCodec(CodecUsage.Decoder, args.getConference(), args.getLink(), args.getLink().getPeerId(), args.getLink().getPeerState());
							// The decoder takes its payload type from the negotiated format, not
							// from the static type in the registration.
							decoder.setPayloadType(((StreamFormat) ListAccess.asList(negotiatedFormats).get(i)).getPayloadType());

							codecs.add(decoder);
 						}
						catch (Exception ex)
						{
							AppLog.error2(StringUtils.format("Could not create data-channel decoder: {0}", (Object) ((DataChannelRegistration) ListAccess.asList(negotiatedRegistrations).get(i)).getKey()), ex);
						}
					}

					// Create and start the remote data capture provider for receiving and decoding remote data-channel data.
					RemoteDataChannelCaptureProvider remoteCaptureProvider = new RemoteDataChannelCaptureProvider(args.getLink(), args.getStreamIndex(), codecs.toArray(new DataChannelCodec[0]), remoteDataRenderProvider);
					
					LinkExtensions.setRemoteDataChannelCaptureProvider(args.getLink(), remoteCaptureProvider);
					
					final DataChannelStream stream = this;
					// The frame handler is added before startInternal, so every frame delivered
					// after start reaches remoteDataCapture_OnFrame.
					remoteCaptureProvider.addOnFrame(new DoubleAction<DataChannelCaptureProvider, DataChannelBuffer>(){
						@Override
						public void invoke(final DataChannelCaptureProvider provider, final DataChannelBuffer buffer){
							try
							{
								stream.remoteDataCapture_OnFrame(provider, buffer);
							}
							catch(Exception ex){ AppLog.error2("Could not process data-channel frame.", ex); }
						}
					});
					
					try
					{
						remoteCaptureProvider.startInternal();
					}
					catch (Exception ex)
					{
						AppLog.error2("Could not start remote data capture provider.", ex);
					}
				}
			}
			else
			{
				// A link with no negotiated stream gets no ssrc map or providers, so link down has
				// nothing to clear.
				AppLog.error3("Could not find negotiated data-channel stream. Perhaps the peer did not include a data-channel stream in their offer/answer.");
			}
		}
		catch (Exception ex)
		{
			AppLog.error2("Could not process data-channel stream link up event.", ex);
		}
	}

	public static void registerCodec(String encodingName, EmptyFunction<DataChannelCodec> createCodecCallback) throws Exception
	{
		DataChannelStream.registerCodec(encodingName, createCodecCallback, false);
	}

	/**
	 * Registers with the default 90000 clock rate and no static payload type.
	 */
	public static void registerCodec(String encodingName, EmptyFunction<DataChannelCodec> createCodecCallback, boolean preferred) throws Exception
	{
		DataChannelStream.registerCodec(encodingName, 90000, createCodecCallback, preferred);
	}

	public static void registerCodec(String encodingName, int clockRate, int staticPayloadType, EmptyFunction<DataChannelCodec> createCodecCallback) throws Exception
	{
		DataChannelStream.registerCodec(encodingName, clockRate, staticPayloadType, createCodecCallback, false);
	}

	/**
	 * All overloads end here; a staticPayloadType of -1 means no static payload type, and any
	 * value from 0 to 127 outside 72-76 is accepted.
	 */
	public static void registerCodec(String encodingName, int clockRate, int staticPayloadType, EmptyFunction<DataChannelCodec> createCodecCallback, boolean preferred) throws Exception
	{
		if (encodingName == null)
		{
			throw new Exception("Encoding name cannot be null.");
		}

		// A clock rate of zero passes this check; only negative values are rejected.
		if (clockRate < 0)
		{
			throw new Exception("Clock rate cannot be negative.");
		}

		if (staticPayloadType > 127)
		{
			throw new Exception("Static payload types cannot be greater than 127.");
		}

		// Payload types 72-76 are reserved for RTCP conflict avoidance.
		if (72 <= staticPayloadType && staticPayloadType <= 76)
		{
			throw new Exception("Payload types 72-76 are reserved for RTCP conflict avoidance.");
		}

		DataChannelRegistration registration = new DataChannelRegistration();

		registration.setEncodingName(encodingName);
		registration.setClockRate(clockRate);
		registration.setStaticPayloadType(staticPayloadType);
		registration.setCreateCodecCallback(createCodecCallback);
		registration.setPreferred(preferred);

		synchronized (_registrationsLock)
		{
			Holder<DataChannelRegistration> existing = new Holder<DataChannelRegistration>(null);
			// Looks up any earlier registration with the same key while the lock is held, so the
			// check and the replacement happen as one step.
			boolean exists = MapUtil.tryGetValue(_registrationsHash, registration.getKey(), existing);

			if (exists)
			{
				String[] keyArgs = (String[]) Array.newInstance(Class.forName(decode(-1, 0, 0).intern()), 1);
				keyArgs[0] = registration.getKey();
				AppLog.warnFormat2("Overwriting existing data channel codec registration ({0}).", keyArgs);

				// Remove the previous registration from both lists.
				_registrationsList.remove(existing.getValue());
				// The earlier entry is removed from both lists because its preferred flag may
				// differ from the new one.
				_preferredRegistrationsList.remove(existing.getValue());
			}

			// The new registration replaces the earlier one in the hash and goes to the end of the
			// list chosen by its preferred flag.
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

	public static void registerCodec(String encodingName, int clockRate, EmptyFunction<DataChannelCodec> createCodecCallback) throws Exception
	{
		DataChannelStream.registerCodec(encodingName, clockRate, createCodecCallback, false);
	}

	public static void registerCodec(String encodingName, int clockRate, EmptyFunction<DataChannelCodec> createCodecCallback, boolean preferred) throws Exception
	{
		// Passing -1 as the static payload type leaves the format to be assigned a dynamic payload
		// type.
		DataChannelStream.registerCodec(encodingName, clockRate, -1, createCodecCallback, preferred);
	}

	/**
	 * Routes one received frame: remote ssrc, then the ssrc map, then the local ssrc, then the
	 * channel whose ssrc matches, which is raised with the link and the data.
	 */
	private void remoteDataCapture_OnFrame(DataChannelCaptureProvider sender, DataChannelBuffer buffer)
	{
		RemoteDataChannelCaptureProvider remoteDataCaptureProvider = (RemoteDataChannelCaptureProvider)sender;

		// The map belongs to the link that produced the frame; after link down it is unset, and
		// frames are ignored.
		HashMap<String, String> dataChannelSsrcMap = LinkExtensions.getDataChannelSsrcMap(remoteDataCaptureProvider.getLink());

		if(dataChannelSsrcMap != null)
		{
			long receivedSynchronizationSource = buffer.getSynchronizationSource();

			Holder<String> originalSynchronizationSourceHolder = new Holder<String>(StringUtils.defaultText);
			// Frames whose ssrc has no map entry are dropped without logging.
			boolean tryGet = MapUtil.tryGetValue(dataChannelSsrcMap, LongFormatter.format(Long.valueOf(receivedSynchronizationSource)), originalSynchronizationSourceHolder);
			String originalSynchronizationSourceStr = originalSynchronizationSourceHolder.getValue();

			if(tryGet)
			{
				long originalSynchronizationSource = StringParser.parseLong(originalSynchronizationSourceStr);

				// Match the data to the label.
				for (DataChannelInfo dataChannelInfo : getChannelInfos())
				{
					// Only the first channel with a matching ssrc receives the data, for example
					// ssrc 1234 reaches the "chat" channel; the return stops the search.
					if(dataChannelInfo.getSynchronizationSource() == originalSynchronizationSource)
					{
						dataChannelInfo.raiseOnReceive(remoteDataCaptureProvider.getLink(), buffer.getData());
						return;
					}
				}
			}
		}
	}

	/**
	 * Scans ssrc attributes in order and reports the ssrc of the first whose label, mslabel or
	 * msid value gives the wanted label; returns false and sets 0 when none matches.
	 */
	private boolean tryGetSynchronizationSourceForLabel(String label, SDPMediaDescription mediaDescription, LongHolder synchronizationSource) throws ClassNotFoundException
	{
		for (SDPAttribute a : mediaDescription.getMediaAttributes())
		{
			SDPSsrcAttribute ssrcAttribute = TypeCaster.tryCast(a, SDPSsrcAttribute.class);

			if (ssrcAttribute != null)
			{
				String currentLabel = null;

				final String attributeName = ssrcAttribute.getAttributeName();
				final String attributeName2 = ssrcAttribute.getAttributeName();

				// The label and mslabel attributes carry the label as their whole value.
				if (attributeName == null ? attributeName == "label" : attributeName.equals("label") || (attributeName2 == null ? attributeName2 == "mslabel" : attributeName2.equals("mslabel")))
				{
					currentLabel = ssrcAttribute.getAttributeValue();
				}
				else if(ssrcAttribute.getAttributeName() == null ? "msid" == null : ssrcAttribute.getAttributeName().equals("msid"))
				{
					// For msid the label is the first space-separated part; a value of "chat chat"
					// gives "chat".
					String[] attributeValueParts = StringUtils.split2(ssrcAttribute.getAttributeValue(), new char[]{ ' ' });
					currentLabel = attributeValueParts[0];
				}
				
				// An empty or missing label never matches, so attributes such as cname are
				// skipped.
				if(!StringUtils.isNullOrEmpty(currentLabel) && (currentLabel == null ? label == null : currentLabel.equals(label)))
				{
					synchronizationSource.setValue(ssrcAttribute.getSynchronizationSource());
					return true;
				}
			}
		}

		// Zero is written on failure so the caller never reads a value left over from an earlier
		// search.
		synchronizationSource.setValue(0L);
		return false;
	}

	/**
	 * Builds a string of (extra * 3) + 16 characters from encodedBytes; the first character code
	 * is 106 - offset * 3, and each later one adds the next table entry plus 2. Every caller in
	 * this class passes (-1, 0, 0).
	 */
	private static String decode(int index, int offset, int extra)
	{
		int length = (extra * 3) + 16;
		int position = index + 4;
		byte[] bytes = encodedBytes;
		int i = -1;
		int value = 106 - offset * 3;

		byte[] chars = new byte[length];
		int last = length - 1;

		if (bytes == null)
		{
			value = last + value + 2;
		}

		while (true)
		{
			i++;
			position++;

			chars[i] = (byte) value;

			if (i == last)
			{
				return new String(chars, 0);
			}

			value = value + bytes[position] + 2;
		}
	}

}
