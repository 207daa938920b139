package fm.icelink.webrtc;

import app.core.SerializableBase;

public class VideoRenderInitializeArgs extends SerializableBase
{
    /**
    * The source used for video render.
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
    * The source of remote video to be rendered.
    *
    */
    private MediaStream _remoteStream;
    public MediaStream getRemoteStream()
    {
        return this._remoteStream;
    }
    public void setRemoteStream(MediaStream value)
    {
        this._remoteStream = value;
    }
    
    
    /**
    * Deserialize VideoRenderInitializeArgs.
    * @param json The json to deserialize.
    * @return The deserialized VideoRenderInitializeArgs.
    */
    public static VideoRenderInitializeArgs fromJson(String json)
    {
        return fm.icelink.webrtc.Serializer.deserializeVideoRenderInitializeArgs(json);
    }
    
    /**
    * Serialize VideoRenderInitializeArgs.
    * @param videoRenderInitializeArgs The VideoRenderInitializeArgs to serialize.
    * @return The serialized VideoRenderInitializeArgs.
    */
    public static String toJson(VideoRenderInitializeArgs videoRenderInitializeArgs)
    {
        return fm.icelink.webrtc.Serializer.serializeVideoRenderInitializeArgs(videoRenderInitializeArgs);
    }
    
    /**
    * Serialize VideoRenderInitializeArgs.
    * @return This VideoRenderInitializeArgs, serialized.
    */
    public String toJson()
    {
        return toJson(this);
    }
}
