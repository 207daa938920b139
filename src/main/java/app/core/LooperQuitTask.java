/*
 * Runnable that quits the looper of the thread it runs on; the client posts it to the connector's
 * handler.
 */
package app.core;

import android.os.Looper;

class LooperQuitTask implements Runnable {

    final WebSocketClient3 client;

    LooperQuitTask(WebSocketClient3 client) {
        this.client = client;
    }

    @Override
    public void run() {
        // myLooper() returns the looper of the calling thread, so this ends the connector thread's
        // Looper.loop().
        Looper.myLooper().quit();
    }
}
