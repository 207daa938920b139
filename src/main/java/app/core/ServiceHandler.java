package app.core;

import android.os.Handler;
import android.os.Message;

import com.telsavik.telsavik.MainService;

public class ServiceHandler extends Handler {

    final MainService service;

    public ServiceHandler(MainService service) {
        super();
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Any message, whatever its what, reconnects only when the socket is not connected.
        if(!this.service.socket.isConnected()) {
            MainService.connect(this.service);
        }
    }
}
