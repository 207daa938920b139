/*
 * Base class for video capture sources. It wraps the subclass hooks initialize, start, stop and
 * destroy in package-level guard methods. Initialization is one-shot, start and stop switch a
 * running flag, and destroy is one-shot, so a repeated call returns false instead of running the
 * hook again. Initialization copies the desired device, size, frame rate and clock rate from the
 * args into getter-only fields for subclasses to read. Listeners are kept as merged delegates and
 * raised for device changes, capture and preview mute toggles, disconnection and each frame a
 * subclass hands in. Static helpers pick the index of the closest supported frame rate or size.
 */
package fm.icelink.webrtc;

import fm.NullableInteger;
import fm.SingleAction;

import app.core.ArrayUtil;
import app.core.AppLog;
import app.core.DelegateUtils;
import app.core.IntegerFormatter;
import app.core.RandomUtil;
import app.core.RecordBase;
import app.core.StringUtils;

/**
 * Base class responsible for capture (encompassing preview and encoding).
 *
 */
public abstract class VideoCaptureProvider extends RecordBase
{
    /**
     * Listeners for a device number change, raised by setDeviceNumber. Each add method merges the
     * delegate in with DelegateUtils.mergeDelegates and returns that same delegate, so a caller
     * can keep it and later pass it to the matching remove method, which splits it back out.
     */
    private SingleAction<VideoDeviceNumberChangedArgs> _onDeviceNumberChanged;
    public void removeOnDeviceNumberChanged(SingleAction<VideoDeviceNumberChangedArgs> value)
    {
        this._onDeviceNumberChanged = DelegateUtils.splitDelegates(this._onDeviceNumberChanged, value);
    }
    public SingleAction<VideoDeviceNumberChangedArgs> addOnDeviceNumberChanged(SingleAction<VideoDeviceNumberChangedArgs> value)
    {
        this._onDeviceNumberChanged = DelegateUtils.mergeDelegates(this._onDeviceNumberChanged, value);
        return value;
    }
    
    
    /**
     * Raised by destroyInternal only on the first successful destroy, after the subclass destroy
     * has returned.
     */
    private SingleAction<VideoCaptureDisconnectedArgs> _onDisconnected;
    public void removeOnDisconnected(SingleAction<VideoCaptureDisconnectedArgs> value)
    {
        this._onDisconnected = DelegateUtils.splitDelegates(this._onDisconnected, value);
    }
    public SingleAction<VideoCaptureDisconnectedArgs> addOnDisconnected(SingleAction<VideoCaptureDisconnectedArgs> value)
    {
        this._onDisconnected = DelegateUtils.mergeDelegates(this._onDisconnected, value);
        return value;
    }
    
    
    /**
     * Raised by raiseFrame for every frame a subclass hands in, whatever the mute flags are.
     */
    private SingleAction<VideoFrameCapturedArgs> _onFrame;
    public void removeOnFrame(SingleAction<VideoFrameCapturedArgs> value)
    {
        this._onFrame = DelegateUtils.splitDelegates(this._onFrame, value);
    }
    public SingleAction<VideoFrameCapturedArgs> addOnFrame(SingleAction<VideoFrameCapturedArgs> value)
    {
        this._onFrame = DelegateUtils.mergeDelegates(this._onFrame, value);
        return value;
    }
    
    
    /**
     * Raised only when mute turns the capture mute flag from false to true.
     */
    private SingleAction<VideoCaptureMutedArgs> _onMuted;
    public void removeOnMuted(SingleAction<VideoCaptureMutedArgs> value)
    {
        this._onMuted = DelegateUtils.splitDelegates(this._onMuted, value);
    }
    public SingleAction<VideoCaptureMutedArgs> addOnMuted(SingleAction<VideoCaptureMutedArgs> value)
    {
        this._onMuted = DelegateUtils.mergeDelegates(this._onMuted, value);
        return value;
    }
    
    
    /**
     * Raised only when mutePreview turns the preview mute flag from false to true; this flag is
     * separate from the capture mute flag.
     */
    private SingleAction<VideoCapturePreviewMutedArgs> _onPreviewMuted;
    public void removeOnPreviewMuted(SingleAction<VideoCapturePreviewMutedArgs> value)
    {
        this._onPreviewMuted = DelegateUtils.splitDelegates(this._onPreviewMuted, value);
    }
    public SingleAction<VideoCapturePreviewMutedArgs> addOnPreviewMuted(SingleAction<VideoCapturePreviewMutedArgs> value)
    {
        this._onPreviewMuted = DelegateUtils.mergeDelegates(this._onPreviewMuted, value);
        return value;
    }
    
    
    /**
     * Raised only when unmutePreview turns the preview mute flag from true to false.
     */
    private SingleAction<VideoCapturePreviewUnmutedArgs> _onPreviewUnmuted;
    public void removeOnPreviewUnmuted(SingleAction<VideoCapturePreviewUnmutedArgs> value)
    {
        this._onPreviewUnmuted = DelegateUtils.splitDelegates(this._onPreviewUnmuted, value);
    }
    public SingleAction<VideoCapturePreviewUnmutedArgs> addOnPreviewUnmuted(SingleAction<VideoCapturePreviewUnmutedArgs> value)
    {
        this._onPreviewUnmuted = DelegateUtils.mergeDelegates(this._onPreviewUnmuted, value);
        return value;
    }
    
    
    /**
     * Raised only when unmute turns the capture mute flag from true to false.
     */
    private SingleAction<VideoCaptureUnmutedArgs> _onUnmuted;
    public void removeOnUnmuted(SingleAction<VideoCaptureUnmutedArgs> value)
    {
        this._onUnmuted = DelegateUtils.splitDelegates(this._onUnmuted, value);
    }
    public SingleAction<VideoCaptureUnmutedArgs> addOnUnmuted(SingleAction<VideoCaptureUnmutedArgs> value)
    {
        this._onUnmuted = DelegateUtils.mergeDelegates(this._onUnmuted, value);
        return value;
    }
    
    
    /**
     * Current device number as set through setDeviceNumber; switchToDeviceNumber compares against
     * this value but only changes the desired device number.
     */
    private int __deviceNumber;
    public int getDeviceNumber()
    {
        return this.__deviceNumber;
    }
    public void setDeviceNumber(int value)
    {
        // The old value is kept so the event can report both numbers; setting 1 while the value is
        // 0 raises an event with last 0 and new 1. There is no equality check, so the event fires
        // on every call, even when the number does not change.
        int originalDeviceNumber = this.__deviceNumber;
        this.__deviceNumber = value;
        
        int newDeviceNumber = value;
        // The listener field is read once into a local, so a removal between the null check and
        // the call cannot make the invoke run on null.
        SingleAction<VideoDeviceNumberChangedArgs> onDeviceNumberChanged = this._onDeviceNumberChanged;
        if (onDeviceNumberChanged != null)
        {
            VideoDeviceNumberChangedArgs value_ = new VideoDeviceNumberChangedArgs();
            value_.setCaptureProvider(this);
            value_.setLastDeviceNumber(originalDeviceNumber);
            value_.setDeviceNumber(newDeviceNumber);
            onDeviceNumberChanged.invoke(value_);
        }
    }
    
    
    /**
     * The desired values are filled in only by initializeInternal (the desired device number also
     * by switchToDeviceNumber); there are no setters, and subclasses read them through the
     * getters.
     */
    private int __desiredClockRate;
    public int getDesiredClockRate()
    {
        return this.__desiredClockRate;
    }
    
    
    /**
     * Empty until initializeInternal copies the args' device number or switchToDeviceNumber stores
     * a specific one.
     */
    private NullableInteger __desiredDeviceNumber = new NullableInteger();
    public NullableInteger getDesiredDeviceNumber()
    {
        return this.__desiredDeviceNumber;
    }
    
    
    private int __desiredFrameRate;
    public int getDesiredFrameRate()
    {
        return this.__desiredFrameRate;
    }
    
    
    private int __desiredHeight;
    public int getDesiredHeight()
    {
        return this.__desiredHeight;
    }
    
    
    private int __desiredWidth;
    public int getDesiredWidth()
    {
        return this.__desiredWidth;
    }
    
    
    /**
     * Changed only inside mute and unmute while holding __mutedLock; the getter reads it without
     * that lock.
     */
    private boolean __muted;
    public boolean getIsMuted()
    {
        return this.__muted;
    }
    private Object __mutedLock = new Object();
    
    
    /**
     * Changed only inside mutePreview and unmutePreview while holding __previewMutedLock.
     */
    private boolean __previewMuted;
    public boolean getIsPreviewMuted()
    {
        return this.__previewMuted;
    }
    private Object __previewMutedLock = new Object();
    
    
    /**
     * Set once by initializeInternal and never cleared here, so a provider can be initialized only
     * once.
     */
    private boolean __initialized;
    public boolean getIsInitialized()
    {
        synchronized (this.__initializedLock)
        {
            return this.__initialized;
        }
    }
    /**
     * These three locks are created in the constructor, unlike the two mute locks created at their
     * declarations; all of them exist before any guard method can run.
     */
    private Object __initializedLock;
    
    
    /**
     * True from a successful startInternal until the next stopInternal; a failed start resets it
     * to false.
     */
    private boolean __running;
    public boolean getIsRunning()
    {
        synchronized (this.__runningLock)
        {
            return this.__running;
        }
    }
    private Object __runningLock;
    
    
    /**
     * Set once by destroyInternal and never cleared, so the destroy hook and the disconnected
     * event run at most once.
     */
    private boolean __destroyed;
    public boolean getIsDestroyed()
    {
        synchronized (this.__destroyedLock)
        {
            return this.__destroyed;
        }
    }
    private Object __destroyedLock;
    
    
    /**
    * Gets the label.
    * @return String.
    */
    public abstract String getLabel();
    
    
    /**
    * Gets the preview control used to view local video preview.
    * @return Object.
    */
    public abstract Object getPreviewControl();
    
    
    /**
    * Gets a list of available devices.
    * @return String[].
    * @throws ClassNotFoundException 
    */
    public abstract String[] getDeviceNames() throws ClassNotFoundException;
    
    
    /**
    * Gets the device number of the first camera on the front of the device.
    * @return Int.
    */
    public abstract int getFrontDeviceNumber();
    
    
    /**
    * Gets the device number of the first camera on the back of the device.
    * @return Int.
    */
    public abstract int getRearDeviceNumber();
    
    /**
     * Guard for destroy. The first call marks the provider destroyed, runs the subclass destroy
     * and raises the disconnected event, then returns true; later calls return false and do
     * nothing. It does not touch the running or initialized flags.
     */
    boolean destroyInternal()
    {
        synchronized (this.__destroyedLock)
        {
            if (this.__destroyed)
            {
                return false;
            }
            
            this.__destroyed = true;
            
            // The subclass destroy runs while the lock is held, so another thread calling
            // destroyInternal or getIsDestroyed waits until it has finished.
            this.destroy();
        }
        
        // The event is raised after the lock is released, so listeners run without holding it.
        SingleAction<VideoCaptureDisconnectedArgs> onDisconnected = this._onDisconnected;
        if (onDisconnected != null)
        {
            VideoCaptureDisconnectedArgs value_ = new VideoCaptureDisconnectedArgs();
            value_.setCaptureProvider(this);
            onDisconnected.invoke(value_);
        }
        
        return true;
    }
    
    /**
     * One-shot guard for initialization. The flag is set before any other work, so a second call
     * returns false and leaves the desired values from the first args unchanged.
     */
    boolean initializeInternal(VideoCaptureInitializeArgs args)
    {
        synchronized (this.__initializedLock)
        {
            if (!this.__initialized)
            {
                this.__initialized = true;
            }
            else
            {
                return false;
            }
            
            // The desired values are copied before the subclass initialize runs, so that hook can
            // already read them through the getters.
            this.__desiredDeviceNumber = args.getDeviceNumber();
            this.__desiredHeight = args.getHeight();
            this.__desiredWidth = args.getWidth();
            this.__desiredFrameRate = args.getFrameRate();
            this.__desiredClockRate = args.getClockRate();
            
            // The subclass initialize runs inside the lock, so getIsInitialized on another thread
            // blocks until it returns.
            this.initialize(args);
            
            return true;
        }
    }
    
    /**
    * Mute capture.
    * @return Boolean.
    */
    public boolean mute()
    {
        // Only a false-to-true change returns true and raises onMuted; muting an already muted
        // provider returns false without an event. The event is raised after the lock is released.
        synchronized (this.__mutedLock)
        {
            if (!this.__muted)
            {
                this.__muted = true;
            }
            else
            {
                return false;
            }
        }
        
        SingleAction<VideoCaptureMutedArgs> onMuted = this._onMuted;
        if (onMuted != null)
        {
            VideoCaptureMutedArgs value = new VideoCaptureMutedArgs();
            value.setCaptureProvider(this);
            onMuted.invoke(value);
        }
        
        return true;
    }
    
    /**
    * Mute preview.
    * @return Boolean.
    */
    public boolean mutePreview()
    {
        // Same pattern as mute but on the preview flag, so preview muting and capture muting
        // change independently.
        synchronized (this.__previewMutedLock)
        {
            if (!this.__previewMuted)
            {
                this.__previewMuted = true;
            }
            else
            {
                return false;
            }
        }
        
        SingleAction<VideoCapturePreviewMutedArgs> onPreviewMuted = this._onPreviewMuted;
        if (onPreviewMuted != null)
        {
            VideoCapturePreviewMutedArgs value = new VideoCapturePreviewMutedArgs();
            value.setCaptureProvider(this);
            onPreviewMuted.invoke(value);
        }
        
        return true;
    }
    
    /**
     * Called by subclasses to publish a captured frame; the peer ids pass through unchanged, and
     * the one-argument overload passes null.
     */
    protected void raiseFrame(VideoBuffer buffer, String[] peerIds)
    {
        SingleAction<VideoFrameCapturedArgs> onFrame = this._onFrame;
        if (onFrame != null)
        {
            VideoFrameCapturedArgs value = new VideoFrameCapturedArgs();
            value.setCaptureProvider(this);
            value.setBuffer(buffer);
            value.setPeerIds(peerIds);
            onFrame.invoke(value);
        }
    }
    
    /**
     * Publishes a frame with null peer ids.
     */
    protected void raiseFrame(VideoBuffer buffer)
    {
        this.raiseFrame(buffer, null);
    }
    
    /**
     * Guard for start. The flag is set to true before the subclass start, and then replaced by
     * start's result. A start that returns false therefore leaves the provider not running, and a
     * later call can try again. If the provider is already running, this returns false without
     * calling start.
     */
    boolean startInternal()
    {
        synchronized (this.__runningLock)
        {
            if (!this.__running)
            {
                this.__running = true;
            }
            else
            {
                return false;
            }
            
            this.__running = this.start();
            return this.__running;
        }
    }
    
    /**
     * Guard for stop. The flag is cleared before the subclass stop runs, so it stays false even if
     * stop throws. If the provider is not running, this returns false and stop is not called.
     */
    boolean stopInternal()
    {
        synchronized (this.__runningLock)
        {
            if (this.__running)
            {
                this.__running = false;
            }
            else
            {
                return false;
            }
            
            this.stop();
            
            return true;
        }
    }
    
    /**
    * Switch to a different device.
    * @param deviceNumber Int
    * @return Boolean.
    */
    public boolean switchToDeviceNumber(int deviceNumber)
    {
        // Compares against the current device number, not the desired one; asking for the same
        // number returns true without a restart. With a current number of 0 and a request for 1,
        // capture is stopped, the desired number becomes 1, and the result of restarting is
        // returned.
        if (deviceNumber != this.__deviceNumber)
        {
            try
            {
                // The result of stopInternal is ignored, so switching a provider that is not
                // running still starts it.
                this.stopInternal();
                
                // The desired device is set between stop and start so that the subclass start can
                // read the new number; __deviceNumber itself is not changed here.
                this.__desiredDeviceNumber = new NullableInteger(deviceNumber);
                return this.startInternal();
            }
            catch (Exception ex)
            {
                // Any exception from stopping or starting is logged with the requested number, and
                // false is returned; the running flag stays as the guards left it.
                AppLog.error(StringUtils.format("Could not switch video capture to device {0}.", IntegerFormatter.integerToString(deviceNumber)), ex);
                return false;
            }
        }
        
        return true;
    }
    
    /**
    * Unmute capture.
    * @return Boolean.
    */
    public boolean unmute()
    {
        // Only a true-to-false change returns true and raises onUnmuted; unmuting a provider that
        // is not muted returns false without an event.
        synchronized (this.__mutedLock)
        {
            if (this.__muted)
            {
                this.__muted = false;
            }
            else
            {
                return false;
            }
        }
        
        SingleAction<VideoCaptureUnmutedArgs> onUnmuted = this._onUnmuted;
        if (onUnmuted != null)
        {
            VideoCaptureUnmutedArgs value = new VideoCaptureUnmutedArgs();
            value.setCaptureProvider(this);
            onUnmuted.invoke(value);
        }
        
        return true;
    }
    
    /**
    * Unmute preview.
    * @return Boolean.
    */
    public boolean unmutePreview()
    {
        // Same pattern as unmute but on the preview flag, independent of capture muting.
        synchronized (this.__previewMutedLock)
        {
            if (this.__previewMuted)
            {
                this.__previewMuted = false;
            }
            else
            {
                return false;
            }
        }
        
        SingleAction<VideoCapturePreviewUnmutedArgs> onPreviewUnmuted = this._onPreviewUnmuted;
        if (onPreviewUnmuted != null)
        {
            VideoCapturePreviewUnmutedArgs value = new VideoCapturePreviewUnmutedArgs();
            value.setCaptureProvider(this);
            onPreviewUnmuted.invoke(value);
        }
        
        return true;
    }
    
    
    /**
    * Gets the closest supported frame rate.
    * @param desiredFrameRate Int
    * @param rates Int[]
    * @return Int
    */
    public static int getClosestFrameRate(int desiredFrameRate, int[] rates)
    {
        // Returns an index into rates, not a rate. The result is -1 for a null or empty array, and
        // 0 when the desired rate is zero or negative.
        if (rates == null)
        {
            return -1;
        }
        
        if (ArrayUtil.lengthOf(rates) == 0)
        {
            return -1;
        }
        
        if (desiredFrameRate <= 0)
        {
            return 0;
        }
        
        
        // Non-positive rates get distance -1 and are skipped; if every rate is skipped, index 0 is
        // returned. The strict less-than keeps the earlier index on a tie. For a desired rate of
        // 30 and rates {15, 24, 60}, the distances are 15, 6 and 30, so the result is 1.
        int resultIndex = 0;
        int resultDistance = -1;
        for (int i = 0; i < ArrayUtil.lengthOf(rates); i++)
        {
            int rate = rates[i];
            int distance = VideoCaptureProvider.getFrameRateDistance(desiredFrameRate, rate);
            if (distance >= 0 && (resultDistance == -1 || distance < resultDistance))
            {
                resultDistance = distance;
                resultIndex = i;
            }
        }
        return resultIndex;
    }
    
    /**
    * Gets the closest supported size.
    * @param desiredWidth Int
    * @param desiredHeight Int
    * @param widths Int[]
    * @param heights Int[]
    * @return Int
    */
    public static int getClosestSize(int desiredWidth, int desiredHeight, int[] widths, int[] heights)
    {
        // Returns an index shared by widths and heights. The result is -1 if either array is null
        // or empty, and 0 if their lengths differ or if both desired dimensions are zero or
        // negative.
        if (widths == null)
        {
            return -1;
        }
        
        if (heights == null)
        {
            return -1;
        }
        
        if (ArrayUtil.lengthOf(widths) == 0)
        {
            return -1;
        }
        
        if (ArrayUtil.lengthOf(heights) == 0)
        {
            return -1;
        }
        
        if (ArrayUtil.lengthOf(widths) != ArrayUtil.lengthOf(heights))
        {
            return 0;
        }
        
        if (desiredWidth <= 0 && desiredHeight <= 0)
        {
            return 0;
        }
        
        
        // The strict less-than keeps the first index on a tie. For a desired 640x480 with widths
        // {320, 640, 1280} and heights {240, 480, 720}, the distances are 560, 0 and 880, so the
        // result is 1. A search still runs when only one desired dimension is non-positive; in
        // that case it is compared as a number like the other.
        int resultIndex = 0;
        int resultDistance = -1;
        for (int i = 0; i < ArrayUtil.lengthOf(widths); i++)
        {
            int width = widths[i];
            int height = heights[i];
            int distance = VideoCaptureProvider.getSizeDistance(desiredWidth, desiredHeight, width, height);
            if (resultDistance == -1 || distance < resultDistance)
            {
                resultDistance = distance;
                resultIndex = i;
            }
        }
        return resultIndex;
    }
    
    
    /**
    * Gets difference between a desired frame rate and another frame rate.
    * @param desiredFrameRate Int
    * @param frameRate Int
    * @return Int.
    */
    public static int getFrameRateDistance(int desiredFrameRate, int frameRate)
    {
        // The result is the absolute difference, for example 6 for a desired 30 and a rate of 24,
        // or -1 when the rate is zero or negative.
        if (frameRate > 0)
        {
            return RandomUtil.abs(frameRate - desiredFrameRate);
        }
        else
        {
            return -1;
        }
    }
    
    /**
    * Gets difference between a desired size and another size.
    * @param desiredWidth Int
    * @param desiredHeight Int
    * @param width Int
    * @param height Int
    * @return Int.
    */
    public static int getSizeDistance(int desiredWidth, int desiredHeight, int width, int height)
    {
        // When both sizes are positive, the result is the sum of the absolute width and height
        // differences. A non-positive width or height is left out. For a desired 640x480 with
        // width 0 and height 360, the result is 120. When both are non-positive, the width branch
        // applies, so only the heights are compared.
        if (width > 0 && height > 0)
        {
            return RandomUtil.abs(width - desiredWidth) + RandomUtil.abs(height - desiredHeight);
        }
        else if (width <= 0)
        {
            return RandomUtil.abs(height - desiredHeight);
        }
        else if (height <= 0)
        {
            return RandomUtil.abs(width - desiredWidth);
        }
        else
        {
            return -1;
        }
    }
    
    /**
     * Sets the lifecycle flags to false and creates their locks before any subclass constructor
     * code runs.
     */
    protected VideoCaptureProvider()
    {
        this.__initialized = false;
        this.__initializedLock = new Object();
        this.__running = false;
        this.__runningLock = new Object();
        this.__destroyed = false;
        this.__destroyedLock = new Object();
    }
    
    
    /**
    * Destroy provider.
    */
    public abstract void destroy();
    
    
    /**
    * Initialize provider.
    * @param args VideoCaptureInitializeArgs
    */
    public abstract void initialize(VideoCaptureInitializeArgs args);
    
    
    /**
    * Starts provider.
    * @return Boolean.
    */
    public abstract boolean start();
    
    
    /**
    * Stops provider.
    */
    public abstract void stop();
}
