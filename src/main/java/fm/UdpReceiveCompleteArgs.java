package fm;

import app.core.SocketHolderBase;

/**
 * Adds nothing to SocketHolderBase; exists as a distinct type for complete callbacks.
 */
public class UdpReceiveCompleteArgs extends SocketHolderBase {

}
