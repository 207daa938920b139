/*
 * Routes OfferAnswer deserialization callbacks to Serializer.deserializeOfferAnswerCallback and
 * swallows any Exception; overriding onDeserialized bypasses the base deserialize.
 */
package app.core;

import fm.icelink.OfferAnswer;
import fm.icelink.Serializer;

public final class OfferAnswerDeserializer extends CallbackBase<OfferAnswer> {
    @Override
    public void onDeserialized(OfferAnswer obj, String json, String callback) {
        try {
            Serializer.deserializeOfferAnswerCallback(obj, json, callback);
        } catch (Exception ignored) {
        }
    }
}
