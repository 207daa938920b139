/*
 * Function that creates VideoCaptureInitializeArgs through Serializer on each invoke, returning
 * null when creation throws an Exception.
 */
package app.core;

import fm.EmptyFunction;
import fm.icelink.webrtc.Serializer;
import fm.icelink.webrtc.VideoCaptureInitializeArgs;

public final class VideoCaptureArgsFunction extends EmptyFunction {
    @Override
    public Object invoke() {
        return createVideoCaptureArgs();
    }

    public final VideoCaptureInitializeArgs createVideoCaptureArgs() {
        try {
            return Serializer.createVideoCaptureInitializeArgs();
        } catch (Exception ex) {
            return null;
        }
    }
}
