package app.core;

import java.net.URI;

/**
 * A WebSocket client (RFC 6455) as the chat service drives it. Callbacks go to the Listener.
 */
public interface WebSocketClient2 {

    /**
     * Callbacks of a WebSocket client.
     */
    interface Listener {

        /**
         * Why a connection ended. RECONNECT means a reconnect has been scheduled.
         */
        enum CloseCode {
            NORMAL,
            CANNOT_CONNECT,
            CONNECTION_LOST,
            PROTOCOL_ERROR,
            INTERNAL_ERROR,
            SERVER_ERROR,
            RECONNECT
        }

        void onOpen();

        void onClosed(CloseCode code, String reason);

        void onText(String message);

        void onBinary(byte[] data);

        void onPing(byte[] data);

        void onPong(byte[] data);
    }

    void connect(URI url, Listener listener) throws WebSocketException;

    void sendText(String data);

    void close();

    boolean isConnected();

    void start();
}
