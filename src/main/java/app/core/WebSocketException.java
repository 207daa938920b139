package app.core;

/**
 * Raised by the WebSocket client for a bad connect call or a protocol violation.
 */
public class WebSocketException extends Exception {

    public WebSocketException(String message) {
        super(message);
    }
}
