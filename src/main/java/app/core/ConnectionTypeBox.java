package app.core;

import fm.websync.ConnectionType;

/**
 * Typed holder for a ConnectionType value kept in ValueHolder2.
 */
public class ConnectionTypeBox extends ValueHolder2<ConnectionType> {

    public ConnectionTypeBox() {
    }

    public ConnectionTypeBox(ConnectionType value) {
        super(value);
    }

    public ConnectionType getConnectionType() {
        ConnectionType value = super.value;
        return value;
    }
}
