/*
 * A received channel message that can tell whether the holding client published it. The publisher
 * comes from the "fm.publishing" extension, and its stored token is compared with the holder's
 * client id.
 */
package app.core;

import fm.websync.ConnectionType;
import fm.websync.PublishingClient;

public class ChannelMessage extends MessageBase {
    String __channel;
    public String getChannel() { return this.__channel; }
    
    public PublishingClient getPublishingClient() { return PublishingClient.getByKey(super.getExtensionValueJson("fm.publishing")); }
    
    public boolean getWasSentByMe() {
        ParsedToken publisher__client = (this.getPublishingClient() == null) ? null : this.getPublishingClient().getState().getStored();
        // False unless the publisher, the holding client and a set publisher state all exist. A
        // null stored token matches only a null client id.
        return this.getPublishingClient() != null && super.getClient() != null && this.getPublishingClient().getState().isSet() && ((publisher__client == null) ? (publisher__client ==super.getClient().getClientId()) : publisher__client.equals(super.getClient().getClientId()));
    }
    
    public ChannelMessage(String channel, String id, byte[] body, ConnectionType connectionType, int serverTime) {
        super(id, body, connectionType, serverTime);
        this.__channel = channel;
    }
}
