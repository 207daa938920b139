package fm.icelink.webrtc;

import fm.SingleAction;
import fm.SingleFunction;

import java.lang.reflect.Array;

import app.core.AppLog;
import app.core.ArrayUtil;
import app.core.DelegateUtils;
import app.core.StringUtils;

/**
 * Represents a local audio/video stream.
 */
public class LocalMediaStream extends MediaStream {

/** @hide */
private SingleAction<AudioDeviceNumberChangedArgs> _onAudioDeviceNumberChanged;
/** @hide */
private SingleAction<LocalMediaStream> _onAudioPaused;
/** @hide */
private SingleAction<LocalMediaStream> _onAudioResumed;
/** @hide */
private SingleAction<VideoDeviceNumberChangedArgs> _onVideoDeviceNumberChanged;
/** @hide */
private SingleAction<LocalMediaStream> _onVideoPaused;
/** @hide */
private SingleAction<LocalMediaStream> _onVideoPreviewMuted;
/** @hide */
private SingleAction<LocalMediaStream> _onVideoPreviewUnmuted;
/** @hide */
private SingleAction<LocalMediaStream> _onVideoResumed;

/**
 * Occurs when the audio device number changes.
 */
public SingleAction<AudioDeviceNumberChangedArgs> addOnAudioDeviceNumberChanged(SingleAction<AudioDeviceNumberChangedArgs> value) {
    // The same delegate is returned so the caller can keep it and later pass it to
    // removeOnAudioDeviceNumberChanged.
    _onAudioDeviceNumberChanged = DelegateUtils.mergeDelegates(_onAudioDeviceNumberChanged, value);
    return value;
}

/**
 * Occurs when the audio capture is paused.
 */
public SingleAction<LocalMediaStream> addOnAudioPaused(SingleAction<LocalMediaStream> value) {
    // Returns the argument unchanged so it can be handed back to removeOnAudioPaused.
    _onAudioPaused = DelegateUtils.mergeDelegates(_onAudioPaused, value);
    return value;
}

/**
 * Occurs when the audio capture is resumed.
 */
public SingleAction<LocalMediaStream> addOnAudioResumed(SingleAction<LocalMediaStream> value) {
    _onAudioResumed = DelegateUtils.mergeDelegates(_onAudioResumed, value);
    return value;
}

/**
 * Occurs when the video device number changes.
 */
public SingleAction<VideoDeviceNumberChangedArgs> addOnVideoDeviceNumberChanged(SingleAction<VideoDeviceNumberChangedArgs> value) {
    _onVideoDeviceNumberChanged = DelegateUtils.mergeDelegates(_onVideoDeviceNumberChanged, value);
    return value;
}

/**
 * Occurs when the video capture is paused.
 */
public SingleAction<LocalMediaStream> addOnVideoPaused(SingleAction<LocalMediaStream> value) {
    _onVideoPaused = DelegateUtils.mergeDelegates(_onVideoPaused, value);
    return value;
}

/**
 * Occurs when the video preview is muted.
 */
public SingleAction<LocalMediaStream> addOnVideoPreviewMuted(SingleAction<LocalMediaStream> value) {
    _onVideoPreviewMuted = DelegateUtils.mergeDelegates(_onVideoPreviewMuted, value);
    return value;
}

/**
 * Occurs when the video preview is unmuted.
 */
public SingleAction<LocalMediaStream> addOnVideoPreviewUnmuted(SingleAction<LocalMediaStream> value) {
    _onVideoPreviewUnmuted = DelegateUtils.mergeDelegates(_onVideoPreviewUnmuted, value);
    return value;
}

/**
 * Occurs when the video capture is resumed.
 */
public SingleAction<LocalMediaStream> addOnVideoResumed(SingleAction<LocalMediaStream> value) {
    _onVideoResumed = DelegateUtils.mergeDelegates(_onVideoResumed, value);
    return value;
}

/** @hide */
private AudioCaptureProvider __audioCaptureProvider;
/** @hide */
private void attachAudioEvents(AudioCaptureProvider audioProvider) {
    // A null provider is allowed, so clearing the provider detaches or attaches nothing.
    if (audioProvider != null) {
        // The stored wrapper is registered rather than the public handler chain, so handlers added
        // later still fire through it.
        audioProvider.addOnDeviceNumberChanged(_raiseOnAudioDeviceNumberChangedEvent);
    }
}

/** @hide */
private VideoCaptureProvider __videoCaptureProvider;
/** @hide */
private void attachVideoEvents(VideoCaptureProvider videoProvider) {
    if (videoProvider != null) {
        videoProvider.addOnDeviceNumberChanged(_raiseOnVideoDeviceNumberChangedEvent);
    }
}

/** @hide */
private void detachAudioEvents(AudioCaptureProvider audioProvider) {
    if (audioProvider != null) {
        // Removal works only with the same wrapper instance that attachAudioEvents registered.
        audioProvider.removeOnDeviceNumberChanged(_raiseOnAudioDeviceNumberChangedEvent);
    }
}

/** @hide */
private void detachVideoEvents(VideoCaptureProvider videoProvider) {
    if (videoProvider != null) {
        videoProvider.removeOnDeviceNumberChanged(_raiseOnVideoDeviceNumberChangedEvent);
    }
}

/**
 * Gets the provider which captures audio.
 */
public AudioCaptureProvider getAudioCaptureProvider() {
    return __audioCaptureProvider;
}

/**
 * Gets the provider which captures video.
 */
public VideoCaptureProvider getVideoCaptureProvider() {
    return __videoCaptureProvider;
}

/**
 * Gets the names of the audio devices available for capture.
 */
public String[] getAudioDeviceNames() {
    try {
        AudioCaptureProvider audioProvider = getAudioCaptureProvider();
        // With no provider an empty array is returned rather than null, so useNextAudioDevice sees
        // a length of 0.
        if (audioProvider == null)
        {
            return (String[]) Array.newInstance(Class.forName(decryptString(0, 0, 0).intern()), 0);
        }
        else
        {
            return audioProvider.getDeviceNames();
        }
    } catch (Throwable thrown) {
        // Any throwable, checked or not, is rethrown unchanged without being declared.
        throw rethrow(thrown);
    }
}

/**
 * Gets the number of the current audio device.
 */
public int getAudioDeviceNumber() {
    AudioCaptureProvider audioProvider = getAudioCaptureProvider();
    if (audioProvider == null) {
        // 0 is also a valid device number, so it cannot be used to tell that no provider is set.
        return 0;
    }
    else
    {
        return audioProvider.getDeviceNumber();
    }
}

/**
 * Gets a value indicating whether or not audio is paused.
 */
public boolean getAudioIsPaused() {
    AudioCaptureProvider audioProvider = getAudioCaptureProvider();
    // Paused means a provider exists and is not running. With no provider this is false, so
    // toggleAudioPause then calls pauseAudio, which returns false.
    return audioProvider != null && !audioProvider.getIsRunning();
}

/** @hide */
private SingleFunction<CreateAudioRenderProviderArgs, AudioRenderProvider> _createAudioRenderProvider;
/**
 * Gets the method that should be called to create an <see cref="AudioRenderProvider"/>.
 */
public SingleFunction<CreateAudioRenderProviderArgs, AudioRenderProvider> getCreateAudioRenderProvider() {
    return _createAudioRenderProvider;
}

/** @hide */
private SingleFunction<CreateVideoRenderProviderArgs, VideoRenderProvider> _createVideoRenderProvider;
/**
 * Gets the method that should be called to create a <see cref="VideoRenderProvider"/>.
 */
public SingleFunction<CreateVideoRenderProviderArgs, VideoRenderProvider> getCreateVideoRenderProvider() {
    return _createVideoRenderProvider;
}

/** @hide */
private LayoutScale _defaultVideoPreviewScale;
/**
 * Gets the default video layout scale for a preview video element.
 */
public LayoutScale getDefaultVideoPreviewScale() {
    return _defaultVideoPreviewScale;
}

/** @hide */
private LayoutScale _defaultVideoScale;
/**
 * Gets the default video layout scale.
 */
public LayoutScale getDefaultVideoScale() {
    return _defaultVideoScale;
}

/**
 * Gets the number of the front video device.
 */
public int getFrontVideoDeviceNumber() {
    VideoCaptureProvider videoProvider = getVideoCaptureProvider();
    if (videoProvider == null) {
        return 0;
    }
    else {
        return videoProvider.getFrontDeviceNumber();
    }
}

/** @hide */
private boolean _initialized = false;
/**
 * Initializes the local media stream.
 */
public void initialize(SingleAction<LocalMediaStream> callback) {
    // The flag is set before the callback runs, so the callback may call start or stop itself.
    _initialized = true;

    if (callback != null) {
        callback.invoke(this);
    }
}

/**
 * Initializes the local media stream.
 */
public void initialize() {
    this.initialize(null);
}

/**
 * Initializes a new instance of the <see cref="LocalMediaStream"/> class.
 */
public LocalMediaStream() {

    // The wrappers are built once and kept in fields, so the same instances can later be detached
    // from a provider.
    final LocalMediaStream owner = this;

    _raiseOnAudioDeviceNumberChangedEvent = new SingleAction<AudioDeviceNumberChangedArgs>() {
        @Override
        public void invoke(AudioDeviceNumberChangedArgs state) {
            // Exceptions from user handlers are swallowed here so they never propagate back into
            // the capture provider that raised the event.
            try {
                owner.raiseOnAudioDeviceNumberChanged(state);
            } catch (Exception ex) {

            }
        }
    };

    _raiseOnVideoDeviceNumberChangedEvent = new SingleAction<VideoDeviceNumberChangedArgs>() {
        @Override
        public void invoke(VideoDeviceNumberChangedArgs state) {
            try {
                owner.raiseOnVideoDeviceNumberChanged(state);
            } catch (Exception ex) {

            }
        }
    };
}

/**
 * Mutes the video preview.
 */
public boolean muteVideoPreview() {
    VideoCaptureProvider videoProvider = getVideoCaptureProvider();
    // The event fires only when the provider reports that it muted the preview. Without a provider
    // nothing happens and false is returned.
    if (videoProvider != null && videoProvider.mutePreview()) {
        SingleAction<LocalMediaStream> onVideoPreviewMuted = _onVideoPreviewMuted;
        if (onVideoPreviewMuted != null) {
            onVideoPreviewMuted.invoke(this);
        }
        return true;
    }
    else {
        return false;
    }
}

/**
 * Pauses the audio capture.
 */
public boolean pauseAudio() {
    AudioCaptureProvider audioProvider = getAudioCaptureProvider();
    // Pausing an already paused stream returns false and raises no event.
    if (audioProvider != null && !getAudioIsPaused()) {
        boolean provider = false;
        try {
            provider = audioProvider.stopInternal();
        } catch (Exception e) {
            AppLog.error("Could not pause audio.", e);
        }
        if (provider) {
            // The field is read into a local so the null check and the invoke use the same
            // delegate, even if a handler is removed in between.
            SingleAction<LocalMediaStream> onAudioPaused = _onAudioPaused;
            if (onAudioPaused != null) {
                onAudioPaused.invoke(this);
            }
            return true;
        }
    }
    return false;
}

/**
 * Pauses the video capture.
 */
public boolean pauseVideo() {
    VideoCaptureProvider videoProvider = getVideoCaptureProvider();
    if (videoProvider != null && !getVideoIsPaused()) {
        boolean provider = false;
        try {
            provider = videoProvider.stopInternal();
        } catch (Exception e) {
            AppLog.error("Could not pause video.", e);
        }
        if (provider) {
            SingleAction<LocalMediaStream> onVideoPaused = _onVideoPaused;
            if (onVideoPaused != null) {
                onVideoPaused.invoke(this);
            }
            return true;
        }
    }
    return false;
}

/** @hide */
private SingleAction<AudioDeviceNumberChangedArgs> _raiseOnAudioDeviceNumberChangedEvent;
/** @hide */
private void raiseOnAudioDeviceNumberChanged(AudioDeviceNumberChangedArgs eventArgs) {
    // The handler chain is read once so a concurrent removal cannot null it between the check and
    // the invoke.
    SingleAction<AudioDeviceNumberChangedArgs> onAudioDeviceNumberChanged = _onAudioDeviceNumberChanged;
    if (onAudioDeviceNumberChanged != null) {
        onAudioDeviceNumberChanged.invoke(eventArgs);
    }
}

/** @hide */
private SingleAction<VideoDeviceNumberChangedArgs> _raiseOnVideoDeviceNumberChangedEvent;
/** @hide */
private void raiseOnVideoDeviceNumberChanged(VideoDeviceNumberChangedArgs eventArgs) {
    SingleAction<VideoDeviceNumberChangedArgs> onVideoDeviceNumberChanged = _onVideoDeviceNumberChanged;
    if (onVideoDeviceNumberChanged != null) {
        onVideoDeviceNumberChanged.invoke(eventArgs);
    }
}

/** @hide */
private void raiseStartFailure(LocalStartArgs startArgs, Exception exception) {
    // With no failure delegate set the failure is dropped silently.
    SingleAction<LocalStartFailureArgs> onFailure = startArgs.getOnFailure();
    if (onFailure != null) {
        // The requested settings are copied back so the callback can see what was asked for when
        // start failed.
        LocalStartFailureArgs failureArgs = new LocalStartFailureArgs();
        failureArgs.setAudio(startArgs.getAudio());
        failureArgs.setAudioDeviceNumber(startArgs.getAudioDeviceNumber());
        failureArgs.setVideo(startArgs.getVideo());
        failureArgs.setVideoDeviceNumber(startArgs.getVideoDeviceNumber());
        failureArgs.setVideoWidth(startArgs.getVideoWidth());
        failureArgs.setVideoHeight(startArgs.getVideoHeight());
        failureArgs.setVideoFrameRate(startArgs.getVideoFrameRate());
        failureArgs.setLocalStream(this);
        failureArgs.setException(exception);
        onFailure.invoke(failureArgs);
    }
}

/** @hide */
private void raiseStartSuccess(LocalStartArgs startArgs) {
    SingleAction<LocalStartSuccessArgs> onSuccess = startArgs.getOnSuccess();
    if (onSuccess != null) {
        LocalStartSuccessArgs successArgs = new LocalStartSuccessArgs();
        successArgs.setAudio(startArgs.getAudio());
        successArgs.setAudioDeviceNumber(startArgs.getAudioDeviceNumber());
        successArgs.setVideo(startArgs.getVideo());
        successArgs.setVideoDeviceNumber(startArgs.getVideoDeviceNumber());
        successArgs.setVideoWidth(startArgs.getVideoWidth());
        successArgs.setVideoHeight(startArgs.getVideoHeight());
        successArgs.setVideoFrameRate(startArgs.getVideoFrameRate());
        successArgs.setLocalStream(this);
        onSuccess.invoke(successArgs);
    }
}

/**
 * Removes an event handler for the audio device number changed event.
 */
public void removeOnAudioDeviceNumberChanged(SingleAction<AudioDeviceNumberChangedArgs> value) {
    // The handler must be the same instance that was added, as returned by
    // addOnAudioDeviceNumberChanged.
    _onAudioDeviceNumberChanged = DelegateUtils.splitDelegates(_onAudioDeviceNumberChanged, value);
}

/**
 * Removes an event handler for the audio paused event.
 */
public void removeOnAudioPaused(SingleAction<LocalMediaStream> value) {
    _onAudioPaused = DelegateUtils.splitDelegates(_onAudioPaused, value);
}

/**
 * Removes an event handler for the audio resumed event.
 */
public void removeOnAudioResumed(SingleAction<LocalMediaStream> value) {
    _onAudioResumed = DelegateUtils.splitDelegates(_onAudioResumed, value);
}

/**
 * Removes an event handler for the video device number changed event.
 */
public void removeOnVideoDeviceNumberChanged(SingleAction<VideoDeviceNumberChangedArgs> value) {
    _onVideoDeviceNumberChanged = DelegateUtils.splitDelegates(_onVideoDeviceNumberChanged, value);
}

/**
 * Removes an event handler for the video paused event.
 */
public void removeOnVideoPaused(SingleAction<LocalMediaStream> value) {
    _onVideoPaused = DelegateUtils.splitDelegates(_onVideoPaused, value);
}

/**
 * Removes an event handler for the video preview muted event.
 */
public void removeOnVideoPreviewMuted(SingleAction<LocalMediaStream> value) {
    _onVideoPreviewMuted = DelegateUtils.splitDelegates(_onVideoPreviewMuted, value);
}

/**
 * Removes an event handler for the video preview unmuted event.
 */
public void removeOnVideoPreviewUnmuted(SingleAction<LocalMediaStream> value) {
    _onVideoPreviewUnmuted = DelegateUtils.splitDelegates(_onVideoPreviewUnmuted, value);
}

/**
 * Removes an event handler for the video resumed event.
 */
public void removeOnVideoResumed(SingleAction<LocalMediaStream> value) {
    _onVideoResumed = DelegateUtils.splitDelegates(_onVideoResumed, value);
}

/**
 * Resumes the audio capture.
 */
public boolean resumeAudio() {
    AudioCaptureProvider audioProvider = getAudioCaptureProvider();
    // Resuming only applies when a provider is present and not running. Otherwise false is
    // returned and no event is raised.
    if (audioProvider != null && getAudioIsPaused()) {
        boolean provider = false;
        try {
            provider = audioProvider.startInternal();
        } catch (Exception e) {
            AppLog.error("Could not resume audio.", e);
        }
        if (provider) {
            SingleAction<LocalMediaStream> onAudioResumed = _onAudioResumed;
            if (onAudioResumed != null) {
                onAudioResumed.invoke(this);
            }
            return true;
        }
    }
    return false;
}

/**
 * Resumes the video capture.
 */
public boolean resumeVideo() {
    VideoCaptureProvider videoProvider = getVideoCaptureProvider();
    if (videoProvider != null && getVideoIsPaused()) {
        boolean provider = false;
        try {
            provider = videoProvider.startInternal();
        } catch (Exception e) {
            AppLog.error("Could not resume video.", e);
        }
        if (provider) {
            SingleAction<LocalMediaStream> onVideoResumed = _onVideoResumed;
            if (onVideoResumed != null) {
                onVideoResumed.invoke(this);
            }
            return true;
        }
    }
    return false;
}

/**
 * Sets the provider used to capture audio.
 */
public void setAudioCaptureProvider(AudioCaptureProvider value) {
    // The old provider is detached first so it stops raising device-number events through this
    // stream once replaced.
    detachAudioEvents(__audioCaptureProvider);
    __audioCaptureProvider = value;
    attachAudioEvents(__audioCaptureProvider);
}

/**
 * Sets the number of the current audio device.
 */
public void setAudioDeviceNumber(int value) {
    AudioCaptureProvider audioProvider = getAudioCaptureProvider();
    // No switch is requested when the number is already current or when there is no provider.
    if (audioProvider != null && audioProvider.getDeviceNumber() != value) {
        audioProvider.switchToDeviceNumber(value);
    }
}

/**
 * Sets the method that should be called to create an <see cref="AudioRenderProvider"/>.
 */
public void setCreateAudioRenderProvider(SingleFunction<CreateAudioRenderProviderArgs, AudioRenderProvider> value) {
    _createAudioRenderProvider = value;
}

/**
 * Sets the method that should be called to create a <see cref="VideoRenderProvider"/>.
 */
public void setCreateVideoRenderProvider(SingleFunction<CreateVideoRenderProviderArgs, VideoRenderProvider> value) {
    _createVideoRenderProvider = value;
}

/**
 * Sets the default video layout scale for a preview video element.
 */
public void setDefaultVideoPreviewScale(LayoutScale value) {
    _defaultVideoPreviewScale = value;
}

/**
 * Sets the default video layout scale.
 */
public void setDefaultVideoScale(LayoutScale value) {
    _defaultVideoScale = value;
}

/**
 * Gets the number of the rear video device.
 */
public int getRearVideoDeviceNumber() {
    VideoCaptureProvider videoProvider = getVideoCaptureProvider();
    if (videoProvider == null) {
        return 0;
    }
    else
    {
        return videoProvider.getRearDeviceNumber();
    }
}

/**
 * Sets the provider used to capture video.
 */
public void setVideoCaptureProvider(VideoCaptureProvider value) {
    detachVideoEvents(__videoCaptureProvider);
    __videoCaptureProvider = value;
    attachVideoEvents(__videoCaptureProvider);
}

/**
 * Sets the number of the current video device.
 */
public void setVideoDeviceNumber(int value) {
    VideoCaptureProvider videoProvider = getVideoCaptureProvider();
    if (videoProvider != null && videoProvider.getDeviceNumber() != value) {
        videoProvider.switchToDeviceNumber(value);
    }
}

/**
 * Starts the audio and/or video capture.
 */
public void start(LocalStartArgs startArgs) throws Exception {
    // initialize must have been called first. Otherwise this throws before any callback runs.
    if (!_initialized) {
        throw new Exception("Local media stream must be initialized using Initialize before calling Start.");
    }
    // Audio is started first and video is chained from startAudioSuccess. If audio fails, video is
    // never attempted. With neither requested, success is raised at once.
    if (startArgs.getAudio()) {
        startAudio(startArgs);
    }
    else if (startArgs.getVideo()) {
        startVideo(startArgs);
    }
    else {
        raiseStartSuccess(startArgs);
    }
}

/** @hide */
private void startAudio(LocalStartArgs startArgs) {
    try {
        AudioCaptureInitializeArgs initializeArgs = new AudioCaptureInitializeArgs();
        initializeArgs.setLocalStream(this);
        initializeArgs.setVideo(startArgs.getVideo());
        initializeArgs.setVideoDeviceNumber(startArgs.getVideoDeviceNumber());
        initializeArgs.setVideoWidth(startArgs.getVideoWidth());
        initializeArgs.setVideoHeight(startArgs.getVideoHeight());
        initializeArgs.setVideoFrameRate(startArgs.getVideoFrameRate());
        initializeArgs.setDeviceNumber(startArgs.getAudioDeviceNumber());
        initializeArgs.setClockRate(AudioCodec.getCaptureClockRate());
        initializeArgs.setChannels(AudioCodec.getCaptureChannels());
        // A missing provider throws here and is reported through startAudioFailure like any other
        // start error. The audio initializer also receives the video settings.
        getAudioCaptureProvider().initializeInternal(initializeArgs);
        // The track is added before capture starts. On failure stop ends the whole stream,
        // including this track.
        super.addAudioTrack(MediaStreamTrack.fromAudioCapture(getAudioCaptureProvider(), true));
        if (getAudioCaptureProvider().startInternal()) {
            startAudioSuccess(startArgs);
        }
        else {
            // A provider that declines to start is reported the same way as a thrown error.
            startAudioFailure(startArgs, new Exception("Audio device is unavailable."));
        }
    }
    catch (Exception ex) {
        startAudioFailure(startArgs, ex);
    }
}

/** @hide */
private void startAudioFailure(LocalStartArgs startArgs, Exception ex) {
    try {
        // Cleanup errors are ignored so the failure callback is always raised.
        stop();
    } catch (Exception ignored) {
    }

    // Example message: "Could not access audio device. " followed by the original message, with
    // the original kept as the cause.
    raiseStartFailure(startArgs, new Exception(StringUtils.format("Could not access audio device. {0}", ex.getMessage()), ex));
}

/** @hide */
private void startAudioSuccess(LocalStartArgs startArgs) {
    // Video starts only after audio has succeeded, so a single success callback covers both.
    if (startArgs.getVideo()) {
        startVideo(startArgs);
    }
    else
    {
        raiseStartSuccess(startArgs);
    }
}

/** @hide */
private void startVideo(LocalStartArgs startArgs) {
    try {
        VideoCaptureInitializeArgs initializeArgs = new VideoCaptureInitializeArgs();
        initializeArgs.setLocalStream(this);
        initializeArgs.setAudio(startArgs.getAudio());
        initializeArgs.setAudioDeviceNumber(startArgs.getAudioDeviceNumber());
        initializeArgs.setDeviceNumber(startArgs.getVideoDeviceNumber());
        initializeArgs.setWidth(startArgs.getVideoWidth());
        initializeArgs.setHeight(startArgs.getVideoHeight());
        initializeArgs.setFrameRate(startArgs.getVideoFrameRate());
        initializeArgs.setClockRate(VideoCodec.getCaptureClockRate());
        // A missing provider throws here and goes to startVideoFailure. If audio had already
        // started, it is stopped as well.
        getVideoCaptureProvider().initializeInternal(initializeArgs);
        super.addVideoTrack(MediaStreamTrack.fromVideoCapture(getVideoCaptureProvider(), true));
        if (getVideoCaptureProvider().startInternal()) {
            startVideoSuccess(startArgs);
        }
        else {
            startVideoFailure(startArgs, new Exception("Video device is unavailable."));
        }
    }
    catch (Exception ex) {
        startVideoFailure(startArgs, ex);
    }
}

/** @hide */
private void startVideoFailure(LocalStartArgs startArgs, Exception ex) {
    try {
        stop();
    } catch (Exception ignored) {
    }

    raiseStartFailure(startArgs, new Exception(StringUtils.format("Could not access video device. {0}", ex.getMessage()), ex));
}

/** @hide */
private void startVideoSuccess(LocalStartArgs startArgs) {
    raiseStartSuccess(startArgs);
}

/**
 * Stops the audio and/or video capture.
 */
public void stop() throws Exception {
    if (!_initialized) {
        throw new Exception("Local media stream must be initialized using Initialize before calling Stop.");
    }
    // The base stream is ended before the providers are cleared. Clearing a provider also detaches
    // its device-number wrapper, which stays set for a provider attached after a restart.
    super.end();
    setAudioCaptureProvider(null);
    setVideoCaptureProvider(null);
    setCreateAudioRenderProvider(null);
    setCreateVideoRenderProvider(null);
}

/**
 * Toggles the audio capture pause.
 */
public boolean toggleAudioPause() {
    // With no provider, this falls through to pauseAudio, which returns false.
    if (getAudioIsPaused()) {
        return resumeAudio();
    }
    else {
        return pauseAudio();
    }
}

/**
 * Toggles the video capture pause.
 */
public boolean toggleVideoPause() {
    if (getVideoIsPaused()) {
        return resumeVideo();
    }
    else {
        return pauseVideo();
    }
}

/**
 * Toggles the video preview mute.
 */
public boolean toggleVideoPreviewMute() {
    if (getVideoPreviewIsMuted()) {
        return unmuteVideoPreview();
    }
    else {
        return muteVideoPreview();
    }
}

/**
 * Unmutes the video preview.
 */
public boolean unmuteVideoPreview() {
    VideoCaptureProvider videoProvider = getVideoCaptureProvider();
    if (videoProvider != null && videoProvider.unmutePreview()) {
        SingleAction<LocalMediaStream> onVideoPreviewUnmuted = _onVideoPreviewUnmuted;
        if (onVideoPreviewUnmuted != null) {
            onVideoPreviewUnmuted.invoke(this);
        }
        return true;
    }
    else {
        return false;
    }
}

/**
 * Uses the front video device.
 */
public void useFrontVideoDevice() {
    // With no provider the front number is 0, and setVideoDeviceNumber then does nothing.
    setVideoDeviceNumber(getFrontVideoDeviceNumber());
}

/**
 * Uses the next audio device.
 */
public void useNextAudioDevice() {
    // Steps to the next index and wraps to 0 at the end. With 3 devices and current 2, 3 >= 3
    // gives 0. With no devices, the index also becomes 0.
    int len = ArrayUtil.lengthOf(getAudioDeviceNames());
    int idx = getAudioDeviceNumber();
    idx++;
    if (idx >= len) {
        idx = 0;
    }
    setAudioDeviceNumber(idx);
}

/**
 * Uses the next video device.
 */
public void useNextVideoDevice() {
    // Same wrap-around as useNextAudioDevice. Example: with 2 devices and current 1, the result is
    // 0.
    int len = ArrayUtil.lengthOf(getVideoDeviceNames());
    int idx = getVideoDeviceNumber();
    idx++;
    if (idx >= len) {
        idx = 0;
    }
    setVideoDeviceNumber(idx);
}

/**
 * Uses the rear video device.
 */
public void useRearVideoDevice() {
    setVideoDeviceNumber(getRearVideoDeviceNumber());
}

/**
 * Gets a value indicating whether or not video is paused.
 */
public boolean getVideoIsPaused() {
    VideoCaptureProvider videoProvider = getVideoCaptureProvider();
    // Paused means a provider exists and is not running. With no provider this is false.
    return videoProvider != null && !videoProvider.getIsRunning();
}

/**
 * Gets the names of the video devices available for capture.
 */
public String[] getVideoDeviceNames() {
    try {
        VideoCaptureProvider videoProvider = getVideoCaptureProvider();
        if (videoProvider == null)
        {
            // With no provider an empty array is returned rather than null, so useNextVideoDevice
            // sees a length of 0.
            return (String[]) Array.newInstance(Class.forName(decryptString(0, 0, 0).intern()), 0);
        }
        else
        {
            return videoProvider.getDeviceNames();
        }
    } catch (Throwable thrown) {
        throw rethrow(thrown);
    }
}

/**
 * Gets the number of the current video device.
 */
public int getVideoDeviceNumber() {
    VideoCaptureProvider videoProvider = getVideoCaptureProvider();
    if (videoProvider == null) {
        return 0;
    }
    else
    {
        return videoProvider.getDeviceNumber();
    }
}

/**
 * Gets a value indicating whether or not the video preview is muted.
 */
public boolean getVideoPreviewIsMuted() {
    VideoCaptureProvider videoProvider = getVideoCaptureProvider();
    return videoProvider != null && videoProvider.getIsPreviewMuted();
}

private static final byte[] encodedData = new byte[] {
	73,66,238-256,241-256,245-256,19,233-256,203-256,
	60,243-256,11,247-256,197-256,35,31,252-256,245-256,
	3,247-256
	};
private static int decodeKey = 247;
// Decodes a string from encodedData.
private static String decryptString(int index0,int xorKey,int count) {
	int transform;
	int dataIndex;
	int lastIndex;
	int resultIndex;
	byte[] data;
	byte[] result;
	transform = 106-index0*3;
	dataIndex = 4-count*4;
	resultIndex = 0;
	data = encodedData;
	result = new byte[16-xorKey*3];
	lastIndex = result.length-1;
	if (data == null) { // never true
		dataIndex++;
		transform += lastIndex+2;
	}
	while (true) {
		result[resultIndex] = (byte)transform;
		if (resultIndex++ == lastIndex) break;
		transform += (data[dataIndex++] + 2);
	}
	return new String(result,0);
}

// Rethrows any throwable without declaring it.
private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
	// Because of erasure the cast is unchecked. At the call site T is inferred as an unchecked
	// type, so checked throwables pass undeclared. The method never returns normally. Its return
	// type only lets callers write "throw rethrow(...)".
	throw (T) thrown;
}

}
