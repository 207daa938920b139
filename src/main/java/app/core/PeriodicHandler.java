package app.core;

import android.os.Handler;
import android.os.Message;

import com.telsavik.telsavik.MainService;

public class PeriodicHandler extends Handler {

    final MainService service;

    public PeriodicHandler(MainService service) {
        super();
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // While connected, send a keep-alive (WebSocketClient3.close() queues a ping) and re-queue message 1 after
        // 60000 ms. Otherwise, cancel any pending one to stop the cycle.
        if(this.service.socket.isConnected()) {
            this.service.socket.close();
            this.service.reconnectHandler.sendEmptyMessageDelayed(1, 60000);
            return;
        }
        this.service.reconnectHandler.removeMessages(1);
    }
}
