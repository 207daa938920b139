package fm.icelink.webrtc;

import fm.icelink.BaseLinkArgs;

/**
 * A message received on a data channel.
 */
public class DataChannelReceiveArgs extends BaseLinkArgs
{
    private DataChannelInfo _channelInfo;
    private String _data;

    /**
     * The channel the message came on.
     */
    public DataChannelInfo getChannelInfo()
    {
        return _channelInfo;
    }

    public void setChannelInfo(DataChannelInfo value)
    {
        _channelInfo = value;
    }

    /**
     * The message received.
     */
    public String getData()
    {
        return _data;
    }

    public void setData(String value)
    {
        _data = value;
    }
}
