/*
 * Runnable posted to the connector thread so that connectSocket runs there while startConnection
 * waits for it to finish.
 */
package app.core;

class SocketConnectTask implements Runnable {

    final WebSocketClient3 client;

    SocketConnectTask(WebSocketClient3 client) {
        this.client = client;
    }

    @Override
    public void run() {
        this.client.connector.connectSocket();
    }
}
