/*
 * Wraps one audio or video capture provider together with the render providers and per-peer
 * encoders fed from it, and passes each captured frame on to them. A factory builds the track,
 * runs initialize to create the adapter callbacks, then attaches the capture provider; attaching
 * subscribes those adapters and marks the track enabled with the provider's kind and label. Frame
 * events arrive through the adapters: user callbacks run first, then a local track encodes the
 * buffer for each remote render with a codec cached by registration key and peer id, while a
 * non-local track hands the buffer unchanged to every render. Mute and unmute events from capture
 * and render providers update shared flags and raise the track's own callbacks, and a capture
 * disconnect ends the track. end runs its teardown once, detaching and destroying captures,
 * renders and encoders before raising the ended callbacks.
 */
package fm.icelink.webrtc;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;

import app.core.AppLog;
import app.core.ArrayUtil;
import app.core.DelegateUtils;
import app.core.MapUtil;
import app.core.StringUtils;
import app.core.TypeCaster;

/** 
 * An audio or video stream track.
 */
public class MediaStreamTrack {

    /**
     * Written only when a non-null capture provider is attached, set to Audio or Video to match
     * it; it stays null until then and keeps its last value after the capture is detached.
     */
    private fm.icelink.webrtc.MediaStreamTrackKind _kind;
    /**
     * Gets the kind of media stream track.
     * @return The kind of media stream track.
     */
    public fm.icelink.webrtc.MediaStreamTrackKind getKind() {
        return _kind;
    }
    private void setKind(fm.icelink.webrtc.MediaStreamTrackKind value) {
        _kind = value;
    }

    /**
     * Copied from the capture provider's label at the moment it is attached, so a later label
     * change on the provider is not reflected here.
     */
    private String _label;
    /**
     * Gets the display label of the media stream track.
     * @return The display label of the media stream track.
     */
    public String getLabel() {
        return _label;
    }
    private void setLabel(String value) {
        _label = value;
    }

    /**
     * True only while a non-null capture provider is attached; the frame, mute and unmute handlers
     * all check it first and do nothing when it is false, so a track with no capture ignores late
     * events.
     */
    private boolean _enabled;
    /**
     * Gets whether the media stream track is in an enabled state. A track is disabled
     * when it has been disconnected from its audio or video capture provider.
     * @return Whether the media stream track is in an enabled state.
     */
    public boolean getEnabled() {
        return _enabled;
    }
    private void setEnabled(boolean value) {
        _enabled = value;
    }

    private fm.icelink.webrtc.MediaStreamTrackState _state;
    /**
     * Gets the state of the media stream track.
     * @return The state of the media stream track.
     */
    public fm.icelink.webrtc.MediaStreamTrackState getState() {
        return _state;
    }
    private void setState(fm.icelink.webrtc.MediaStreamTrackState value) {
        _state = value;
    }

    /**
     * Set once by initialize from the factory argument; it decides whether captured frames are
     * encoded for each remote render or passed to the renders as they are.
     */
    private boolean _local;
    /**
     * Gets whether the media stream track contains a local media capture device.
     * @return Whether the media stream track contains a local media capture device.
     */
    public boolean getLocal() {
        return _local;
    }
    private void setLocal(boolean value) {
        _local = value;
    }

    /**
     * Read and set under _endedLock inside end, so that only the first caller gets past the check
     * and runs the teardown.
     */
    private boolean _ended;
    /**
     * Gets whether the media stream track has been ended.
     * @return Whether the media stream track has been ended.
     */
    public boolean getEnded() {
        return _ended;
    }
    private void setEnded(boolean value) {
        _ended = value;
    }

    /**
     * Guards only the check-and-set of the ended flag; the rest of the teardown in end runs
     * outside it.
     */
    private Object _endedLock;

    /**
     * Shared by the audio and video capture handlers, so the most recent mute or unmute event of
     * either kind decides its value.
     */
    private boolean __captureMuted;
    /**
     * Gets whether capture of the media stream track has been muted.
     * @return Whether capture of the media stream track has been muted.
     */
    public boolean getIsCaptureMuted() {
        return __captureMuted;
    }

    /**
     * Shared by the audio and video render handlers in the same way as the capture flag: the last
     * mute or unmute event from any render wins.
     */
    private boolean __renderMuted;
    /**
     * Gets whether the rendering of the media stream track has been muted.
     * @return Whether the rendering of the media stream track has been muted.
     */
    public boolean getIsRenderMuted() {
        return __renderMuted;
    }

    /**
     * Changed only through setAudioCapture, which moves the adapter subscriptions from the old
     * provider to the new one.
     */
    private fm.icelink.webrtc.AudioCaptureProvider __audioCapture;
    fm.icelink.webrtc.AudioCaptureProvider getAudioCapture() {
        return __audioCapture;
    }

    /**
     * Changed only through setVideoCapture, which moves the adapter subscriptions from the old
     * provider to the new one.
     */
    private fm.icelink.webrtc.VideoCaptureProvider __videoCapture;
    fm.icelink.webrtc.VideoCaptureProvider getVideoCapture() {
        return __videoCapture;
    }

    /**
     * Adapter callbacks built in initialize and registered on the capture and render providers;
     * the same instances are passed to the provider remove methods, so they must not be replaced
     * while a provider is attached. end sets them all to null.
     */
    private fm.SingleAction<fm.icelink.webrtc.AudioFrameCapturedArgs> _onAudioFrameCapturedEvent;
    private fm.SingleAction<fm.icelink.webrtc.VideoFrameCapturedArgs> _onVideoFrameCapturedEvent;
    private fm.SingleAction<fm.icelink.webrtc.AudioCaptureMutedArgs> _onAudioCaptureMutedEvent;
    private fm.SingleAction<fm.icelink.webrtc.VideoCaptureMutedArgs> _onVideoCaptureMutedEvent;
    private fm.SingleAction<fm.icelink.webrtc.AudioCaptureUnmutedArgs> _onAudioCaptureUnmutedEvent;
    private fm.SingleAction<fm.icelink.webrtc.VideoCaptureUnmutedArgs> _onVideoCaptureUnmutedEvent;
    private fm.SingleAction<fm.icelink.webrtc.AudioRenderMutedArgs> _onAudioRenderMutedEvent;
    private fm.SingleAction<fm.icelink.webrtc.VideoRenderMutedArgs> _onVideoRenderMutedEvent;
    private fm.SingleAction<fm.icelink.webrtc.AudioRenderUnmutedArgs> _onAudioRenderUnmutedEvent;
    private fm.SingleAction<fm.icelink.webrtc.VideoRenderUnmutedArgs> _onVideoRenderUnmutedEvent;
    private fm.SingleAction<fm.icelink.webrtc.AudioCaptureDisconnectedArgs> _onAudioDisconnectedEvent;
    private fm.SingleAction<fm.icelink.webrtc.VideoCaptureDisconnectedArgs> _onVideoDisconnectedEvent;

    /**
     * User callbacks, each built up and torn down through DelegateUtils merge and split; handlers
     * copy the field into a local before the null check and invoke.
     */
    private fm.DoubleAction<fm.icelink.webrtc.MediaStreamTrack, fm.icelink.webrtc.AudioFrameCapturedArgs> _onAudioCaptured;
    private fm.SingleAction<fm.icelink.webrtc.MediaStreamTrack> _onCaptureMuted;
    private fm.SingleAction<fm.icelink.webrtc.MediaStreamTrack> _onCaptureUnmuted;
    private fm.SingleAction<fm.icelink.webrtc.MediaStreamTrack> _onEnded;
    private fm.SingleAction<fm.icelink.webrtc.MediaStreamTrack> _onRenderMuted;
    private fm.SingleAction<fm.icelink.webrtc.MediaStreamTrack> _onRenderUnmuted;
    private fm.DoubleAction<fm.icelink.webrtc.MediaStreamTrack, fm.icelink.webrtc.VideoFrameCapturedArgs> _onVideoCaptured;

    /**
     * The list objects are swapped for new empty lists in end instead of being cleared, and
     * readers take array snapshots under the matching lock.
     */
    private ArrayList<fm.icelink.webrtc.AudioRenderProvider> __audioRenders;
    private ArrayList<fm.icelink.webrtc.VideoRenderProvider> __videoRenders;
    private Object __audioRendersLock;
    private Object __videoRendersLock;

    /**
     * Cached encoders keyed by the registration key alone, or by key, a colon and the peer id when
     * a peer id is known; each map has its own lock.
     */
    private HashMap<String, fm.icelink.webrtc.AudioCodec> __audioEncoders;
    private HashMap<String, fm.icelink.webrtc.VideoCodec> __videoEncoders;
    private Object __audioEncodersLock;
    private Object __videoEncodersLock;

    /**
     * Gets the volume of the media stream track capture provider.
     * @return The volume of the media stream track capture provider.
     */
    public float getCaptureVolume() {
        // With no audio capture attached, for example on a video track, this reports a neutral 1.0
        // instead of failing.
        fm.icelink.webrtc.AudioCaptureProvider provider = getAudioCapture();
        if (provider != null) {
            return provider.getVolume();
        }
        else {
            return 1.0f;
        }
    }
    /**
     * Sets the volume of the media stream track capture provider.
     * @param value The volume of the media stream track capture provider.
     */
    public void setCaptureVolume(float value) {
        // Silently does nothing when no audio capture is attached.
        fm.icelink.webrtc.AudioCaptureProvider provider = getAudioCapture();
        if (provider != null) {
            provider.setVolume(value);
        }
    }
    /**
     * Gets whether packet loss concealment should be disabled.
     * @return Whether packet loss concealment should be disabled.
     */
    public boolean getDisablePLC() {
        fm.icelink.webrtc.AudioCaptureProvider provider = getAudioCapture();
        if (provider != null) {
            // The null check covers both a missing provider and a provider the cast does not yield
            // as a remote provider, and both report false.
            fm.icelink.webrtc.RemoteAudioCaptureProvider remoteCapture = TypeCaster.cast(provider, fm.icelink.webrtc.RemoteAudioCaptureProvider.class);
            if (remoteCapture != null) {
                return remoteCapture.getDisablePLC();
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }
    /**
     * Sets whether packet loss concealment should be disabled.
     * @param value Whether packet loss concealment should be disabled.
     */
    public void setDisablePLC(boolean value) {
        // Only a provider the cast yields as a remote audio capture receives the value; in every
        // other case the call has no effect.
        fm.icelink.webrtc.AudioCaptureProvider provider = getAudioCapture();
        if (provider != null) {
            fm.icelink.webrtc.RemoteAudioCaptureProvider remoteCapture = TypeCaster.cast(provider, fm.icelink.webrtc.RemoteAudioCaptureProvider.class);
            if (remoteCapture != null) {
                remoteCapture.setDisablePLC(value);
            }
        }
    }
    /**
     * Gets whether picture loss indication should be disabled.
     * @return Whether picture loss indication should be disabled.
     */
    public boolean getDisablePLI() {
        // Same pattern as the audio variant: false unless the video capture casts to a remote
        // video capture provider.
        fm.icelink.webrtc.VideoCaptureProvider provider = getVideoCapture();
        if (provider != null) {
            fm.icelink.webrtc.RemoteVideoCaptureProvider remoteCapture = TypeCaster.cast(provider, fm.icelink.webrtc.RemoteVideoCaptureProvider.class);
            if (remoteCapture != null) {
                return remoteCapture.getDisablePLI();
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }
    /**
     * Sets whether picture loss indication should be disabled.
     * @param value Whether picture loss indication should be disabled.
     */
    public void setDisablePLI(boolean value) {
        // Only a provider the cast yields as a remote video capture receives the value; otherwise
        // the call has no effect.
        fm.icelink.webrtc.VideoCaptureProvider provider = getVideoCapture();
        if (provider != null) {
            fm.icelink.webrtc.RemoteVideoCaptureProvider remoteCapture = TypeCaster.cast(provider, fm.icelink.webrtc.RemoteVideoCaptureProvider.class);
            if (remoteCapture != null) {
                remoteCapture.setDisablePLI(value);
            }
        }
    }
    /**
     * Gets the volume of the media stream track render provider.
     * @return The volume of the media stream track render provider.
     */
    public float getRenderVolume() {
        // Reports the first render's volume only, and 1.0 when there are no audio renders; the
        // snapshot from getAudioRenders is never null, so only the length test matters.
        fm.icelink.webrtc.AudioRenderProvider[] providers = getAudioRenders();
        if (providers != null && 0 < ArrayUtil.lengthOf(providers)) {
            return providers[0].getVolume();
        }
        else {
            return 1.0f;
        }
    }
    /**
     * Sets the volume of the media stream track render provider.
     * @param value The volume of the media stream track render provider.
     */
    public void setRenderVolume(float value) {
        // Applies the value to every audio render in the current snapshot; a render added
        // afterwards keeps whatever volume it already had.
        fm.icelink.webrtc.AudioRenderProvider[] providers = getAudioRenders();
        if (providers != null) {
            for (fm.icelink.webrtc.AudioRenderProvider provider : providers) {
                provider.setVolume(value);
            }
        }
    }
    /**
     * Adds an event to be called when an audio frame is captured.
     * @param value A callback representing the event.
     * @return A callback representing the event.
     */
    public fm.DoubleAction<fm.icelink.webrtc.MediaStreamTrack,fm.icelink.webrtc.AudioFrameCapturedArgs> addOnAudioCaptured(fm.DoubleAction<fm.icelink.webrtc.MediaStreamTrack,fm.icelink.webrtc.AudioFrameCapturedArgs> value) {
        // The same callback is returned so the caller can keep it and later pass that instance to
        // the matching remove method.
        _onAudioCaptured = DelegateUtils.mergeDelegates(_onAudioCaptured, value);
        return value;
    }
    /**
     * Removes an event from being called when an audio frame is captured.
     * @param value A callback representing the event.
     */
    public void removeOnAudioCaptured(fm.DoubleAction<fm.icelink.webrtc.MediaStreamTrack,fm.icelink.webrtc.AudioFrameCapturedArgs> value) {
        // Removal goes through the same DelegateUtils helper, so the argument should be the
        // instance that was added.
        _onAudioCaptured = DelegateUtils.splitDelegates(_onAudioCaptured, value);
    }
    /**
     * Adds an event to be called when capture has been muted.
     * @param value A callback representing the event.
     * @return A callback representing the event.
     */
    public fm.SingleAction<fm.icelink.webrtc.MediaStreamTrack> addOnCaptureMuted(fm.SingleAction<fm.icelink.webrtc.MediaStreamTrack> value) {
        _onCaptureMuted = DelegateUtils.mergeDelegates(_onCaptureMuted, value);
        return value;
    }
    /**
     * Removes an event from being called when capture has been muted.
     * @param value A callback representing the event.
     */
    public void removeOnCaptureMuted(fm.SingleAction<fm.icelink.webrtc.MediaStreamTrack> value) {
        _onCaptureMuted = DelegateUtils.splitDelegates(_onCaptureMuted, value);
    }
    /**
     * Adds an event to be called when capture has been unmuted.
     * @param value A callback representing the event.
     * @return A callback representing the event.
     */
    public fm.SingleAction<fm.icelink.webrtc.MediaStreamTrack> addOnCaptureUnmuted(fm.SingleAction<fm.icelink.webrtc.MediaStreamTrack> value) {
        _onCaptureUnmuted = DelegateUtils.mergeDelegates(_onCaptureUnmuted, value);
        return value;
    }
    /**
     * Removes an event to be called when capture has been unmuted.
     * @param value A callback representing the event.
     */
    public void removeOnCaptureUnmuted(fm.SingleAction<fm.icelink.webrtc.MediaStreamTrack> value) {
        _onCaptureUnmuted = DelegateUtils.splitDelegates(_onCaptureUnmuted, value);
    }
    /**
     * Adds an event to be called when the media stream track has ended.
     * @param value A callback representing the event.
     * @return A callback representing the event.
     */
    public fm.SingleAction<fm.icelink.webrtc.MediaStreamTrack> addOnEnded(fm.SingleAction<fm.icelink.webrtc.MediaStreamTrack> value) {
        _onEnded = DelegateUtils.mergeDelegates(_onEnded, value);
        return value;
    }
    /**
     * Removes an event from being called when the media stream track has ended.
     * @param value A callback representing the event.
     */
    public void removeOnEnded(fm.SingleAction<fm.icelink.webrtc.MediaStreamTrack> value) {
        _onEnded = DelegateUtils.splitDelegates(_onEnded, value);
    }
    /**
     * Adds an event to be called when rendering has been muted.
     * @param value A callback representing the event.
     * @return A callback representing the event.
     */
    public fm.SingleAction<fm.icelink.webrtc.MediaStreamTrack> addOnRenderMuted(fm.SingleAction<fm.icelink.webrtc.MediaStreamTrack> value) {
        _onRenderMuted = DelegateUtils.mergeDelegates(_onRenderMuted, value);
        return value;
    }
    /**
     * Removes an event from being called when rendering has been muted.
     * @param value A callback representing the event.
     */
    public void removeOnRenderMuted(fm.SingleAction<fm.icelink.webrtc.MediaStreamTrack> value) {
        _onRenderMuted = DelegateUtils.splitDelegates(_onRenderMuted, value);
    }
    /**
     * Adds an event to be called when rendering has been unmuted.
     * @param value A callback representing the event.
     * @return A callback representing the event.
     */
    public fm.SingleAction<fm.icelink.webrtc.MediaStreamTrack> addOnRenderUnmuted(fm.SingleAction<fm.icelink.webrtc.MediaStreamTrack> value) {
        _onRenderUnmuted = DelegateUtils.mergeDelegates(_onRenderUnmuted, value);
        return value;
    }
    /**
     * Removes an event to be called when rendering has been unmuted.
     * @param value A callback representing the event.
     */
    public void removeOnRenderUnmuted(fm.SingleAction<fm.icelink.webrtc.MediaStreamTrack> value) {
        _onRenderUnmuted = DelegateUtils.splitDelegates(_onRenderUnmuted, value);
    }
    /**
     * Adds an event to be called when a video frame is captured.
     * @param value A callback representing the event.
     * @return A callback representing the event.
     */
    public fm.DoubleAction<fm.icelink.webrtc.MediaStreamTrack,fm.icelink.webrtc.VideoFrameCapturedArgs> addOnVideoCaptured(fm.DoubleAction<fm.icelink.webrtc.MediaStreamTrack,fm.icelink.webrtc.VideoFrameCapturedArgs> value) {
        _onVideoCaptured = DelegateUtils.mergeDelegates(_onVideoCaptured, value);
        return value;
    }
    /**
     * Removes an event from being called when a video frame is captured.
     * @param value A callback representing the event.
     */
    public void removeOnVideoCaptured(fm.DoubleAction<fm.icelink.webrtc.MediaStreamTrack,fm.icelink.webrtc.VideoFrameCapturedArgs> value) {
        _onVideoCaptured = DelegateUtils.splitDelegates(_onVideoCaptured, value);
    }

    /**
     * Creates only the locks and empty collections; the adapter callbacks, the local flag and the
     * capture provider are set by initialize and the factory methods, so a track built with this
     * constructor alone has none of them.
     */
    public MediaStreamTrack() {
        _endedLock = new Object();
        __audioRenders = new ArrayList<fm.icelink.webrtc.AudioRenderProvider>();
        __videoRenders = new ArrayList<fm.icelink.webrtc.VideoRenderProvider>();
        __audioRendersLock = new Object();
        __videoRendersLock = new Object();
        __audioEncoders = new HashMap<String, fm.icelink.webrtc.AudioCodec>();
        __videoEncoders = new HashMap<String, fm.icelink.webrtc.VideoCodec>();
        __audioEncodersLock = new Object();
        __videoEncodersLock = new Object();
    }

    /**
     * Subscribes the mute and unmute adapters before adding the provider, all under the render
     * lock; a provider added twice appears twice in the list and receives frames twice.
     */
    void addAudioRender(fm.icelink.webrtc.AudioRenderProvider renderProvider) {
        synchronized (__audioRendersLock) {
            renderProvider.addOnMuted(_onAudioRenderMutedEvent);
            renderProvider.addOnUnmuted(_onAudioRenderUnmutedEvent);
            __audioRenders.add(renderProvider);
        }
    }
    
    /**
     * Video counterpart of addAudioRender with the same locking and subscription order.
     */
    void addVideoRender(fm.icelink.webrtc.VideoRenderProvider renderProvider) {
        synchronized (__videoRendersLock) {
            renderProvider.addOnMuted(_onVideoRenderMutedEvent);
            renderProvider.addOnUnmuted(_onVideoRenderUnmutedEvent);
            __videoRenders.add(renderProvider);
        }
    }
    
    private static int decodeSeed = 71;
    
    // Decodes a string from encodedBytes.
    private static String decodeString(int start, int shorten, int shift) {
        // Builds a byte buffer of 16 minus 4 times shorten bytes: the first byte comes from shift,
        // and each later byte is the previous one plus the next entry of encodedBytes plus 2,
        // reading from index 4 minus 4 times start. The two-argument String constructor then maps
        // every byte to a char whose high byte is 0.
        int i = 0;
        int j = 4 - (start * 4);
        byte[] key = encodedBytes;
        byte[] buffer = new byte[16 - (shorten * 4)];
        int z = (shift * 3) + 106;
        int last = buffer.length - 1;
        if (key == null) {
            z = last + z + 2;
            j++;
        }
        while (true) {
            buffer[i] = (byte)z;
            if (i == last) {
                return new String(buffer, 0);
            }
            i++;
            z = z + key[j] + 2;
            j++;
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The type parameter is inferred as an unchecked exception at each call site, and generic
        // erasure removes the cast at run time, so a checked Throwable leaves a method that does
        // not declare it; the RuntimeException return type lets callers write throw rethrow(...)
        // so the compiler sees the path end.
        throw (T) thrown;
    }
    

    /**
     * Ends capture and playback on the media stream track.
     */
    void end() {
        // Any exception from the teardown, including a checked one from Class.forName, is caught
        // and logged at the bottom, so end never throws to its caller; a failure part way leaves
        // the later steps undone.
        try {
            // Only the first call sets the flag and continues; every later call, including one
            // made by a disconnect handler during teardown, returns here.
            synchronized (_endedLock) {
                if (getEnded()) {
                    return;
                }
                setEnded(true);

            }
            // Passing null detaches the adapters from each capture, stops and destroys it, and
            // sets enabled to false, so any event still delivered is ignored by the handlers'
            // enabled check.
            setAudioCapture(null);
            setVideoCapture(null);
            // Each render is destroyed under the lock and the list is then replaced, not cleared,
            // so snapshot arrays already handed out keep their old entries.
            synchronized (__audioRendersLock) {
                for (fm.icelink.webrtc.AudioRenderProvider render : __audioRenders) {
                    render.destroyInternal();
                }
                __audioRenders = new ArrayList<fm.icelink.webrtc.AudioRenderProvider>();
            }
            synchronized (__videoRendersLock) {
                for (fm.icelink.webrtc.VideoRenderProvider render : __videoRenders) {
                    render.destroyInternal();
                }
                __videoRenders = new ArrayList<fm.icelink.webrtc.VideoRenderProvider>();
            }
            // A failing encoder destroy is logged and the loop moves on, so one bad encoder does
            // not keep the others alive; the map is replaced afterwards.
            synchronized (__audioEncodersLock) {
                for (fm.icelink.webrtc.AudioCodec encoder : MapUtil.values(__audioEncoders)) {
                    // The argument array is created by reflection with a component type named by
                    // decodeString; Class.forName throws a checked exception, which is why the
                    // enclosing method wraps everything in a try.
                    String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
                    logArgs[0] = encoder.getKey();
                    AppLog.infoFormat2("Destroying audio encoder: {0}", logArgs);

                    try {
                        encoder.destroyInternal();
                    }
                    catch (Exception ex) {
                        AppLog.error2(StringUtils.format("Could not destroy audio encoder: {0}", encoder.getKey()), ex);
                    }
                }
                __audioEncoders = new HashMap<String, fm.icelink.webrtc.AudioCodec>();
            }
            // Video encoders are torn down the same way as audio encoders, each destroy failure
            // being logged without stopping the loop.
            synchronized (__videoEncodersLock) {
                for (fm.icelink.webrtc.VideoCodec encoder : MapUtil.values(__videoEncoders)) {
                    String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
                    logArgs[0] = encoder.getKey();
                    AppLog.infoFormat2("Destroying video encoder: {0}", logArgs);

                    try {
                        encoder.destroyInternal();
                    }
                    catch (Exception ex) {
                        AppLog.error2(StringUtils.format("Could not destroy video encoder: {0}", encoder.getKey()), ex);
                    }
                }
                __videoEncoders = new HashMap<String, fm.icelink.webrtc.VideoCodec>();
            }
            // Copying the field first means the callback chain cannot change between the null
            // check and the invoke; the ended callbacks run after captures, renders and encoders
            // are released.
            fm.SingleAction<fm.icelink.webrtc.MediaStreamTrack> onEnded = _onEnded;
            if (onEnded != null) {
                onEnded.invoke(this);
            }
            // Cleared after the ended callbacks so the track no longer references the adapters;
            // the user callbacks such as _onEnded are left in place.
            _onAudioFrameCapturedEvent = null;
            _onVideoFrameCapturedEvent = null;
            _onAudioCaptureMutedEvent = null;
            _onVideoCaptureMutedEvent = null;
            _onAudioCaptureUnmutedEvent = null;
            _onVideoCaptureUnmutedEvent = null;
            _onAudioRenderMutedEvent = null;
            _onVideoRenderMutedEvent = null;
            _onAudioRenderUnmutedEvent = null;
            _onVideoRenderUnmutedEvent = null;
            _onAudioDisconnectedEvent = null;
            _onVideoDisconnectedEvent = null;
        }
        catch (Exception ex) {
            AppLog.error2("Could not end media track.", ex);
        }
    }

    /**
     * initialize must run before the capture is attached, because setAudioCapture subscribes the
     * adapter fields that initialize creates.
     */
    static MediaStreamTrack fromAudioCapture(fm.icelink.webrtc.AudioCaptureProvider captureProvider, boolean local) {
        MediaStreamTrack mediaTrack = new MediaStreamTrack();
        mediaTrack.initialize(local);
        mediaTrack.setAudioCapture(captureProvider);
        return mediaTrack;
    }

    /**
     * Same order as the audio factory: adapters first, then the video capture that subscribes
     * them.
     */
    static MediaStreamTrack fromVideoCapture(fm.icelink.webrtc.VideoCaptureProvider captureProvider, boolean local) {
        MediaStreamTrack mediaTrack = new MediaStreamTrack();
        mediaTrack.initialize(local);
        mediaTrack.setVideoCapture(captureProvider);
        return mediaTrack;
    }

    /**
     * Returns the cached encoder for the key or creates one under the lock. For example, a
     * registration key k with peer id p1 uses key k:p1, while a null peer id gives plain k shared
     * by every render without a link. If createCodec throws, the error is logged, nothing is
     * stored and null is returned, so the next frame tries to create it again.
     */
    private fm.icelink.webrtc.AudioCodec getAudioCodec(fm.icelink.webrtc.AudioRegistration registration, fm.icelink.Conference conference, fm.icelink.Link link, String peerId, Object peerContext) {
        try {
            fm.icelink.webrtc.AudioCodec encoder;
            synchronized (__audioEncodersLock) {
                String encoderKey = registration.getKey();
                if (peerId != null) {
                    encoderKey = StringUtils.concat(encoderKey, ":", peerId);
                }

                fm.Holder<fm.icelink.webrtc.AudioCodec> encoderForm = new fm.Holder<fm.icelink.webrtc.AudioCodec>(null);
                // tryGetValue fills the holder only when the key is present; otherwise encoder
                // stays null until creation succeeds.
                boolean encoderExists = MapUtil.tryGetValue(__audioEncoders, encoderKey, encoderForm);
                encoder = encoderForm.getValue();
                if (!encoderExists) {
                    String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
                    logArgs[0] = encoderKey;
                    AppLog.infoFormat2("Creating audio encoder: {0}", logArgs);

                    try {
                        encoder = registration.createCodec(fm.icelink.webrtc.CodecUsage.Encoder, conference, link, peerId, peerContext);
                        MapUtil.ensureMap(__audioEncoders).put(encoderKey, encoder);
                    }
                    catch (Exception ex) {
                        AppLog.error2(StringUtils.format("Could not create audio encoder: {0}", encoderKey), ex);
                    }
                }
            }
            return encoder;
        }
        catch (Throwable thrown) {
            // The catch turns the checked exception from Class.forName into an undeclared throw
            // through rethrow.
            throw rethrow(thrown);
        }
    }

    /**
     * Returns a copy taken under the lock, never null and empty when there are no renders, so
     * callers can iterate while renders are added or removed.
     */
    fm.icelink.webrtc.AudioRenderProvider[] getAudioRenders() {
        synchronized (__audioRendersLock) {
            return __audioRenders.toArray(new fm.icelink.webrtc.AudioRenderProvider[0]);
        }
    }

    /**
     * Video counterpart of getAudioCodec with the same key scheme: registration key, or key plus a
     * colon and the peer id. A failed creation is logged and returns null without caching, so the
     * next frame retries it.
     */
    private fm.icelink.webrtc.VideoCodec getVideoCodec(fm.icelink.webrtc.VideoRegistration registration, fm.icelink.Conference conference, fm.icelink.Link link, String peerId, Object peerContext) {
        try {
            fm.icelink.webrtc.VideoCodec encoder;
            synchronized (__videoEncodersLock) {
                String encoderKey = registration.getKey();
                if (peerId != null) {
                    encoderKey = StringUtils.concat(encoderKey, ":", peerId);
                }

                fm.Holder<fm.icelink.webrtc.VideoCodec> encoderForm = new fm.Holder<fm.icelink.webrtc.VideoCodec>(null);
                boolean encoderExists = MapUtil.tryGetValue(__videoEncoders, encoderKey, encoderForm);
                encoder = encoderForm.getValue();
                if (!encoderExists) {
                    String[] logArgs = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
                    logArgs[0] = encoderKey;
                    AppLog.infoFormat2("Creating video encoder: {0}", logArgs);

                    try {
                        encoder = registration.createCodec(fm.icelink.webrtc.CodecUsage.Encoder, conference, link, peerId, peerContext);
                        MapUtil.ensureMap(__videoEncoders).put(encoderKey, encoder);
                    }
                    catch (Exception ex) {
                        AppLog.error2(StringUtils.format("Could not create video encoder: {0}", encoderKey), ex);
                    }
                }
            }
            return encoder;
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Snapshot copy of the video renders taken under the lock; never null.
     */
    fm.icelink.webrtc.VideoRenderProvider[] getVideoRenders() {
        synchronized (__videoRendersLock) {
            return __videoRenders.toArray(new fm.icelink.webrtc.VideoRenderProvider[0]);
        }
    }

    /**
     * Each adapter calls the matching private handler and swallows any exception, so a failure in
     * the track's handling does not propagate into the provider that raised the event.
     */
    private void initialize(boolean local) {
        setLocal(local);

        // The anonymous adapters call through this captured reference to reach the track's private
        // handlers.
        final MediaStreamTrack self = this;

        _onAudioFrameCapturedEvent = new fm.SingleAction<fm.icelink.webrtc.AudioFrameCapturedArgs>() { public void invoke(fm.icelink.webrtc.AudioFrameCapturedArgs args) {
            try {
                self.onAudioFrameCaptured(args);
            }
            catch (Exception ex) {
                // Ignore.
            }
        }};

        _onVideoFrameCapturedEvent = new fm.SingleAction<fm.icelink.webrtc.VideoFrameCapturedArgs>() { public void invoke(fm.icelink.webrtc.VideoFrameCapturedArgs args) {
            try {
                self.onVideoFrameCaptured(args);
            }
            catch (Exception ex) {
                // Ignore.
            }
        }};

        _onAudioCaptureMutedEvent = new fm.SingleAction<fm.icelink.webrtc.AudioCaptureMutedArgs>() { public void invoke(fm.icelink.webrtc.AudioCaptureMutedArgs args) {
            try {
                self.onAudioCaptureMuted(args);
            }
            catch (Exception ex) {
                // Ignore.
            }
        }};

        _onVideoCaptureMutedEvent = new fm.SingleAction<fm.icelink.webrtc.VideoCaptureMutedArgs>() { public void invoke(fm.icelink.webrtc.VideoCaptureMutedArgs args) {
            try {
                self.onVideoCaptureMuted(args);
            }
            catch (Exception ex) {
                // Ignore.
            }
        }};

        _onAudioCaptureUnmutedEvent = new fm.SingleAction<fm.icelink.webrtc.AudioCaptureUnmutedArgs>() { public void invoke(fm.icelink.webrtc.AudioCaptureUnmutedArgs args) {
            try {
                self.onAudioCaptureUnmuted(args);
            }
            catch (Exception ex) {
                // Ignore.
            }
        }};

        _onVideoCaptureUnmutedEvent = new fm.SingleAction<fm.icelink.webrtc.VideoCaptureUnmutedArgs>() { public void invoke(fm.icelink.webrtc.VideoCaptureUnmutedArgs args) {
            try {
                self.onVideoCaptureUnmuted(args);
            }
            catch (Exception ex) {
                // Ignore.
            }
        }};

        _onAudioRenderMutedEvent = new fm.SingleAction<fm.icelink.webrtc.AudioRenderMutedArgs>() { public void invoke(fm.icelink.webrtc.AudioRenderMutedArgs args) {
            try {
                self.onAudioRenderMuted(args);
            }
            catch (Exception ex) {
                // Ignore.
            }
        }};

        _onVideoRenderMutedEvent = new fm.SingleAction<fm.icelink.webrtc.VideoRenderMutedArgs>() { public void invoke(fm.icelink.webrtc.VideoRenderMutedArgs args) {
            try {
                self.onVideoRenderMuted(args);
            }
            catch (Exception ex) {
                // Ignore.
            }
        }};

        _onAudioRenderUnmutedEvent = new fm.SingleAction<fm.icelink.webrtc.AudioRenderUnmutedArgs>() { public void invoke(fm.icelink.webrtc.AudioRenderUnmutedArgs args) {
            try {
                self.onAudioRenderUnmuted(args);
            }
            catch (Exception ex) {
                // Ignore.
            }
        }};

        _onVideoRenderUnmutedEvent = new fm.SingleAction<fm.icelink.webrtc.VideoRenderUnmutedArgs>() { public void invoke(fm.icelink.webrtc.VideoRenderUnmutedArgs args) {
            try {
                self.onVideoRenderUnmuted(args);
            }
            catch (Exception ex) {
                // Ignore.
            }
        }};

        // A disconnect of either capture kind ends the whole track through end, whose once-only
        // guard makes repeated disconnects harmless.
        _onAudioDisconnectedEvent = new fm.SingleAction<fm.icelink.webrtc.AudioCaptureDisconnectedArgs>() { public void invoke(fm.icelink.webrtc.AudioCaptureDisconnectedArgs args) {
            try {
                self.onAudioDisconnected(args);
            }
            catch (Exception ex) {
                // Ignore.
            }
        }};

        _onVideoDisconnectedEvent = new fm.SingleAction<fm.icelink.webrtc.VideoCaptureDisconnectedArgs>() { public void invoke(fm.icelink.webrtc.VideoCaptureDisconnectedArgs args) {
            try {
                self.onVideoDisconnected(args);
            }
            catch (Exception ex) {
                // Ignore.
            }
        }};
    }

    /**
     * Performs a capture mute operation on the stream.
     * @return The result of the video capture mute if there is a video capture, else that of
     * the audio capture mute, or true if there is nothing to mute.
     */
    public boolean muteCapture() {
        // Audio is muted first and video second, so when both are present the video result
        // replaces the audio one: audio true and video false gives false, audio false and video
        // true gives true.
        boolean success = true;

        fm.icelink.webrtc.AudioCaptureProvider audioCapture = getAudioCapture();
        if (audioCapture != null) {
            success = audioCapture.mute();
        }

        fm.icelink.webrtc.VideoCaptureProvider videoCapture = getVideoCapture();
        if (videoCapture != null) {
            success = videoCapture.mute();
        }

        return success;
    }

    /**
     * Performs a render mute operation on the stream, and returns whether all mute operations
     * succeeded.
     * @return Whether all mute operations succeeded.
     */
    public boolean muteRender() {
        // render.mute() is evaluated before the success test, so every render is still muted after
        // an earlier one fails; for results true, false, true success goes true, false, false and
        // the method returns false.
        boolean success = true;

        fm.icelink.webrtc.AudioRenderProvider[] audioRenders = getAudioRenders();
        if (audioRenders != null) {
            for (fm.icelink.webrtc.AudioRenderProvider render : audioRenders) {
                if (render.mute() && success) {
                    success = true;
                }
                else {
                    success = false;
                }
            }
        }

        // Video renders continue from the audio result, so any failure across both lists yields
        // false; with no renders at all the result is true.
        fm.icelink.webrtc.VideoRenderProvider[] videoRenders = getVideoRenders();
        if (videoRenders != null) {
            for (fm.icelink.webrtc.VideoRenderProvider render : videoRenders) {
                if (render.mute() && success) {
                    success = true;
                }
                else {
                    success = false;
                }
            }
        }

        return success;
    }

    /**
     * Ignored while the track is disabled; otherwise sets the shared capture flag and raises the
     * track's capture-muted callbacks with this track.
     */
    private void onAudioCaptureMuted(fm.icelink.webrtc.AudioCaptureMutedArgs args) {
        if (getEnabled()) {
            __captureMuted = true;
            fm.SingleAction<fm.icelink.webrtc.MediaStreamTrack> onCaptureMuted = _onCaptureMuted;
            if (onCaptureMuted != null) {
                onCaptureMuted.invoke(this);
            }
        }
    }

    private void onVideoCaptureMuted(fm.icelink.webrtc.VideoCaptureMutedArgs args) {
        if (getEnabled()) {
            __captureMuted = true;
            fm.SingleAction<fm.icelink.webrtc.MediaStreamTrack> onCaptureMuted = _onCaptureMuted;
            if (onCaptureMuted != null) {
                onCaptureMuted.invoke(this);
            }
        }
    }

    /**
     * Clears the shared flag even if the other kind of capture is still muted, since both kinds
     * write the same field.
     */
    private void onAudioCaptureUnmuted(fm.icelink.webrtc.AudioCaptureUnmutedArgs args) {
        if (getEnabled()) {
            __captureMuted = false;
            fm.SingleAction<fm.icelink.webrtc.MediaStreamTrack> onCaptureUnmuted = _onCaptureUnmuted;
            if (onCaptureUnmuted != null) {
                onCaptureUnmuted.invoke(this);
            }
        }
    }

    private void onVideoCaptureUnmuted(fm.icelink.webrtc.VideoCaptureUnmutedArgs args) {
        if (getEnabled()) {
            __captureMuted = false;
            fm.SingleAction<fm.icelink.webrtc.MediaStreamTrack> onCaptureUnmuted = _onCaptureUnmuted;
            if (onCaptureUnmuted != null) {
                onCaptureUnmuted.invoke(this);
            }
        }
    }

    /**
     * Ends the whole track, so every render and encoder is released when this capture disconnects.
     */
    private void onAudioDisconnected(fm.icelink.webrtc.AudioCaptureDisconnectedArgs args) {
        end();
    }

    private void onVideoDisconnected(fm.icelink.webrtc.VideoCaptureDisconnectedArgs args) {
        end();
    }

    /**
     * Runs only while enabled. User callbacks see the frame before any render, then the renders
     * are taken as a snapshot so changes to the list during the loop do not affect this frame.
     */
    private void onAudioFrameCaptured(fm.icelink.webrtc.AudioFrameCapturedArgs args) {
        if (getEnabled()) {
            fm.DoubleAction<fm.icelink.webrtc.MediaStreamTrack, fm.icelink.webrtc.AudioFrameCapturedArgs> onAudioCaptured = _onAudioCaptured;
            if (onAudioCaptured != null) {
                onAudioCaptured.invoke(this, args);
            }

            fm.icelink.webrtc.AudioRenderProvider[] renders = getAudioRenders();
            // On a local track every render is cast to a remote render provider, since frames are
            // encoded and sent instead of played locally.
            if (getLocal()) {
                for (fm.icelink.webrtc.AudioRenderProvider render : renders) {
                    fm.icelink.webrtc.RemoteAudioRenderProvider remoteRender = (fm.icelink.webrtc.RemoteAudioRenderProvider)render;

                    boolean validPeer = true;
                    String[] peerIds = args.getPeerIds();
                    fm.icelink.Link link = null;
                    String peerId = null;
                    Object peerContext = null;
                    // Peer filtering applies only when the frame names peer ids and the render has
                    // a link; for example with peer ids a and b, a render linked to b gets the
                    // frame and one linked to c is skipped. Without either, the frame goes through
                    // and the encoder is looked up with null link and peer id.
                    if (peerIds != null && remoteRender.getLink() != null) {
                        link = remoteRender.getLink();
                        peerId = link.getPeerId();
                        peerContext = link.getPeerState();
                        validPeer = peerIdExists(peerId, peerIds);
                    }

                    if (validPeer) {
                        fm.icelink.webrtc.AudioCodec encoder = getAudioCodec(remoteRender.getRegistration(), remoteRender.getConference(), link, peerId, peerContext);
                        // A null encoder means creation failed, and that render simply misses this
                        // frame.
                        if (encoder != null) {
                            // Queued RTCP packets from the render are handed to the encoder before
                            // this frame is encoded, so the encoder can react to receiver feedback
                            // on this frame.
                            fm.icelink.RTCPPacket[] rtcpPackets = remoteRender.dequeueRtcpPackets();
                            if (rtcpPackets != null) {
                                encoder.processRTCP(rtcpPackets);
                            }
                            // With bypass set the buffer is rendered as it arrived, without
                            // passing through this render's encoder.
                            if (!remoteRender.getBypassEncode()) {
                                args.getBuffer().encode(encoder);
                            }
                            remoteRender.renderInternal(args.getBuffer());
                        }
                    }
                }
            }
            else {
                // A non-local track passes the same captured buffer to each render with no
                // encoding or peer filtering.
                for (fm.icelink.webrtc.AudioRenderProvider render : renders) {
                    render.renderInternal(args.getBuffer());
                }
            }
        }
    }

    /**
     * Video counterpart of onAudioFrameCaptured: user callbacks first, then per-render peer
     * filtering, RTCP handoff and optional encoding on a local track, or direct rendering
     * otherwise.
     */
    private void onVideoFrameCaptured(fm.icelink.webrtc.VideoFrameCapturedArgs args) {
        if (getEnabled()) {
            fm.DoubleAction<fm.icelink.webrtc.MediaStreamTrack, fm.icelink.webrtc.VideoFrameCapturedArgs> onVideoCaptured = _onVideoCaptured;
            if (onVideoCaptured != null) {
                onVideoCaptured.invoke(this, args);
            }

            fm.icelink.webrtc.VideoRenderProvider[] renders = getVideoRenders();
            if (getLocal()) {
                for (fm.icelink.webrtc.VideoRenderProvider render : renders) {
                    fm.icelink.webrtc.RemoteVideoRenderProvider remoteRender = (fm.icelink.webrtc.RemoteVideoRenderProvider)render;

                    boolean validPeer = true;
                    String[] peerIds = args.getPeerIds();
                    fm.icelink.Link link = null;
                    String peerId = null;
                    Object peerContext = null;
                    // Same filter as audio: only a frame with peer ids and a render with a link is
                    // checked against the render's peer id.
                    if (peerIds != null && remoteRender.getLink() != null) {
                        link = remoteRender.getLink();
                        peerId = link.getPeerId();
                        peerContext = link.getPeerState();
                        validPeer = peerIdExists(peerId, peerIds);
                    }

                    if (validPeer) {
                        fm.icelink.webrtc.VideoCodec encoder = getVideoCodec(remoteRender.getRegistration(), remoteRender.getConference(), link, peerId, peerContext);
                        // A null encoder from a failed creation skips this render for the current
                        // frame only.
                        if (encoder != null) {
                            fm.icelink.RTCPPacket[] rtcpPackets = remoteRender.dequeueRtcpPackets();
                            if (rtcpPackets != null) {
                                encoder.processRTCP(rtcpPackets);
                            }
                            if (!remoteRender.getBypassEncode()) {
                                args.getBuffer().encode(encoder);
                            }
                            remoteRender.renderInternal(args.getBuffer());
                        }
                    }
                }
            }
            else {
                for (fm.icelink.webrtc.VideoRenderProvider render : renders) {
                    render.renderInternal(args.getBuffer());
                }
            }
        }
    }

    /**
     * Ignored while disabled; otherwise sets the shared render flag and raises the track's
     * render-muted callbacks.
     */
    private void onAudioRenderMuted(fm.icelink.webrtc.AudioRenderMutedArgs args) {
        if (getEnabled()) {
            __renderMuted = true;
            fm.SingleAction<fm.icelink.webrtc.MediaStreamTrack> onRenderMuted = _onRenderMuted;
            if (onRenderMuted != null) {
                onRenderMuted.invoke(this);
            }
        }
    }

    private void onVideoRenderMuted(fm.icelink.webrtc.VideoRenderMutedArgs args) {
        if (getEnabled()) {
            __renderMuted = true;
            fm.SingleAction<fm.icelink.webrtc.MediaStreamTrack> onRenderMuted = _onRenderMuted;
            if (onRenderMuted != null) {
                onRenderMuted.invoke(this);
            }
        }
    }

    /**
     * Clears the shared render flag, which other still-muted renders do not prevent.
     */
    private void onAudioRenderUnmuted(fm.icelink.webrtc.AudioRenderUnmutedArgs args) {
        if (getEnabled()) {
            __renderMuted = false;
            fm.SingleAction<fm.icelink.webrtc.MediaStreamTrack> onRenderUnmuted = _onRenderUnmuted;
            if (onRenderUnmuted != null) {
                onRenderUnmuted.invoke(this);
            }
        }
    }

    private void onVideoRenderUnmuted(fm.icelink.webrtc.VideoRenderUnmutedArgs args) {
        if (getEnabled()) {
            __renderMuted = false;
            fm.SingleAction<fm.icelink.webrtc.MediaStreamTrack> onRenderUnmuted = _onRenderUnmuted;
            if (onRenderUnmuted != null) {
                onRenderUnmuted.invoke(this);
            }
        }
    }

    /**
     * Null-safe linear search: a null peer id matches only a null entry, and an empty array gives
     * false.
     */
    private boolean peerIdExists(String peerId, String[] peerIds) {
        for (String thisPeerId : peerIds) {
            if (peerId == null ? thisPeerId == null : peerId.equals(thisPeerId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unsubscribes the adapters even when the provider was never added; the return value reports
     * whether the list held it, and only the first occurrence is removed.
     */
    boolean removeAudioRender(fm.icelink.webrtc.AudioRenderProvider renderProvider) {
        synchronized (__audioRendersLock) {
            renderProvider.removeOnMuted(_onAudioRenderMutedEvent);
            renderProvider.removeOnUnmuted(_onAudioRenderUnmutedEvent);
            return __audioRenders.remove(renderProvider);
        }
    }

    /**
     * Video counterpart of removeAudioRender with the same unsubscribe-then-remove order under the
     * lock.
     */
    boolean removeVideoRender(fm.icelink.webrtc.VideoRenderProvider renderProvider) {
        synchronized (__videoRendersLock) {
            renderProvider.removeOnMuted(_onVideoRenderMutedEvent);
            renderProvider.removeOnUnmuted(_onVideoRenderUnmutedEvent);
            return __videoRenders.remove(renderProvider);
        }
    }

    /**
     * Renders an audio buffer to the media stream.
     * @param buffer An audio buffer.
     */
    public void renderAudio(fm.icelink.webrtc.AudioBuffer buffer) {
        // Public path for pushing a buffer, calling render instead of the renderInternal used by
        // the capture handlers; each render's failure is logged so the rest still receive the
        // buffer.
        fm.icelink.webrtc.AudioRenderProvider[] renders = getAudioRenders();
        for (fm.icelink.webrtc.AudioRenderProvider render : renders) {
            try {
                render.render(buffer);
            }
            catch (Exception ex) {
                AppLog.error2("Could not render audio.", ex);
            }
        }
    }

    /**
     * Renders a video buffer to the media stream.
     * @param buffer A video buffer.
     */
    public void renderVideo(fm.icelink.webrtc.VideoBuffer buffer) {
        // Same per-render error isolation as renderAudio, applied to the video render snapshot.
        fm.icelink.webrtc.VideoRenderProvider[] renders = getVideoRenders();
        for (fm.icelink.webrtc.VideoRenderProvider render : renders) {
            try {
                render.render(buffer);
            }
            catch (Exception ex) {
                AppLog.error2("Could not render video.", ex);
            }
        }
    }

    /**
     * Does nothing when the new provider equals the current one or both are null. Otherwise the
     * old provider is unsubscribed before being stopped and destroyed, so it raises no events into
     * the track while shutting down; a stop or destroy failure is logged and the swap still
     * happens.
     */
    private void setAudioCapture(fm.icelink.webrtc.AudioCaptureProvider captureProvider) {
        // Example: null current and a provider given is a change, current A and A given is no
        // change, current A and null given is a change that detaches A.
        if (__audioCapture == null ? captureProvider != null : !__audioCapture.equals(captureProvider)) {
            if (__audioCapture != null) {
                __audioCapture.removeOnFrame(_onAudioFrameCapturedEvent);
                __audioCapture.removeOnMuted(_onAudioCaptureMutedEvent);
                __audioCapture.removeOnUnmuted(_onAudioCaptureUnmutedEvent);
                __audioCapture.removeOnDisconnected(_onAudioDisconnectedEvent);

                try {
                    __audioCapture.stopInternal();
                    __audioCapture.destroyInternal();
                }
                catch (Exception ex) {
                    AppLog.error2("Could not stop/destroy previous audio capture.", ex);
                }
            }

            // The new provider is stored before the subscriptions are added, so a frame event
            // raised during subscription already finds it in the field.
            __audioCapture = captureProvider;
            if (__audioCapture != null) {
                __audioCapture.addOnFrame(_onAudioFrameCapturedEvent);
                __audioCapture.addOnMuted(_onAudioCaptureMutedEvent);
                __audioCapture.addOnUnmuted(_onAudioCaptureUnmutedEvent);
                __audioCapture.addOnDisconnected(_onAudioDisconnectedEvent);

                setKind(fm.icelink.webrtc.MediaStreamTrackKind.Audio);
                setLabel(__audioCapture.getLabel());
                setEnabled(true);
            }
            else {
                // Detaching leaves kind and label at their old values; only the enabled flag drops
                // to false.
                setEnabled(false);
            }
        }
    }

    /**
     * Same swap procedure as setAudioCapture: unsubscribe, stop and destroy the old provider, then
     * store and subscribe the new one and set kind, label and enabled.
     */
    void setVideoCapture(fm.icelink.webrtc.VideoCaptureProvider captureProvider) {
        if (__videoCapture == null ? captureProvider != null : !__videoCapture.equals(captureProvider)) {
            if (__videoCapture != null) {
                __videoCapture.removeOnFrame(_onVideoFrameCapturedEvent);
                __videoCapture.removeOnMuted(_onVideoCaptureMutedEvent);
                __videoCapture.removeOnUnmuted(_onVideoCaptureUnmutedEvent);
                __videoCapture.removeOnDisconnected(_onVideoDisconnectedEvent);

                try {
                    __videoCapture.stopInternal();
                    __videoCapture.destroyInternal();
                }
                catch (Exception ex) {
                    AppLog.error2("Could not stop/destroy previous video capture.", ex);
                }
            }

            __videoCapture = captureProvider;
            if (__videoCapture != null) {
                __videoCapture.addOnFrame(_onVideoFrameCapturedEvent);
                __videoCapture.addOnMuted(_onVideoCaptureMutedEvent);
                __videoCapture.addOnUnmuted(_onVideoCaptureUnmutedEvent);
                __videoCapture.addOnDisconnected(_onVideoDisconnectedEvent);

                // A video provider sets the kind to Video, replacing any earlier value.
                setKind(fm.icelink.webrtc.MediaStreamTrackKind.Video);
                setLabel(__videoCapture.getLabel());
                setEnabled(true);
            }
            else {
                setEnabled(false);
            }
        }
    }

    /**
     * Performs a capture unmute operation on the stream.
     * @return The result of the video capture unmute if there is a video capture, else that of
     * the audio capture unmute, or true if there is nothing to unmute.
     */
    public boolean unmuteCapture() {
        // Like muteCapture, the video unmute result replaces the audio one when both captures are
        // present, and true is returned when neither is attached.
        boolean success = true;

        fm.icelink.webrtc.AudioCaptureProvider audioCapture = getAudioCapture();
        if (audioCapture != null) {
            success = audioCapture.unmute();
        }

        fm.icelink.webrtc.VideoCaptureProvider videoCapture = getVideoCapture();
        if (videoCapture != null) {
            success = videoCapture.unmute();
        }

        return success;
    }

    /**
     * Performs a render unmute operation on the stream, and returns whether all unmute operations
     * succeeded.
     * @return Whether all unmute operations succeeded.
     */
    public boolean unmuteRender() {
        // unmute() runs on every render even after an earlier failure, because it is evaluated
        // before the success test; any false result makes the overall result false.
        boolean success = true;

        fm.icelink.webrtc.AudioRenderProvider[] audioRenders = getAudioRenders();
        if (audioRenders != null) {
            for (fm.icelink.webrtc.AudioRenderProvider render : audioRenders) {
                if (render.unmute() && success) {
                    success = true;
                }
                else {
                    success = false;
                }
            }
        }

        // Video renders continue from the audio result, so one failure in either list gives false,
        // and empty lists give true.
        fm.icelink.webrtc.VideoRenderProvider[] videoRenders = getVideoRenders();
        if (videoRenders != null) {
            for (fm.icelink.webrtc.VideoRenderProvider render : videoRenders) {
                if (render.unmute() && success) {
                    success = true;
                }
                else {
                    success = false;
                }
            }
        }

        return success;
    }

    // Obfuscation Constants
    private static final byte[] encodedBytes = { 118, 48, 10, -41, -11, 19, -23, -53, 60, -13, 11, -9, -59, 35, 31, -4, -11, 3, -9 };
}
