package app.core;

import fm.audio.AndroidRenderer;

import java.util.Arrays;
import java.util.Locale;

/**
 * Paces output by wall-clock time. Each pass writes buffers until the written duration catches up
 * with the elapsed milliseconds, then sleeps for one buffer's duration.
 */
public class AudioRenderThread extends Thread
{
	final AndroidRenderer renderer;
	public AudioRenderThread(final AndroidRenderer renderer)
	{
		super();
		this.renderer = renderer;
	}
	@Override
	public void run () 
	{
		// Changes only this thread's priority, and only when it is not already at the urgent-audio
		// level.
		if (android.os.Process.getThreadPriority(android.os.Process.myTid()) != android.os.Process.THREAD_PRIORITY_URGENT_AUDIO) 
		{
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		}						
		long passCount = 0; // loop passes counted towards starting playback
		long timeStarted = System.nanoTime(); // time at which rendering starts
		long timeWritten = 0; // playback time written so far (milliseconds)
		// One buffer is reused for every write, and each write sends its full length, so short
		// reads are padded with zeros rather than writing less.
		final byte[] buffer = new byte[AndroidRenderer.getBufferSize(renderer)];
		while(AndroidRenderer.isRunning(renderer)) 
		{
			// get the time that has elapsed since starting to render (milliseconds)
			final long timeElapsed = (System.nanoTime() - timeStarted) / 1000000;
			// write all necessary buffers (depending on how much time has elapsed since starting)
			while(timeWritten < timeElapsed) 
			{
				final long totalWritten = AndroidRenderer.getTotalWritten(renderer);
				final long totalRead = AndroidRenderer.getTotalRead(renderer);
				// The difference of the two running totals is narrowed to int, so it must fit in
				// an int.
				int bytesAvailable = (int)(totalWritten - totalRead);
				// Scales the written total by 1000 over the product of three renderer values.
				// Until this reaches the threshold below, a silent buffer is written instead.
				final int bytesPlayed = (int)((totalWritten * 1000L) / (AndroidRenderer.getSampleRate(renderer) * AndroidRenderer.getChannels(renderer) * AndroidRenderer.getBytesPerSample(renderer)));				
				// ensure that some buffers are in reserve before continuing
				if (bytesPlayed < AndroidRenderer.getLatencyMs(renderer))
				{
					// Treating nothing as available makes the next steps write a full buffer of
					// silence.
					bytesAvailable = 0;
				}
				// a full buffer of data is available
				if (AndroidRenderer.getBufferSize(renderer) <= bytesAvailable)
				{
					AndroidRenderer.read(renderer, buffer, 0, AndroidRenderer.getBufferSize(renderer));
				}
				else
				{
					// available remaining is empty
					if (bytesAvailable == 0) 
					{
						// pad entire buffer with zeros
						Arrays.fill(buffer, 0, AndroidRenderer.getBufferSize(renderer), (byte)0);
					}
					else // there is some remaining
					{
						// read what is available into buffer
						AndroidRenderer.read(renderer, buffer, 0, bytesAvailable);
						final int bytesToFill = AndroidRenderer.getBufferSize(renderer) - bytesAvailable;
						// pad the missing data in buffer 
						Arrays.fill(buffer, bytesAvailable, bytesAvailable + bytesToFill, (byte)0);
						final LogListener listener = AndroidRenderer.getListener(renderer);
						final String msg = String.format(Locale.getDefault(), "Audio buffer underrun. Padding %dms of silence.", (bytesToFill * 1000) / (AndroidRenderer.getSampleRate(renderer) * AndroidRenderer.getChannels(renderer) * AndroidRenderer.getBytesPerSample(renderer)));
						listener.onDebugMessageLogged(msg);
					}
				}
				// write the buffer to the speakers
				AndroidRenderer.getAudioTrack(renderer).write(buffer, 0, AndroidRenderer.getBufferSize(renderer));
				// determine how much has been written so far
				timeWritten += AndroidRenderer.getBufferDurationMs(renderer);
			}
			// begin playing on the second counted pass
			if (passCount < 2) 
			{
				passCount++;
				// play() is called once, when the counter first reaches 2.
				if (passCount == 2)
				{
					AndroidRenderer.getAudioTrack(renderer).play();
				}
			}
			try 
			{
				// sleep for a single buffer's duration
				Thread.sleep(AndroidRenderer.getBufferDurationMs(renderer));
			} 
			catch (Exception e) 
			{
				// An interrupt is printed and the loop carries on, so only the loop condition ends
				// the thread.
				e.printStackTrace();
			}
		}
		// Reached only after the loop condition turns false. Output is stopped before the final
		// renderer call.
		AndroidRenderer.getAudioTrack(renderer).stop();
		AndroidRenderer.setStopped(renderer, true);
	}
}
