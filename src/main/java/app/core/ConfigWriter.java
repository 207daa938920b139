/*
 * Applies each deserialized key/value pair to a ClientSession through BayeuxCodec; any exception
 * from that call is caught and discarded.
 */
package app.core;

final class ConfigWriter extends CallbackBase<ClientSession>
{
    @Override
    public void onDeserialized(ClientSession instance, String key, String value)
    {
        try {
            BayeuxCodec.applyClientSessionField(instance, key, value);
        }
        catch (Exception ignored) {
        }
    }
}
