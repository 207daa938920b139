package app.core;

import java.util.HashMap;

import fm.icelink.OfferAnswer;
import fm.icelink.Serializer;

public final class OfferAnswerSerializer extends SerializeCallback<OfferAnswer> {
    @Override
    public void serialize(OfferAnswer obj, HashMap<String, String> fields) {
        // An exception is swallowed, and the map keeps whatever entries were added before it.
        try {
            Serializer.serializeOfferAnswerCallback(obj, fields);
        } catch (Exception ex) {
        }
    }
}
