package fm.icelink.webrtc;

import fm.NullableInteger;

import app.core.SerializableBase;

/**
 * Args used for video capture provider initialization.
 *
 */
public class VideoCaptureInitializeArgs extends SerializableBase
{
    /**
    * Whether or not to capture audio along with video.
    *
    */
    private boolean _audio;
    public boolean getAudio()
    {
        return this._audio;
    }
    public void setAudio(boolean value)
    {
        this._audio = value;
    }
    
    
    /**
    * The number of channels to capture when audio is enabled.
    *
    */
    private int _audioChannels;
    public int getAudioChannels()
    {
        return this._audioChannels;
    }
    public void setAudioChannels(int value)
    {
        this._audioChannels = value;
    }
    
    
    /**
    * If multiple audio capture devices are available, capture the one with this
    * device number.
    *
    */
    private NullableInteger _audioDeviceNumber = new NullableInteger();
    public NullableInteger getAudioDeviceNumber()
    {
        return this._audioDeviceNumber;
    }
    public void setAudioDeviceNumber(NullableInteger value)
    {
        this._audioDeviceNumber = value;
    }
    
    
    /**
    * The sample rate in Hz to capture when audio is enabled.
    *
    */
    private int _audioClockRate;
    public int getAudioClockRate()
    {
        return this._audioClockRate;
    }
    public void setAudioClockRate(int value)
    {
        this._audioClockRate = value;
    }
    
    
    /**
    * The source used for video capture.
    *
    */
    private LocalMediaStream _localStream;
    public LocalMediaStream getLocalStream()
    {
        return this._localStream;
    }
    public void setLocalStream(LocalMediaStream value)
    {
        this._localStream = value;
    }
    
    
    /**
    * If multiple video capture devices are available, capture the one with this
    * device number.
    *
    */
    private NullableInteger _deviceNumber = new NullableInteger();
    public NullableInteger getDeviceNumber()
    {
        return this._deviceNumber;
    }
    public void setDeviceNumber(NullableInteger value)
    {
        this._deviceNumber = value;
    }
    
    
    /**
    * The desired video height.
    *
    */
    private int _height;
    public int getHeight()
    {
        return this._height;
    }
    public void setHeight(int value)
    {
        this._height = value;
    }
    
    
    /**
    * The desired video width.
    *
    */
    private int _width;
    public int getWidth()
    {
        return this._width;
    }
    public void setWidth(int value)
    {
        this._width = value;
    }
    
    
    /**
    * The desired frame rate.
    *
    */
    private int _frameRate;
    public int getFrameRate()
    {
        return this._frameRate;
    }
    public void setFrameRate(int value)
    {
        this._frameRate = value;
    }
    
    
    /**
    * The desired video clock rate in Hz.
    *
    */
    private int _clockRate;
    public int getClockRate()
    {
        return this._clockRate;
    }
    public void setClockRate(int value)
    {
        this._clockRate = value;
    }
    
    
    /**
    * Deserialize VideoCaptureInitializeArgs.
    * @param json The json to deserialize.
    * @return The deserialized VideoCaptureInitializeArgs.
    */
    public static VideoCaptureInitializeArgs fromJson(String json)
    {
        return fm.icelink.webrtc.Serializer.deserializeVideoCaptureInitializeArgs(json);
    }
    
    /**
    * Serialize VideoCaptureInitializeArgs.
    * @param videoCaptureInitializeArgs The VideoCaptureInitializeArgs to serialize.
    * @return The serialized VideoCaptureInitializeArgs.
    */
    public static String toJson(VideoCaptureInitializeArgs videoCaptureInitializeArgs)
    {
        return fm.icelink.webrtc.Serializer.serializeVideoCaptureInitializeArgs(videoCaptureInitializeArgs);
    }
    
    /**
    * Serialize VideoCaptureInitializeArgs.
    * @return This VideoCaptureInitializeArgs, serialized.
    */
    public String toJson()
    {
        return toJson(this);
    }
}
