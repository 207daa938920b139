/*
 * Forwards a local stream start failure to UserMedia.localStreamStartFailure when invoked as a
 * SingleAction callback, and silently discards any Exception that call throws.
 */
package app.core;

import fm.SingleAction;
import fm.icelink.webrtc.LocalStartFailureArgs;
import fm.icelink.webrtc.UserMedia;

public final class LocalStreamFailureHandler extends SingleAction<LocalStartFailureArgs> {
    @Override
    public void invoke(LocalStartFailureArgs args) {
        notifyStartFailure(args);
    }

    public void notifyStartFailure(LocalStartFailureArgs args) {
        try {
            UserMedia.localStreamStartFailure(args);
        } catch (Exception ignored) {
        }
    }
}
