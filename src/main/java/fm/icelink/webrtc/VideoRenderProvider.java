package fm.icelink.webrtc;

import fm.SingleAction;

import app.core.ByteUtils;
import app.core.DelegateUtils;
import app.core.ArrayUtil;

/**
 * Video renderer.
 */
public abstract class VideoRenderProvider extends RenderProvider {

	private SingleAction<VideoRenderMutedArgs> _onMuted;
	/**
	 * Raised when the render provider is muted.
	 */
	public SingleAction<VideoRenderMutedArgs> addOnMuted(SingleAction<VideoRenderMutedArgs> value) {
		_onMuted = DelegateUtils.mergeDelegates(_onMuted, value);
		return value;
	}	

	private SingleAction<VideoRenderUnmutedArgs> _onUnmuted;
	/**
	 * Raised when the render provider is unmuted.
	 */
	public SingleAction<VideoRenderUnmutedArgs> addOnUnmuted(SingleAction<VideoRenderUnmutedArgs> value) {
		_onUnmuted = DelegateUtils.mergeDelegates(_onUnmuted, value);
		return value;
	}	
	
	/**
	 * Free up any resources being used by the render provider.
	 * @throws ClassNotFoundException 
	 */
	public abstract void destroy() throws ClassNotFoundException;
	
	private int __clockRate;
	
	/**
	 * Get the clock rate associated with the render provider.
	 */
	public int getClockRate()
	{
		return __clockRate;
	}
	
	private boolean __destroyed;
	private Object __destroyedLock = new Object();
	
	/**
	 * Whether or not the render provider has been destroyed.
	 */
	public boolean getIsDestroyed()
	{
		synchronized (__destroyedLock)
		{
			return __destroyed;			
		}
	}
	
	private boolean __initialized = false;
	private Object __initializedLock = new Object();
	
	/**
	 * Whether or not the render provider has been initialized.
	 */
	public boolean getIsInitialized()
	{
		synchronized (__initializedLock)
		{
			return __initialized;
		}
	}
	
	private boolean __isMuted;
	private Object __mutedLock = new Object();
	
	/**
	 * Whether or not the render provider is muted.
	 */
	public boolean getIsMuted()
	{
		synchronized (__mutedLock)
		{
			return __isMuted;
		}
	}
	
	private boolean __isRendering;
	
	/**
	 * Whether or not the video render provider is rendering.
	 */
	public boolean getIsRendering() {
		return __isRendering;
	}
	
	/**
	 * Initialize the render provider.
	 * @param args Initialize args.
	 */
	public abstract void initialize(VideoRenderInitializeArgs args);
	
	/**
	 * Only the first call stores the clock rate and runs initialize. Later calls return false. The
	 * flag is set before initialize runs, so a throwing initialize is never retried.
	 */
	boolean initializeInternal(final VideoRenderInitializeArgs args) {
		synchronized (__initializedLock) {
			if (!__initialized)
			{
				__initialized = true;
				__clockRate = args.getClockRate();
				initialize(args);
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Mute the render provider.
	 */
	public boolean mute()
	{
		synchronized (__mutedLock)
		{
			if (__isMuted)
				return false;
			__isMuted = true;			
		}

		// The handler is read once, so a concurrent remove cannot clear it between the null check
		// and invoke. The event fires outside the lock.
		SingleAction<VideoRenderMutedArgs> onMuted = _onMuted;
		if (onMuted != null) {
			VideoRenderMutedArgs eventArgs = new VideoRenderMutedArgs();
			eventArgs.setRenderProvider(this);
			onMuted.invoke(eventArgs);
		}

		return true;
	}	

	/**
	 * Get the control for the render provider.
	 */
	public abstract Object getControl();
	
	public void removeOnMuted(SingleAction<VideoRenderMutedArgs> value) {
		_onMuted = DelegateUtils.splitDelegates(_onMuted, value);
	}
	
	public void removeOnUnmuted(SingleAction<VideoRenderUnmutedArgs> value) {
		_onUnmuted = DelegateUtils.splitDelegates(_onUnmuted, value);
	}
	
	/**
	 * Render a video buffer.
	 * @param videoBuffer Video buffer.
	 */
	public abstract void render(VideoBuffer videoBuffer);
	
	/**
	 * Render a video buffer.
	 * @param videoBuffer Video buffer.
	 */
	void renderInternal(VideoBuffer videoBuffer) {

		// The finally block clears the rendering flag even when render throws. While muted, every
		// plane is overwritten with black before rendering.
		try {

			// set is rendering
			__isRendering = true;

			// check if muted
			if (getIsMuted()) {

				// check if packed rgb
				boolean isPackedRgb = (ArrayUtil.lengthOf(videoBuffer.getPlanes()) == 1 && videoBuffer.getPlane().getLength() == videoBuffer.getWidth() * videoBuffer.getHeight() * 3);

				// loop through planes
				for (int i = 0; i < ArrayUtil.lengthOf(videoBuffer.getPlanes()); i++) {
					
					// get plane
					VideoPlane videoPlane = videoBuffer.getPlanes()[i];

					// fill the plane with black
					if (isPackedRgb) {						
						// Packed RGB is one plane of width * height * 3 bytes, so zero in every
						// byte is black.
						ByteUtils.fillBytes(videoPlane.getData(), videoPlane.getIndex(), videoPlane.getLength(), 0);
					}
					else if (ArrayUtil.lengthOf(videoBuffer.getPlanes()) == 1) {
						// Any other single plane is treated as luma followed by chroma, with luma
						// taking two thirds. For example, a length of 460800 gives yLength 307200
						// and uLength 153600. Multiplying before dividing avoids losing precision
						// to integer division.
						int yLength = (videoPlane.getLength() * 2 / 3);
						int uLength = (videoPlane.getLength() - yLength);
						ByteUtils.fillBytes(videoPlane.getData(), videoPlane.getIndex(), yLength, 0);
						// Chroma gets -128 rather than 0, because an all-zero YUV frame shows
						// green, not black.
						ByteUtils.fillBytes(videoPlane.getData(), videoPlane.getIndex() + yLength, uLength, (int)-128);						
					}
					else if (i == 1 || i == 2) {
						ByteUtils.fillBytes(videoPlane.getData(), videoPlane.getIndex(), videoPlane.getLength(), (int)-128);
					}
					else {
						ByteUtils.fillBytes(videoPlane.getData(), videoPlane.getIndex(), videoPlane.getLength(), 0);
					}

				}

			}

			// render video buffer
			render(videoBuffer);

		}
		finally {

			// no longer rendering
			__isRendering = false;

		}

	}
	
	/**
	 * Unmute the render provider.
	 */
	public boolean unmute()
	{
		synchronized (__mutedLock)
		{
			if (!__isMuted)
				return false;
			__isMuted = false;			
		}

		SingleAction<VideoRenderUnmutedArgs> onUnmuted = _onUnmuted;
		if (onUnmuted != null) {
			VideoRenderUnmutedArgs eventArgs = new VideoRenderUnmutedArgs();
			eventArgs.setRenderProvider(this);
			onUnmuted.invoke(eventArgs);
		}

		return true;
	}
	
	boolean destroyInternal() throws ClassNotFoundException {
		synchronized (__destroyedLock)
		{
			if (!__destroyed)
			{
				// As with initialization, the flag is set first, so destroy runs at most once even
				// if it throws.
				__destroyed = true;
				destroy();
				return true;
			}
			return false;
		}
	}
	
}
