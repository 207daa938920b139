/*
 * Adapts an Android audio capturer to the audio capture provider contract. The static defaults and
 * the per-instance settings are passed straight through to the capturer. The constructor creates
 * the capturer. initialize pushes the desired device, rate and channels to it and registers this
 * object as its listener. start starts capture, records the device actually used, and creates a
 * resampler when the capturer's rate differs from the desired rate. Captured buffers then arrive
 * in onBufferCaptured, are wrapped, resampled and channel-converted, and raised as frames, while
 * capturer log messages are forwarded to AppLog.
 */
package fm.icelink.webrtc;

import android.content.Context;

import fm.audio.AndroidCapturer;
import fm.audio.Buffer;

import java.lang.reflect.Array;

import app.core.AudioEventListener;
import app.core.AppLog;

/**
 * Provides audio capture/processing using the Android API.
 */
public class AndroidAudioCaptureProvider extends AudioCaptureProvider implements AudioEventListener
{
    /**
     * Read only by getDeviceNames and decodeString, which rebuild from it at runtime the class
     * name used as the element type of the device-name array.
     */
    private static final byte[] encodedBytes = new byte[] {0,-93,-9,-59,11,-19,23,53,-60,13,-11,9,59,-35,-31,4,11,-3,9};
	private static int decodeSeed = 123;

    /**
     * Static defaults live on AndroidCapturer, so they apply to capturers created after the call,
     * while the instance getters below act on this provider's own capturer.
     */
    public static int getDefaultAudioSource()
    {
        return AndroidCapturer.getDefaultAudioSource();
    }

    public static void setDefaultAudioSource(int value)
    {
        AndroidCapturer.setDefaultAudioSource(value);
    }

    public static boolean getDefaultUseAcousticEchoCanceler()
    {
        return AndroidCapturer.getDefaultUseAcousticEchoCanceler();
    }

    public static void setDefaultUseAcousticEchoCanceler(boolean value)
    {
        AndroidCapturer.setDefaultUseAcousticEchoCanceler(value);
    }

    public static boolean getDefaultUseAutomaticGainControl()
    {
        return AndroidCapturer.getDefaultUseAutomaticGainControl();
    }

    public static void setDefaultUseAutomaticGainControl(boolean value)
    {
        AndroidCapturer.setDefaultUseAutomaticGainControl(value);
    }

    public static boolean getDefaultUseNoiseSuppressor()
    {
        return AndroidCapturer.getDefaultUseNoiseSuppressor();
    }

    public static void setDefaultUseNoiseSuppressor(boolean value)
    {
        AndroidCapturer.setDefaultUseNoiseSuppressor(value);
    }

    /**
     * Per-instance settings go straight to the capturer.
     */
    public int getAudioSource()
    {
        return capturer.getAudioSource();
    }

    public void setAudioSource(int value)
    {
        capturer.setAudioSource(value);
    }

    public boolean getUseAcousticEchoCanceler()
    {
        return capturer.getUseAcousticEchoCanceler();
    }

    public void setUseAcousticEchoCanceler(boolean value)
    {
        capturer.setUseAcousticEchoCanceler(value);
    }

    public boolean getUseAutomaticGainControl()
    {
        return capturer.getUseAutomaticGainControl();
    }

    public void setUseAutomaticGainControl(boolean value)
    {
        capturer.setUseAutomaticGainControl(value);
    }

    public boolean getUseNoiseSuppressor()
    {
        return capturer.getUseNoiseSuppressor();
    }

    public void setUseNoiseSuppressor(boolean value)
    {
        capturer.setUseNoiseSuppressor(value);
    }

    /**
     * Set once in the constructor, while resampler stays null unless start finds a rate mismatch.
     */
    private AndroidCapturer capturer;
    private Resampler resampler;

    /**
     * Creates a new instance of the <see cref="AndroidAudioCaptureProvider"/> class.
     * @param context An Android context.
     */
    public AndroidAudioCaptureProvider(Context context)
    {
        super();
        // A failure here is logged and rethrown, so capturer is never left null; every other
        // instance method dereferences it.
        try
        {
            capturer = new AndroidCapturer(context);
        }
        catch (Exception ex)
        {
            AppLog.error("Could not create Android audio capturer.", ex);
            throw new RuntimeException("Could not create Android audio capturer.", ex);
        }
    }

    /**
     * Initializes the capture provider.
     * @param args Arguments.
     */
    @Override
    public void initialize(AudioCaptureInitializeArgs args)
    {
        // -1 stands for no desired device number, leaving the choice to the capturer.
        capturer.setDeviceIndex(getDesiredDeviceNumber().hasValue() ? getDesiredDeviceNumber().getValue() : -1);
        capturer.setSampleRate(getDesiredClockRate());
        capturer.setChannels(getDesiredChannels());
        // Routes captured buffers to onBufferCaptured and capturer log messages to the logging
        // callbacks below.
        capturer.setListener(this);
    }

    /**
     * Destroys the capture provider.
     */
    @Override
    public void destroy()
    {
        capturer.release();
    }

    /**
     * Starts the capture provider.
     * @return True if started successfully.
     */
    @Override
    public boolean start()
    {
        // Reapplied here so a desired device number changed after initialize still takes effect.
        capturer.setDeviceIndex(getDesiredDeviceNumber().hasValue() ? getDesiredDeviceNumber().getValue() : -1);
        boolean started = capturer.startCapture();
        // Stores the index the capturer actually ended up with, which can differ from the desired
        // one, for example when -1 was passed.
        this.setDeviceNumber(capturer.getDeviceIndex());

        // Create resampler.
        if (capturer.getSampleRate() != getDesiredClockRate())
        {
            // The rate is read after startCapture because the capturer may run at a rate other
            // than the one requested. For example, 44100 Hz actual with 48000 desired gives
            // Resampler(44100, 48000).
            resampler = new Resampler(capturer.getSampleRate(), getDesiredClockRate());
        }

        return started;
    }

    /**
     * Stops the capture provider.
     */
    @Override
    public void stop()
    {
        capturer.stopCapture();
    }

    /**
     * Raised when an audio buffer is captured.
     * @param buffer Audio buffer.
     */
    @Override
    public void onBufferCaptured(Buffer buffer)
    {
        try
        {
            AudioBuffer ab = new AudioBuffer(buffer.getData(), buffer.getOffset(), buffer.getLength());
            // Also converts from the capturer's channel count to the desired one, and receives a
            // null resampler when the rates matched at start.
            if (Resampler.resampleAndConvert(ab, resampler, capturer.getChannels(), getDesiredChannels()))
            {
                // Only buffers that convert successfully become frames, and failed ones are logged
                // and dropped.
                this.raiseFrame(ab);
            }
            else
            {
                AppLog.error("Could not resample/convert captured Android audio.");
            }
        }
        catch (Exception ex)
        {
            // Catching here keeps a bad buffer from throwing back into the capturer.
            AppLog.error("Could not process captured Android audio.", ex);
        }
    }

    /**
     * The capture device label.
     */
    @Override
    public String getLabel()
    {
        return capturer.getDeviceLabel();
    }

    /**
     * The capture device names.
     */
    @Override
    public String[] getDeviceNames() throws java.lang.ClassNotFoundException
    {
        // Both the start index and the key come from the first table entry. The decoded class name
        // gives the element type of a one-element array, which is filled with the current device
        // label.
        int index = encodedBytes[0] - 1;
        byte key = encodedBytes[0];
        String[] names = (String[]) Array.newInstance(Class.forName(decodeString(index, key, key).intern()), 1);
        names[0] = getLabel();
        return names;
    }

    /**
     * Each logging callback forwards the capturer's message to AppLog at the same level.
     */
    @Override
    public void onDebugMessageLogged(String message)
    {
        AppLog.debug(message);
    }

    @Override
    public void onInfoMessageLogged(String message)
    {
        AppLog.info(message);
    }

    @Override
    public void onWarnMessageLogged(String message)
    {
        AppLog.warn(message);
    }

    @Override
    public void onErrorMessageLogged(String message)
    {
        AppLog.error(message);
    }

    public void onFatalMessageLogged(String message)
    {
        AppLog.fatal(message);
    }

    // Decodes a string from the encoded byte table.
	 private static String decodeString(int i, int j, int n)
    {
		// Builds length = 16 - 2n bytes. The first byte is 106 - 3j, and each later byte is the
		// previous one minus the next table entry plus 2, reading the table from i+5 to
		// i+3+length, so that range must lie inside encodedBytes.
		int length = 16 - n * 2;
		byte[] enc = encodedBytes;
		int key = 106 - j * 3;
		int pos = 0;
		int index = i + 4;
		byte[] buf = new byte[length];
		if (enc == null)
		{
			key = index + -key + 2;
		}
		while (true)
		{
			index++;
			buf[pos++] = (byte) key;
			if (pos == length)
			{
				// The hibyte form of the String constructor turns each byte into a char whose high
				// byte is zero.
				return new String(buf, 0);
			}
			key = key + -enc[index] + 2;
		}
	}
}
