package fm.icelink.webrtc;

import fm.SingleAction;

import java.lang.reflect.Array;

/**
 * Audio capture provider that mixes audio from multiple sources.
 */
public class MixedAudioCaptureProvider extends AudioCaptureProvider {

    /**
     * Null until initialize runs and again after destroy; start and stop dereference it without a
     * check.
     */
    private AudioMixer __mixer;
    private SingleAction<AudioBuffer> __onMixerFrameEvent;

    /**
     * Gets the mixer that sources can be connected to.
     * @return The mixer used by this provider.
     */
    public AudioMixer getMixer() {
        return __mixer;
    }

    /**
     * Construct audio capture provider.
     */
    public MixedAudioCaptureProvider() {
    }

    @Override
    public void destroy() {
        __mixer = null;
    }

    @Override
    public String[] getDeviceNames() throws ClassNotFoundException {
        // Returns a one-element array whose only entry is this provider's label.
        String[] names = (String[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 1);
        names[0] = this.getLabel();
        return names;
    }

    @Override
    public String getLabel() {
        return "Mixed Audio Capture";
    }

    /**
     * Initializes the audio capture provider.
     * @param initializeArgs Arguments that should be used to initialize the audio capture provider.
     */
    @Override
    public void initialize(AudioCaptureInitializeArgs initializeArgs) {
        // Uses the desired clock rate and channel count inherited from AudioCaptureProvider;
        // initialize must run before start.
        __mixer = new AudioMixer(super.getDesiredClockRate(), super.getDesiredChannels(), 20);
    }

    private void onMixerFrame(AudioBuffer args) {
        super.raiseFrame(args);
    }

    /**
     * Starts audio capture.
     */
    @Override
    public boolean start() {
        final MixedAudioCaptureProvider owner = this;

        // Each start builds a new handler and remembers only the latest one for stop to detach.
        // The wrapper swallows exceptions so a failure in raiseFrame does not reach the mixer.
        __onMixerFrameEvent = new SingleAction<AudioBuffer>() {
            public void invoke(AudioBuffer arg) {
                try {
                    owner.onMixerFrame(arg);
                }
                catch (java.lang.Exception e) {
                }
            }
        };
        __mixer.addOnFrame(__onMixerFrameEvent);

        __mixer.start();
        return true;
    }

    /**
     * Stops audio capture.
     */
    @Override
    public void stop() {
        // The mixer is stopped before the handler is detached.
        __mixer.stop();

        // Detach the same handler instance that start() attached.
        if (__onMixerFrameEvent != null) {
            __mixer.removeOnFrame(__onMixerFrameEvent);
            __onMixerFrameEvent = null;
        }
    }

    private static final byte[] encodedBytes = {37, 8, -120, 89, 11, -19, 23, 53, -60, 13, -11, 9, 59, -35, -31, 4, 11, -3, 9};
    private static int seedValue = 193;

    // Decodes a string from encodedBytes; the arguments select the start offset, length and initial value.
    private static String decodeString(int a, int b, int c) {
        byte[] encodedBytes = MixedAudioCaptureProvider.encodedBytes;
        // With a = 0 and b = 0, reading starts at table index 4 and yields 16 bytes, consuming
        // entries 4 to 18 (15 entries, the last in the table).
        int i = 4 - a * 2;
        int v1 = 0;
        int length = 16 - b * 4;
        int value = 106 - c * 2;
        byte[] bytes = new byte[length];
        int v2 = length - 1;
        if (encodedBytes == null) {
            value = value + -i++ + 2;
        }
        while (true) {
            bytes[v1] = (byte) value;
            if (v1++ == v2) {
                // This String constructor sets each char's high byte to 0, so every char is its
                // byte's value taken as 0 to 255.
                return new String(bytes, 0);
            }
            byte next = encodedBytes[i];
            i++;
            // Each byte after the first equals the previous value minus the next table entry plus
            // 2.
            value = value + -next + 2;
        }
    }
}
