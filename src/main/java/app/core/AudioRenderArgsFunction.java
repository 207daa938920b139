/*
 * Builds audio render initialization arguments through the icelink Serializer; invoke simply
 * returns createRenderArgs().
 */
package app.core;

import fm.EmptyFunction;
import fm.icelink.webrtc.AudioRenderInitializeArgs;
import fm.icelink.webrtc.Serializer;

public final class AudioRenderArgsFunction extends EmptyFunction
{
    @Override
    public Object invoke()
    {
        return createRenderArgs();
    }

    public AudioRenderInitializeArgs createRenderArgs() {
        try {
            return Serializer.createAudioRenderInitializeArgs();
        }
        catch (Exception ignored) {
            // Any exception from the Serializer gives null, so callers of invoke must handle a
            // null result.
            return null;
        }
    }
}
