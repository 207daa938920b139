package app.core;

import java.util.HashMap;

import fm.icelink.LinkOfferAnswerArgs;
import fm.icelink.Serializer;

public final class LinkOfferAnswerArgsSerializeCallback extends SerializeCallback<LinkOfferAnswerArgs> {
    @Override
    public void serialize(LinkOfferAnswerArgs obj, HashMap<String, String> fields) {
        // An exception is swallowed, and the map keeps whatever entries were added before it.
        try {
            Serializer.serializeLinkOfferAnswerArgsCallback(obj, fields);
        } catch (Exception ex) {
        }
    }
}
