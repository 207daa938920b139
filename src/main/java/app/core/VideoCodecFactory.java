/*
 * Supplies video codecs: each call to invoke returns a new VideoCodecImpl. The CallManager owner
 * is stored but not consulted.
 */
package app.core;

import fm.EmptyFunction;
import fm.icelink.webrtc.VideoCodec;

class VideoCodecFactory extends EmptyFunction{
    final CallManager owner;
        
    VideoCodecFactory(final CallManager owner){
        this.owner = owner;
    }
    
    @Override
    public Object invoke(){
        return this.createVideoCodec();
    }
    
    public VideoCodec createVideoCodec(){
        return new VideoCodecImpl();
    }
}
