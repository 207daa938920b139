package app.core;

import fm.websync.ConnectionType;

/**
 * Typed holder for a ConnectionType value kept in NullableValue.
 */
public class ConnectionTypeBox extends NullableValue<ConnectionType> {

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
