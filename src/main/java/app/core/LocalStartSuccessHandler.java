/*
 * Runs when a local media stream starts and passes the LocalStartSuccessArgs on to
 * UserMedia.localStreamStartSuccess, swallowing exceptions from that call.
 */
package app.core;

import fm.SingleAction;
import fm.icelink.webrtc.LocalStartSuccessArgs;
import fm.icelink.webrtc.UserMedia;

public final class LocalStartSuccessHandler extends SingleAction{
    @Override
    public void invoke(final Object result){
        // The cast is outside the try, so an argument of the wrong type still throws
        // ClassCastException.
        handleLocalStart((LocalStartSuccessArgs)result);
    }
    
    public void handleLocalStart(final LocalStartSuccessArgs e){
        try{
            UserMedia.localStreamStartSuccess(e);
        }
        catch(final Exception ex){
        }
    }
}
