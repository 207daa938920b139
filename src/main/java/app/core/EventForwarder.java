/*
 * Deserialization callback that copies one named field value onto a ClientSession through
 * BayeuxCodec, ignoring any Exception so that field is skipped.
 */
package app.core;

final class EventForwarder extends CallbackBase<ClientSession> {
    @Override
    public void onDeserialized(ClientSession subscriber, String str, String str2) {
        try {
            BayeuxCodec.applyClientSessionField(subscriber, str, str2);
        } catch (Exception ignored) {
        }
    }
}
