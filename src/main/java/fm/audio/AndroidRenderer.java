/*
 * Plays 16-bit PCM through an Android AudioTrack in stream mode, fed from a byte ring buffer that
 * separates callers of write from an AudioRenderThread. configure sizes the ring for bufferMs of
 * audio, creates the track and starts the thread. write appends a block to the ring when there is
 * room and otherwise drops and logs it, while the static read helper drains the ring. The fill
 * level comes from the running totals totalWritten and totalRead, not from the positions. release
 * clears running, waits until stopped is set, then releases the track.
 */
package fm.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.Locale;

import app.core.AudioRenderThread;
import app.core.LogListener;

public class AndroidRenderer
{
    // Fields

    private static int defaultStreamType = AudioManager.STREAM_MUSIC;

    private int streamType;
    private LogListener listener;

    private int bytesPerSample = 2;
    private int channels;
    private int sampleRate;
    private int bufferSize;
    private int bufferDurationMs;
    /**
     * Fixed at 2, so bufferSize in configure is the track's minimum buffer in bytes divided by
     * two.
     */
    private int bytesPerFrame = 2;
    private int latencyMs = 200;
    /**
     * Twice latencyMs, that is 400 ms, which sizes the ring buffer.
     */
    private int bufferMs = latencyMs * 2;
    private AudioTrack track;
    private Thread thread;

    /**
     * Holds bufferMs of PCM; only writeRingBuffer advances writePos and only readRingBuffer
     * advances readPos.
     */
    private byte[] ringBuffer;
    private int readPos;
    private int writePos;

    /**
     * Running byte totals whose difference is the fill level; volatile makes each side's progress
     * visible to the other thread.
     */
    private volatile long totalRead;
    private volatile long totalWritten;

    /**
     * Starts true, so release before configure returns at once; startThread clears it, and
     * stopThread waits until setStopped sets it again.
     */
    private volatile boolean stopped = true;
    private volatile boolean running;

    /**
     * The static accessors expose private state to outside code such as the AudioRenderThread,
     * which is constructed with this renderer.
     */
    public static int getChannels(AndroidRenderer renderer)
    {
        return renderer.channels;
    }

    public static int getBytesPerSample(AndroidRenderer renderer)
    {
        return renderer.bytesPerSample;
    }

    public static int getLatencyMs(AndroidRenderer renderer)
    {
        return renderer.latencyMs;
    }

    public static int getBufferDurationMs(AndroidRenderer renderer)
    {
        return renderer.bufferDurationMs;
    }

    public static int getBytesPerFrame(AndroidRenderer renderer)
    {
        return renderer.bytesPerFrame;
    }

    public static int getBufferSize(AndroidRenderer renderer)
    {
        return renderer.bufferSize;
    }

    public static void read(AndroidRenderer renderer, byte[] data, int offset, int length)
    {
        renderer.readRingBuffer(data, offset, length);
    }

    public static boolean setStopped(AndroidRenderer renderer, boolean value)
    {
        // Returns the value it stores, as an assignment expression does.
        return renderer.stopped = value;
    }

    public static boolean isRunning(AndroidRenderer renderer)
    {
        return renderer.running;
    }

    public static long getTotalWritten(AndroidRenderer renderer)
    {
        return renderer.totalWritten;
    }

    public static long getTotalRead(AndroidRenderer renderer)
    {
        return renderer.totalRead;
    }

    public static LogListener getListener(AndroidRenderer renderer)
    {
        return renderer.listener;
    }

    public static int getSampleRate(AndroidRenderer renderer)
    {
        return renderer.sampleRate;
    }

    public static AudioTrack getAudioTrack(AndroidRenderer renderer)
    {
        return renderer.track;
    }

    // Properties

    public static int getDefaultStreamType()
    {
        return defaultStreamType;
    }

    public int getStreamType()
    {
        return streamType;
    }

    public void setStreamType(int value)
    {
        streamType = value;
    }

    // Constructors

    public AndroidRenderer()
    {
        setStreamType(getDefaultStreamType());
    }

    // Methods

    public void configure(LogListener listener, int sampleRate, int channelCount)
    {
        this.listener = listener;
        this.sampleRate = sampleRate;
        channels = channelCount;

        listener.onInfoMessageLogged(String.format(Locale.getDefault(), "Audio render: %dHz, %d channels", sampleRate,
                channelCount));

        // Any count other than 1 selects stereo output, while the sizes below still use
        // channelCount.
        int audioChannels = channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int audioOutputBufferSize = AudioTrack.getMinBufferSize(sampleRate, audioChannels, AudioFormat.ENCODING_PCM_16BIT);

        bufferSize = audioOutputBufferSize / bytesPerFrame;
        // With 48000 Hz stereo and a minimum track buffer of 7680 bytes, bufferSize is 3840 and
        // this is 3840*1000/192000 = 20.
        bufferDurationMs = bufferSize * 1000 / (sampleRate * channelCount * bytesPerSample);

        // Positions and totals are reset, so a reconfigured renderer starts with an empty ring.
        readPos = 0;
        writePos = 0;
        totalRead = 0;
        totalWritten = 0;
        // Sized for bufferMs; 48000 Hz stereo gives 48000*2*2*400/1000 = 76800 bytes.
        ringBuffer = new byte[(sampleRate * channelCount * bytesPerSample * bufferMs) / 1000];

        track = new AudioTrack(getStreamType(), sampleRate, audioChannels, AudioFormat.ENCODING_PCM_16BIT,
                audioOutputBufferSize, AudioTrack.MODE_STREAM);

        // The thread starts last, after the ring and track exist, since it is given this renderer.
        startThread();
    }

    public void release()
    {
        // Stops the thread first, so the track is released only after stopped is set.
        stopThread();
        if (track != null)
        {
            track.release();
        }
    }

    public void write(Buffer buffer)
    {
        // Unread bytes plus the new block must fit in the ring, so a block is copied whole or
        // dropped whole. With a 76800-byte ring, 76000 unread bytes and a 1920-byte block, 77920
        // exceeds the ring, so the block is dropped and logged as 1920*1000/192000 = 10 ms at
        // 48000 Hz stereo.
        int space = (int) (totalWritten - totalRead) + buffer.getLength();
        if (space <= ringBuffer.length)
        {
            writeRingBuffer(buffer.getData(), buffer.getOffset(), buffer.getLength());
        }
        else
        {
            listener
                    .onDebugMessageLogged(String.format(Locale.getDefault(), "Audio buffer overrun. Dropping %dms of data.",
                            ((buffer.getLength() * 1000) / (sampleRate * channels * bytesPerSample))));
        }
    }

    private void startThread()
    {
        running = true;
        stopped = false;

        thread = new AudioRenderThread(this);
        thread.start();
    }

    private void stopThread()
    {
        running = false;

        // Polls every 10 ms; an interrupt is swallowed and polling continues.
        while (!stopped)
        {
            try
            {
                Thread.sleep(10);
            }
            catch (Exception e)
            {}
        }
    }

    private void writeRingBuffer(byte[] data, int offset, int length)
    {
        // The strict < sends an exact fit to the end into the split branch, where the second copy
        // is empty and writePos wraps to 0.
        if (writePos + length < ringBuffer.length)
        {
            System.arraycopy(data, offset, ringBuffer, writePos, length);
            writePos += length;
        }
        else
        {
            // Split copy: fill to the end of the array, then continue from index 0; this relies on
            // length not exceeding the ring size, which write checks.
            int partLength = ringBuffer.length - writePos;
            System.arraycopy(data, offset, ringBuffer, writePos, partLength);
            writePos = 0;
            int remaining = length - partLength;
            System.arraycopy(data, offset + partLength, ringBuffer, writePos, remaining);
            writePos += remaining;
        }

        if (writePos == ringBuffer.length)
        {
            writePos = 0;
        }

        // Updated after the copy, so this volatile write publishes the copied bytes to a thread
        // that reads totalWritten.
        totalWritten += length;
    }

    private void readRingBuffer(byte[] data, int offset, int length)
    {
        // Mirrors writeRingBuffer but does not check how much is buffered, so the caller must keep
        // length within totalWritten - totalRead.
        if (readPos + length < ringBuffer.length)
        {
            System.arraycopy(ringBuffer, readPos, data, offset, length);
            readPos += length;
        }
        else
        {
            int partLength = ringBuffer.length - readPos;
            System.arraycopy(ringBuffer, readPos, data, offset, partLength);
            readPos = 0;
            int remaining = length - partLength;
            System.arraycopy(ringBuffer, readPos, data, offset + partLength, remaining);
            readPos += remaining;
        }

        if (readPos == ringBuffer.length)
        {
            readPos = 0;
        }

        totalRead += length;
    }
}
