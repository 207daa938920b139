/*
 * Success arguments for a channel call, holding the raw channel array read through Extensible's
 * shared helpers and a caller-set sent-by-me flag that defaults to false.
 */
package app.core;

import fm.websync.BaseSuccessArgs;
import fm.websync.Extensible;

public class ChannelSuccessArgs extends BaseSuccessArgs {

    public String[] channels;
    public String getChannel() { return Extensible.sharedGetChannel(this.channels); }
    public String[] getChannels() { return Extensible.sharedGetChannels(this.channels); }
    
    private boolean sentByMe;
    public boolean getSentByMe(){
        return sentByMe;
    }
    public void setSentByMe(boolean sentByMe){
        this.sentByMe=sentByMe;
    }
}
