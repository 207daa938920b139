package fm.icelink.webrtc;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import fm.SingleFunction;

import app.core.AppLog;

/**
 * Holds the application context for the default provider factories. The capture and video render
 * factories return null until setAndroidContext is called.
 */
public class DefaultAndroidProviders
{
	private static Context _applicationContext = null;

	/**
	 * Sets the application's activity to use for default functions.
	 * @param activity The application's activity.
	 */
	@Deprecated
	public static void setAndroidActivity(Activity activity)
	{
		setAndroidContext(activity);
	}

	/**
	 * Sets the application's activity or context to use for default functions.
	 * @param context The application's activity or context.
	 */
	public static void setAndroidContext(Context context)
	{
		// Get the application context.
		_applicationContext = context.getApplicationContext();
	}

	/**
	 * Gets the application's Android context.
	 */
	public static Context getAndroidContext()
	{
		return _applicationContext;
	}

	/**
	 * Run the supplied callback on the UI thread.
	 * @param runnable The callback to run.
	 */
	public static void runOnUIThread(final Runnable runnable)
	{
		 runOnUIThread(false, runnable);
	}

	/**
	 * Run the supplied callback on the UI thread.
	 * @param runnable The callback to run.
	 */
	public static void runOnUIThread(final boolean forceSync, final Runnable runnable)
	{
		final Object block = new Object();
		final boolean[] done = new boolean[1];

		// Exceptions from the callback are captured so they can be rethrown on the calling thread.
		final ExceptionCapturingRunnable wrapperRunnable = new ExceptionCapturingRunnable() {
			private Exception exception;

			@Override
			public Exception getException()
			{
				return exception;
			}

			@Override
			public void run() 
			{
				try
				{
					runnable.run();
				}
				catch (Exception ex)
				{
					exception = ex;
				}

				if(forceSync)
				{
					synchronized(block)
					{
						done[0] = true;
						block.notify();
					}
				}
			}
		};

		// Exceptions reach the caller only when it waited for the callback. That happens with
		// forceSync, or when already on the main thread, where the callback runs inline. A plain
		// post drops them.
		boolean rethrowExceptions = forceSync;

		Looper mainLooper = Looper.getMainLooper();
		if(mainLooper.getThread() == Thread.currentThread())
		{
			wrapperRunnable.run();

			rethrowExceptions = true;
		}
		else
		{
			// The lock is taken before posting, so the main thread's notify cannot run before this
			// thread is waiting. The main thread blocks at synchronized(block) until wait releases
			// the lock. Without this the notify could be lost and the caller would wait forever.
			synchronized(block)
			{
				new Handler(mainLooper).post(wrapperRunnable);
				

				if(forceSync)
				{
					boolean interrupted = false;
					while (!done[0])
					{
						try
						{
							block.wait();
						} 
						catch (InterruptedException ex)
						{
							// An interrupt does not end the wait; the callback still completes
							// first, and the interrupt status is restored afterwards.
							interrupted = true;
						}
					}
					if (interrupted)
					{
						Thread.currentThread().interrupt();
					}
				}
			}
		}

		if(rethrowExceptions)
		{
			Exception exception = wrapperRunnable.getException();
			if(exception != null)
			{
				// rethrow always throws, so this throw is never reached; it only ends the method
				// for the type checker. A checked exception passes through without a throws
				// clause.
				throw DefaultAndroidProviders.<RuntimeException>rethrow(exception);
			}
		}
	}

	/**
	 * Gets a default audio capture provider for the current platform.
	 * @return A default audio capture provider for the current platform.
	 */
	public static AudioCaptureProvider getAudioCaptureProvider()
	{
		if (_applicationContext == null)
		{
			AppLog.error3("Could not create default audio capture provider. An Android context must first be supplied by calling DefaultProviders.setAndroidContext(...).");
			return null;
		}

		return new AndroidAudioCaptureProvider(_applicationContext);
	}

	/**
	 * Gets a default video capture provider for the current platform.
	 * @return A default video capture provider for the current platform.
	 */
	public static VideoCaptureProvider getVideoCaptureProvider(LayoutScale layoutScale)
	{
		if (_applicationContext == null)
		{
			AppLog.error3("Could not create default video capture provider. An Android context must first be supplied by calling DefaultProviders.setAndroidContext(...).");
			return null;
		}

		return new AndroidVideoCaptureProvider(_applicationContext, layoutScale);
	}

	/**
	 * Gets a default audio render provider for the current platform.
	 * @return A default audio render provider for the current platform.
	 */
	public static AudioRenderProvider getAudioRenderProvider()
	{
		// Unlike the other factories, this one does not need the context.
		return new AndroidAudioRenderProvider();
	}

	/**
	 * Gets a default video render provider for the current platform.
	 * @return A default video render provider for the current platform.
	 */
	public static VideoRenderProvider getVideoRenderProvider(LayoutScale layoutScale)
	{
		if (_applicationContext == null)
		{
			AppLog.error3("Could not create default video capture provider. An Android context must first be supplied by calling DefaultProviders.setAndroidContext(...).");
			return null;
		}

		return new OpenGLVideoRenderProvider(_applicationContext, layoutScale);
	}

	/**
	 * Gets a function that creates a default audio render provider for each peer.
	 */
	public static SingleFunction<CreateAudioRenderProviderArgs, AudioRenderProvider> getCreateAudioRenderProvider()
	{
		return new SingleFunction<CreateAudioRenderProviderArgs, AudioRenderProvider>()
		{
			public AudioRenderProvider invoke(CreateAudioRenderProviderArgs args)
			{
				return getAudioRenderProvider();
			}
		};
	}

	/**
	 * Gets a function that creates a default video render provider with the given scale for each peer.
	 */
	public static SingleFunction<CreateVideoRenderProviderArgs, VideoRenderProvider> getCreateVideoRenderProvider(final LayoutScale layoutScale)
	{
		return new SingleFunction<CreateVideoRenderProviderArgs, VideoRenderProvider>()
		{
			public VideoRenderProvider invoke(CreateVideoRenderProviderArgs args)
			{
				return getVideoRenderProvider(layoutScale);
			}
		};
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

	interface ExceptionCapturingRunnable extends Runnable
	{
		/**
		 * Gets any exception that occured during runtime.
		 */
		public Exception getException();
	}
}
