package fm;

import app.core.UdpSocketContext;

/**
 * Adds nothing to UdpSocketContext; exists as a distinct type for complete callbacks.
 */
public class UdpReceiveCompleteArgs extends UdpSocketContext {

}
