/*
 * Runs an audio capture loop on a raised-priority thread. It sizes one byte chunk from the sample
 * rate and channel count, then reads from the capturer's AudioRecord for as long as the capturer
 * reports running. Each non-empty read is handed to the capturer's listener as a Buffer covering
 * the bytes read. An exception thrown while handling a chunk is logged as an error message, and
 * the loop keeps going.
 */
package app.core;

import fm.audio.AndroidCapturer;
import fm.audio.Buffer;

import java.util.Locale;

public class AudioCaptureRunnable implements Runnable {
    final AndroidCapturer capturer;
    final int sampleRate;
    final int channels;
    final int minChunkSize;

    public AudioCaptureRunnable(AndroidCapturer capturer, int sampleRate, int channels, int minChunkSize) {
        this.capturer = capturer;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.minChunkSize = minChunkSize;
    }

    @Override
    public void run() {
        // -19 matches Android's THREAD_PRIORITY_URGENT_AUDIO, and the priority is set only when
        // the thread is not already at that value.
        if (android.os.Process.getThreadPriority(android.os.Process.myTid()) != -19) {
            android.os.Process.setThreadPriority(-19);
        }
        // Chunk size is samples per second across all channels, times 0.1, times 2. For example,
        // 48000 Hz stereo gives 48000 * 2 * 0.1 * 2 = 19200 bytes.
        int bufferSize = (int) ((float) (sampleRate * channels) * 0.1F * 2.0F);
        // The chunk is never smaller than minChunkSize, so low sample rates still read at least
        // that many bytes.
        if (bufferSize < minChunkSize) {
            bufferSize = minChunkSize;
        }
        AndroidCapturer.getListener(capturer).onDebugMessageLogged(String.format(Locale.getDefault(), "Capturing audio in %d byte chunks.", new Object[]{Integer.valueOf(bufferSize)}));
        // The same array is read into and passed to every Buffer, so each read overwrites the
        // previous chunk's bytes.
        byte[] buffer = new byte[bufferSize];
        while (AndroidCapturer.isRunning(capturer)) {
            int bytesRead = AndroidCapturer.getAudioRecord(capturer).read(buffer, 0, bufferSize);
            // AudioRecord.read returns zero or a negative error code when nothing usable was read,
            // and those results are skipped without any message.
            if (bytesRead > 0) {
                try {
                    Buffer audioBuffer = new Buffer();
                    audioBuffer.setData(buffer);
                    audioBuffer.setOffset(0);
                    audioBuffer.setLength(bytesRead);
                    AndroidCapturer.getListener(capturer).onBufferCaptured(audioBuffer);
                } catch (Exception e) {
                    AndroidCapturer.getListener(capturer).onErrorMessageLogged(String.format(Locale.getDefault(), "Could not resample/convert captured Android audio. %s", new Object[]{e.getMessage()}));
                }
            }
        }
    }
}
