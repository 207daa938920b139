package fm.icelink.webrtc;

import fm.icelink.Link;

import java.util.HashMap;
import java.util.Map;

/**
 * Media state kept per peer link, stored in the link's dynamic values: the render providers of
 * each stream index, the remote media stream, and the data channel state.
 */
public class LinkExtensions
{
	private static final String LocalAudioRenderProviderKey = "fm.icelink.webrtc.localAudioRenderProvider.";
	private static final String LocalVideoRenderProviderKey = "fm.icelink.webrtc.localVideoRenderProvider.";
	private static final String RemoteAudioRenderProviderKey = "fm.icelink.webrtc.remoteAudioRenderProvider.";
	private static final String RemoteVideoRenderProviderKey = "fm.icelink.webrtc.remoteVideoRenderProvider.";
	private static final String RemoteDataChannelRenderProviderKey = "fm.icelink.webrtc.remoteDataChannelRenderProvider";
	private static final String RemoteDataChannelCaptureProviderKey = "fm.icelink.webrtc.remoteDataChannelCaptureProvider";
	private static final String DataChannelSsrcMapKey = "fm.icelink.webrtc.dataChannelSsrcMap";
	private static final String ReliableDataManagerKey = "fm.icelink.webrtc.reliableDataManager";
	private static final String RemoteStreamKey = "fm.icelink.webrtc.remoteStream";

	// Local render providers (render what the peer sends).

	public static AudioRenderProvider getLocalAudioRenderProvider(Link link, int streamIndex)
	{
		return (AudioRenderProvider)link.getDynamicValue(LocalAudioRenderProviderKey + streamIndex);
	}

	public static void setLocalAudioRenderProvider(Link link, AudioRenderProvider provider, int streamIndex)
	{
		link.setDynamicValue(LocalAudioRenderProviderKey + streamIndex, provider);
	}

	public static void unsetLocalAudioRenderProvider(Link link, int streamIndex)
	{
		link.unsetDynamicValue(LocalAudioRenderProviderKey + streamIndex);
	}

	public static VideoRenderProvider getLocalVideoRenderProvider(Link link, int streamIndex)
	{
		return (VideoRenderProvider)link.getDynamicValue(LocalVideoRenderProviderKey + streamIndex);
	}

	public static void setLocalVideoRenderProvider(Link link, VideoRenderProvider provider, int streamIndex)
	{
		link.setDynamicValue(LocalVideoRenderProviderKey + streamIndex, provider);
	}

	public static void unsetLocalVideoRenderProvider(Link link, int streamIndex)
	{
		link.unsetDynamicValue(LocalVideoRenderProviderKey + streamIndex);
	}

	/**
	 * The control showing the peer's video: that of the link's local video render provider with
	 * the lowest stream index, or null when there is none.
	 */
	public static Object getRemoteVideoControl(Link link)
	{
		HashMap<String, Object> values = link.getDynamicProperties();
		if (values == null)
		{
			return null;
		}
		VideoRenderProvider provider = null;
		int lowestIndex = Integer.MAX_VALUE;
		for (Map.Entry<String, Object> entry : values.entrySet())
		{
			if (entry.getKey().startsWith(LocalVideoRenderProviderKey) && entry.getValue() != null)
			{
				int streamIndex = Integer.parseInt(entry.getKey().substring(LocalVideoRenderProviderKey.length()));
				if (streamIndex < lowestIndex)
				{
					lowestIndex = streamIndex;
					provider = (VideoRenderProvider)entry.getValue();
				}
			}
		}
		return provider == null ? null : provider.getControl();
	}

	// Remote render providers (send local media to the peer).

	static RemoteAudioRenderProvider getRemoteAudioRenderProvider(Link link, int streamIndex)
	{
		return (RemoteAudioRenderProvider)link.getDynamicValue(RemoteAudioRenderProviderKey + streamIndex);
	}

	static void setRemoteAudioRenderProvider(Link link, RemoteAudioRenderProvider provider, int streamIndex)
	{
		link.setDynamicValue(RemoteAudioRenderProviderKey + streamIndex, provider);
	}

	static void unsetRemoteAudioRenderProvider(Link link, int streamIndex)
	{
		link.unsetDynamicValue(RemoteAudioRenderProviderKey + streamIndex);
	}

	static RemoteVideoRenderProvider getRemoteVideoRenderProvider(Link link, int streamIndex)
	{
		return (RemoteVideoRenderProvider)link.getDynamicValue(RemoteVideoRenderProviderKey + streamIndex);
	}

	static void setRemoteVideoRenderProvider(Link link, RemoteVideoRenderProvider provider, int streamIndex)
	{
		link.setDynamicValue(RemoteVideoRenderProviderKey + streamIndex, provider);
	}

	static void unsetRemoteVideoRenderProvider(Link link, int streamIndex)
	{
		link.unsetDynamicValue(RemoteVideoRenderProviderKey + streamIndex);
	}

	// Data channels.

	static void setRemoteDataChannelRenderProvider(Link link, RemoteDataChannelRenderProvider provider)
	{
		link.setDynamicValue(RemoteDataChannelRenderProviderKey, provider);
	}

	static void unsetRemoteDataChannelRenderProvider(Link link)
	{
		link.unsetDynamicValue(RemoteDataChannelRenderProviderKey);
	}

	static void setRemoteDataChannelCaptureProvider(Link link, RemoteDataChannelCaptureProvider provider)
	{
		link.setDynamicValue(RemoteDataChannelCaptureProviderKey, provider);
	}

	static void unsetRemoteDataChannelCaptureProvider(Link link)
	{
		link.unsetDynamicValue(RemoteDataChannelCaptureProviderKey);
	}

	@SuppressWarnings("unchecked")
	public static HashMap<String, String> getDataChannelSsrcMap(Link link)
	{
		return (HashMap<String, String>)link.getDynamicValue(DataChannelSsrcMapKey);
	}

	public static void setDataChannelSsrcMap(Link link, HashMap<String, String> ssrcMap)
	{
		link.setDynamicValue(DataChannelSsrcMapKey, ssrcMap);
	}

	public static void unsetDataChannelSsrcMap(Link link)
	{
		link.unsetDynamicValue(DataChannelSsrcMapKey);
	}

	static ReliableDataManager getReliableDataManager(Link link)
	{
		return (ReliableDataManager)link.getDynamicValue(ReliableDataManagerKey);
	}

	static void setReliableDataManager(Link link, ReliableDataManager manager)
	{
		link.setDynamicValue(ReliableDataManagerKey, manager);
	}

	static void unsetReliableDataManager(Link link)
	{
		link.unsetDynamicValue(ReliableDataManagerKey);
	}

	// The peer's media stream.

	/**
	 * The link's remote media stream, created on first use. The audio and video streams of a
	 * link share it.
	 */
	public static MediaStream getInsertRemoteStream(Link link)
	{
		synchronized (link)
		{
			MediaStream stream = (MediaStream)link.getDynamicValue(RemoteStreamKey);
			if (stream == null)
			{
				stream = new MediaStream();
				link.setDynamicValue(RemoteStreamKey, stream);
			}
			return stream;
		}
	}

	/**
	 * Removes the link's remote media stream and returns it, or null when it has none (or was
	 * already removed by another stream of the link).
	 */
	public static MediaStream getDeleteRemoteStream(Link link)
	{
		synchronized (link)
		{
			MediaStream stream = (MediaStream)link.getDynamicValue(RemoteStreamKey);
			link.unsetDynamicValue(RemoteStreamKey);
			return stream;
		}
	}
}
