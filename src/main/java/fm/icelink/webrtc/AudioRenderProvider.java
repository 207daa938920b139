/*
 * Base for audio output back ends whose subclasses implement initialize, destroy and render. The
 * package-private wrappers let initialize and destroy run at most once each. renderInternal
 * applies mute or volume scaling to the 16-bit little-endian samples before render. mute and
 * unmute raise their events only on a real change. The initialized, destroyed and muted flags each
 * have their own lock.
 */
package fm.icelink.webrtc;

import fm.SingleAction;

import javax.sound.sampled.LineUnavailableException;

import app.core.DelegateUtils;
import app.core.LittleEndianCodec;
import app.core.RandomUtil;

/**
 * Base class for providers of audio render functionality.
 */
public abstract class AudioRenderProvider extends RenderProvider
{
    public int getChannels()
    {
        return __channels;
    }

    public int getClockRate()
    {
        return __clockRate;
    }

    public boolean getIsDestroyed()
    {
        synchronized (__destroyedLock)
        {
            return __destroyed;
        }
    }

    public boolean getIsInitialized()
    {
        synchronized (__initializedLock)
        {
            return __initialized;
        }
    }

    public boolean getIsMuted()
    {
        synchronized (__mutedLock)
        {
            return __isMuted;
        }
    }

    public boolean getIsRendering()
    {
        return __isRendering;
    }

    /** Returns the volume multiplier [0, ∞] to be applied to the rendered buffer prior to calling render. The default value is 1. */
    public float getVolume()
    {
        return __volume;
    }

    private SingleAction<AudioRenderMutedArgs> _onMuted;
    /**
     * Occurs when this provider is muted.
     */
    public SingleAction<AudioRenderMutedArgs> addOnMuted(SingleAction<AudioRenderMutedArgs> value)
    {
        _onMuted = DelegateUtils.mergeDelegates(_onMuted, value);
        return value;
    }

    public void removeOnMuted(SingleAction<AudioRenderMutedArgs> value)
    {
        _onMuted = DelegateUtils.splitDelegates(_onMuted, value);
    }

    private SingleAction<AudioRenderUnmutedArgs> _onUnmuted;
    /**
     * Occurs when this provider is unmuted.
     */
    public SingleAction<AudioRenderUnmutedArgs> addOnUnmuted(SingleAction<AudioRenderUnmutedArgs> value)
    {
        _onUnmuted = DelegateUtils.mergeDelegates(_onUnmuted, value);
        return value;
    }

    public void removeOnUnmuted(SingleAction<AudioRenderUnmutedArgs> value)
    {
        _onUnmuted = DelegateUtils.splitDelegates(_onUnmuted, value);
    }

    private int __channels;
    private int __clockRate;
    private boolean __destroyed;
    private Object __destroyedLock;
    private boolean __initialized;
    private Object __initializedLock;
    private boolean __isMuted;
    private Object __mutedLock;
    private boolean __isRendering;
    private float __volume;

    public AudioRenderProvider()
    {
        __mutedLock = new Object();
        __volume = 1.0f;
        __initialized = false;
        __destroyed = false;
        __initializedLock = new Object();
        __destroyedLock = new Object();
    }

    /**
     * Only the first call runs destroy and returns true. The flag is set first, so a destroy that
     * throws still counts as done. The lock is held during destroy, so getIsDestroyed waits for it
     * to finish.
     */
    boolean destroyInternal() throws ClassNotFoundException
    {
        synchronized (__destroyedLock)
        {
            if (__destroyed == false)
            {
                __destroyed = true;
                destroy();
                return true;
            }
        }
        return false;
    }

    /** Initializes the provider with a fixed number of channels and sample rate. */
    boolean initializeInternal(AudioRenderInitializeArgs args) throws LineUnavailableException
    {
        // Clock rate and channels are stored before initialize runs, so the subclass can read them
        // through the getters. If initialize throws, the flag stays set and later calls return
        // false.
        synchronized (__initializedLock)
        {
            if (__initialized == false)
            {
                __initialized = true;
                __clockRate = args.getClockRate();
                __channels = args.getChannels();
                initialize(args);
                return true;
            }
        }
        return false;
    }

    /** Uninitializes the provider. */
    public abstract void destroy() throws ClassNotFoundException;

    /** Initializes the provider with a fixed number of channels and sample rate. */
    public abstract void initialize(AudioRenderInitializeArgs args) throws LineUnavailableException;

    /** Mutes this provider. */
    public boolean mute()
    {
        // The state changes under the lock, but handlers run outside it. A call that finds the
        // provider already muted returns false and raises no event.
        synchronized (__mutedLock)
        {
            if (__isMuted == false)
            {
                __isMuted = true;
            }
            else
            {
                return false;
            }
        }
        SingleAction<AudioRenderMutedArgs> onMuted = _onMuted;
        if (onMuted != null)
        {
            AudioRenderMutedArgs _e = new AudioRenderMutedArgs();
            _e.setRenderProvider(this);
            onMuted.invoke(_e);
        }
        return true;
    }

    /** Renders a buffer. */
    public abstract void render(AudioBuffer buffer);

    /** Renders a buffer. */
    void renderInternal(AudioBuffer buffer)
    {
        try
        {
            // A volume of exactly 1 leaves the data untouched; otherwise scaling writes back into
            // the caller's buffer before render sees it.
            __isRendering = true;
            if (getIsMuted())
            {
                buffer.mute();
            }
            else if (getVolume() != 1.0f)
            {
                // Example: at volume 2, 20000 becomes 40000 and is stored as 32767; -20000 becomes
                // -32768.
                for (int i = buffer.getIndex(); i < buffer.getIndex() + buffer.getLength(); i += 2)
                {
                    float temp = LittleEndianCodec.readShort(buffer.getData(), i) * getVolume();
                    if (temp > 32767.0f)
                    {
                        temp = 32767.0f;
                    }
                    if (temp < -32768.0f)
                    {
                        temp = -32768.0f;
                    }
                    LittleEndianCodec.writeShort((short)temp, buffer.getData(), i);
                }
            }
            render(buffer);
        }
        finally
        {
            __isRendering = false;
        }
    }

    /** Sets the volume multiplier [0, ∞]. The default value is 1. */
    public void setVolume(float value)
    {
        // Keeps the larger of the value and 0, so a negative volume becomes silence.
        __volume = RandomUtil.max(value, 0.0f);
    }

    /** Unmutes this provider. */
    public boolean unmute()
    {
        // Mirrors mute: returns false when already unmuted; otherwise it clears the flag and
        // raises the unmuted event outside the lock.
        synchronized (__mutedLock)
        {
            if (__isMuted)
            {
                __isMuted = false;
            }
            else
            {
                return false;
            }
        }
        SingleAction<AudioRenderUnmutedArgs> onUnmuted = _onUnmuted;
        if (onUnmuted != null)
        {
            AudioRenderUnmutedArgs _e = new AudioRenderUnmutedArgs();
            _e.setRenderProvider(this);
            onUnmuted.invoke(_e);
        }
        return true;
    }
}
