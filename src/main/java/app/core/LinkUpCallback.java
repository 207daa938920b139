/*
 * Forwards each deserialized key and value pair into a LinkUpArgs container through the
 * Serializer. Any exception from that step is discarded.
 */
package app.core;

import fm.icelink.LinkUpArgs;
import fm.icelink.Serializer;

public final class LinkUpCallback extends CallbackBase<LinkUpArgs>{
    @Override
    public void onDeserialized(final LinkUpArgs container, final String key, final String value){
        try{
          Serializer.deserializeLinkUpArgsCallback(container, key, value);
        }
        catch(final Exception ex){
        }
    }
}
