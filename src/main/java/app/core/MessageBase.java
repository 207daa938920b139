package app.core;

import fm.websync.ConnectionType;

/**
 * Base of the arguments for a received message: its data as JSON text or bytes, the connection
 * type it came over and the reconnect interval the server advised.
 */
public abstract class MessageBase extends BaseTransport {
    private final String dataJson;
    private final byte[] dataBytes;
    private final ConnectionType connectionType;
    private final int reconnectAfter;

    public MessageBase(String dataJson, byte[] dataBytes, ConnectionType connectionType, int reconnectAfter) {
        this.dataJson = dataJson;
        this.dataBytes = dataBytes;
        this.connectionType = connectionType;
        this.reconnectAfter = reconnectAfter;
    }

    /**
     * Binary data reads as a JSON string of its base64 form.
     */
    public String getDataJson() {
        if (dataJson == null && dataBytes != null) {
            return JsonUtil.toJsonString(Base64Codec.encode(dataBytes));
        }
        return dataJson;
    }

    public byte[] getDataBytes() {
        return dataBytes;
    }

    public boolean isBinary() {
        return dataBytes != null;
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public int getReconnectAfter() {
        return reconnectAfter;
    }

    /**
     * A missing tag reads as the empty string.
     */
    public String getTag() {
        String tag = JsonUtil.parseString(super.getExtensionValueJson("fm.tag"));
        return tag != null ? tag : StringUtils.defaultText;
    }
}
