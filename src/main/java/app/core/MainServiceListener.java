/*
 * Passes WebSocket events on to MainService. Opening the socket reports the saved status, and each
 * text message goes to the service's raw handler. Closing clears the authenticated flag, and
 * binary, ping and pong frames are ignored.
 */
package app.core;

import com.telsavik.telsavik.MainService;

public class MainServiceListener implements WebSocketClient2.Listener {

    final MainService service;

    public MainServiceListener(MainService service) {
        this.service = service;
    }


    @Override
    public void onOpen() {
        MainService.reportSavedStatus(service);
    }

    @Override
    public void onClosed(CloseCode code, String reason) {
        // The flag is cleared whatever the close code or reason, so the service counts as
        // unauthenticated until something sets the flag again.
        service.authenticated = false;

    }

    @Override
    public void onText(String message) {
        MainService.handleRaw(service, message);
    }

    @Override
    public void onBinary(byte[] data) {

    }

    @Override
    public void onPing(byte[] data) {

    }

    @Override
    public void onPong(byte[] data) {

    }
}
