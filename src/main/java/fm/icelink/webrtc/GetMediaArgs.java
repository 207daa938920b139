package fm.icelink.webrtc;

import app.core.MediaCompleteArgs;

import fm.SingleAction;
import fm.SingleFunction;

/**
 * Arguments for UserMedia.getMedia: what to capture, the providers to capture and render with
 * (null ones are filled with the platform defaults), the default layout scales and the callbacks.
 */
public class GetMediaArgs extends BaseMediaArgs
{
	private AudioCaptureProvider _audioCaptureProvider;
	private VideoCaptureProvider _videoCaptureProvider;
	private SingleFunction<CreateAudioRenderProviderArgs, AudioRenderProvider> _createAudioRenderProvider;
	private SingleFunction<CreateVideoRenderProviderArgs, VideoRenderProvider> _createVideoRenderProvider;
	private LayoutScale _defaultVideoScale = LayoutScale.Contain;
	private LayoutScale _defaultVideoPreviewScale = LayoutScale.Contain;
	private SingleAction<GetMediaSuccessArgs> _onSuccess;
	private SingleAction<GetMediaFailureArgs> _onFailure;
	private SingleAction<MediaCompleteArgs> _onComplete;

	/**
	 * Creates a request for audio and/or video.
	 * @param audio Whether to capture audio.
	 * @param video Whether to capture video.
	 */
	public GetMediaArgs(boolean audio, boolean video)
	{
		super();
		setAudio(audio);
		setVideo(video);
	}

	public AudioCaptureProvider getAudioCaptureProvider()
	{
		return _audioCaptureProvider;
	}

	public void setAudioCaptureProvider(AudioCaptureProvider value)
	{
		_audioCaptureProvider = value;
	}

	public VideoCaptureProvider getVideoCaptureProvider()
	{
		return _videoCaptureProvider;
	}

	public void setVideoCaptureProvider(VideoCaptureProvider value)
	{
		_videoCaptureProvider = value;
	}

	public SingleFunction<CreateAudioRenderProviderArgs, AudioRenderProvider> getCreateAudioRenderProvider()
	{
		return _createAudioRenderProvider;
	}

	public void setCreateAudioRenderProvider(SingleFunction<CreateAudioRenderProviderArgs, AudioRenderProvider> value)
	{
		_createAudioRenderProvider = value;
	}

	public SingleFunction<CreateVideoRenderProviderArgs, VideoRenderProvider> getCreateVideoRenderProvider()
	{
		return _createVideoRenderProvider;
	}

	public void setCreateVideoRenderProvider(SingleFunction<CreateVideoRenderProviderArgs, VideoRenderProvider> value)
	{
		_createVideoRenderProvider = value;
	}

	/** The layout scale of remote video views. */
	public LayoutScale getDefaultVideoScale()
	{
		return _defaultVideoScale;
	}

	public void setDefaultVideoScale(LayoutScale value)
	{
		_defaultVideoScale = value;
	}

	/** The layout scale of the local preview. */
	public LayoutScale getDefaultVideoPreviewScale()
	{
		return _defaultVideoPreviewScale;
	}

	public void setDefaultVideoPreviewScale(LayoutScale value)
	{
		_defaultVideoPreviewScale = value;
	}

	public SingleAction<GetMediaSuccessArgs> getOnSuccess()
	{
		return _onSuccess;
	}

	public void setOnSuccess(SingleAction<GetMediaSuccessArgs> value)
	{
		_onSuccess = value;
	}

	public SingleAction<GetMediaFailureArgs> getOnFailure()
	{
		return _onFailure;
	}

	public void setOnFailure(SingleAction<GetMediaFailureArgs> value)
	{
		_onFailure = value;
	}

	public SingleAction<MediaCompleteArgs> getOnComplete()
	{
		return _onComplete;
	}

	public void setOnComplete(SingleAction<MediaCompleteArgs> value)
	{
		_onComplete = value;
	}
}
