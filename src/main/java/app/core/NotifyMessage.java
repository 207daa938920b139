package app.core;

import fm.websync.ConnectionType;

/**
 * A notification received from another client, with that client (fm.notifying).
 */
public class NotifyMessage extends MessageBase {

    public NotifyMessage(String dataJson, byte[] dataBytes, ConnectionType connectionType, int reconnectAfter) {
        super(dataJson, dataBytes, connectionType, reconnectAfter);
    }

    public ClientState getPublisher() {
        return BayeuxCodec.parseClientState(super.getExtensionValueJson("fm.notifying"));
    }
}
