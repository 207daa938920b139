/*
 * Forwards each deserialized key and value pair into a LinkOfferAnswerArgs container through the
 * Serializer. Any exception from that step is discarded.
 */
package app.core;

import fm.icelink.LinkOfferAnswerArgs;
import fm.icelink.Serializer;

public final class OfferAnswerCallback extends CallbackBase<LinkOfferAnswerArgs>{
    @Override
    public void onDeserialized(final LinkOfferAnswerArgs container, final String key, final String value){
        try{
          Serializer.deserializeLinkOfferAnswerArgsCallback(container, key, value);
        }
        catch(final Exception ex){
        }
    }
}
