package app.core;

/**
 * Task that asks the client to reconnect.
 */
class SocketReconnectTask implements Runnable {

    final WebSocketClient3 client;

    SocketReconnectTask(WebSocketClient3 client) {
        this.client = client;
    }

    @Override
    public void run() {
        // The client is held strongly while this task is queued. reconnect() does nothing if
        // already connected.
        client.reconnect();
    }
}
