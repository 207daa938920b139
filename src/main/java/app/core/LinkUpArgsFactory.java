/*
 * A no-argument factory for LinkUpArgs. invoke delegates to createArgs, which asks the Serializer
 * for a new instance and returns null if that throws.
 */
package app.core;

import fm.EmptyFunction;
import fm.icelink.LinkUpArgs;
import fm.icelink.Serializer;

public final class LinkUpArgsFactory extends EmptyFunction{
    @Override
    public Object invoke(){
        return this.createArgs();
    }
    
    public LinkUpArgs createArgs(){
        try{
            return Serializer.createLinkUpArgs();
        }
        catch(final Exception ex){
            return null;
        }
    }
}
