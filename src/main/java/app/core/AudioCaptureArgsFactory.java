/*
 * Supplies AudioCaptureInitializeArgs through the EmptyFunction interface: invoke delegates to
 * createAudioCaptureArgs, which asks Serializer for a new instance and returns null when that call
 * throws an Exception.
 */
package app.core;

import fm.EmptyFunction;
import fm.icelink.webrtc.AudioCaptureInitializeArgs;
import fm.icelink.webrtc.Serializer;

public final class AudioCaptureArgsFactory extends EmptyFunction<AudioCaptureInitializeArgs> {
    @Override
    public AudioCaptureInitializeArgs invoke() {
        return createAudioCaptureArgs();
    }

    public AudioCaptureInitializeArgs createAudioCaptureArgs() {
        AudioCaptureInitializeArgs retVal;
        try {
            retVal = Serializer.createAudioCaptureInitializeArgs();
        }
        catch (Exception __er) {
            retVal = null;
        }
        return retVal;
    }
} // AudioCaptureArgsFactory
