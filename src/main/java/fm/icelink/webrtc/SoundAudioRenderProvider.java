package fm.icelink.webrtc;

import java.util.Locale;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

import app.core.AppLog;

/**
 * Plays 16-bit signed little-endian PCM through a SourceDataLine and drops incoming buffers while
 * too much audio is queued.
 */
public class SoundAudioRenderProvider extends AudioRenderProvider {

    /**
     * Static and read only in initialize, so a change applies only to providers initialized
     * afterwards.
     */
    private static int maxQueueLengthMillis = 250;
    private int channels;
    private int clockRate;
    private SourceDataLine line = null;
    private int sampleLength = 2;
    private int maxSamples = 0;
    private int cutSamples = 0;
    private int maxBytes = 0;
    private boolean cutting = false;
    private long writtenSamples = 0;

    /**
     * Configure the maximum amount of audio (in milliseconds), that can be queued for playback
     * before samples are trimmed. The default is 250 ms.
     *
     * @param value Max queue length in ms
     */
    public static void setMaxQueueLengthMillis(int value) {
        maxQueueLengthMillis = value;
    }

    /**
     * Max media queue length in ms
     *
     * @return max queue length in ms
     */
    public static int getMaxQueueLengthMillis() {
        return maxQueueLengthMillis;
    }

    @Override
    public void initialize(AudioRenderInitializeArgs args) throws LineUnavailableException {

        clockRate = args.getClockRate();
        channels = args.getChannels();

        AppLog.info2(String.format(Locale.getDefault(), "Audio render: %dHz, %d channels", clockRate, channels));

        float queueLength = (float)maxQueueLengthMillis / 1000;
        // For example, 250 ms at 48000 Hz stereo gives maxSamples 24000, cutSamples 12000 and
        // maxBytes 48000.
        maxSamples = (int)(channels * clockRate * queueLength);
        cutSamples = (int)(channels * clockRate * queueLength / 2);
        maxBytes = maxSamples * sampleLength;


        if (AppLog.isDebugEnabled()) {
            AppLog.debug3(String.format(Locale.getDefault(), "Audio render queue limits: %d max samples (%d bytes)", maxSamples, maxBytes));
        }


        AudioFormat audioFormat = new AudioFormat(clockRate, sampleLength * 8, channels, true, false);
        line = (SourceDataLine)AudioSystem.getLine(new DataLine.Info(SourceDataLine.class, audioFormat));
        line.open(audioFormat);
        line.start();

    }

    @Override
    public void render(AudioBuffer buffer) {

        long playbackPosition = line.getLongFramePosition();
        // writtenSamples counts frames, bytes / (2 * channels), so this is the number of samples
        // (frames times channels) written but not yet played.
        long queueCount = (writtenSamples - playbackPosition) * channels;

        // Hysteresis: once the queue passes maxSamples, buffers are dropped until it drains to
        // cutSamples. Then writing resumes.
        if (cutting) {

            if (queueCount <= cutSamples) {
                cutting = false;
            }

        }
        else if (queueCount > maxSamples) {

            AppLog.debug3(String.format(Locale.getDefault(), "Audio render queue exceeded %d samples. Trimming to %d samples.", maxSamples, cutSamples));

            cutting = true;

        }

        if (!cutting) {
            int writtenAmount = line.write(buffer.getData(), buffer.getIndex(), buffer.getLength());
            writtenSamples += writtenAmount / (sampleLength * channels);
        }

    }

    @Override
    public void destroy() {

        // Does nothing if initialize never opened a line.
        if (line != null) {
            line.stop();
            line.close();
        }

    }

}
