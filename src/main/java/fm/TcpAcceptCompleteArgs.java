package fm;

import app.core.SocketContext;

/**
 * Accept-complete arguments; the socket is the listening socket.
 */
public class TcpAcceptCompleteArgs extends SocketContext {

}
