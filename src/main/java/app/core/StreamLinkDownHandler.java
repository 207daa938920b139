/*
 * Runs when a stream link goes down. invoke casts its argument to StreamLinkDownArgs, and the
 * owning CallManager removes the matching remote video. Exceptions are not caught here.
 */
package app.core;

import fm.SingleAction;
import fm.icelink.StreamLinkDownArgs;

class StreamLinkDownHandler extends SingleAction{
    final CallManager owner;
        
    StreamLinkDownHandler(final CallManager owner){
        this.owner = owner;
    }
    
    @Override
    public void invoke(final Object result){
        handleLinkDown((StreamLinkDownArgs)result);
    }
    
    public void handleLinkDown(final StreamLinkDownArgs e){
        this.owner.removeRemoteVideo(e);
    }
}
