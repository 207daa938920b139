package core;

import app.core.ByteBufferSlice;
import app.core.MediaEventListener;

import fm.video.AndroidCapturer;
import fm.video.Buffer;

import java.util.Locale;

/**
 * Waits for the preview frames that CameraFrameCallback stores on the capturer and raises each
 * one to the capturer's listener as an NV21 buffer: a Y plane of width x height bytes, then an
 * interleaved VU plane of half that. Runs while the capturer is capturing and reports when it
 * has finished.
 */
public class RenderLoopThread extends Thread
{
    final AndroidCapturer capturer;
    final int width;
    final int height;

    public RenderLoopThread(AndroidCapturer capturer, int width, int height)
    {
        super();
        this.capturer = capturer;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run()
    {
        Object lock = AndroidCapturer.getLock(capturer);
        try
        {
            while (AndroidCapturer.isCapturing(capturer))
            {
                byte[] frame;
                synchronized (lock)
                {
                    while (AndroidCapturer.getFrameData(capturer) == null && AndroidCapturer.isCapturing(capturer))
                    {
                        lock.wait();
                    }
                    frame = AndroidCapturer.getFrameData(capturer);
                    AndroidCapturer.setFrameData(capturer, null);
                }

                if (frame != null && AndroidCapturer.isCapturing(capturer))
                {
                    raiseFrame(frame);
                }
            }
        }
        catch (InterruptedException e)
        {
            // Ends the loop.
        }
        finally
        {
            AndroidCapturer.setThreadFinished(capturer, true);
        }
    }

    private void raiseFrame(byte[] frame)
    {
        MediaEventListener logger = AndroidCapturer.getLogger(capturer);
        int ySize = width * height;
        if (frame.length < ySize + ySize / 2)
        {
            logger.onErrorMessageLogged(String.format(Locale.getDefault(), "Discarding camera frame of " +
                    "%d bytes; %dx%d needs %d.", frame.length, width, height, ySize + ySize / 2));
            return;
        }

        Buffer buffer = new Buffer();
        buffer.setWidth(width);
        buffer.setHeight(height);
        buffer.setRotation(AndroidCapturer.getPreviewOrientation(capturer));
        buffer.setPlanes(new ByteBufferSlice[] { slice(frame, 0, ySize), slice(frame, ySize, ySize / 2) });
        logger.onBufferCaptured(buffer);
    }

    private ByteBufferSlice slice(byte[] data, int offset, int length)
    {
        ByteBufferSlice slice = new ByteBufferSlice();
        slice.setData(data);
        slice.setOffset(offset);
        slice.setLength(length);
        // The capacity carries the row stride.
        slice.setCapacity(width);
        return slice;
    }
}
