package fm.icelink.webrtc;

import fm.DoubleAction;

import app.core.DelegateUtils;
import app.core.RecordBase;

/**
* <p>
* Provides data-channel capture functionality.
* </p>
*/

abstract class DataChannelCaptureProvider extends RecordBase
{
	/**
	* <p>
	* Fired on a new data-channel capture frame.
	* </p>
	*/

	public DoubleAction<DataChannelCaptureProvider, DataChannelBuffer> addOnFrame(DoubleAction<DataChannelCaptureProvider, DataChannelBuffer> handler)
	{
		// Returns the same handler so the caller can keep it and later pass it to removeOnFrame.
		_onFrame = DelegateUtils.mergeDelegates(_onFrame, handler);
		return handler;
	}

	private DoubleAction<DataChannelCaptureProvider, DataChannelBuffer> _onFrame;

	/**
	* <p>
	* Initializes a DataChannelCaptureProvider instance.
	* </p>
	*/

	protected DataChannelCaptureProvider()
		{}

	/**
	* <p>
	* Destroys data-channel capture.
	* </p>
	*/

	public abstract void destroy() throws ClassNotFoundException;

	/**
	 * The flag is set before destroy() runs, so repeat or concurrent calls return false. If
	 * destroy() throws, the flag stays set and it is not retried. destroy() runs while holding the
	 * lock.
	 */
	boolean destroyInternal() throws ClassNotFoundException
	{
		synchronized(__destroyedLock)
		{
			if (!__destroyed)
			{
				__destroyed = true;
				destroy();
				return true;
			}
		}
		return false;
	}

	private boolean __destroyed = false;
	private Object __destroyedLock = new Object();

	/**
	* <p>
	* True if provider has been destroyed.
	* </p>
	*/

	public boolean getIsDestroyed()
	{
		synchronized (__destroyedLock)
		{
			return __destroyed;
		}
	}

	/**
	* <p>
	* Gets data-channel capture information (e.g. label).
	* </p>
	* @return Data-channel capture information.
	*/

	public abstract String getLabel() throws ClassNotFoundException;

	private boolean __initialized = false;
	private Object __initializedLock = new Object();

	/**
	* <p>
	* Initializes data-channel capture.
	* </p>
	*/

	public abstract void initialize(DataChannelCaptureInitializeArgs args);

	private boolean __running = false;
	private Object __runningLock = new Object();

	/**
	 * Same once-only guard as destroyInternal. initialize() runs at most once, even if it throws.
	 */
	boolean initializeInternal(DataChannelCaptureInitializeArgs initializeArgs)
	{
		synchronized (__initializedLock)
		{
			if (!__initialized)
			{
				__initialized = true;
				initialize(initializeArgs);
				return true;
			}
		}
		return false;
	}

	/**
	* <p>
	* True if provider has been initialized.
	* </p>
	*/

	public boolean getIsInitialized()
	{
		synchronized (__initializedLock)
		{
			return __initialized;
		}
	}

	/**
	* <p>
	* True if provider is started.
	* </p>
	*/

	public boolean getIsRunning()
	{
		synchronized (__runningLock)
		{
			return __running;
		}
	}

	protected void raiseFrame(DataChannelBuffer dataChannelBuffer)
	{
		// The field is read once, so a concurrent removeOnFrame cannot null it between the check
		// and the call.
		DoubleAction<DataChannelCaptureProvider, DataChannelBuffer> onFrame = _onFrame;
		if (onFrame != null)
		{
			onFrame.invoke(this,dataChannelBuffer);
		}
	}

	/**
	* <p>
	* Removes an event handler for the OnFrame event.
	* </p>
	*/

	public void removeOnFrame(DoubleAction<DataChannelCaptureProvider, DataChannelBuffer> handler)
	{
		_onFrame = DelegateUtils.splitDelegates(_onFrame, handler);
	}

	/**
	* <p>
	* Start capture.
	* <p>
	*/

	public abstract void start();

	/**
	 * Start and stop share one lock and one flag. start() runs only on a stopped-to-running
	 * change, and stop() only on the reverse.
	 */
	boolean startInternal()
	{
		synchronized (__runningLock)
		{
			if (!__running)
			{
				__running = true;
				start();
				return true;
			}
		}
		return false;
	}

	/**
	* <p>
	* Stop capture.
	* <p>
	*/

	public abstract void stop();

	boolean stopInternal()
	{
		synchronized (__runningLock)
		{
			if (__running)
			{
				__running = false;
				stop();
				return true;
			}
		}
		return false;
	}
}
