/*
 * Registration of a video codec that creates codecs from a stored factory callback and identifies
 * them by encoding name and clock rate.
 */
package fm.icelink.webrtc;

import fm.EmptyFunction;
import fm.icelink.Conference;
import fm.icelink.Link;

class VideoRegistration extends Registration
{
    private EmptyFunction<VideoCodec> _createCodecCallback;
    public EmptyFunction<VideoCodec> getCreateCodecCallback()
    {
        return this._createCodecCallback;
    }
    public void setCreateCodecCallback(EmptyFunction<VideoCodec> value)
    {
        this._createCodecCallback = value;
    }
    
    
    public VideoRegistration()
    {
    }
    
    /**
     * Each call gets a new codec from the callback and initializes it with this registration's
     * name and clock rate. If no callback was set, invoke throws NullPointerException.
     */
    public VideoCodec createCodec(CodecUsage usage, Conference conference, Link link, String peerId, Object context) throws Exception
    {
        VideoCodec codec = this.getCreateCodecCallback().invoke();
        codec.initialize(usage, conference, link, peerId, context, super.getEncodingName(), super.getClockRate());
        return codec;
    }
    
    public String getEncodingParameters()
    {
        return null;
    }
    
    /**
     * Uses the same format as VideoCodec.getKey, so the keys of a registration and its codecs
     * match; a name of "abc" at 90000 gives "ABC:90000".
     */
    public String getKey()
    {
        return VideoCodec.createKey(super.getEncodingName(), super.getClockRate());
    }
    
    @Override
    public String toString()
    {
        return this.getKey();
    }
}
