package fm.icelink.webrtc;

import static org.junit.Assert.*;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import fm.SingleAction;

/**
 * The audio mixer adds its sources' 16-bit little-endian samples one by one and keeps each sum
 * within the 16-bit range.
 */
public class AudioMixerTest
{
    private static byte[] pcm(int[] samples)
    {
        byte[] bytes = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++)
        {
            bytes[2 * i] = (byte) samples[i];
            bytes[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        return bytes;
    }

    @Test(timeout = 10000)
    public void sourcesAreAddedSampleBySampleAndClipped() throws Exception
    {
        // 8 kHz mono at 20 ms: 160 samples a frame.
        int[] a = new int[160];
        int[] b = new int[160];
        java.util.Arrays.fill(a, 200);
        java.util.Arrays.fill(b, 100);
        a[1] = 30000;  b[1] = 10000;
        a[2] = -30000; b[2] = -10000;
        a[3] = -200;   b[3] = 100;
        AudioMixer mixer = new AudioMixer(8000, 1, 20);
        mixer.addSourceFrame("a", new AudioBuffer(pcm(a)));
        mixer.addSourceFrame("b", new AudioBuffer(pcm(b)));
        final LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<byte[]>();
        mixer.addOnFrame(new SingleAction<AudioBuffer>() {
            public void invoke(AudioBuffer frame) { frames.add(frame.getData().clone()); }
        });
        mixer.start();
        byte[] mixed = frames.poll(5, TimeUnit.SECONDS);
        mixer.stop();

        int[] expected = new int[160];
        java.util.Arrays.fill(expected, 300);
        expected[1] = 32767;
        expected[2] = -32768;
        expected[3] = -100;
        assertArrayEquals(pcm(expected), mixed);
    }
}
