package fm.icelink.webrtc;

import fm.DoubleAction;
import fm.SingleAction;

import java.util.ArrayList;

import app.core.ArrayUtil;
import app.core.StateBase;
import app.core.ParsedToken;
import app.core.DelegateUtils;
import app.core.ListAccess;

/**
 * Represents a stream of media (i.e. a collection of media stream tracks).
 */
public class MediaStream extends StateBase {

    /**
     * Raised when an audio track is added.
     */
    public void removeOnAddAudioTrack(SingleAction<MediaStreamTrack> value) {
        // Takes the same handler instance that the matching add call returned.
        _onAddAudioTrack = DelegateUtils.splitDelegates(_onAddAudioTrack, value);
    }
    /**
     * Raised when an audio track is added.
     */
    public SingleAction<MediaStreamTrack> addOnAddAudioTrack(SingleAction<MediaStreamTrack> value) {
        // Returns the handler passed in, so callers can keep it and pass it to
        // removeOnAddAudioTrack later.
        _onAddAudioTrack = DelegateUtils.mergeDelegates(_onAddAudioTrack, value);
        return value;
    }
    private SingleAction<MediaStreamTrack> _onAddAudioTrack;

    /**
     * Raised when a video track is added.
     */
    public void removeOnAddVideoTrack(SingleAction<MediaStreamTrack> value) {
        _onAddVideoTrack = DelegateUtils.splitDelegates(_onAddVideoTrack, value);
    }
    /**
     * Raised when a video track is added.
     */
    public SingleAction<MediaStreamTrack> addOnAddVideoTrack(SingleAction<MediaStreamTrack> value) {
        _onAddVideoTrack = DelegateUtils.mergeDelegates(_onAddVideoTrack, value);
        return value;
    }
    private SingleAction<MediaStreamTrack> _onAddVideoTrack;

    /**
     * Raised when an audio frame has been captured by one of the audio tracks.
     */
    public void removeOnAudioCaptured(DoubleAction<MediaStream, AudioFrameCapturedArgs> value) {
        _onAudioCaptured = DelegateUtils.splitDelegates(_onAudioCaptured, value);
    }
    /**
     * Raised when an audio frame has been captured by one of the audio tracks.
     */
    public DoubleAction<MediaStream, AudioFrameCapturedArgs> addOnAudioCaptured(DoubleAction<MediaStream, AudioFrameCapturedArgs> value) {
        _onAudioCaptured = DelegateUtils.mergeDelegates(_onAudioCaptured, value);
        return value;
    }
    private DoubleAction<MediaStream, AudioFrameCapturedArgs> _onAudioCaptured;

    /**
     * Raised when audio is muted.
     */
    public void removeOnAudioMuted(SingleAction<MediaStream> value) {
        _onAudioMuted = DelegateUtils.splitDelegates(_onAudioMuted, value);
    }
    /**
     * Raised when audio is muted.
     */
    public SingleAction<MediaStream> addOnAudioMuted(SingleAction<MediaStream> value) {
        _onAudioMuted = DelegateUtils.mergeDelegates(_onAudioMuted, value);
        return value;
    }
    private SingleAction<MediaStream> _onAudioMuted;

    /**
     * Raised when audio is unmuted.
     */
    public void removeOnAudioUnmuted(SingleAction<MediaStream> value) {
        _onAudioUnmuted = DelegateUtils.splitDelegates(_onAudioUnmuted, value);
    }
    /**
     * Raised when audio is unmuted.
     */
    public SingleAction<MediaStream> addOnAudioUnmuted(SingleAction<MediaStream> value) {
        _onAudioUnmuted = DelegateUtils.mergeDelegates(_onAudioUnmuted, value);
        return value;
    }
    private SingleAction<MediaStream> _onAudioUnmuted;

    /**
     * Raised when playback has ended.
     */
    public void removeOnEnded(SingleAction<MediaStream> value) {
        _onEnded = DelegateUtils.splitDelegates(_onEnded, value);
    }
    /**
     * Raised when playback has ended.
     */
    public SingleAction<MediaStream> addOnEnded(SingleAction<MediaStream> value) {
        _onEnded = DelegateUtils.mergeDelegates(_onEnded, value);
        return value;
    }
    private SingleAction<MediaStream> _onEnded;

    /**
     * Raised when an audio track is removed.
     */
    public void removeOnRemoveAudioTrack(SingleAction<MediaStreamTrack> value) {
        _onRemoveAudioTrack = DelegateUtils.splitDelegates(_onRemoveAudioTrack, value);
    }
    /**
     * Raised when an audio track is removed.
     */
    public SingleAction<MediaStreamTrack> addOnRemoveAudioTrack(SingleAction<MediaStreamTrack> value) {
        _onRemoveAudioTrack = DelegateUtils.mergeDelegates(_onRemoveAudioTrack, value);
        return value;
    }
    private SingleAction<MediaStreamTrack> _onRemoveAudioTrack;

    /**
     * Raised when a video track is removed.
     */
    public void removeOnRemoveVideoTrack(SingleAction<MediaStreamTrack> value) {
        _onRemoveVideoTrack = DelegateUtils.splitDelegates(_onRemoveVideoTrack, value);
    }
    /**
     * Raised when a video track is removed.
     */
    public SingleAction<MediaStreamTrack> addOnRemoveVideoTrack(SingleAction<MediaStreamTrack> value) {
        _onRemoveVideoTrack = DelegateUtils.mergeDelegates(_onRemoveVideoTrack, value);
        return value;
    }
    private SingleAction<MediaStreamTrack> _onRemoveVideoTrack;

    /**
     * Raised when a video frame has been captured by one of the video tracks.
     */
    public void removeOnVideoCaptured(DoubleAction<MediaStream, VideoFrameCapturedArgs> value) {
        _onVideoCaptured = DelegateUtils.splitDelegates(_onVideoCaptured, value);
    }
    /**
     * Raised when a video frame has been captured by one of the video tracks.
     */
    public DoubleAction<MediaStream, VideoFrameCapturedArgs> addOnVideoCaptured(DoubleAction<MediaStream, VideoFrameCapturedArgs> value) {
        _onVideoCaptured = DelegateUtils.mergeDelegates(_onVideoCaptured, value);
        return value;
    }
    private DoubleAction<MediaStream, VideoFrameCapturedArgs> _onVideoCaptured;

    /**
     * Raised when video is muted.
     */
    public void removeOnVideoMuted(SingleAction<MediaStream> value) {
        _onVideoMuted = DelegateUtils.splitDelegates(_onVideoMuted, value);
    }
    /**
     * Raised when video is muted.
     */
    public SingleAction<MediaStream> addOnVideoMuted(SingleAction<MediaStream> value) {
        _onVideoMuted = DelegateUtils.mergeDelegates(_onVideoMuted, value);
        return value;
    }
    private SingleAction<MediaStream> _onVideoMuted;

    /**
     * Raised when video is unmuted.
     */
    public void removeOnVideoUnmuted(SingleAction<MediaStream> value) {
        _onVideoUnmuted = DelegateUtils.splitDelegates(_onVideoUnmuted, value);
    }
    /**
     * Raised when video is unmuted.
     */
    public SingleAction<MediaStream> addOnVideoUnmuted(SingleAction<MediaStream> value) {
        _onVideoUnmuted = DelegateUtils.mergeDelegates(_onVideoUnmuted, value);
        return value;
    }
    private SingleAction<MediaStream> _onVideoUnmuted;

    /**
     * Both lists are read and changed only under _tracksLock; callers outside the class get array
     * copies instead.
     */
    private ArrayList<MediaStreamTrack> __audioTracks = new ArrayList<MediaStreamTrack>();
    private ArrayList<MediaStreamTrack> __videoTracks = new ArrayList<MediaStreamTrack>();

    /**
     * One lock covers both track lists and the ended check, so a stream cannot be marked ended
     * while a track is being added.
     */
    private Object _tracksLock = new Object();

    /**
     * Gets a value indicating whether the playback of this media stream has ended.
     * @return Flag indicating that all playback on this media stream has ended.
     */
    public boolean getEnded() {
        return _ended;
    }
    private void setEnded(boolean value) {
        _ended = value;
    }
    private boolean _ended;

    /**
     * Gets the label for this media stream.
     * @return A label for the media stream.
     */
    public String getLabel() {
        return _label;
    }
    private void setLabel(String value) {
        _label = value;
    }
    private String _label;

    /**
     * These handler instances are created once per stream, so the reference attached in
     * addAudioTrack/addVideoTrack is the same one detached on removal.
     */
    private SingleAction<MediaStreamTrack> _onAudioEndedEvent;
    private SingleAction<MediaStreamTrack> _onVideoEndedEvent;
    private DoubleAction<MediaStreamTrack, AudioFrameCapturedArgs> _onAudioFrameCapturedEvent;
    private DoubleAction<MediaStreamTrack, VideoFrameCapturedArgs> _onVideoFrameCapturedEvent;

    /**
     * Gets a value indicating whether the audio of this media stream is muted.
     * @return Flag indicating if all audio tracks are muted.
     */
    public boolean getAudioIsMuted()
    {
        if (this instanceof LocalMediaStream)
        {
            return this.getAudioCaptureIsMuted();
        }
        else
        {
            return this.getAudioRenderIsMuted();
        }
    }
    private boolean getAudioCaptureIsMuted()
    {
        // With no audio tracks the loop never runs and the stream reports muted.
        MediaStreamTrack[] tracks = this.getAudioTracks();
        for (MediaStreamTrack track : tracks)
        {
            if (track.getIsCaptureMuted() == false)
            {
                return false;
            }
        }
        return true;
    }
    private boolean getAudioRenderIsMuted()
    {
        MediaStreamTrack[] tracks = this.getAudioTracks();
        for (MediaStreamTrack track : tracks)
        {
            if (track.getIsRenderMuted() == false)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Gets an audio track for this media stream.
     * @return An audio track or null if there are no audio tracks.
     */
    public MediaStreamTrack getAudioTrack() {
        // Returns the first track in insertion order, or null when the list is empty.
        synchronized (_tracksLock) {
            if (ListAccess.size(__audioTracks) != 0) {
                return (MediaStreamTrack) ListAccess.asList(__audioTracks).get(0);
            }
            else {
                return null;
            }
        }
    }

    /**
     * Gets the audio tracks for this media stream.
     */
    public MediaStreamTrack[] getAudioTracks() {
        synchronized (_tracksLock) {
            // The copy lets callers loop without holding the lock, and a track removed during such
            // a loop does not disturb it.
            MediaStreamTrack[] array = new MediaStreamTrack[0];
            return __audioTracks.toArray(array);
        }
    }

    /**
     * Gets the audio volume for this media stream.
     * @return The audio volume.
     */
    public float getAudioVolume()
    {
        if (this instanceof LocalMediaStream)
        {
            MediaStreamTrack[] tracks = this.getAudioTracks();

            // Only the first track's volume is reported, even when tracks differ. With no tracks
            // the result is 1f.
            if (0 < ArrayUtil.lengthOf(tracks))
            {
                return tracks[0].getCaptureVolume();
            }

            return 1f;
        }
        else
        {
            MediaStreamTrack[] tracks = this.getAudioTracks();

            if (0 < ArrayUtil.lengthOf(tracks))
            {
                return tracks[0].getRenderVolume();
            }

            return 1f;
        }
    }

    /**
     * Gets a value indicating whether the packet loss concealment algorithm for this media stream has been disabled.
     * @return Flag indicating if the packet loss concealment algorithm has been disabled.
     */
    public boolean getDisablePLC()
    {
        // True if any audio track has the flag set; false when there are no audio tracks.
        MediaStreamTrack[] tracks = this.getAudioTracks();
        for (MediaStreamTrack track : tracks)
        {
            if (track.getDisablePLC())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets a value indicating whether the picture loss indications of this media stream have been disabled.
     * @return Flag indicating if the picture loss indications have been disabled.
     */
    public boolean getDisablePLI()
    {
        MediaStreamTrack[] tracks = this.getVideoTracks();
        for (MediaStreamTrack track : tracks)
        {
            if (track.getDisablePLI())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets a value indicating whether the video of this media stream is muted.
     * @return Flag indicating if all video tracks are muted.
     */
    public boolean getVideoIsMuted()
    {
        if (this instanceof LocalMediaStream)
        {
            return this.getVideoCaptureIsMuted();
        }
        else
        {
            return this.getVideoRenderIsMuted();
        }
    }
    private boolean getVideoCaptureIsMuted()
    {
        MediaStreamTrack[] tracks = this.getVideoTracks();
        for (MediaStreamTrack track : tracks)
        {
            if (track.getIsCaptureMuted() == false)
            {
                return false;
            }
        }
        return true;
    }
    private boolean getVideoRenderIsMuted()
    {
        MediaStreamTrack[] tracks = this.getVideoTracks();
        for (MediaStreamTrack track : tracks)
        {
            if (track.getIsRenderMuted() == false)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Gets a video track for this media stream.
     * @return A video track or null if there are no video tracks.
     */
    public MediaStreamTrack getVideoTrack() {
        synchronized (_tracksLock) {
            if (ListAccess.size(__videoTracks) != 0) {
                return (MediaStreamTrack) ListAccess.asList(__videoTracks).get(0);
            }
            else {
                return null;
            }
        }
    }

    /**
     * Gets the video tracks for this media stream.
     */
    public MediaStreamTrack[] getVideoTracks() {
        synchronized (_tracksLock) {
            MediaStreamTrack[] array = new MediaStreamTrack[0];
            return __videoTracks.toArray(array);
        }
    }

    /**
     * Construct a media stream.
     */
    public MediaStream() {
        // Each stream gets a label from a newly created ParsedToken.
        this.setLabel(ParsedToken.generate().toString());

        final MediaStream owner = this;

        // Each wrapper swallows exceptions from the stream's own handling, so a failure never
        // reaches the track that raised the event.
        this._onAudioEndedEvent = new SingleAction<MediaStreamTrack>() {
            public void invoke(MediaStreamTrack arg) {
                try {
                    owner.onAudioEnded(arg);
                }
                catch (java.lang.Exception e) {
                }
            }
        };

        this._onVideoEndedEvent = new SingleAction<MediaStreamTrack>() {
            public void invoke(MediaStreamTrack arg) {
                try {
                    owner.onVideoEnded(arg);
                }
                catch (java.lang.Exception e) {
                }
            }
        };

        this._onAudioFrameCapturedEvent = new DoubleAction<MediaStreamTrack, AudioFrameCapturedArgs>() {
            public void invoke(MediaStreamTrack arg1, AudioFrameCapturedArgs arg2) {
                try {
                    owner.onAudioFrameCaptured(arg1, arg2);
                }
                catch (java.lang.Exception e) {
                }
            }
        };

        this._onVideoFrameCapturedEvent = new DoubleAction<MediaStreamTrack, VideoFrameCapturedArgs>() {
            public void invoke(MediaStreamTrack arg1, VideoFrameCapturedArgs arg2) {
                try {
                    owner.onVideoFrameCaptured(arg1, arg2);
                }
                catch (java.lang.Exception e) {
                }
            }
        };
    }

    /**
     * Adds an audio track to this media stream.
     * @param track The audio track to add.
     */
    public boolean addAudioTrack(MediaStreamTrack track) {
        // A null track throws here. A null kind fails the check, as does any kind other than
        // Audio.
        MediaStreamTrackKind kind = track.getKind();
        if (kind == null ? kind != MediaStreamTrackKind.Audio : !kind.equals(MediaStreamTrackKind.Audio)) {
            return false;
        }
        synchronized (_tracksLock) {
            // Adding the same track twice returns false and subscribes only once.
            if (__audioTracks.contains(track)) {
                return false;
            }
            __audioTracks.add(track);
            // Subscribing under the lock keeps list membership and event subscription in step.
            track.addOnEnded(_onAudioEndedEvent);
            track.addOnAudioCaptured(_onAudioFrameCapturedEvent);
        }
        // The listener is read into a local and called after the lock is released, so it can call
        // back into this stream without holding _tracksLock.
        SingleAction<MediaStreamTrack> action = _onAddAudioTrack;
        if (action != null) {
            action.invoke(track);
        }
        return true;
    }

    /**
     * Adds a video track to this media stream.
     * @param track The video track to add.
     */
    public boolean addVideoTrack(MediaStreamTrack track) {
        MediaStreamTrackKind kind = track.getKind();
        if (kind == null ? kind != MediaStreamTrackKind.Video : !kind.equals(MediaStreamTrackKind.Video)) {
            return false;
        }
        synchronized (_tracksLock) {
            if (__videoTracks.contains(track)) {
                return false;
            }
            __videoTracks.add(track);
            track.addOnEnded(_onVideoEndedEvent);
            track.addOnVideoCaptured(_onVideoFrameCapturedEvent);
        }
        SingleAction<MediaStreamTrack> action = _onAddVideoTrack;
        if (action != null) {
            action.invoke(track);
        }
        return true;
    }

    /**
     * Called after a track is removed, so the lists hold only the remaining tracks. Example: with
     * one audio and one video track, the audio ending leaves the video track, so this returns
     * false. When the video track then ends, both lists are empty, the stream is marked ended and
     * onEnded fires.
     */
    private boolean checkForEnd() {
        synchronized (_tracksLock) {
            // setEnded(true) happens under the lock, so onEnded fires at most once per stream.
            if (this.getEnded()) {
                return false;
            }
            for (MediaStreamTrack track : __audioTracks) {
                if (!track.getEnded()) {
                    return false;
                }
            }
            for (MediaStreamTrack track : __videoTracks) {
                if (!track.getEnded()) {
                    return false;
                }
            }
            this.setEnded(true);
        }
        SingleAction<MediaStream> action = _onEnded;
        if (action != null) {
            action.invoke(this);
        }
        return true;
    }

    /**
     * Mutes the audio of this media stream.
     * @return A value indicating if the stream has been muted.
     */
    public boolean muteAudio()
    {
        boolean muted;
        if (this instanceof LocalMediaStream)
        {
            muted = this.muteAudioCapture();
        }
        else
        {
            muted = this.muteAudioRender();
        }

        // The muted event fires only when every track reported success. With no tracks the result
        // is true and the event still fires.
        if (muted)
        {
            SingleAction<MediaStream> action = _onAudioMuted;
            if (action != null)
            {
                action.invoke(this);
            }
        }

        return muted;
    }
    private boolean muteAudioCapture()
    {
        boolean muted = true;
        MediaStreamTrack[] tracks = this.getAudioTracks();
        for (MediaStreamTrack track : tracks)
        {
            muted = track.muteCapture() && muted;
        }
        return muted;
    }
    private boolean muteAudioRender()
    {
        boolean muted = true;
        MediaStreamTrack[] tracks = this.getAudioTracks();
        for (MediaStreamTrack track : tracks)
        {
            muted = track.muteRender() && muted;
        }
        return muted;
    }

    /**
     * Mutes the video of this media stream.
     * @return A value indicating if the stream has been muted.
     */
    public boolean muteVideo()
    {
        boolean muted;
        if (this instanceof LocalMediaStream)
        {
            muted = this.muteVideoCapture();
        }
        else
        {
            muted = this.muteVideoRender();
        }

        if (muted)
        {
            SingleAction<MediaStream> action = _onVideoMuted;
            if (action != null)
            {
                action.invoke(this);
            }
        }

        return muted;
    }
    private boolean muteVideoCapture()
    {
        boolean muted = true;
        MediaStreamTrack[] tracks = this.getVideoTracks();
        for (MediaStreamTrack track : tracks)
        {
            muted = track.muteCapture() && muted;
        }
        return muted;
    }
    private boolean muteVideoRender()
    {
        boolean muted = true;
        MediaStreamTrack[] tracks = this.getVideoTracks();
        for (MediaStreamTrack track : tracks)
        {
            muted = track.muteRender() && muted;
        }
        return muted;
    }

    /**
     * Tracks are ended before the handler fields are cleared, because removeAudioTrack and
     * removeVideoTrack detach using these same field references. The loops run over copies, so
     * removals during them are fine.
     */
    void end() {
        for (MediaStreamTrack track : this.getAudioTracks()) {
            track.end();
        }
        for (MediaStreamTrack track : this.getVideoTracks()) {
            track.end();
        }
        _onAudioEndedEvent = null;
        _onVideoEndedEvent = null;
        _onAudioFrameCapturedEvent = null;
        _onVideoFrameCapturedEvent = null;
    }

    private void onAudioEnded(MediaStreamTrack track) {
        // Only a track that was actually in this stream leads to the end check.
        if (this.removeAudioTrack(track)) {
            this.checkForEnd();
        }
    }

    private void onAudioFrameCaptured(MediaStreamTrack track, AudioFrameCapturedArgs args) {
        // The originating track is dropped; listeners receive the stream as the sender.
        DoubleAction<MediaStream, AudioFrameCapturedArgs> action = _onAudioCaptured;
        if (action != null) {
            action.invoke(this, args);
        }
    }

    private void onVideoEnded(MediaStreamTrack track) {
        if (this.removeVideoTrack(track)) {
            this.checkForEnd();
        }
    }

    private void onVideoFrameCaptured(MediaStreamTrack track, VideoFrameCapturedArgs args) {
        DoubleAction<MediaStream, VideoFrameCapturedArgs> action = _onVideoCaptured;
        if (action != null) {
            action.invoke(this, args);
        }
    }

    /**
     * Removes an audio track from this media stream.
     * @param track The audio track to remove.
     */
    public boolean removeAudioTrack(MediaStreamTrack track) {
        MediaStreamTrackKind kind = track.getKind();
        // Uses the same kind rule as addAudioTrack; a track of the wrong kind returns false
        // without touching the list.
        if (kind == null ? kind != MediaStreamTrackKind.Audio : !kind.equals(MediaStreamTrackKind.Audio)) {
            return false;
        }
        synchronized (_tracksLock) {
            if (!__audioTracks.contains(track)) {
                return false;
            }
            // Handlers are detached before the track leaves the list, while membership still shows
            // they were attached.
            track.removeOnAudioCaptured(_onAudioFrameCapturedEvent);
            track.removeOnEnded(_onAudioEndedEvent);
            __audioTracks.remove(track);
        }
        // Fired outside the lock, as in addAudioTrack.
        SingleAction<MediaStreamTrack> action = _onRemoveAudioTrack;
        if (action != null) {
            action.invoke(track);
        }
        return true;
    }

    /**
     * Removes a video track from this media stream.
     * @param track The video track to remove.
     */
    public boolean removeVideoTrack(MediaStreamTrack track) {
        MediaStreamTrackKind kind = track.getKind();
        if (kind == null ? kind != MediaStreamTrackKind.Video : !kind.equals(MediaStreamTrackKind.Video)) {
            return false;
        }
        synchronized (_tracksLock) {
            if (!__videoTracks.contains(track)) {
                return false;
            }
            track.removeOnVideoCaptured(_onVideoFrameCapturedEvent);
            track.removeOnEnded(_onVideoEndedEvent);
            __videoTracks.remove(track);
        }
        SingleAction<MediaStreamTrack> action = _onRemoveVideoTrack;
        if (action != null) {
            action.invoke(track);
        }
        return true;
    }

    /**
     * Renders audio on the audio tracks of this media stream.
     * @param audioBuffer The audio buffer to render.
     */
    public void renderAudio(AudioBuffer audioBuffer) {
        // The same buffer is handed to every audio track in turn.
        for (MediaStreamTrack track : this.getAudioTracks()) {
            track.renderAudio(audioBuffer);
        }
    }

    /**
     * Renders video on the video tracks of this media stream.
     * @param videoBuffer The video buffer to render.
     */
    public void renderVideo(VideoBuffer videoBuffer) {
        for (MediaStreamTrack track : this.getVideoTracks()) {
            track.renderVideo(videoBuffer);
        }
    }

    /**
     * Sets the audio volume for this media stream.
     * @param value The audio volume.
     */
    public void setAudioVolume(float value)
    {
        if (this instanceof LocalMediaStream)
        {
            // Sets every track, whereas getAudioVolume reads back only the first.
            MediaStreamTrack[] tracks = this.getAudioTracks();
            for (MediaStreamTrack track : tracks)
            {
                track.setCaptureVolume(value);
            }
        }
        else
        {
            MediaStreamTrack[] tracks = this.getAudioTracks();
            for (MediaStreamTrack track : tracks)
            {
                track.setRenderVolume(value);
            }
        }
    }

    /**
     * Sets a value indicating whether the packet loss concealment algorithm for this media stream has been disabled.
     * @param value Flag indicating if the packet loss concealment algorithm is disabled.
     */
    public void setDisablePLC(boolean value)
    {
        // Affects only the tracks present now; tracks added later keep their own setting.
        MediaStreamTrack[] tracks = this.getAudioTracks();
        for (MediaStreamTrack track : tracks)
        {
            track.setDisablePLC(value);
        }
    }

    /**
     * Sets a value indicating whether the picture loss indications of this media stream have been disabled.
     * @param value Flag indicating if the picture loss indications are disabled.
     */
    public void setDisablePLI(boolean value)
    {
        MediaStreamTrack[] tracks = this.getVideoTracks();
        for (MediaStreamTrack track : tracks)
        {
            track.setDisablePLI(value);
        }
    }

    /**
     * Mutes or unmutes the audio of this media stream.
     * @return A value indicating if the mute switched.
     */
    public boolean toggleAudioMute()
    {
        // A stream with no audio tracks counts as muted, so toggling calls unmuteAudio, which
        // returns true and raises the unmuted event.
        if (this.getAudioIsMuted())
        {
            return this.unmuteAudio();
        }
        else
        {
            return this.muteAudio();
        }
    }

    /**
     * Mutes or unmutes the video of this media stream.
     * @return A value indicating if the mute switched.
     */
    public boolean toggleVideoMute()
    {
        if (this.getVideoIsMuted())
        {
            return this.unmuteVideo();
        }
        else
        {
            return this.muteVideo();
        }
    }

    /**
     * Unmutes the audio of this media stream.
     * @return A value indicating if the stream has been unmuted.
     */
    public boolean unmuteAudio()
    {
        boolean unmuted;
        if (this instanceof LocalMediaStream)
        {
            unmuted = this.unmuteAudioCapture();
        }
        else
        {
            unmuted = this.unmuteAudioRender();
        }

        if (unmuted)
        {
            SingleAction<MediaStream> action = _onAudioUnmuted;
            if (action != null)
            {
                action.invoke(this);
            }
        }

        return unmuted;
    }
    private boolean unmuteAudioCapture()
    {
        boolean unmuted = true;
        MediaStreamTrack[] tracks = this.getAudioTracks();
        for (MediaStreamTrack track : tracks)
        {
            // As with muting, the && stops calling unmuteCapture after the first track that
            // returns false.
            unmuted = track.unmuteCapture() && unmuted;
        }
        return unmuted;
    }
    private boolean unmuteAudioRender()
    {
        boolean unmuted = true;
        MediaStreamTrack[] tracks = this.getAudioTracks();
        for (MediaStreamTrack track : tracks)
        {
            unmuted = track.unmuteRender() && unmuted;
        }
        return unmuted;
    }

    /**
     * Unmutes the video of this media stream.
     * @return A value indicating if the stream has been unmuted.
     */
    public boolean unmuteVideo()
    {
        boolean unmuted;
        if (this instanceof LocalMediaStream)
        {
            unmuted = this.unmuteVideoCapture();
        }
        else
        {
            unmuted = this.unmuteVideoRender();
        }

        if (unmuted)
        {
            SingleAction<MediaStream> action = _onVideoUnmuted;
            if (action != null)
            {
                action.invoke(this);
            }
        }

        return unmuted;
    }
    private boolean unmuteVideoCapture()
    {
        boolean unmuted = true;
        MediaStreamTrack[] tracks = this.getVideoTracks();
        for (MediaStreamTrack track : tracks)
        {
            unmuted = track.unmuteCapture() && unmuted;
        }
        return unmuted;
    }
    private boolean unmuteVideoRender()
    {
        boolean unmuted = true;
        MediaStreamTrack[] tracks = this.getVideoTracks();
        for (MediaStreamTrack track : tracks)
        {
            unmuted = track.unmuteRender() && unmuted;
        }
        return unmuted;
    }

}
