/*
 * Sets up a local media stream from a GetMediaArgs request and reports the outcome through the
 * request's callbacks. getMedia fills in any missing providers from DefaultAndroidProviders and
 * creates a LocalMediaStream. It copies the providers and scales onto that stream, stores the args
 * on it under a fixed dynamic-value key, and then initializes it. onLocalStreamInitialize and the
 * two start handlers read the args back from that key, so the args must be stored before
 * initialize and stay until a start handler removes them. Each start outcome raises success or
 * failure, then complete, and then removes the key.
 */
package fm.icelink.webrtc;

import java.lang.reflect.Array;

import app.core.LocalStartSuccessHandler;
import app.core.LocalStreamFailureHandler;
import app.core.LocalStreamInitAction;
import app.core.MediaCompleteArgs;
import app.core.TypeCaster;

public class UserMedia {

    /**
     * Get the names of available audio capture devices.
     *
     * @return names of available audio capture devices
     */
    public static String[] getAudioDeviceNames(AudioCaptureProvider audioCaptureProvider) throws ClassNotFoundException {
        // With no provider there are no devices, so an array of length 0 is returned instead of
        // null.
        if (audioCaptureProvider == null) {
            return (String[])Array.newInstance(Class.forName(decodeString(0x0,0x0,0x0).intern()), 0);
        }
        else {
            return audioCaptureProvider.getDeviceNames();
        }
    }


    /**
     * Get the names of available audio capture devices.
     *
     * @return names of available audio capture devices
     */
    public static String[] getAudioDeviceNames() throws ClassNotFoundException {
        // Uses the platform default capture provider; if there is none, the null branch above
        // yields an empty array.
        return getAudioDeviceNames(DefaultAndroidProviders.getAudioCaptureProvider());
    }


    /**
     * Create an instance of a LocalMediaStream with optional audio and video.
     *
     * @param getMediaArgs the media request arguments
     */
    public static void getMedia(GetMediaArgs getMediaArgs) throws Exception {

        // No args.
        if (getMediaArgs == null) {
            // Every later step reads settings from the args, so a null request is rejected before
            // anything is created.
            throw new Exception("getMediaArgs cannot be null.");
        }

        // Audio provider.
        if (getMediaArgs.getAudio()) {

            // A capture provider is required only for the kinds of media requested; a request with
            // audio off may leave the audio provider null.
            if (getMediaArgs.getAudioCaptureProvider() == null) {
                getMediaArgs.setAudioCaptureProvider(DefaultAndroidProviders.getAudioCaptureProvider());
            }

            // The default may itself be null, so this second check turns a missing default into an
            // explicit exception before any stream is created.
            if (getMediaArgs.getAudioCaptureProvider() == null) {
                throw new Exception("AudioCaptureProvider must be set to capture audio media (no default exists for this platform).");
            }

        }

        // Audio render.
        if (getMediaArgs.getCreateAudioRenderProvider() == null) {
            // Render provider factories are filled in whatever the audio and video flags say.
            getMediaArgs.setCreateAudioRenderProvider(DefaultAndroidProviders.getCreateAudioRenderProvider());
        }

        // Video provider.
        if (getMediaArgs.getVideo()) {

            if (getMediaArgs.getVideoCaptureProvider() == null) {
                // The default capture provider is built with the preview scale, while the render
                // factory below uses the main video scale.
                getMediaArgs.setVideoCaptureProvider(DefaultAndroidProviders.getVideoCaptureProvider(getMediaArgs.getDefaultVideoPreviewScale()));
            }

            if (getMediaArgs.getVideoCaptureProvider() == null) {
                throw new Exception("VideoCaptureProvider must be set to capture video media (no default exists for this platform).");
            }

        }

        // Video render.
        if (getMediaArgs.getCreateVideoRenderProvider() == null) {
            getMediaArgs.setCreateVideoRenderProvider(DefaultAndroidProviders.getCreateVideoRenderProvider(getMediaArgs.getDefaultVideoScale()));
        }

        // Create local stream.
        LocalMediaStream localMediaStream = new LocalMediaStream();

        // Set providers.
        localMediaStream.setAudioCaptureProvider(getMediaArgs.getAudioCaptureProvider());
        // Null providers are copied as they are, so an audio-only stream carries a null video
        // capture provider.
        localMediaStream.setVideoCaptureProvider(getMediaArgs.getVideoCaptureProvider());
        localMediaStream.setCreateAudioRenderProvider(getMediaArgs.getCreateAudioRenderProvider());
        localMediaStream.setCreateVideoRenderProvider(getMediaArgs.getCreateVideoRenderProvider());
        localMediaStream.setDefaultVideoScale(getMediaArgs.getDefaultVideoScale());
        localMediaStream.setDefaultVideoPreviewScale(getMediaArgs.getDefaultVideoPreviewScale());

        // Store args.
        localMediaStream.setDynamicValue(_getMediaArgsKey, getMediaArgs);

        // Initialize.
        localMediaStream.initialize(new LocalStreamInitAction());

    }


    /**
     * Get the names of available video capture devices.
     *
     * @return names of available video capture devices
     */
    public static String[] getVideoDeviceNames(VideoCaptureProvider videoCaptureProvider) throws ClassNotFoundException {
        // Same rule as for audio: no provider means an empty array.
        if (videoCaptureProvider == null) {
            return (String[])Array.newInstance(Class.forName(decodeString(0x0,0x0,0x0).intern()), 0);
        }
        else {
            return videoCaptureProvider.getDeviceNames();
        }
    }


    /**
     * Get the names of available video capture devices.
     *
     * @return names of available video capture devices
     */
    public static String[] getVideoDeviceNames() throws ClassNotFoundException {
        // Contain is used here only to build a default provider for listing device names.
        return getVideoDeviceNames(DefaultAndroidProviders.getVideoCaptureProvider(LayoutScale.Contain));
    }

    /**
     * Key under which getMedia stores the request on the stream; the start handlers look it up and
     * remove it once the outcome is reported.
     */
    private static String _getMediaArgsKey = "fm.icelink.webrtc.usermedia.getmediaargs";

    /**
     * Called when starting the local stream fails: reports the exception to onFailure, then
     * onComplete, and then removes the stored args. The key is removed last so that both callbacks
     * run while the args are still attached to the stream.
     */
    public static void localStreamStartFailure(LocalStartFailureArgs args) {
        GetMediaArgs getMediaArgs = TypeCaster.cast(args.getLocalStream().getDynamicValue(_getMediaArgsKey), GetMediaArgs.class);
        raiseGetMediaFailure(getMediaArgs, args.getException());
        raiseGetMediaComplete(getMediaArgs);
        args.getLocalStream().unsetDynamicValue(_getMediaArgsKey);
    }

    /**
     * Success counterpart: reports the started stream to onSuccess, then onComplete, and then
     * removes the stored args.
     */
    public static void localStreamStartSuccess(LocalStartSuccessArgs args) {
        GetMediaArgs getMediaArgs = TypeCaster.cast(args.getLocalStream().getDynamicValue(_getMediaArgsKey), GetMediaArgs.class);
        raiseGetMediaSuccess(getMediaArgs, args.getLocalStream());
        raiseGetMediaComplete(getMediaArgs);
        args.getLocalStream().unsetDynamicValue(_getMediaArgsKey);
    }

    /**
     * Turns the request that getMedia stored into LocalStartArgs, attaches fixed success and
     * failure handlers, and starts the stream. It expects the args to be stored under the key
     * before initialize runs.
     */
    public static void onLocalStreamInitialize(LocalMediaStream localMediaStream) throws Exception {

        GetMediaArgs getMediaArgs = TypeCaster.cast(localMediaStream.getDynamicValue(_getMediaArgsKey), GetMediaArgs.class);

        LocalStartArgs localStartArgs = new LocalStartArgs();

        // Set args
        localStartArgs.setAudio(getMediaArgs.getAudio());
        localStartArgs.setAudioDeviceNumber(getMediaArgs.getAudioDeviceNumber());
        localStartArgs.setVideo(getMediaArgs.getVideo());
        localStartArgs.setVideoDeviceNumber(getMediaArgs.getVideoDeviceNumber());
        localStartArgs.setVideoFrameRate(getMediaArgs.getVideoFrameRate());
        localStartArgs.setVideoHeight(getMediaArgs.getVideoHeight());
        localStartArgs.setVideoWidth(getMediaArgs.getVideoWidth());

        // Set handlers.
        localStartArgs.setOnSuccess(new LocalStartSuccessHandler());
        localStartArgs.setOnFailure(new LocalStreamFailureHandler());

        // Start.
        localMediaStream.start(localStartArgs);

    }

    /**
     * Runs after both success and failure. It copies the request settings and dynamic properties
     * into MediaCompleteArgs, and does nothing when no onComplete callback is set.
     */
    private static void raiseGetMediaComplete(GetMediaArgs getMediaArgs) {

        if (getMediaArgs.getOnComplete() != null) {

            MediaCompleteArgs getMediaCompleteArgs = new MediaCompleteArgs();
            getMediaCompleteArgs.setDynamicProperties(getMediaArgs.getDynamicProperties());
            getMediaCompleteArgs.setAudio(getMediaArgs.getAudio());
            getMediaCompleteArgs.setAudioDeviceNumber(getMediaArgs.getAudioDeviceNumber());
            getMediaCompleteArgs.setVideo(getMediaArgs.getVideo());
            getMediaCompleteArgs.setVideoDeviceNumber(getMediaArgs.getVideoDeviceNumber());
            getMediaCompleteArgs.setVideoFrameRate(getMediaArgs.getVideoFrameRate());
            getMediaCompleteArgs.setVideoHeight(getMediaArgs.getVideoHeight());
            getMediaCompleteArgs.setVideoWidth(getMediaArgs.getVideoWidth());

            getMediaArgs.getOnComplete().invoke(getMediaCompleteArgs);

        }

    }

    /**
     * Copies the request settings and the exception into failure args; skipped when no onFailure
     * callback is set.
     */
    private static void raiseGetMediaFailure(GetMediaArgs getMediaArgs, Exception exception) {

        if (getMediaArgs.getOnFailure() != null) {

            GetMediaFailureArgs getMediaFailureArgs = new GetMediaFailureArgs();
            getMediaFailureArgs.setDynamicProperties(getMediaArgs.getDynamicProperties());
            getMediaFailureArgs.setAudio(getMediaArgs.getAudio());
            getMediaFailureArgs.setAudioDeviceNumber(getMediaArgs.getAudioDeviceNumber());
            getMediaFailureArgs.setVideo(getMediaArgs.getVideo());
            getMediaFailureArgs.setVideoDeviceNumber(getMediaArgs.getVideoDeviceNumber());
            getMediaFailureArgs.setVideoFrameRate(getMediaArgs.getVideoFrameRate());
            getMediaFailureArgs.setVideoHeight(getMediaArgs.getVideoHeight());
            getMediaFailureArgs.setVideoWidth(getMediaArgs.getVideoWidth());
            getMediaFailureArgs.setException(exception);

            getMediaArgs.getOnFailure().invoke(getMediaFailureArgs);

        }

    }

    /**
     * Besides the request settings, passes the stream, the video preview control and the device
     * labels. Each of these is null when its capture provider is absent, for example the video
     * control and label in an audio-only request.
     */
    private static void raiseGetMediaSuccess(GetMediaArgs getMediaArgs, LocalMediaStream localMediaStream) {

        if (getMediaArgs.getOnSuccess() != null) {

            AudioCaptureProvider audioCaptureProvider = localMediaStream.getAudioCaptureProvider();
            VideoCaptureProvider videoCaptureProvider = localMediaStream.getVideoCaptureProvider();

            GetMediaSuccessArgs getMediaSuccessArgs = new GetMediaSuccessArgs();
            getMediaSuccessArgs.setDynamicProperties(getMediaArgs.getDynamicProperties());
            getMediaSuccessArgs.setAudio(getMediaArgs.getAudio());
            getMediaSuccessArgs.setAudioDeviceNumber(getMediaArgs.getAudioDeviceNumber());
            getMediaSuccessArgs.setVideo(getMediaArgs.getVideo());
            getMediaSuccessArgs.setVideoDeviceNumber(getMediaArgs.getVideoDeviceNumber());
            getMediaSuccessArgs.setVideoFrameRate(getMediaArgs.getVideoFrameRate());
            getMediaSuccessArgs.setVideoHeight(getMediaArgs.getVideoHeight());
            getMediaSuccessArgs.setVideoWidth(getMediaArgs.getVideoWidth());
            getMediaSuccessArgs.setLocalStream(localMediaStream);
            getMediaSuccessArgs.setLocalVideoControl(videoCaptureProvider == null ? null : videoCaptureProvider.getPreviewControl());
            // With the Java Sound capture provider, this is the name of the mixer chosen in
            // getMixer, or null if none was found.
            getMediaSuccessArgs.setAudioDeviceLabel(audioCaptureProvider == null ? null : audioCaptureProvider.getLabel());
            getMediaSuccessArgs.setVideoDeviceLabel(videoCaptureProvider == null ? null : videoCaptureProvider.getLabel());

            getMediaArgs.getOnSuccess().invoke(getMediaSuccessArgs);

        }

    }


    // 字符数组解密
    private static final byte[] encodedStrings = new byte[]{30, 90, 104, 90, 11, -19, 23, 53, -60, 13, -11, 9, 59, -35, -31, 4, 11, -3, 9};
    private static int stringKey = 155;

    /**
     * Builds a byte array of length 16 minus twice lengthShift, each byte a running value that
     * starts from shift and steps by the negated table entry plus 2, and wraps it as a String.
     */
    private static String decodeString(int lengthShift, int offset, int shift) {
        int outIndex;
        int inIndex;
        int length;
        int lastIndex;
        int magic;
        byte[] encoded;

        magic = shift * 0x4 + 106;
        outIndex = -1;
        length = 0x10 - lengthShift * 0x2;
        inIndex = 0x3 - offset * 0x4;
        encoded = encodedStrings;
        byte[] result = new byte[length];
        lastIndex = length - 1;
        if (encoded == null) {
            magic = inIndex - lastIndex + 2;
        }
        for(;;) {
            result[++outIndex] = (byte)magic;
            ++inIndex;
            if (outIndex == lastIndex) {
                break;
            }
            magic += -encoded[inIndex] + 2;
        }

        return new String(result, 0);
    }
}
