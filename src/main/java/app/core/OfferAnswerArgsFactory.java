/*
 * A no-argument factory for LinkOfferAnswerArgs. invoke delegates to createArgs, which asks the
 * Serializer for a new instance and returns null if that throws.
 */
package app.core;

import fm.EmptyFunction;
import fm.icelink.LinkOfferAnswerArgs;
import fm.icelink.Serializer;

public final class OfferAnswerArgsFactory extends EmptyFunction{
    @Override
    public Object invoke(){
        return this.createArgs();
    }
    
    public LinkOfferAnswerArgs createArgs(){
        try{
            return Serializer.createLinkOfferAnswerArgs();
        }
        catch(final Exception ex){
            return null;
        }
    }
}
