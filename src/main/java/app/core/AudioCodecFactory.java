package app.core;

import fm.EmptyFunction;
import fm.icelink.webrtc.AudioCodec;

/**
 * Returns a new AudioCodecImpl (Opus) on every call, so callers never share an instance.
 */
class AudioCodecFactory extends EmptyFunction{
    final CallManager owner;
        
    AudioCodecFactory(final CallManager owner){
        this.owner = owner;
    }
    
    @Override
    public Object invoke(){
        return this.createAudioCodec();
    }
    
    public AudioCodec createAudioCodec(){
        return new AudioCodecImpl();
    }
}
