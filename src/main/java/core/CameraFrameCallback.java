package core;

import android.hardware.Camera;

import fm.video.AndroidCapturer;

/**
 * Receives camera preview frames and hands them to the capturer's render thread, dropping frames
 * that arrive sooner than the capturer's frame interval.
 */
public class CameraFrameCallback implements Camera.PreviewCallback
{
    final AndroidCapturer capturer;

    public CameraFrameCallback(AndroidCapturer capturer)
    {
        this.capturer = capturer;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
        if (data == null || !AndroidCapturer.isCapturing(capturer))
        {
            return;
        }

        long now = System.nanoTime() / 1000000;
        long lastFrameTime = AndroidCapturer.getLastFrameTime(capturer);
        if (lastFrameTime != -1 && now - lastFrameTime < AndroidCapturer.getFrameIntervalMs(capturer))
        {
            return;
        }
        AndroidCapturer.setLastFrameTime(capturer, now);

        // A frame not yet taken by the render thread is replaced by this newer one.
        Object lock = AndroidCapturer.getLock(capturer);
        synchronized (lock)
        {
            AndroidCapturer.setFrameData(capturer, data);
            lock.notify();
        }
    }
}
