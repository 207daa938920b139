package app.core;

import fm.websync.Extensible;

/**
 * Result that carries a list of channels.
 */
public class ChannelResult extends ErrorResult {

    /**
     * The channels of this result.
     */
    public String[] channels;

    private boolean flag;

    public String[] getChannels() {
        // The public field is passed through sharedGetChannels rather than returned as is.
        return Extensible.sharedGetChannels(channels);

    } // -- end getter

    public void setFlag(boolean value) {
        flag = value;
    }

    public boolean getFlag() {
        return flag;
    }
}
