package fm.icelink.webrtc;

/**
* <p>
* Provides data-channel rendering functionality.
* </p>
*/

abstract class DataChannelRenderProvider extends RenderProvider
{
	/**
	* <p>
	* Initializes a DataChannelRenderProvider instance.
	* </p>
	*/

	protected DataChannelRenderProvider()
		{}

	public abstract void destroy() throws ClassNotFoundException;

	/**
	 * The flag is set before destroy() runs, under the lock, so destroy() runs at most once. If it
	 * throws, it is not retried.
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

	public abstract void initialize(DataChannelRenderInitializeArgs initializeArgs);

	private boolean __initialized = false;
	private Object __initializedLock = new Object();

	/**
	 * Same once-only guard as destroyInternal. initialize() runs at most once, even if it throws.
	 */
	boolean initializeInternal(DataChannelRenderInitializeArgs initializeArgs)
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

	public abstract int render(DataChannelBuffer dataChannelBuffer);
}
