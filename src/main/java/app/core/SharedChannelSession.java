package app.core;

import fm.SingleAction;
import fm.websync.Extensible;

/**
 * Arguments of a subscribe: the channels, a tag, and the success, failure, complete and receive
 * callbacks.
 */
public class SharedChannelSession extends ExtensibleBase {
    private String[] channels;
    private SingleAction<ChannelSuccessArgs> onSuccess;
    private SingleAction<ChannelResult> onFailure;
    private SingleAction<ChannelErrorArgs> onComplete;
    private SingleAction<ChannelMessage> onReceive;

    public SharedChannelSession(String channel) throws ClassNotFoundException {
        super();
        this.channels = Extensible.sharedSetChannel(channel);
    }

    public SharedChannelSession(String[] channels, String tag) throws Exception {
        super();
        this.setChannels(channels);
        this.setTag(tag);
    }

    public String[] getChannels() {
        return Extensible.sharedGetChannels(channels);
    }

    public void setChannels(String[] value) throws Exception {
        this.channels = Extensible.sharedSetChannels(value);
    }

    /**
     * A missing tag reads as the empty string.
     */
    public String getTag() {
        String tag = JsonUtil.parseString(super.getExtensionValueJson("fm.tag"));
        return tag != null ? tag : StringUtils.defaultText;
    }

    public void setTag(String value) {
        super.setExtensionValueJson("fm.tag", JsonUtil.toJsonString(value != null ? value : StringUtils.defaultText), false);
    }

    public SingleAction<ChannelSuccessArgs> getStreamHandler() {
        return onSuccess;
    }

    public void setStreamHandler(SingleAction<ChannelSuccessArgs> value) {
        onSuccess = value;
    }

    public SingleAction<ChannelResult> getTrackHandler() {
        return onFailure;
    }

    public void setTrackHandler(SingleAction<ChannelResult> value) {
        onFailure = value;
    }

    public SingleAction<ChannelErrorArgs> getOnComplete() {
        return onComplete;
    }

    public SingleAction<ChannelMessage> getSocketHandler() {
        return onReceive;
    }

    public void setSocketHandler(SingleAction<ChannelMessage> value) {
        onReceive = value;
    }
}
