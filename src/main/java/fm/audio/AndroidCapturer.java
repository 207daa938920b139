package fm.audio;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;

import java.util.Locale;

import app.core.AudioCaptureRunnable;
import app.core.AudioEventListener;

/**
 * Records 16-bit PCM from the microphone with AudioRecord. startCapture opens the recorder, falling
 * back to another sample rate or to mono when the requested one is not supported, and runs
 * AudioCaptureRunnable, which hands each chunk read to the listener.
 */
public class AndroidCapturer
{
    // Fields

    private static int defaultAudioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    private static boolean defaultUseAcousticEchoCanceler = true;
    private static boolean defaultUseAutomaticGainControl = true;
    private static boolean defaultUseNoiseSuppressor = true;

    /**
     * Rates tried, in order, when the requested one is not supported.
     */
    private static final int[] fallbackSampleRates = new int[] { 48000, 44100, 32000, 16000, 8000 };

    private int audioSource;
    private boolean useAcousticEchoCanceler;
    private boolean useAutomaticGainControl;
    private boolean useNoiseSuppressor;

    private AudioEventListener listener;

    private int deviceIndex = -1;
    private int sampleRate = 48000;
    private int channels = 2;

    private AudioRecord record;
    private Thread thread;
    private volatile boolean running;

    private AcousticEchoCanceler echoCanceler;
    private AutomaticGainControl gainControl;
    private NoiseSuppressor noiseSuppressor;

    // Accessors used by the capture thread.

    public static AudioEventListener getListener(AndroidCapturer capturer)
    {
        return capturer.listener;
    }

    public static boolean isRunning(AndroidCapturer capturer)
    {
        return capturer.running;
    }

    public static AudioRecord getAudioRecord(AndroidCapturer capturer)
    {
        return capturer.record;
    }

    // Properties

    public static int getDefaultAudioSource()
    {
        return defaultAudioSource;
    }

    public static void setDefaultAudioSource(int value)
    {
        defaultAudioSource = value;
    }

    public static boolean getDefaultUseAcousticEchoCanceler()
    {
        return defaultUseAcousticEchoCanceler;
    }

    public static void setDefaultUseAcousticEchoCanceler(boolean value)
    {
        defaultUseAcousticEchoCanceler = value;
    }

    public static boolean getDefaultUseAutomaticGainControl()
    {
        return defaultUseAutomaticGainControl;
    }

    public static void setDefaultUseAutomaticGainControl(boolean value)
    {
        defaultUseAutomaticGainControl = value;
    }

    public static boolean getDefaultUseNoiseSuppressor()
    {
        return defaultUseNoiseSuppressor;
    }

    public static void setDefaultUseNoiseSuppressor(boolean value)
    {
        defaultUseNoiseSuppressor = value;
    }

    public int getAudioSource()
    {
        return audioSource;
    }

    public void setAudioSource(int value)
    {
        audioSource = value;
    }

    public boolean getUseAcousticEchoCanceler()
    {
        return useAcousticEchoCanceler;
    }

    public void setUseAcousticEchoCanceler(boolean value)
    {
        useAcousticEchoCanceler = value;
    }

    public boolean getUseAutomaticGainControl()
    {
        return useAutomaticGainControl;
    }

    public void setUseAutomaticGainControl(boolean value)
    {
        useAutomaticGainControl = value;
    }

    public boolean getUseNoiseSuppressor()
    {
        return useNoiseSuppressor;
    }

    public void setUseNoiseSuppressor(boolean value)
    {
        useNoiseSuppressor = value;
    }

    /**
     * The device index; Android records from one input, which startCapture reports as index 0.
     */
    public int getDeviceIndex()
    {
        return deviceIndex;
    }

    public void setDeviceIndex(int value)
    {
        deviceIndex = value;
    }

    /**
     * The requested rate until startCapture, then the rate actually recorded at.
     */
    public int getSampleRate()
    {
        return sampleRate;
    }

    public void setSampleRate(int value)
    {
        sampleRate = value;
    }

    /**
     * The requested channel count until startCapture, then the count actually recorded.
     */
    public int getChannels()
    {
        return channels;
    }

    public void setChannels(int value)
    {
        channels = value;
    }

    public void setListener(AudioEventListener value)
    {
        listener = value;
    }

    public String getDeviceLabel()
    {
        return "Microphone";
    }

    // Constructors

    public AndroidCapturer(Context context) throws Exception
    {
        if (context != null && context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) !=
                PackageManager.PERMISSION_GRANTED)
        {
            throw new Exception("Audio capture permission has not been granted. Please add " +
                    "android.permission.RECORD_AUDIO to your application manifest.");
        }

        audioSource = getDefaultAudioSource();
        useAcousticEchoCanceler = getDefaultUseAcousticEchoCanceler();
        useAutomaticGainControl = getDefaultUseAutomaticGainControl();
        useNoiseSuppressor = getDefaultUseNoiseSuppressor();
    }

    // Methods

    public boolean startCapture()
    {
        if (running)
        {
            return true;
        }

        int minBufferSize = findSupportedFormat();
        if (minBufferSize <= 0)
        {
            listener.onErrorMessageLogged(String.format(Locale.getDefault(), "No supported audio capture " +
                    "format found for %dHz, %d channels.", sampleRate, channels));
            return false;
        }

        listener.onInfoMessageLogged(String.format(Locale.getDefault(), "Audio capture: %dHz, %d channels",
                sampleRate, channels));

        try
        {
            record = new AudioRecord(audioSource, sampleRate, channelConfig(channels),
                    AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 2);
        }
        catch (Exception e)
        {
            listener.onErrorMessageLogged(String.format(Locale.getDefault(), "Could not create audio " +
                    "recorder. %s", e.getMessage()));
            record = null;
            return false;
        }

        if (record.getState() != AudioRecord.STATE_INITIALIZED)
        {
            listener.onErrorMessageLogged("Audio recorder could not be initialized.");
            record.release();
            record = null;
            return false;
        }

        startEffects(record.getAudioSessionId());

        try
        {
            record.startRecording();
        }
        catch (Exception e)
        {
            listener.onErrorMessageLogged(String.format(Locale.getDefault(), "Could not start audio " +
                    "recording. %s", e.getMessage()));
            releaseRecord();
            return false;
        }

        deviceIndex = 0;
        running = true;
        thread = new Thread(new AudioCaptureRunnable(this, sampleRate, channels, minBufferSize));
        thread.start();
        return true;
    }

    /**
     * Stops the capture thread, waiting for its last read to return, then releases the recorder.
     */
    public void stopCapture()
    {
        if (!running)
        {
            return;
        }
        running = false;

        if (record != null)
        {
            try
            {
                record.stop();
            }
            catch (Exception e)
            {
                listener.onWarnMessageLogged(String.format(Locale.getDefault(), "Could not stop audio " +
                        "recording. %s", e.getMessage()));
            }
        }

        try
        {
            thread.join();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        thread = null;

        releaseRecord();
    }

    public void release()
    {
        stopCapture();
    }

    /**
     * Keeps the requested rate and channels when the device takes them, else moves to the first
     * supported combination. Returns the minimum recorder buffer size, or 0 when none is
     * supported.
     */
    private int findSupportedFormat()
    {
        int size = minBufferSize(sampleRate, channels);
        if (size > 0)
        {
            return size;
        }
        for (int channelCount : new int[] { channels, 1 })
        {
            for (int rate : fallbackSampleRates)
            {
                size = minBufferSize(rate, channelCount);
                if (size > 0)
                {
                    sampleRate = rate;
                    channels = channelCount;
                    return size;
                }
            }
        }
        return 0;
    }

    private static int minBufferSize(int rate, int channelCount)
    {
        if (rate <= 0 || channelCount < 1 || channelCount > 2)
        {
            return 0;
        }
        int size = AudioRecord.getMinBufferSize(rate, channelConfig(channelCount), AudioFormat.ENCODING_PCM_16BIT);
        return size > 0 ? size : 0;
    }

    private static int channelConfig(int channelCount)
    {
        return channelCount == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
    }

    /**
     * Attaches the platform echo canceller, gain control and noise suppressor that are asked for
     * and available. A missing effect is only logged.
     */
    private void startEffects(int sessionId)
    {
        try
        {
            if (useAcousticEchoCanceler && AcousticEchoCanceler.isAvailable())
            {
                echoCanceler = AcousticEchoCanceler.create(sessionId);
                enableEffect(echoCanceler, "acoustic echo canceler");
            }
            if (useAutomaticGainControl && AutomaticGainControl.isAvailable())
            {
                gainControl = AutomaticGainControl.create(sessionId);
                enableEffect(gainControl, "automatic gain control");
            }
            if (useNoiseSuppressor && NoiseSuppressor.isAvailable())
            {
                noiseSuppressor = NoiseSuppressor.create(sessionId);
                enableEffect(noiseSuppressor, "noise suppressor");
            }
        }
        catch (Throwable e)
        {
            listener.onWarnMessageLogged(String.format(Locale.getDefault(), "Could not set up audio " +
                    "effects. %s", e.getMessage()));
        }
    }

    private void enableEffect(AudioEffect effect, String name)
    {
        if (effect == null)
        {
            listener.onWarnMessageLogged(String.format(Locale.getDefault(), "Could not create %s.", name));
            return;
        }
        effect.setEnabled(true);
        listener.onInfoMessageLogged(String.format(Locale.getDefault(), "Using %s.", name));
    }

    private void releaseRecord()
    {
        for (AudioEffect effect : new AudioEffect[] { echoCanceler, gainControl, noiseSuppressor })
        {
            if (effect != null)
            {
                try
                {
                    effect.release();
                }
                catch (Throwable e)
                {
                    // The effect is dropped either way.
                }
            }
        }
        echoCanceler = null;
        gainControl = null;
        noiseSuppressor = null;

        if (record != null)
        {
            record.release();
            record = null;
        }
    }
}
