/*
 * Runnable posted to the connector thread so that the socket is closed on the thread that opened
 * it.
 */
package app.core;

class SocketCloseTask implements Runnable {

    final WebSocketClient3 client;

    SocketCloseTask(WebSocketClient3 client) {
        this.client = client;
    }

    @Override
    public void run() {
        client.connector.closeSocket();
    }
}
