package fm.icelink.webrtc;

import fm.NullableInteger;
import fm.SingleAction;

import app.core.AppLog;
import app.core.DelegateUtils;
import app.core.IntegerFormatter;
import app.core.LittleEndianCodec;
import app.core.RandomUtil;
import app.core.RecordBase;
import app.core.StringUtils;

/**
 * Used to implement custom audio capture providers.
 */
public abstract class AudioCaptureProvider extends RecordBase
{
	public abstract void initialize(AudioCaptureInitializeArgs args);
	
	public abstract boolean start() throws Exception;
	
	public abstract void stop();
	
	public abstract void destroy();
	
	public abstract String[] getDeviceNames() throws ClassNotFoundException;
	
	public abstract String getLabel();
	
	private int __deviceNumber;
	/**
	 * The event fires on every call, even when the number does not change. Handlers run
	 * synchronously on the caller's thread.
	 */
	protected void setDeviceNumber(int value)
	{
		// Set new device number.
		final int lastDeviceNumber = __deviceNumber;
		__deviceNumber = value;
		
		// Copying the handler to a local first means a concurrent remove cannot null it between
		// the check and the invoke.
		SingleAction<AudioDeviceNumberChangedArgs> onDeviceNumberChanged = _onDeviceNumberChanged;
		if (onDeviceNumberChanged != null)
		{
			// Raise device number changed event.
			AudioDeviceNumberChangedArgs args = new AudioDeviceNumberChangedArgs();
			args.setCaptureProvider(this);
			args.setLastDeviceNumber(lastDeviceNumber);
			args.setDeviceNumber(value);
			onDeviceNumberChanged.invoke(args);
		}
	}
	public int getDeviceNumber()
	{
		return __deviceNumber;
	}
	
	/**
	 * The desired number is set by initializeInternal and switchToDeviceNumber. The actual number
	 * changes only through setDeviceNumber.
	 */
	private NullableInteger __desiredDeviceNumber = new NullableInteger();
	public NullableInteger getDesiredDeviceNumber()
	{
		return __desiredDeviceNumber;
	}
	
	private int __desiredClockRate;
	public int getDesiredClockRate()
	{
		return __desiredClockRate;
	}
	
	private int __desiredChannels;
	public int getDesiredChannels()
	{
		return __desiredChannels;
	}
	
	private boolean __muted;
	private Object __mutedLock = new Object();
	public boolean getIsMuted()
	{
		return __muted;
	}
	
	private float __volume = 1f;
	public float getVolume()
	{
		return __volume;
	}
	public void setVolume(float value)
	{
		__volume = RandomUtil.clamp(value, 0.0f);
	}
	
	private SingleAction<AudioCaptureDisconnectedArgs> _onDisconnected;
	/**
	 * Fired when the capture provider is disconnected and no longer usable.
	 * @param value the callback
	 * @return the added callback
	 */
	public SingleAction<AudioCaptureDisconnectedArgs> addOnDisconnected(SingleAction<AudioCaptureDisconnectedArgs> value)
	{
		_onDisconnected = DelegateUtils.mergeDelegates(_onDisconnected, value);
		return value;
	}
	
	/**
	 * Fired when the capture provider is disconnected and no longer usable.
	 * @param value the callback to remove
	 */
	public void removeOnDisconnected(SingleAction<AudioCaptureDisconnectedArgs> value)
	{
		_onDisconnected = DelegateUtils.splitDelegates(_onDisconnected, value);
	}
	
	private SingleAction<AudioDeviceNumberChangedArgs> _onDeviceNumberChanged;
	/**
	 * Fired when the device number changes.
	 * @param value the callback
	 * @return the added callback
	 */
	public SingleAction<AudioDeviceNumberChangedArgs> addOnDeviceNumberChanged(SingleAction<AudioDeviceNumberChangedArgs> value)
	{
		_onDeviceNumberChanged = DelegateUtils.mergeDelegates(_onDeviceNumberChanged, value);
		return value;
	}
	
	/**
	 * Fired when the device number changes.
	 * @param value the callback to remove
	 */
	public void removeOnDeviceNumberChanged(SingleAction<AudioDeviceNumberChangedArgs> value)
	{
		_onDeviceNumberChanged = DelegateUtils.splitDelegates(_onDeviceNumberChanged, value);
	}
	
	private SingleAction<AudioFrameCapturedArgs> _onFrame;
	/**
	 * Fired each time recorded audio samples are acquired.
	 * @param value the callback
	 * @return the added callback
	 */
	public SingleAction<AudioFrameCapturedArgs> addOnFrame(SingleAction<AudioFrameCapturedArgs> value)
	{
		_onFrame = DelegateUtils.mergeDelegates(_onFrame, value);
		return value;
	}
	
	/**
	 * Fired each time recorded audio samples are acquired.
	 * @param value the callback to remove
	 */
	public void removeOnFrame(SingleAction<AudioFrameCapturedArgs> value)
	{
		_onFrame = DelegateUtils.splitDelegates(_onFrame, value);
	}
	
	private SingleAction<AudioCaptureMutedArgs> _onMuted;
	/**
	 * Fired when the capture provider is muted.
	 * @param value the callback
	 * @return the added callback
	 */
	public SingleAction<AudioCaptureMutedArgs> addOnMuted(SingleAction<AudioCaptureMutedArgs> value)
	{
		_onMuted = DelegateUtils.mergeDelegates(_onMuted, value);
		return value;
	}
	
	/**
	 * Fired when the capture provider is muted.
	 * @param value the callback to remove
	 */
	public void removeOnMuted(SingleAction<AudioCaptureMutedArgs> value)
	{
		_onMuted = DelegateUtils.splitDelegates(_onMuted, value);
	}
	
	private SingleAction<AudioCaptureUnmutedArgs> _onUnmuted;
	/**
	 * Fired when the capture provider is unmuted.
	 * @param value the callback
	 * @return the added callback
	 */
	public SingleAction<AudioCaptureUnmutedArgs> addOnUnmuted(SingleAction<AudioCaptureUnmutedArgs> value)
	{
		_onUnmuted = DelegateUtils.mergeDelegates(_onUnmuted, value);
		return value;
	}
	
	/**
	 * Fired when the capture provider is unmuted.
	 * @param value the callback to remove
	 */
	public void removeOnUnmuted(SingleAction<AudioCaptureUnmutedArgs> value)
	{
		_onUnmuted = DelegateUtils.splitDelegates(_onUnmuted, value);
	}
	
	private boolean __initialized;
	/**
	 * Each state flag has its own lock, so start/stop, initialize and destroy do not block each
	 * other.
	 */
	private Object __initializedLock;
	public boolean getIsInitialized()
	{
		synchronized (__initializedLock)
		{
			return __initialized;
		}
	}
	
	private boolean __running;
	private Object __runningLock;
	public boolean getIsRunning()
	{
		synchronized (__runningLock)
		{
			return __running;
		}
	}
	
	private boolean __destroyed;
	private Object __destroyedLock;
	public boolean getIsDestroyed()
	{
		synchronized (__destroyedLock)
		{
			return __destroyed;
		}
	}
	
	protected AudioCaptureProvider()
	{
		__initialized = false;
		__initializedLock = new Object();
		__running = false;
		__runningLock = new Object();
		__destroyed = false;
		__destroyedLock = new Object();
	}
	
	/**
	 * The running flag is set before start() is called and then holds start()'s result. If start()
	 * throws, the flag stays true, and later calls return false until stopInternal runs.
	 */
	boolean startInternal() throws Exception
	{
		synchronized (__runningLock)
		{
			if (__running == true)
			{
				return false;
			}
			
			__running = true;
			
			__running = start();
			return __running;
		}
	}
	
	/**
	 * The event fires only on a real state change, and handlers run after the lock is released.
	 */
	public boolean unmute()
	{
		synchronized (__mutedLock)
		{
			if (__muted == false)
			{
				return false;
			}
			
			__muted = false;
		}
		
		SingleAction<AudioCaptureUnmutedArgs> onUnmuted = _onUnmuted;
		if (onUnmuted != null)
		{
			AudioCaptureUnmutedArgs args = new AudioCaptureUnmutedArgs();
			args.setCaptureProvider(this);
			onUnmuted.invoke(args);
		}
		
		return true;
	}
	
	/**
	 * The event fires only on a real state change, and handlers run after the lock is released.
	 */
	public boolean mute()
	{
		synchronized (__mutedLock)
		{
			if (__muted == true)
			{
				return false;
			}
			
			__muted = true;
		}
		
		SingleAction<AudioCaptureMutedArgs> onMuted = _onMuted;
		if (onMuted != null)
		{
			AudioCaptureMutedArgs args = new AudioCaptureMutedArgs();
			args.setCaptureProvider(this);
			onMuted.invoke(args);
		}
		
		return true;
	}
	
	/**
	 * The flag is cleared before stop() is called, and stop() runs at most once per start.
	 */
	boolean stopInternal()
	{
		synchronized (__runningLock)
		{
			if (__running == false)
			{
				return false;
			}
			
			__running = false;
			
			stop();
			return true;
		}
	}
	
	/**
	 * destroy() runs at most once. The disconnected event fires after the lock is released, and
	 * the running state is not touched.
	 */
	boolean destroyInternal()
	{
		synchronized (__destroyedLock)
		{
			if (__destroyed == true)
			{
				return false;
			}
			
			__destroyed = true;
			
			destroy();
		}
		
		SingleAction<AudioCaptureDisconnectedArgs> onDisconnected = _onDisconnected;
		if (onDisconnected != null)
		{
			AudioCaptureDisconnectedArgs args = new AudioCaptureDisconnectedArgs();
			args.setCaptureProvider(this);
			onDisconnected.invoke(args);
		}
		
		return true;
	}
	
	/**
	 * Only the first call has any effect. The desired values are stored before initialize(args),
	 * so the subclass can read them there. args must not be null.
	 */
	boolean initializeInternal(AudioCaptureInitializeArgs args)
	{
		synchronized (__initializedLock)
		{
			if (__initialized == true)
			{
				return false;
			}
			
			__initialized = true;
			
			__desiredDeviceNumber = args.getDeviceNumber();
			__desiredClockRate = args.getClockRate();
			__desiredChannels = args.getChannels();
			initialize(args);
			
			return true;
		}
	}
	
	protected void raiseFrame(AudioBuffer audioFrame)
	{
		raiseFrame(audioFrame, null);
	}
	
	/**
	 * The frame is changed in place before handlers see it. Muting zeroes it, and a volume of
	 * exactly 1 leaves it untouched.
	 */
	protected void raiseFrame(AudioBuffer audioFrame, String[] peerIds)
	{
		// Process muted and volume.
		
		if (getIsMuted() == true)
		{
			audioFrame.mute();
		}
		else if (getVolume() != 1f)
		{
			// Steps through the frame 2 bytes at a time. At volume 2, 20000 becomes 40000 and is
			// clamped to 32767. The cast truncates fractions toward zero.
			for (int i = audioFrame.getIndex(); i < audioFrame.getIndex() + audioFrame.getLength(); i += 2)
			{
				// Get sample.
				
				final float sample = LittleEndianCodec.readShort(audioFrame.getData(), i) * getVolume();

				// Limit to 16-bit limits.

				float maxValue = 32767f;
				float minValue = -32768f;
				
				final float capSample = sample > maxValue ? maxValue : sample < minValue ? minValue : sample;
				
				// Copy 16-bit sample to bytes.

				LittleEndianCodec.writeShort((short)capSample, audioFrame.getData(), i);
			}
		}
		
		SingleAction<AudioFrameCapturedArgs> onFrame = _onFrame;
		if (onFrame != null)
		{
			AudioFrameCapturedArgs args = new AudioFrameCapturedArgs();
			args.setCaptureProvider(this);
			args.setBuffer(audioFrame);
			args.setPeerIds(peerIds);
			onFrame.invoke(args);
		}
	}
	
	/**
	 * Stops capture then starts again using the device at the specified index.
	 */
	public boolean switchToDeviceNumber(int targetDeviceNumber)
	{
		// Don't continue if this is already the device being used.
		if (targetDeviceNumber == __deviceNumber)
		{
			// The comparison is against the actual device number, not the desired one.
			return true;
		}
		
		try
		{
			// Stop capture.
			
			stopInternal();
			
			// Start capture on the new device.

			__desiredDeviceNumber = new NullableInteger(targetDeviceNumber);
			// The desired number is set before starting so start() picks up the new device. The
			// actual number changes only when the subclass calls setDeviceNumber.
			return startInternal();
		}
		catch (Exception ex)
		{
			// A failed start is logged and reported as false, and the running flag stays set.
			AppLog.error(StringUtils.format("Could not switch audio capture to device {0}.", IntegerFormatter.integerToString(targetDeviceNumber)), ex);
			return false;
		}
	}
}
